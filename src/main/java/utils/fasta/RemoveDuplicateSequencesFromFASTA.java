/*
 * Splits a FASTA file by exact sequence content. The first entry carrying each sequence goes to
 * "<name>.unique.fasta" and every later entry with the same sequence goes to
 * "<name>.duplicated.fasta", both in the working directory. Entries come from FastaParser in file
 * order, and a map from sequence to first name records what has already been seen.
 */
package utils.fasta;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class RemoveDuplicateSequencesFromFASTA
{

	static final String USAGE = "java -Xmx2g utils.fasta.RemoveDuplicateSequencesFromFASTA <inputFile>";

	public static void main(String[] args)
	{
		if(args.length != 1)
			System.out.println(USAGE);
		try
		{
			File infile = new File(args[0]);
			String infileNameWithoutLastExtension = infile.getName().substring(0, infile.getName().lastIndexOf("."));
			File retainedSeqsFile = new File(infileNameWithoutLastExtension + ".unique.fasta");
			File duplicateSeqsFile = new File(infileNameWithoutLastExtension + ".duplicated.fasta");
			
			BufferedWriter retainedWriter = new BufferedWriter(new FileWriter(retainedSeqsFile));
			BufferedWriter duplicateWriter = new BufferedWriter(new FileWriter(duplicateSeqsFile));
			
			
			// NOTE: using FASTA parser so the sequences are listed in the order they occur in the file
			LinkedHashMap<String, String> nameLookup = FastaParser.parseFile(infile);
			// Keyed by the whole sequence string, so matching is exact and case-sensitive: "ACGT"
			// and "acgt" are both kept.
			HashMap<String, String> lookupBySeq = new HashMap<String, String>();
			
			int numDuplicates = 0;
			int numSeqsProcessed =0;
			for(String seqName : nameLookup.keySet())
			{
				numSeqsProcessed++;
				System.out.print("\rchecking sequence " + numSeqsProcessed);
				String seq = nameLookup.get(seqName);
				// The first occurrence wins: for A=ACGT, B=TTTT, C=ACGT, A and B are retained and
				// C goes to the duplicates file.
				if (lookupBySeq.get(seq) == null)
				{
					lookupBySeq.put(seq, seqName);
					retainedWriter.write(">" + seqName);
					retainedWriter.newLine();
					retainedWriter.write(seq);
					retainedWriter.newLine();
				}
				else
				{
					duplicateWriter.write(">" + seqName);
					duplicateWriter.newLine();
					duplicateWriter.write(seq);
					duplicateWriter.newLine();
					numDuplicates++;
				}
			}
			duplicateWriter.close();
			retainedWriter.close();
			
			System.out.println();
			System.out.println("numSeqsProcessed = " + numSeqsProcessed);
			System.out.println("numDuplicates = " + numDuplicates);
			// The retained count equals the number of distinct sequences.
			System.out.println("num seqs retained = " + (numSeqsProcessed - numDuplicates));
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
