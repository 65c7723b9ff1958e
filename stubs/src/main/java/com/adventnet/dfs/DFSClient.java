// Stand-in for the distributed file system client (outside code): files under a local folder.
package com.adventnet.dfs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class DFSClient
{
	private final Path root;

	public DFSClient(Path root)
	{
		this.root = root;
	}

	public void write(String path, String content) throws IOException
	{
		Path file = root.resolve(path);
		Files.createDirectories(file.getParent());
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
	}

	public String read(String path) throws IOException
	{
		return new String(Files.readAllBytes(root.resolve(path)), StandardCharsets.UTF_8);
	}
}
