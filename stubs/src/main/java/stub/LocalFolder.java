// Part of the file-store stand-ins (DFSClient, DirectFileAPI): text files under a local folder.
package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class LocalFolder
{
	public static void write(Path root, String path, String content) throws IOException
	{
		Path file = root.resolve(path);
		Files.createDirectories(file.getParent());
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
	}

	public static String read(Path root, String path) throws IOException
	{
		return new String(Files.readAllBytes(root.resolve(path)), StandardCharsets.UTF_8);
	}
}
