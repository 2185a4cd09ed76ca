/*
 * Converts an ACE assembly file into FASTA by copying the sequence lines of every CO contig block
 * and every RD read block under a ">" header. The header is the block line's second
 * space-separated token. Lines are read in order and all output is built in one buffer. Contig and
 * read counts are then printed, and the buffer is written to the output file in a single call.
 * Input and output paths are fixed in main.
 */
package utils.assemblies;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class AceContigToFasta 
{
	public static void main(String[] args) 
	{
		try
		{
			File aceFile = new File("C:\\Documents and Settings\\analyst\\Desktop\\nextgen stuff\\sampleset\\newblerAnalysis\\ABC05399_mainContig.ace");
			File fastaFile = new File("C:\\Documents and Settings\\analyst\\Desktop\\nextgen stuff\\sampleset\\newblerAnalysis\\ABC05399_mainContig.fasta");
			StringBuffer buf = new StringBuffer();
			int readCount 	 = 0;
			int contigCount  = 0;
		
			BufferedReader reader = new BufferedReader(new FileReader(aceFile));
			String line = reader.readLine();
			
			while (line != null)
			{
				// Any line starting with CO opens a contig block, and its sequence lines run up to
				// the first empty line.
				if (line.startsWith("CO"))
				{
					contigCount++;
					// For example, "CO Contig1 1200 45 1 U" gives the header ">Contig1".
					String contigName = line.split(" ")[1].trim();
					buf.append(">" + contigName + "\n");
					line = reader.readLine();

					while (line.length() != 0)
					{
						// Each line keeps its own line break, so the FASTA output keeps the ACE
						// line wrapping.
						buf.append(line + "\n");
						line = reader.readLine();
					}
				}
				
				else if (line.startsWith("RD"))
				{
					readCount++;
					String readName = line.split(" ")[1].trim();
					buf.append(">" + readName + "\n");
					line = reader.readLine();
					
					while (line.length() != 0)
					{
						buf.append(line + "\n");
						line = reader.readLine();
					}
				}
				
				// After a block, line holds the blank terminator, so this read moves past it; for
				// any other line it simply advances.
				line = reader.readLine();
			}
			
			System.out.println("=======================DONE========================");
			System.out.println("contigCount = " + contigCount);
			System.out.println("readCount = " 	+ readCount + " \n\n");
			
			/////////////////////////////////////
			// write to disk
			FileWriter fstream = new FileWriter(fastaFile);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(buf.toString());
			out.close();
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
