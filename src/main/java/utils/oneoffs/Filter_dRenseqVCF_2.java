/*
 * Filters a VCF by read counts. A SNP passes when its reference read count falls inside a window
 * scaled by the fraction of resistant samples for its gene, it is not an MNP, and, if
 * multiallelic, its second alt allele is rare. main opens the filtered VCF, reject and
 * allele-frequency writers and writes the tab headers, parsePhenotypeFile fills pctResLookup, and
 * filterSNPs then sends each data line through checkSNP. Passing lines go to the VCF and to the
 * allele-frequency file, failing ones to the reject file, both through writeInfoToAlleleFreqFile.
 * Read counts come from the RO, AO and DP INFO keys parsed by VCFParser.
 */
package utils.oneoffs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;

import utils.snps.vcf.parsing.VCFParser;

public class Filter_dRenseqVCF_2 {

	// similar to Filter_dRenseqVCF, but filters SNPs on the proportion of resistant lines per gene
	// (from the phenotype file) and the reference/alternate read counts, instead of on per-sample genotypes
	
	
	static boolean debug = false;
	/**
	 * Opened in main and closed at the end of filterSNPs; the reject and allele-frequency writers
	 * are closed by main instead.
	 */
	static BufferedWriter vcfEmitter = null;
	
	static final String USAGE = "java utils.oneoffs.Filter_dRenseqVCF_2 <input, VCF format> <output, VCF format> <phenotype input file, TAB format> <output file for % pctRes values> <output file with allele freqs> <output file, rejected variants>";
	/**
	 * Maps a gene name to the fraction, from 0 to 1, of its samples whose coverage is exactly 100.
	 * It is filled by parsePhenotypeFile before any SNP is checked.
	 */
	static HashMap<String, Float> pctResLookup = new HashMap<String, Float>();
	
	
	static String[] vcfHeaderTokens = null;
	
	static BufferedWriter rejectWriter = null;
	static BufferedWriter alleleFreqWriter = null;
	
	static float minRefAlleleProportion = 0.25f; // fraction of the expected reference-allele reads (total reads * pctRes) used for the lower threshold
	static float maxRefAlleleProportion = 1f; // fraction of the expected reference-allele reads (total reads * pctRes) used for the upper threshold
	static float errorMargin = 0.1f; // fraction by which the expected read counts are allowed to vary
	static float pctThresholdSecAltFreq = 0.5f; // a multiallelic SNP that is not an MNP fails if the frequency (in percent) of its second alt allele exceeds this
	
	public static void main(String[] args) {

		try{

			if(args.length != 6){
				System.out.println("Error: incorrect number of arguments supplied. Correct usage: ");
				System.out.println(USAGE);
				System.exit(1);
			}
			
			File inputVCF = new File(args[0]);
			File outputVCF = new File(args[1]);
			File phenoypeFile = new File(args[2]);
			File outFilePctRes = new File(args[3]);
			File outFileAlleleFreqs = new File(args[4]);
			File outFileRejects = new File(args[5]);
			
			vcfEmitter = new BufferedWriter(new FileWriter(outputVCF));
			rejectWriter = new BufferedWriter(new FileWriter(outFileRejects));
			alleleFreqWriter = new BufferedWriter(new FileWriter(outFileAlleleFreqs));
			// Both tab outputs get the same header before any row is written to them.
			writeOutputFileHeader(alleleFreqWriter);
			writeOutputFileHeader(rejectWriter);
			
			
			// parse the phenotype file:
			parsePhenotypeFile(phenoypeFile, outFilePctRes);
			
			System.out.println("filtering SNPs");
			filterSNPs(inputVCF);
			
			rejectWriter.close();
			alleleFreqWriter.close();
			
		}catch(Exception e){
			e.printStackTrace();
		}	

	}
	

	
	private static void writeOutputFileHeader(BufferedWriter writer) throws IOException {
		writer.write("chrom" + "\t" + "pos" + "\t" + "numAlleles" + "\t" + "totalDepth" + "\t" + "ref" + "\t" + "alt" + "\t" + "refCount" + "\t" + "altCount1" + "\t" + "altFreq1" + "\t" + "altCount2" + "\t" + "altFreq2" + "\n");		
	}



