package utils.snps.gff;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import utils.entities.SNP;

/**
 * Reads SNP features from a GFF file; the results stay in the public fields until the next call
 * replaces them.
 */
public class GFFParser {
	
	public ArrayList<SNP> snpList;
	public ArrayList<String> refSeqNames;

	/**
	 * Parses GFF file and stores the SNPs found in the fields of this parser
	 */
	public ArrayList<SNP> parseGFF(File gffFile) {
		
		snpList = new ArrayList<SNP>();
		refSeqNames = new ArrayList<String>();
		
		/*
		 * Example lines in file:
		 * 
		 * 		# invocation1 sequence-region ChrUn_scaf5571 1 4040
		 * 		ChrUn_scaf5571	.	SNP	76	76	.	.	.	Name=bopa-snp-2
		 * 		ChrUn_scaf5571	.	SNP	495	495	.	.	.	Name=bopa-snp-5
		 */

		try {
			
			// read and process lines
			BufferedReader reader = new BufferedReader(new FileReader(gffFile));
			String line = null;
			int numSNPsParsed = 0;
			
			while ((line = reader.readLine()) != null) {
				
				// ignore comments
				if (line.startsWith("#")) {
					continue;
				}

				// split line into tokens
				String tokens[] = line.split("\t");

				SNP snp = new SNP();
				snp.refSeqName = tokens[0].trim();
				snp.position = Integer.parseInt(tokens[3].trim());
				String snpName = null;
				
				// split never yields null entries, so only the empty check has any effect, and a
				// line with fewer than nine columns throws before it.
				if (!tokens[8].equals("") && tokens[8] != null) {
					if (tokens[8].startsWith("Name")) {
						// substring(5) drops the five characters of "Name=".
						snp.name = tokens[8].substring(5);
					} else {
						snp.description = tokens[8];
					}
				}
				
				snpList.add(snp);
				// A linear search per SNP keeps the names in order of first appearance without
				// repeats, at quadratic cost.
				if (!refSeqNames.contains(snp.refSeqName)) {
					refSeqNames.add(snp.refSeqName);
				}
				
				// update progress
				numSNPsParsed++;
				System.out.print("\rnumSNPsParsed = "+numSNPsParsed);

			}
			
			System.out.println();
			reader.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return snpList;
		
	}
	
}
