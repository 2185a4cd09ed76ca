package utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** What the program tests share: a temporary folder for their inputs and outputs, and the reading of what a program wrote or printed. */
public abstract class ProgramTestBase
{
	/**
	 * JUnit makes this folder before each test and deletes it after. Files a program writes to the
	 * working folder are not covered and the test must delete them.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** a program run, as a test calls it: () -> Program.main(args) */
	public interface Program { void run() throws Exception; }

	/** the path of a file in the temporary folder */
	public String path(String name)
	{
		return new File(tmp.getRoot(), name).getPath();
	}

	/** writes the text to a file in the temporary folder */
	public File write(String name, String text) throws Exception
	{
		File file = new File(tmp.getRoot(), name);
		// Parent folders are created, so names with subfolders work.
		file.getParentFile().mkdirs();
		return write(file, text);
	}

	/** writes the text to a file in the temporary folder and returns its path */
	public String input(String name, String text) throws Exception
	{
		return write(name, text).getPath();
	}

	public static File write(File file, String text) throws Exception
	{
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	public static String read(String path) throws Exception
	{
		return read(new File(path));
	}

	/** reads and deletes a file the program wrote into the working folder */
	public static String take(String name) throws Exception
	{
		String text = read(name);
		// The file is deleted once read, so a later test never sees a stale result under the same
		// name.
		new File(name).delete();
		return text;
	}

	/** the lines of a file, sorted (for programs that write in hash order) */
	public static List<String> sortedLines(String path) throws Exception
	{
		List<String> lines = Files.readAllLines(new File(path).toPath());
		// A null comparator sorts the strings in their natural order.
		lines.sort(null);
		return lines;
	}

	/** what the program printed to System.out */
	public static String stdout(Program program) throws Exception
	{
		PrintStream old = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		// The finally block restores System.out even when the program throws, so later tests print
		// normally.
		try { program.run(); } finally { System.setOut(old); }
		return buffer.toString("UTF-8");
	}
}
