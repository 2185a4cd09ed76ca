package utils.snps.gff;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;

import utils.entities.SNP;
import utils.fasta.FastaParser;

/**
 * Writes, for each sequence in the FASTA file, how many bases of sequence there are per SNP, to
 * snpDensitites.txt in the working directory.
 */
public class CalcSNPDensityFromGFF {
	
	public static void main(String args[]) {
		try {
			
			// parse GFF file to get SNPs
			System.out.println("parsing GFF file");
			GFFParser parser = new GFFParser();
			parser.parseGFF(new File(args[0]));
			
			// parse the FASTA file to get the sequence lengths from it
			System.out.println("parsing FASTA file");
			LinkedHashMap<String, String> refSeqsLookup = FastaParser.parseFile(new File(args[1]));
			BufferedWriter resultsWriter = new BufferedWriter(new FileWriter(new File("snpDensitites.txt")));
			
			// initialise the lookup, so it maps the number of SNPs for each contig
			System.out.println("making lookup");
			HashMap<String, Integer> snpNumLookup = new HashMap<String, Integer>();
			
			for (String refSeqName : refSeqsLookup.keySet()) {
				snpNumLookup.put(refSeqName, 0);
			}
			
			for (SNP snp : parser.snpList) {
				String refSeq = snp.refSeqName;
				// A SNP on a sequence absent from the FASTA file has no sequence length to
				// measure against, so it is skipped.
				if (snpNumLookup.containsKey(refSeq)) {
					snpNumLookup.put(refSeq, snpNumLookup.get(refSeq)+1);
				}
			}

			// calculate the no. of bp of sequence each SNP represents
			System.out.println("calculating frequencies");
			
			for (String refSeqName : refSeqsLookup.keySet()) {
				
				int snpCount = snpNumLookup.get(refSeqName);
				int refSeqLength = refSeqsLookup.get(refSeqName).length();
				// Float division by zero gives Infinity rather than throwing, so a sequence with
				// no SNPs still prints; e.g. 4040 bp with 2 SNPs gives 2020.0.
				float frequency = (float) refSeqLength / snpCount;
				
				System.out.println("\nrefSeqName = "+refSeqName);
				System.out.println("snpCount = "+snpCount);
				System.out.println("refSeqLength = "+refSeqLength);
				System.out.println("frequency = "+frequency);
				
				// Sequences with no SNPs are still listed, with an empty value instead of
				// Infinity.
				if (snpCount == 0) {
					resultsWriter.write(refSeqName+"\t\n");
				} else {
					resultsWriter.write(refSeqName+"\t"+frequency+"\n");
				}
				
			}
			
			resultsWriter.close();
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
