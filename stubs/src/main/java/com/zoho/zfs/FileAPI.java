// Stand-in for the file store's FileAPI (outside code): files under a local folder.
package com.zoho.zfs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileAPI
{
	private final Path root;

	public FileAPI(Path root)
	{
		this.root = root;
	}

	public boolean deleteFile(String name) throws IOException
	{
		return Files.deleteIfExists(root.resolve(name));
	}
}
