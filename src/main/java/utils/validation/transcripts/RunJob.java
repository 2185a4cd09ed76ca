package utils.validation.transcripts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runs one command line through the shell, in the working folder, and waits for it to end. Both
 * output streams are read on their own threads, so a command that prints a lot cannot block.
 */
public class RunJob
{
	// exit status and captured streams of the last command run
	public static int exitVal = -1;
	public static OutputCatcher outputCatcher;
	public static OutputCatcher errorCatcher;

	public RunJob()
	{
	}

	/**
	 * @return [0] what the command printed on standard output, [1] what it printed on standard error
	 */
	public static String[] runJob(String commandLine)
	{
		try
		{
			// The line goes to /bin/sh -c, so pipes, redirection and wildcards in it work, and the
			// system needs that shell.
			Process process = new ProcessBuilder("/bin/sh", "-c", commandLine).start();
			// Standard input is closed at once, so a command that reads input sees end of file
			// instead of waiting.
			process.getOutputStream().close();
			outputCatcher = new OutputCatcher(process.getInputStream());
			errorCatcher = new OutputCatcher(process.getErrorStream());
			outputCatcher.start();
			errorCatcher.start();
			// The catchers may still be draining after the process ends. Joining them means both
			// builders are complete before they are read.
			exitVal = process.waitFor();
			outputCatcher.join();
			errorCatcher.join();
			return new String[]{outputCatcher.builder.toString(), errorCatcher.builder.toString()};
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Failing to start and being interrupted both report -1. The static fields hold only
			// the last call's results.
			exitVal = -1;
			return new String[]{"", e.toString()};
		}
	}

	public static class OutputCatcher extends Thread
	{
		InputStream stream;
		public StringBuilder builder = new StringBuilder();

		OutputCatcher(InputStream stream)
		{
			this.stream = stream;
		}

		public void run()
		{
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
				String line;
				while ((line = reader.readLine()) != null)
					builder.append(line).append("\n");
				reader.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
