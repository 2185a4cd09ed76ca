/*
 * Serialises a list of Contigs back into ACE text. It writes an AS header with the contig and
 * total read counts, then for each contig a CO line, the consensus, a BQ block, AF lines, and RD
 * blocks with sequence, stored QA line and DS. The output relies on the Read fields that
 * parseAceFile fills in: orientation, paddedStartPos, length, sequence and qaString. Contig names
 * can optionally lose the old file's base name plus one separator character, and this changes the
 * Contig objects themselves.
 */
package utils.assemblies;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import utils.entities.Contig;
import utils.entities.Read;

public class AceFileWriter 
{	
	public static void writeAceFile(File aceFile, Vector<Contig> contigs,
			boolean removeContigNamePrefix, String oldAceFileName) throws Exception
	{
		BufferedWriter writer = new BufferedWriter(new FileWriter(aceFile));
		// oldAceFileName needs a dot, or substring(0, -1) throws. For example, "run1.ace" gives
		// "run1", which later turns contig "run1_c5" into "c5".
		String oldAceFilePrefixName = oldAceFileName.substring(0, oldAceFileName.lastIndexOf("."));
		System.out.println("oldAceFilePrefixName = " + oldAceFilePrefixName);
		
		// calculate total number of reads and write 'number contigs' 'total num reads' string to top
		// of file
		int totalNumReads = 0;
		for (Contig contig : contigs)
			totalNumReads += contig.reads.size();
		
		// No newline is written here; the "\n\n" before each contig puts a blank line between
		// records.
		writer.write("AS " + contigs.size() + " " + totalNumReads);
		
		// output contig data
		int contigCount = 0;
		
		for (Contig contig : contigs)
		{	
			contigCount++;
			System.out.print("\rwriting contig " + contigCount);
			writer.write("\n\n");
			String coFlag = null;
			
			// remove prefix from contig name if specified
			if (removeContigNamePrefix && contig.name.startsWith(oldAceFilePrefixName))
				contig.name = contig.name.substring(oldAceFilePrefixName.length() + 1);
			
			// CO fields are name, consensus length in characters, read count, 0 base segments and
			// U for uncomplemented.
			coFlag = "CO " + contig.name + " " + contig.consensusSeq.length() 
				+ " " + contig.reads.size() + " 0 U";
			writer.write(coFlag);
			writer.write("\n");
			writer.write(contig.consensusSeq);
			writer.write("\n\n");
			writer.write("BQ\n");
			
			// One constant quality value of 40 is written per unpadded consensus base.
			for (int i = 0; i < contig.unpaddedLength; i++)
				writer.write("40 ");
			
			writer.write("\n\n");
			
			for (Read read : contig.reads)
			{
				String afFlag = "AF " + read.name + " " + read.orientation + " "
					+ read.paddedStartPos;
				
				writer.write(afFlag + "\n");
			}
			
			writer.write("\n\n");
			
			for (Read read : contig.reads)
			{
				// RD fields are name, stored length, 0 info items and 0 tags.
				String rdFlag = "RD " + read.name + " " + read.length + " 0 0";
				writer.write(rdFlag + "\n");
				writer.write(read.sequence + "\n\n");
				// The QA line is reused exactly as it was read.
				writer.write(read.qaString + "\n");
				writer.write("DS\n\n");
			}
		}
		
		writer.close();
		System.out.println();
	}
	
	private static String convertStringtoASCII(String string)
	{
		StringBuffer convertedStrBuf = new StringBuffer();
		
		for (int i = 0; i < string.length(); i++)
		{
			// Subtracting 48 maps digit characters to their values, so "40" becomes "4 0 ".
			int ascii = string.charAt(i) - 48;
			convertedStrBuf.append(ascii + " ");
		}
		
		return convertedStrBuf.toString();
	}
}
