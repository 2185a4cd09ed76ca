package utils.ngs;

import java.io.File;

/**
 * takes in a list of binned reads and attempts to assemble each bin into contigs
 *
 */
public class AssembleBinned454Reads {

	public static void main(String[] args) {
		try{
			
			// The program reads and writes relative to the current working directory, and it looks
			// for inputs in its files subdirectory.
			File workingDir = new File(System.getProperty("user.dir"));
			File fileDir = new File(workingDir.getAbsolutePath() + System.getProperty("file.separator") + "files");
			System.out.println("workingDir = " + workingDir);
			System.out.println("fileDir = " + fileDir);
			
			// This is null if the files directory is missing, and the loop would then throw before
			// any file is processed.
			File[] files = fileDir.listFiles();
			
			for(int i=0; i < files.length; i++)
			{
				if(files[i].getName().endsWith(".msf") == false)
				{
					continue;
				}
				
				String fileName = files[i].getName();
				// The name is cut at the first dot, so a.b.msf becomes a and could collide with
				// another input.
				String fileNameNoExt = fileName.substring(0, fileName.indexOf("."));
				
				System.out.println("==================================");
				System.out.println("processing file " + fileNameNoExt);
				
				// make results directory
				System.out.println("making results directory");
				File resultsDir = new File(workingDir + System.getProperty("file.separator") + fileNameNoExt + "_results");
				resultsDir.mkdir();
				
				// run the assembler
				System.out.println("running assembler");
				// Each list element is passed to the program as one argument with no shell, so the
				// output directory is its own element and the log is a redirect.
				ProcessBuilder pbMapper = new ProcessBuilder(
						"/usr/local/rig/bin/runMapping",
						"-ace",
						"-o", resultsDir.getAbsolutePath(),
						"ampliconSeqs.fasta",
						files[i].getAbsolutePath()
						);
				pbMapper.redirectOutput(new File(fileNameNoExt + ".log"));
				
				System.out.println("assembler command: " + pbMapper.command().toString());
				Process pMap = pbMapper.start();
				
				if(pMap.waitFor() != 0)
				{
					System.out.println("exit value = " + pMap.exitValue());
				}
				
				// done with mapping command, copy ace file to working dir
				System.out.println("copying ace file");
				ProcessBuilder pbCp = new ProcessBuilder(
						"cp",
						resultsDir.getAbsolutePath() + System.getProperty("file.separator") + "454Contigs.ace",
						workingDir.getAbsolutePath() + System.getProperty("file.separator") + fileNameNoExt + ".ace"
						);
				pbCp.directory(workingDir);
				System.out.println("cp command: " + pbCp.command().toString());
				Process pCp = pbCp.start();

				// The copy's exit value is ignored, so a missing ace file still reports this file
				// as done.
				pCp.waitFor();
				System.out.println("done with this file");
			}// end for loop i over msf files
			
			
			System.out.println("\n\n=====================RUN COMPLETE====================");
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
