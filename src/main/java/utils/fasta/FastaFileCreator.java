/*
 * Converts a tab-separated list of name and sequence lines into a FASTA file and a matching
 * quality file in which every base gets the score 40. Both outputs are built in memory while the
 * input is read and are written only after the whole input has been consumed, so an exception
 * during reading leaves neither file written.
 */
package utils.fasta;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class FastaFileCreator 
{
	
	public static void main(String[] args)
	{
		try
		{
			File inputFile = new File("C:\\Documents and Settings\\user1\\Desktop\\nextgen stuff\\project1\\ampliconSeqs.txt");
			
			File fastaFile = new File("C:\\Documents and Settings\\user1\\Desktop\\nextgen stuff\\project1\\ampliconSeqs.fasta");
			File qualFile = new File("C:\\Documents and Settings\\user1\\Desktop\\nextgen stuff\\project1\\ampliconSeqs.qual");
			
			StringBuffer seqBuffer = new StringBuffer();
			StringBuffer qualBuffer = new StringBuffer();
			
			BufferedReader reader = new BufferedReader(new FileReader(inputFile));
			
			String line = reader.readLine();
			while(line != null)
			{
				System.out.println(line);
				
				// Only the first two tab-separated fields are used; a line with no tab has no
				// tokens[1], so it throws and the run ends in the catch.
				String tokens[] = line.split("\t");
				
				String name = tokens[0].trim();
				String seq = tokens[1].trim();
				
				seqBuffer.append(">" + name + "\n" + seq + "\n");
				
				qualBuffer.append(">" + name + "\n");
				
				// One score per base, each followed by a space, so "ACGT" gives the quality line
				// "40 40 40 40 " with a trailing space.
				for(int i = 0; i < seq.length(); i++)
					qualBuffer.append("40 ");
				qualBuffer.append("\n");
				line = reader.readLine();
			}
		
			
			FileWriter fstream = new FileWriter(fastaFile);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(seqBuffer.toString());
			out.close();
			
			FileWriter qualStream = new FileWriter(qualFile);
			BufferedWriter qualOut = new BufferedWriter(qualStream);
			qualOut.write(qualBuffer.toString());
			qualOut.close();
	
		}catch(Exception e){e.printStackTrace();}
	}
}
