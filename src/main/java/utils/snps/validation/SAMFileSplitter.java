/*
 * Splits a SAM file into one text file per reference name taken from the third column (RNAME),
 * copying each non-header line unchanged to "<reference>_samReads.txt" in the working directory.
 * One map tracks reference name to file and a second tracks file to open writer. All writers stay
 * open until the input has been read and are then closed. The reference-to-file map is returned.
 */
package utils.snps.validation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;

public class SAMFileSplitter 
{
	public static HashMap<String, File> splitSAMFile(File samFile)
	{
		HashMap<String, File> subsetFilesLookup = new HashMap<String, File>();
		HashMap<File, BufferedWriter> fileWriterLookup = new HashMap<File, BufferedWriter>();
		
		try
		{
			BufferedReader samFileReader = new BufferedReader(new FileReader(samFile));

			System.out.println("reading SAM file");

			String line = null;	
			
			int lineCount = 0;
			
			while((line = samFileReader.readLine()) != null)
			{
				lineCount++;
				// Every 100000 lines the count is printed after a carriage return, so it
				// overwrites the same console line.
				if(lineCount % 100000 == 0)
				{
					System.out.print("\r" + lineCount + " lines read");
				}

				if(line.startsWith("@"))
				{
					// header - don't care, ignore
				}
				else
				{
					String[] tokens = line.split("\t");
					// In SAM, unmapped reads have RNAME "*", so they are written to
					// "*_samReads.txt".
					String referenceName = tokens[2].trim();
					
					File subsetFile = null;
					BufferedWriter writer = null;
					
					// The first line for a reference creates its file, and FileWriter truncates
					// any file already there.
					if(!subsetFilesLookup.keySet().contains(referenceName))
					{
						subsetFile = new File(referenceName + "_samReads.txt");
						writer = new BufferedWriter(new FileWriter(subsetFile));
					
						subsetFilesLookup.put(referenceName, subsetFile); 
						
						fileWriterLookup.put(subsetFile, writer);
					}
					else
					{
						subsetFile = subsetFilesLookup.get(referenceName);
						writer = fileWriterLookup.get(subsetFile);
					}
					
					writer.write(line);
					writer.newLine();
				}

			}
			
			System.out.println("\n" + subsetFilesLookup.keySet().size() + " files made");

			// close all file writers
			System.out.println("\nclosing file writers");
			
			int closedWriterCount = 0;
			
			// This runs only after a full read; if an exception happens earlier, the writers are
			// left open and the returned map holds the files created so far.
			for(File file : fileWriterLookup.keySet())
			{
				closedWriterCount++;
				System.out.print("\rclosed file writer " + closedWriterCount);
				BufferedWriter writer = fileWriterLookup.get(file);
				writer.close();
			}

			System.out.println();
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return subsetFilesLookup;
	}

	
}
