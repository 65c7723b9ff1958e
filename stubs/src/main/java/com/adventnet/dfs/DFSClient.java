// Stand-in for the distributed file system client (outside code): files under a local folder.
package com.adventnet.dfs;

import java.io.IOException;
import java.nio.file.Path;

import stub.LocalFolder;

public class DFSClient
{
	private final Path root;

	public DFSClient(Path root)
	{
		this.root = root;
	}

	public void write(String path, String content) throws IOException
	{
		LocalFolder.write(root, path, content);
	}

	public String read(String path) throws IOException
	{
		return LocalFolder.read(root, path);
	}
}
