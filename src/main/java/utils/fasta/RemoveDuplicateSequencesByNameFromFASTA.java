/*
 * Writes each sequence of a FASTA file once per name, to a file named after the input with its
 * last extension replaced by ".unique.fasta". The de-duplication comes from FastaParser's map: a
 * repeated name keeps one entry, which holds the last sequence seen under it at the position of
 * its first appearance, and the loop writes out what the map holds.
 */
package utils.fasta;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.LinkedHashMap;

public class RemoveDuplicateSequencesByNameFromFASTA
{

	static final String USAGE = "java -Xmx2g utils.fasta.RemoveDuplicateSequencesByNameFromFASTA <inputFile>";

	public static void main(String[] args)
	{
		if(args.length != 1)
			System.out.println(USAGE);
		try
		{
			File infile = new File(args[0]);
			// Only the file name is used, so "data/reads.fa" gives "reads.unique.fasta" in the
			// working directory; a name with no dot makes lastIndexOf return -1, and substring
			// then throws.
			String infileNameWithoutLastExtension = infile.getName().substring(0, infile.getName().lastIndexOf("."));
			File retainedSeqsFile = new File(infileNameWithoutLastExtension + ".unique.fasta");
			
			BufferedWriter retainedWriter = new BufferedWriter(new FileWriter(retainedSeqsFile));
			
			
			// NOTE: using FASTA parser so the sequences are listed in the order they occur in the file
			LinkedHashMap<String, String> nameLookup = FastaParser.parseFile(infile);
			
			int numSeqsProcessed =0;
			for(String seqName : nameLookup.keySet())
			{
				numSeqsProcessed++;
				System.out.print("\rprocessing sequence " + numSeqsProcessed);
				String seq = nameLookup.get(seqName);
					retainedWriter.write(">" + seqName);
					retainedWriter.newLine();
					retainedWriter.write(seq);
					retainedWriter.newLine();

			}
			retainedWriter.close();

			System.out.println();
			// The count is of distinct names, since every map entry is written.
			System.out.println("# unique sequences = " + numSeqsProcessed);

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
