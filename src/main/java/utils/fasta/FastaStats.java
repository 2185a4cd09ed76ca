/*
 * Streams a FASTA file and writes one tab-separated line per sequence (name, length and count of
 * 'N' characters) for each sequence at least the given minimum length. It then prints the total
 * length of those sequences and the number of headers seen. It reads line by line instead of going
 * through FastaParser, so only one sequence is held at a time.
 */
package utils.fasta;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FastaStats
{

	static final String USAGE = "java utils.fasta.FastaStats <fastaFile> <output file> <useSpaceSeparatorForSeqName> <min contig size to output>";

	public static void main(String[] args)
	{
		try
		{
			// A wrong count only prints the usage and execution carries on.
			if(args.length != 4)
				System.out.println("Incorrect number of arguments supplied. Usage: " + USAGE);

			long totalSequenceLength = 0;
			File fastaFile = new File(args[0]);
			File outFile = new File(args[1]);
			boolean useSpaceSeparatorForSeqName = Boolean.parseBoolean(args[2]);
			int minContigSize = Integer.parseInt(args[3]);

			BufferedReader reader = new BufferedReader(new FileReader(fastaFile));
			FileWriter fstream = new FileWriter(outFile);
			BufferedWriter writer = new BufferedWriter(fstream);
			
			String seqName = "";
			StringBuffer sequenceBuf = null;
			
			int ntCount = 0;
			int nCount = 0;
			int contigCount = 0;
			String line = reader.readLine();
			while(line != null)
			{
				// Lines before the first header fall to the else branch and are skipped; after a
				// record, the inner loop has already stopped on the next header, so the outer loop
				// sees it without another read.
				if (line.startsWith(">"))
				{
					contigCount++;
					if(contigCount % 10000 == 0)
						System.out.print("\rsequences processed: " + contigCount) ;
					if(useSpaceSeparatorForSeqName && line.indexOf(" ") != -1)
						seqName = line.substring(1, line.indexOf(" "));
					else
						seqName = line.substring(1);
					sequenceBuf = new StringBuffer();
					ntCount = 0;
					nCount = 0;
					line = reader.readLine();
					while((line != null) && !line.startsWith(">"))
					{
						sequenceBuf.append(line + "\n");
						ntCount += line.length();
						// Counts uppercase N only: removing them from "ACNNT" leaves 3 of 5
						// characters, so 2 is added.
						nCount += line.length() - line.replace("N", "").length();
						line = reader.readLine();
					}
						// The minimum is inclusive, and only sequences that pass it add to the
						// total length.
						if(ntCount >= minContigSize)
						{
							writer.write(seqName + "\t");
							writer.write(ntCount + "\t");
							writer.write(nCount + "\n");
							totalSequenceLength += ntCount;
						}
				}
				else
					line = reader.readLine();
			}
				System.out.println();
				System.out.println("totalSequenceLength = " + totalSequenceLength);
				System.out.println(" total number of sequences processed: " + contigCount);
				writer.close();
		}
		catch(IOException e){e.printStackTrace();}
	}
}
