package utils.snps.filtering;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import utils.entities.Allele;
import utils.entities.SNP;

public class SNPInfoFileParser {

	/**
	 * Parses various statistics from the SNP input file into a data structure for filtering and output.
	 * @param file
	 * @return
	 */
	public static ArrayList<SNP> parse(File file) {
		ArrayList<SNP> snps = new ArrayList<SNP>();
		
		try {
			//reusable stuff
			BufferedReader reader = new BufferedReader(new FileReader(file));
			int lineCount = 0;
			int linesOutput = 0;
			String line = null;
			NumberFormat formatter = new DecimalFormat("###,###");
			// Skips the header line.
			reader.readLine();

			//parse data into an ArrayList<SNP> collection
			while((line = reader.readLine()) != null){
				
				//tell user what's up
				lineCount++;
				if(lineCount % 10000 == 0) System.out.print("\rlines read: " + formatter.format(lineCount));

				//blank lines, such as a trailing one, hold no SNP
				if(line.trim().isEmpty()) continue;

				//tokenize
				String[] tokens = line.split("\t");

				//create new SNP object
				SNP snp = new SNP();
				// The SNP is added before its fields are parsed; if a line fails to parse, the
				// error is passed on to the caller and no list is returned.
				snps.add(snp);
				snp.name = tokens[0];
				snp.refSeqName = tokens[1];
				snp.position = Integer.parseInt(tokens[2]);
				snp.refSeqAllele = new Allele(tokens[3].charAt(0));
				snp.majorAllele = new Allele(tokens[4].charAt(0));
				snp.minorAllele = new Allele(tokens[5].charAt(0));
				// Only columns 0 to 5 and column 12 are read; a line with fewer than 13 columns
				// throws.
				snp.numHets = Integer.parseInt(tokens[12]);
				
				// The alternate allele is whichever of major or minor is not the reference. If the
				// major allele is not the reference, major is used even when minor also differs
				// from the reference.
				if(snp.majorAllele.equals(snp.refSeqAllele)) snp.alternateAllele = snp.minorAllele;
				else snp.alternateAllele = snp.majorAllele;

			}
			System.out.println("\ndone");
			System.out.println("lines read = " + formatter.format(lineCount));
			


		} catch (Exception e) {
			throw new RuntimeException("Failed to parse SNP file " + file, e);
		}
		
		// Any exception is rethrown unchecked, so only a fully parsed list is returned.
		return snps;

	}

}