	/**
	 * Each row here is a gene followed by one coverage percentage per sample, and the first line
	 * is skipped. For the row "g1 100 100 80 100", resCount is 3 of totalCount 4, so pctRes is
	 * 0.75. Values above 100 count toward totalCount but toward neither resCount nor susCount.
	 */
	private static void parsePhenotypeFile(File phenoypeFile, File outFilePctRes) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(phenoypeFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(outFilePctRes));
		writer.write("gene" + "\t" + "pctRes" + "\n");
		
		// skip the header line
		reader.readLine();
		
		String line = null;
		while((line = reader.readLine()) != null){
			String[] tokens = line.split("\t");
			
			String geneName = tokens[0].trim();
			int resCount = 0;
			int susCount = 0;
			int totalCount = 0;
			for(int i = 1; i < tokens.length; i++){
				float coveragePct = Float.parseFloat(tokens[i]);
				if(coveragePct == 100f){
				resCount++;
				}else if(coveragePct < 100f){
					susCount++;
				}
				totalCount++;
			}
			// A row holding only a gene name gives 0/0 here, which is NaN.
			float pctRes = (float)resCount/(float)totalCount;			
			pctResLookup.put(geneName, pctRes);
			writer.write(geneName + "\t" + pctRes + "\n");
			
			if(debug){
				System.out.println("\ngene " + geneName);
				System.out.println("resCount = " + resCount);
				System.out.println("susCount = " + susCount);
				System.out.println("totalCount = " + totalCount);
				System.out.println("pct res = " + pctRes);
			}
		}
		
