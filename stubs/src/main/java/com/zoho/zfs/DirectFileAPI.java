// Stand-in for the file store's DirectFileAPI (outside code): files under a local folder.
package com.zoho.zfs;

import java.io.IOException;
import java.nio.file.Path;

import stub.LocalFolder;

public class DirectFileAPI
{
	private final Path root;

	public DirectFileAPI(Path root)
	{
		this.root = root;
	}

	public void addDFile(String path, String content) throws IOException
	{
		LocalFolder.write(root, path, content);
	}

	public String getDFile(String path) throws IOException
	{
		return LocalFolder.read(root, path);
	}
}
