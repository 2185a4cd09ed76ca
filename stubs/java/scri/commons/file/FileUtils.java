// Stand-in for scri.commons.file.FileUtils, an outside library that no package registry serves.
// Only the two members that the toolbox calls: read a file's whole text, write a text to a file.
package scri.commons.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils
{
	public static String readFile(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()));
	}

	public static void writeFile(File file, String content) throws IOException
	{
		Files.write(file.toPath(), content.getBytes());
	}
}