		reader.close();
		writer.close();
	}

	


	/**
	 * numVariants counts data lines only. Header lines, including #CHROM, are copied to the VCF
	 * and skipped.
	 */
	private static void filterSNPs(File infile) throws IOException {
		int numVariants = 0;
		int numVariantsPassed = 0;
		
		BufferedReader reader = new BufferedReader(new FileReader(infile));
		
		String line = null;
		while((line = reader.readLine()) != null){
			
			// write out any comment lines:
			if(line.startsWith("#") && ! line.startsWith("#CHROM")){
				vcfEmitter.write(line + "\n");
				continue;
			}
			
			if(line.startsWith("#CHROM")){
				vcfHeaderTokens = line.split("\t");
				vcfEmitter.write(line + "\n");
				continue;
			}
						
			boolean snpPass = checkSNP(line);
			if(snpPass){
				numVariantsPassed++;
				vcfEmitter.write(line + "\n");
				if(debug){
					System.out.println("\nSNP passed -- outputting to VCF file");						
				}
				writeInfoToAlleleFreqFile(line, alleleFreqWriter);
			}else{
				writeInfoToAlleleFreqFile(line, rejectWriter);
			}
			numVariants++;
		}
		
		
		
		System.out.println("\n\nnum variants in file = " + numVariants);
		System.out.println("num variants passed = " + numVariantsPassed);
		
		vcfEmitter.close();
		reader.close();
		
	}



	/**
	 * Decides whether one data line passes. RO gives the reference reads and the summed AO list
	 * gives the alternate reads. A missing or non-numeric count throws and ends the run through
	 * main's catch, even before the gene lookup.
	 */
	private static boolean checkSNP(String line) throws IOException {
		String[] snpLineTokens = line.split("\t");
		String geneName = snpLineTokens[0];
		if(debug){
			System.out.println("\n====================================================");
		System.out.println("SNP at pos " + snpLineTokens[1] + " on gene " + geneName);
		System.out.println("====================================================");
		}
		
		LinkedList<Integer> altAlleleCounts = getAltAlleleCounts(snpLineTokens[7]);		
		
		HashMap<String, String> infoLookup = VCFParser.getInfoLookup(snpLineTokens[7]);	
		int numReadsWithRefAllele = Integer.parseInt(infoLookup.get("RO"));
		
		int numReadsWithAltAllele = 0;
		
		for(Integer i: altAlleleCounts){
			numReadsWithAltAllele += i;
		}
		int totalCount = numReadsWithRefAllele + numReadsWithAltAllele;
		
		
		// A chromosome with no phenotype row gives null; such a SNP fails.
		Float pctResLookedUp = pctResLookup.get(geneName);
		if(pctResLookedUp == null){
			return false;
		}
		float pctRes = pctResLookedUp;
		// For totalCount 100 and pctRes 0.5, the expected minimum is 100*0.5*0.25 = 12.5, so
		// minThreshold is round(12.5 - 1.25) = 11. The expected maximum is 50, so maxThreshold is
		// round(50 + 5) = 55. Both comparisons below are strict, so RO must be 12 to 54.
		float expectedMinNumReadsWithRefAllele = (float)totalCount * pctRes * minRefAlleleProportion;
		int minThreshold = Math.round(expectedMinNumReadsWithRefAllele - expectedMinNumReadsWithRefAllele * errorMargin);
		
		// set the max reads threshold as n plus the error margin of n:
		float expectedMaxNumReadsWithRefAllele = (float)totalCount * pctRes * maxRefAlleleProportion;
		int maxThreshold = Math.round(expectedMaxNumReadsWithRefAllele + expectedMaxNumReadsWithRefAllele * errorMargin);
		

		String[] altAlleles = snpLineTokens[4].split(",");
		
		// check for MNPs:
		boolean mnp = false;
		
		boolean multiAllelic = false;
		boolean multiAllelicThresholdPass = true;
		// Only the first alt allele's length is checked. An MNP fails outright through !mnp in the
		// pass test, so it skips the second-allele check.
		if(altAlleles[0].length() > 1){
			mnp = true;
		}
		if(snpLineTokens[4].contains(",")){
			multiAllelic = true;
		}
		
		// multiallelic non-MNP SNPs: reject if the second alt allele is too frequent
		if(multiAllelic && ! mnp){
			if(debug){
				System.out.println("found non-MNP multiallelic SNP");
			}
			// The frequency is a percentage of DP, so the 0.5 threshold means half a percent. With
			// DP 200 and AO 30,2, the second allele is at 1.0 and the SNP fails. Alleles after the
			// second are not checked.
			LinkedList<Float> alleleFreqs = getAltAlleleFreqs(snpLineTokens[7]);			
			float secAltFreq = alleleFreqs.get(1);
			if(debug){
				System.out.println("secAltFreq = " + secAltFreq);
			}
			if(secAltFreq > pctThresholdSecAltFreq){
				multiAllelicThresholdPass = false;
			}
			
			if(debug){
				System.out.println("multiAllelicThresholdPass = " + multiAllelicThresholdPass);				
			}
		}

		
		// A NaN pctRes rounds both thresholds to 0, so no RO value can pass.
		boolean minThresholdPass = numReadsWithRefAllele > minThreshold;		
		boolean maxThresholdPass = numReadsWithRefAllele < maxThreshold;
		boolean pass = minThresholdPass && maxThresholdPass && ! mnp && multiAllelicThresholdPass;

		if(debug){
			System.out.println("gene pctRes = " + pctRes);
			System.out.println("numReadsWithRefAllele = " + numReadsWithRefAllele);
			System.out.println("numReadsWithAltAllele = " + numReadsWithAltAllele);
			System.out.println("totalCount = " + totalCount);
									
			System.out.println("expectedMinNumReadsWithRefAllele = " + expectedMinNumReadsWithRefAllele);
			System.out.println("minThreshold = " + minThreshold);
			System.out.println("minThresholdPass = " + minThresholdPass);
			
			System.out.println("expectedMaxNumReadsWithRefAllele = " + expectedMaxNumReadsWithRefAllele);
			System.out.println("maxThreshold = " + maxThreshold);
			System.out.println("maxThresholdPass = " + maxThresholdPass);
			
			System.out.println("pass = " + pass);
		}
		
		return pass;
	
	}

	
	/**
	 * Returns each AO count as a percentage of DP, in AO order.
	 */
	private static LinkedList<Float> getAltAlleleFreqs(String infoString) {
		LinkedList<Float> altFreqs = new LinkedList<Float>();
		HashMap<String, String> infoLookup = VCFParser.getInfoLookup(infoString);
		
		int totalReadCount = Integer.parseInt(infoLookup.get("DP"));
		
		String alternateObsStr = infoLookup.get("AO");
		String[] altObs = alternateObsStr.split(",");
		for(int i = 0; i < altObs.length; i++){
			float pct = (float)Integer.parseInt(altObs[i]) / totalReadCount * 100;
			altFreqs.add(pct);
		}
		return altFreqs;
	}
	
	/**
	 * Returns the AO counts in order, one per alt allele, as both checkSNP and
	 * writeInfoToAlleleFreqFile sum them.
	 */
	private static LinkedList<Integer> getAltAlleleCounts(String infoString) {
		LinkedList<Integer> altAlleleCounts = new LinkedList<Integer>();
		HashMap<String, String> infoLookup = VCFParser.getInfoLookup(infoString);
		
		String alternateObsStr = infoLookup.get("AO");
		String[] altObs = alternateObsStr.split(",");
		for(int i = 0; i < altObs.length; i++){			
			altAlleleCounts.add(Integer.parseInt(altObs[i]));
		}
		return altAlleleCounts;
	}
	/**
	 * Writes one tab row for a VCF data line, whether it passed or failed. Its totalCount is RO
	 * plus all AO counts, not DP.
	 */
	private static void writeInfoToAlleleFreqFile(String vcfLine, BufferedWriter writer) throws IOException {
		String[] snpLineTokens = vcfLine.split("\t");
		
		String chrom = snpLineTokens[0];
		String pos = snpLineTokens[1];
		String ref = snpLineTokens[3];
		String alt = snpLineTokens[4];
		
		String infoFieldContent = snpLineTokens[7];
		HashMap<String, String> infoFieldLookup = VCFParser.getInfoLookup(infoFieldContent);
		
		int refCount = Integer.parseInt(infoFieldLookup.get("RO"));
		// Counts commas plus one, so this is the number of alt alleles; a single-alt site gives 1.
		int numAlleles = alt.length() - alt.replace(",", "").length() + 1;
		LinkedList<Integer> altAlleleCounts = getAltAlleleCounts(infoFieldContent);
		int altCount = 0;
		for(Integer i: altAlleleCounts){
			altCount += i;
		}
		
		int totalCount = refCount + altCount;
		

		
		// Rounds the frequencies to at most three decimal places.
		DecimalFormat decimalFormat = new DecimalFormat("#.###");
		
		
		writer.write(chrom + "\t" + pos + "\t" + numAlleles + "\t" + totalCount + "\t" + ref + "\t" + alt + "\t" + refCount);		
		// Multiallelic rows get one count and frequency pair per alt allele, as a 0 to 1 proportion
		// of DP; single-alt rows get one pair with a 0 to 1 proportion of RO plus AO, so row widths
		// differ.
		if(alt.contains(",")){
			LinkedList<Float> altAlleleFreqs = getAltAlleleFreqs(infoFieldContent);
			for(int i = 0; i < altAlleleCounts.size(); i++){
				writer.write("\t" + altAlleleCounts.get(i) + "\t" + decimalFormat.format(altAlleleFreqs.get(i) / 100));
			}
			writer.newLine();
		}else{
			int aoCount = Integer.parseInt(infoFieldLookup.get("AO"));
			// For RO 30 and AO 10, the proportion is 10/40 = 0.25.
			float altAlleleProportion = (float)aoCount/(float)(aoCount + refCount);
			writer.write("\t" + aoCount + "\t" + decimalFormat.format(altAlleleProportion));
			writer.newLine();
		}		
	}

}
