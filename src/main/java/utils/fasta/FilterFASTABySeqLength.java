/*
 * Copies into a new FASTA file only the sequences longer than a threshold, with names cut at their
 * first space by the parser.
 */
package utils.fasta;

import java.io.File;
import java.util.LinkedHashMap;

public class FilterFASTABySeqLength
{

	static final String USAGE = "java -Xmx2g utils.fasta.FilterFASTABySeqLength <infile> <outfile> <min seq length>";

	
	public static void main(String[] args)
	{
		try
		{
			if(args.length != 3)
			{
				System.out.println("ERROR: Incorrect number of args supplied. Usage: " + USAGE);
				System.exit(1);
			}
			int threshold = Integer.parseInt(args[2]);
			LinkedHashMap<String, String> seqs = FastaParser.parseFile(new File(args[0]), true);
			LinkedHashMap<String, String> filteredSeqs = new LinkedHashMap<String, String>();
			for(String seqName : seqs.keySet())
			{
				String sequence = seqs.get(seqName);
				// The comparison is strict: with threshold 100, a 100-base sequence is dropped and
				// a 101-base one is kept.
				if(sequence.length() > threshold)
				{
					filteredSeqs.put(seqName, sequence);
				}
			}
			
			SimpleFASTAOutputter.outputSeqsToFASTA(filteredSeqs, new File(args[1]), false);
			
		}catch(Exception e){e.printStackTrace();}
	}
}
