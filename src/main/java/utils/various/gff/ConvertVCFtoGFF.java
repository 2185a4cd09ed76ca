/*
 * Converts a VCF file into a GFF file with one SNP feature per variant line. Contig, position and
 * score come from the VCF columns, the source label comes from the third argument, and lines
 * starting with '#' are skipped.
 */
package utils.various.gff;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class ConvertVCFtoGFF {

	static final String USAGE = "USAGE: java utils.various.gff.ConvertVCFtoGFF <vcf input file> <gff output file> <source>";
	
	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println(USAGE);
		}
		try {
			File vcfFile = new File(args[0]);
			File gffFile = new File(args[1]);
			BufferedReader reader = new BufferedReader(new FileReader(vcfFile));
			BufferedWriter writer = new BufferedWriter(new FileWriter(gffFile));
			String source = args[2];
			// loop over lines in the file
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("#")) continue;
				String[] tokens = line.split("\t");
				String contig = tokens[0];
				String position = tokens[1];
				// Column six of a VCF line is QUAL, reused unchanged as the GFF score.
				String score = tokens[5];
				writer.write(contig + "\t");
				writer.write(source + "\t");
				writer.write("SNP" + "\t");
				// Start and end are both the VCF POS, so each feature spans one base, e.g. POS
				// 1500 gives start 1500 and end 1500.
				writer.write(position + "\t");
				writer.write(position + "\t");
				writer.write(score + "\t");
				writer.write(".\t");
				writer.write(".\t");
				writer.write(".\t");
				writer.newLine();
			}
			reader.close();
			writer.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
