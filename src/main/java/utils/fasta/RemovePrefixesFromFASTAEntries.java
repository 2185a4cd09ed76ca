/*
 * Copies a FASTA file, stripping a given prefix from the start of each sequence name that has it
 * and leaving other names and all sequences unchanged. Names come whole from FastaParser, so the
 * prefix is matched against the full header text after '>'.
 */
package utils.fasta;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.LinkedHashMap;

public class RemovePrefixesFromFASTAEntries
{

	static final String USAGE = "java -Xmx1024m utils.fasta.RemovePrefixesFromFASTAEntries <FASTA file> <clean file> <prefix for removal>";

	public static void main(String[] args)
	{
		try
		{
			
			if (args.length != 3)
				System.out.println("Incorrect number of arguments supplied. Usage: "+ USAGE);
	
			File fastaFile = new File(args[0]);
			LinkedHashMap<String, String> sequenceLookup = FastaParser.parseFile(fastaFile);
			
			File cleanFile = new File(args[1]);
			BufferedWriter writer = new BufferedWriter(new FileWriter(cleanFile));

			String prefix = args[2];
			
			System.out.println("removing prefixes");
			int prefixCount = 0;
			
			for(String sequenceName : sequenceLookup.keySet())
			{
				String sequence = sequenceLookup.get(sequenceName);
				
				// The prefix is stripped only once: prefix "ab" turns "abab1" into "ab1". An empty
				// prefix matches every name, changes none and counts them all.
				if(sequenceName.startsWith(prefix))
				{
					sequenceName = sequenceName.substring(prefix.length());
					prefixCount++;
				}
					writer.write(">" + sequenceName);
					writer.newLine();
					writer.write(sequence);
					writer.newLine();
				} // end iteration over sequences

			System.out.println("number of prefixes found = " + prefixCount);
			writer.close();
			
		}catch(Exception e){e.printStackTrace();}
	}
}
