package utils.snps;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * 
 * Script to convert SNP markers spreadsheet to Joinmap format.
 * 
 * Takes a tab-separated spreadsheet with SNP markers per row, samples per column as input.
 * Creates a genotype file in JoinMap format.
 * 
 */
public class ConvertSNPSpreadsheetToJoinmapFormat {

	public static void main(String[] args) {


		try {
			File infile = new File(args[0]);
			File outfile = new File(args[1]);

			BufferedReader reader = new BufferedReader(new FileReader(infile));
			BufferedWriter writer = new BufferedWriter(new FileWriter(outfile));

			// number of columns to read (marker name column is 0, parent1 1, parent2 2, samples from 3)
			int numColumns = Integer.parseInt(args[2]);

			// add markers as rows

			// read header row
			String[] headers = reader.readLine().split("\t");
			writer.write("SNP\t");
			// The header keeps only sample names, matching the per-sample columns written below.
			for(int i=3; i<numColumns; i++) {
				writer.write(headers[i] + "\t");			
			}
			writer.newLine();

			String line = null;
			while((line = reader.readLine()) != null) {

				String[] tokens = line.split("\t");

				String parent1Allele = tokens[1]; // homzygous allele for parent 1, eg if marker is "A/G" then "A"
				String parent2Allele = tokens[2];

				// Markers whose parents share an allele cannot be scored and are dropped from the
				// output.
				if(parent1Allele.equals(parent2Allele)) {
					// non-informative parents, ignore
					continue;
				}

				writer.write(tokens[0] + "\t");

				for(int i=3; i<numColumns; i++) {

					// split drops trailing empty fields, so short rows are padded with "u" to keep
					// columns aligned.
					if(i >= tokens.length) {
						// then sample has been ignored or doesnt exist
						writer.write("u\t");
						continue;
					}

					// If one parent allele is blank, the first homozygous sample allele unlike the
					// other parent is taken as that parent's allele. This changes how the later
					// samples in the row are scored.
					if(parent1Allele.equals("")) {
						if(!tokens[i].equals(parent2Allele) && !tokens[i].contains("/")) {
							parent1Allele = tokens[i];
						}
					}
					else if(parent2Allele.equals("")) {
						if(!tokens[i].equals(parent1Allele) && !tokens[i].contains("/")) {
							parent2Allele = tokens[i];
						}
					}

					if(tokens[i].equals(parent1Allele)) {
						writer.write("a\t");
					}
					else if(tokens[i].equals(parent2Allele)) {
						writer.write("b\t");
					}
					else if(tokens[i].contains("/")) {
						// heterozygous
						writer.write("h\t");
					}
					else if(tokens[i].equals("") || tokens[i] == null) {
						// an allele we havent seen in a parent and whose het alleles arent accounted for is unknown
						writer.write("u\t");
					}
					else if(!tokens[i].equals(parent1Allele) && !tokens[i].equals(parent2Allele)) {
						// above cases should capture all except for unknown, but just in case write unknown
						writer.write("u\t");
					}
				}

				writer.newLine();
			}

			reader.close();
			writer.close();


		} catch(Exception e) {
			e.printStackTrace();
		}

	}
}
