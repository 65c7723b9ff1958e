// Stand-in for the file store's DirectFileAPI (outside code): files under a local folder.
package com.zoho.zfs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class DirectFileAPI
{
	private final Path root;

	public DirectFileAPI(Path root)
	{
		this.root = root;
	}

	public void addDFile(String path, String content) throws IOException
	{
		Path file = root.resolve(path);
		Files.createDirectories(file.getParent());
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
	}

	public String getDFile(String path) throws IOException
	{
		return new String(Files.readAllBytes(root.resolve(path)), StandardCharsets.UTF_8);
	}
}
