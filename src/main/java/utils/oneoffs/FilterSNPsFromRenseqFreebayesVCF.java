/*
 * Scans a two-sample VCF and copies to resPoolHets.vcf each variant row whose sample in column 10
 * carries at least 25% alternate-allele reads, provided both samples have a read depth of at least
 * 50. filterSNPs streams the file once, using addUpAltAlleleCounts to total each sample's
 * comma-separated alternate counts, and skips rows where either sample field is ".". The static
 * writer is opened by main before filterSNPs and closed afterwards, and the output receives no VCF
 * header lines.
 */
package utils.oneoffs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

public class FilterSNPsFromRenseqFreebayesVCF {
	static boolean debug = true;
	static BufferedWriter resPoolHetWriterGFF = null;
	static final String USAGE = "java utils.oneoffs.FilterSNPsFromRenseqFreebayesVCF <vcfFile>";
	
	static float lowerCutoffResHets = 25;
	static float upperCutoffResHets = 60;
	static float upperCutoffSusHets = 90;
	static float lowerCutoffSusHets = 10;
	static int minDepth = 50;
	
	public static void main (String[] args) {
		try {
			if (args.length != 1) {
				System.out.println("Error: incorrect number of arguments supplied. Correct usage: ");
				System.out.println(USAGE);
				System.exit(1);
			}
			File vcfFile = new File(args[0]);
	
			resPoolHetWriterGFF = new BufferedWriter(new FileWriter("resPoolHets.vcf"));

			System.out.println("filtering SNPs");
			filterSNPs(vcfFile);

			resPoolHetWriterGFF.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static HashMap<String, HashMap<Integer, Integer>> parseDepthFile (File depthFile) throws IOException {
		//outer lookup on contigName, inner lookup on position in the contig
		HashMap<String, HashMap<Integer, Integer>> lookup = new HashMap<String, HashMap<Integer, Integer>>();  
		BufferedReader reader = new BufferedReader(new FileReader(depthFile));
		String line = null;
		while ((line = reader.readLine()) != null) {
			String[] tokens = line.split("\t");
			String contigName = tokens[0].trim();
			int position = Integer.parseInt(tokens[1]);
			int depth = Integer.parseInt(tokens[2]);
			
			HashMap<Integer, Integer> depthMap = lookup.get(contigName);
			if (depthMap == null) {
				depthMap = new HashMap<Integer, Integer>();
				lookup.put(contigName, depthMap);
			}
			depthMap.put(position, depth);
		}
		reader.close();
		return lookup;
	}

	@SuppressWarnings("unused")
	private static void filterSNPs (File infile) throws IOException {
		
		int numVariantsPassed = 0;
		
		BufferedReader reader = new BufferedReader(new FileReader(infile));
		String line = null;
		int lineCount = 0;
		reader.readLine(); //burn header line
		while ((line = reader.readLine()) != null) {
			// The first line is dropped unread and the remaining '#' header lines are skipped
			// here, so lineCount counts only variant rows.
			if (line.startsWith("#")) continue;
			lineCount++;
			System.out.print("\rprocessing line "+lineCount);

			String[] snpLineTokens = line.split("\t");
			
			String contigName = snpLineTokens[0].trim();
			int position = Integer.parseInt(snpLineTokens[1]);
			String brInfo = snpLineTokens[9];
			String bsInfo = snpLineTokens[10];
			if (brInfo.equals(".") || bsInfo.equals("."))  {
				continue;
			}
			// Within each colon-separated sample field, index 1 is read as the depth and index 4
			// as the alternate-allele counts, one per alternate allele.
			String[] brTokens = brInfo.split(":");
			String[] bsTokens = bsInfo.split(":");
			int numAltBR = addUpAltAlleleCounts(brTokens[4]);
			int numAltBS = addUpAltAlleleCounts(bsTokens[4]);
			int readDepthBR = Integer.parseInt(brTokens[1]);
			int readDepthBS = Integer.parseInt(bsTokens[1]);
			// Frequencies are percentages: alternate counts "12,8" over depth 60 give 20/60*100 ≈
			// 33.3, which clears the 25 cutoff. A depth of zero yields Infinity or NaN, but such a
			// row fails the depth test anyway.
			float altAlleleFreqBR = ((float)numAltBR/(float)readDepthBR) * 100;
			float altAlleleFreqBS = ((float)numAltBS/(float)readDepthBS) * 100;
			
			boolean depthPass = minDepth <= readDepthBR && minDepth <= readDepthBS;
			boolean BSPass = altAlleleFreqBS <= lowerCutoffSusHets || altAlleleFreqBS >= upperCutoffSusHets;
			boolean BRPass = altAlleleFreqBR >= lowerCutoffResHets ;
			
			// Only the column-10 frequency and both depths decide output, and any frequency from
			// 25% upward passes.
			if (BRPass && depthPass) {
				numVariantsPassed++;
				resPoolHetWriterGFF.write(line+"\n");
			}
			
		}
		System.out.println();
		System.out.println("numVariantsPassed = "+numVariantsPassed);
		reader.close();
	}

	/**
	 * Sums the integers in a comma-separated list, so "3,5" gives 8; a non-numeric entry such as
	 * "." throws NumberFormatException.
	 */
	private static int addUpAltAlleleCounts (String altAlleleCountsStr) {
		int sum = 0;
		String[] tokens = altAlleleCountsStr.split(",");
		for (int i=0; i<tokens.length; i++) {
			sum += Integer.parseInt(tokens[i]);
		}
		return sum;
	}
}
