/*
 * In the current working directory, copies a numbered .gig file to a name based on each matching
 * ace file. It runs the system cp command and waits for it to finish.
 */
package utils.various;

import java.io.File;

/**
 * rename gig files
 * 
 */
public class RenameGigFiles 
{

	public static void main(String[] args) 
	{
		try
		{
			System.out.println("++++++++++++++RenameGigFiles+++++++++++");
			File workingDir =new File(System.getProperty("user.dir"));
			File[] files = workingDir.listFiles();
			System.out.println("found " + files.length + " files");
			
			//for each ace file, grab the gig file, copy it to same name
			
			for (int i = 0; i < files.length; i++)
			{
				String fileName = files[i].getName();
				
			
				
				// For 'contig1.ace.5' the text after the first dot is 'ace.5', which contains
				// 'ace' but does not end with it, so 5.gig is copied to contig1.gig. A plain
				// 'contig1.ace' is skipped.
				String extension = fileName.substring(fileName.indexOf(".")+1);
				if(extension.contains("ace") && ! extension.endsWith("ace"))
				{
					System.out.println("======renaming gig file for "+fileName);
					System.out.println("extension = "+extension);
					String baseName = fileName.substring(0,fileName.indexOf("."));
					System.out.println("baseName = "+ baseName);
					String number = extension.substring(extension.indexOf(".")+1);
					String gigFile = number +".gig";
					System.out.println("gigFile = "+gigFile);
					String newFileName = baseName +".gig";
					System.out.println("newFileName = "+newFileName);
					
					
					Process p = new ProcessBuilder("cp",gigFile, newFileName).start();
					p.waitFor();
					
					System.out.println("p.exitValue() = "+p.exitValue());
										
				}//end of checking for ace
				
			}//end of file loop
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
