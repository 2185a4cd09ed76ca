/*
 * Reads a tab-separated SNP manifest one line at a time and writes a FASTA record for each line.
 * The bracketed polymorphism in the sequence column is replaced by the code that
 * SNPUtils.replacePolymorphismWithIUPACCode returns for it.
 */
package utils.snps;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * 
 * Script to convert a SNP manifest file to FASTA.
 * 
 * Format each line should be supplied in is:
 * <SNPname>\t<leftFlank>[<POLYMORPHISM>]<rightFlank>
 * 
 * @see utils.snps.SNPUtils#replacePolymorphismWithIUPACCode
 * 
 */
public class ConvertSNPManifestsToFASTA {

	String USAGE = "java utils.snps.ConvertSNPManifestsToFASTA <inputFile> <outputFile>";

	/**
	 * Takes the input path from args[0] and the output path from args[1]; any exception stops
	 * processing and is printed.
	 */
	public static void main(String[] args) {

		try {
			File inputFile = new File(args[0]);
			BufferedReader reader = new BufferedReader(new FileReader(inputFile));

			File outputFile = new File(args[1]);
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));

			String line=null;
			System.out.println("parsing input");

			while((line = reader.readLine()) != null) {

				String[] tokens = line.split("\t");	

				String snpName = tokens[0];
				String manifest = tokens[1];

				// The first '[' and the first ']' split the sequence, so "ACG[A/G]TTC" gives
				// polymorphism "A/G", left flank "ACG" and right flank "TTC".
				String polymorphism = manifest.substring(manifest.indexOf("[")+1, manifest.indexOf("]"));
				String ambigCode = SNPUtils.replacePolymorphismWithIUPACCode(polymorphism);	
				String lhFlankingRegion = manifest.substring(0, manifest.indexOf("["));
				String rhFlankingRegion = manifest.substring(manifest.indexOf("]")+1);

				StringBuilder replacementSeq = new StringBuilder();
				replacementSeq.append(lhFlankingRegion).append(ambigCode).append(rhFlankingRegion);

				// Each record is a '>' header line holding the SNP name, followed by the whole
				// sequence on a single line.
				writer.write(">" + snpName + "\n" + replacementSeq.toString() + "\n");
			}

			System.out.println("done");

			reader.close();
			writer.close();

		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
