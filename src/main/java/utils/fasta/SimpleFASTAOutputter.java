package utils.fasta;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Writes a name-to-sequence map to a FASTA file in map order.
 */
public class SimpleFASTAOutputter
{
	static final int LINE_LENGTH = 60;

	/**
	 * @param oneLinePerSeq true writes each sequence on a single line; false wraps it at 60 bases a
	 *            line
	 */
	public static void outputSeqsToFASTA(LinkedHashMap<String, String> seqs, File outFile, boolean oneLinePerSeq) throws IOException
	{
		// FileWriter replaces any existing file.
		BufferedWriter writer = new BufferedWriter(new FileWriter(outFile));
		for (String seqName : seqs.keySet())
		{
			String sequence = seqs.get(seqName);
			writer.write(">" + seqName + "\n");
			if (oneLinePerSeq)
				writer.write(sequence + "\n");
			else
				for (int i = 0; i < sequence.length(); i += LINE_LENGTH)
					writer.write(sequence.substring(i, Math.min(i + LINE_LENGTH, sequence.length())) + "\n");
		}
		writer.close();
	}
}
