/*
 * Converts a samtools VCF into a tab-separated spreadsheet with one column per sample, plus a GFF
 * file of the same SNPs. The VCF is read twice. parseHeader first fills the static headers and
 * sampleNamesList from the #CHROM line. processFile then builds a SNP from each data line through
 * VCFParser.parseVCFLine and configureSNP, and keeps it only if its DP4 alternate read count and
 * fraction meet the two thresholds. processSampleInfos looks up sample names by column index in
 * sampleNamesList, so parseHeader must run before any data line is converted.
 */
package utils.snps.vcf.parsing;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import utils.entities.Allele;
import utils.entities.SNP;
import utils.entities.SNPSample;
import utils.entities.VCFEntry;

public class ConvertSamtoolsVCFToSpreadsheet {

	
	static final String USAGE = "java utils.snps.vcf.parsing.ConvertSamtoolsVCFToSpreadsheet <vcf file> <output file> <minAlleleOccurrence> <minimumAlternateAlleleFraction>";
	public static String[] headers;
	public static ArrayList<String> sampleNamesList;
	static boolean debug = false;
	
	public static void main(String[] args)	{

		if(args.length != 4){
			System.out.println("ERROR: incorrect number of args supplied. Usage: " + USAGE);
		}
		try {

		
			File vcfFile = new File(args[0]);
			
			File outputFile = new File(args[1]);
			BufferedWriter spreadsheetWriter = new BufferedWriter( new FileWriter(outputFile));
			// Takes the output file name up to its last dot, so "out.txt" gives "out" and the GFF
			// goes to "out.gff" in the working directory; a name with no dot is used whole.
			String outputBaseName = outputFile.getName().lastIndexOf(".") < 0 ? outputFile.getName() : outputFile.getName().substring(0, outputFile.getName().lastIndexOf("."));
			File gffFile = new File(outputBaseName+".gff");
			BufferedWriter gffWriter = new BufferedWriter(new FileWriter(gffFile));
			
			int minAlleleOccurrence = Integer.parseInt(args[2]);
			float minimumAlternateAlleleFraction = Float.parseFloat(args[3]);
			
			processFile(vcfFile, minAlleleOccurrence, minimumAlternateAlleleFraction, spreadsheetWriter, gffWriter);
			spreadsheetWriter.close();
			gffWriter.close();
			System.out.println("\ndone");
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	
	/**
	 * Parse the headers in the VCF file to extract the sample names.
	 * @param vcfFile
	 * @throws IOException
	 */
	private static void parseHeader(File vcfFile) throws IOException {
		System.out.println("parsing header");
		
		BufferedReader reader = new BufferedReader(new FileReader(vcfFile));
		String line = null;
			
		boolean headersParsed = false;
		// Stops after the first line that starts with a single '#', the #CHROM column header; the
		// ## meta lines before it are passed over.
		while(((line = reader.readLine()) != null) && ! headersParsed){
			if(line.startsWith("#") && ! line.startsWith("##")){
				headers = line.split("\t");
				sampleNamesList = new ArrayList<String>();
				if(debug){
					System.out.println("extracting headers");
				}
				// The first nine columns are the fixed VCF fields CHROM to FORMAT, so sample names
				// start at index 9; a header with no samples leaves the list empty.
				for(int i=9; i<headers.length; i++){
					sampleNamesList.add(headers[i]);
					if(debug){
						System.out.println("added header " +  headers[i]);
					}
				}
				headersParsed = true;
				
			}
		}

		reader.close();
		System.out.println("done parsing header");
	
	}
	
	
	/**
	 * Writes one spreadsheet row and one GFF line for each SNP whose alternate allele (DP4 counts)
	 * occurs at least minAlleleOccurrence times and makes up at least
	 * minimumAlternateAlleleFraction of the reads.
	 */
	private static void processFile(File vcfFile, int minAlleleOccurrence, 
			float minimumAlternateAlleleFraction, BufferedWriter spreadsheetWriter, 
			BufferedWriter gffWriter) throws IOException{
	
		parseHeader(vcfFile);
		// These ten fixed columns must stay in the same order as the row written below, followed
		// by one column per sample in header order.
		spreadsheetWriter.write("SNP name\treference sequence name\tSNP position\treference allele\talternate allele\t"
				+ "reference allele count\talternate allele count\ttotal read coverage\t# heterozygous samples in SNP\tquality score");
		for(String sampleName : sampleNamesList){
			spreadsheetWriter.write("\t" + sampleName);
		}
		spreadsheetWriter.newLine();
		
		BufferedReader reader = new BufferedReader(new FileReader(vcfFile));
		String line = null;
		while((line = reader.readLine()) != null){
			// Skips both the ## meta lines and the #CHROM header, which parseHeader has already
			// read.
			if(line.startsWith("#")){
				continue;
			}
			SNP snp = configureSNP(VCFParser.parseVCFLine(line), minAlleleOccurrence, minimumAlternateAlleleFraction);
			int altCount = snp.alternateAllele.count;
			// For example, DP4=3,2,6,4 gives 5 reference and 10 alternate reads, so the fraction
			// is 10/15 = 0.667; with thresholds 8 and 0.5 the SNP is written, with 0.7 it is
			// skipped. The cast keeps the division in floating point.
			if(altCount < minAlleleOccurrence || (float) altCount / (altCount + snp.refSeqAllele.count) < minimumAlternateAlleleFraction){
				continue;
			}
			
			spreadsheetWriter.write(snp.name + "\t" + snp.refSeqName + "\t" + snp.position + "\t" + snp.refSeqAllele + "\t" + snp.alternateAllele
					+ "\t" + snp.refSeqAllele.count + "\t" + altCount + "\t" + snp.totalReadCount + "\t" + snp.numHets + "\t" + snp.qualityScore);
			for(SNPSample snpSample : snp.samplesList){
				// A sample whose genotype is not one of the four recognised calls gets an empty
				// cell, so the columns stay aligned.
				spreadsheetWriter.write("\t" + (snpSample.genotypeFromVCFAsString == null ? "" : snpSample.genotypeFromVCFAsString));
			}
			spreadsheetWriter.newLine();
			
			// Each GFF feature covers the single base at the SNP position, with score, strand and
			// phase left as '.'.
			gffWriter.write(snp.refSeqName + "\tsamtools\tSNP\t" + snp.position + "\t" + snp.position + "\t.\t.\t.\tName=" + snp.name);
			gffWriter.newLine();
		}
		reader.close();
	}
	


	/**
	 * Converts the VCFEntry into a normal SNP object and adds SNPSample info.
	 * @param vcfEntry
	 * @param minAlleleOccurrence
	 * @param minimumAlternateAlleleFraction
	 * @return
	 */
	private static SNP configureSNP(VCFEntry vcfEntry, int minAlleleOccurrence, float minimumAlternateAlleleFraction) {
		
		SNP snp = new SNP();
		snp.refSeqName = vcfEntry.contig;
		snp.position = vcfEntry.position;
		// For example, contig chr1 at position 1200 gives the name chr1_1200, which is used in
		// both outputs.
		snp.name = snp.refSeqName + "_" + snp.position;
		snp.qualityScore = vcfEntry.qual;
		if(debug){
			System.out.println("=========parsing SNP at pos "+snp.position + " in contig "+snp.refSeqName);
		}
		
		// Only the first character of REF and ALT is taken, so a record with ALT "G,T" becomes a G
		// alternate and the second allele is ignored.
		snp.refSeqAllele = new Allele(vcfEntry.ref.charAt(0));
		snp.alternateAllele = new Allele(vcfEntry.alt.charAt(0));
		snp.alleleList.add(snp.refSeqAllele);
		snp.alleleList.add(snp.alternateAllele);
		
		HashMap<String, String> infoMap = new HashMap<String, String>();
		String[] keyValuePairs = vcfEntry.info.split(";");
		if(debug){
			System.out.println("parsing map");
		}
		
		// An entry without '=', such as a flag key, splits into one token and is not put in the
		// map; a repeated key keeps its last value.
		for(int i =0; i<keyValuePairs.length; i++){
			String[] tokens = keyValuePairs[i].split("=");
			if(tokens.length > 1){
				String value = null;
				if(tokens[1].endsWith(";")){
					value = tokens[1].substring(0, tokens[1].length());
				}
				else{
					value = tokens[1];
				}
				
				infoMap.put(tokens[0], value);	
					
			}
		}
		
		// Both the reference and alternate counts come from INFO DP4, while the total depth below
		// comes separately from INFO DP and need not equal their sum.
		snp.refSeqAllele.count = getDP4Counts(infoMap.get("DP4"), true);
		snp.alternateAllele.count = getDP4Counts(infoMap.get("DP4"), false);
		snp.workOutMinorMajorAlleles();
		snp.totalReadCount = Integer.parseInt(infoMap.get("DP"));
		
		
		//parse each sample for genotypes
		if(debug){
			System.out.println("vcfEntry.sampleInfos.size() = " + vcfEntry.sampleInfos.size());
		}
		processSampleInfos(vcfEntry, snp, minAlleleOccurrence, minimumAlternateAlleleFraction);
		
		return snp;
	}

	
	/**
	 * Sums a DP4 value, which holds four comma-separated read counts in the order reference
	 * forward, reference reverse, alternate forward, alternate reverse; "3,2,6,4" gives 5 for the
	 * reference and 10 for the alternate.
	 */
	private static int getDP4Counts(String dp4, boolean isReferenceAllele) {

		int count = -1;
		String[] tokens = dp4.split(",");
		
		int refFWD = Integer.parseInt(tokens[0]);
		int refREV = Integer.parseInt(tokens[1]);
		int altFWD = Integer.parseInt(tokens[2]);
		int altREV = Integer.parseInt(tokens[3]);
		
		if(isReferenceAllele){
			count = refFWD + refREV;
		}
		else{
			count = altFWD + altREV;
		}
		
		return count;
	}



	/**
	 * Adds one SNPSample per sample column, in header order, with its read depth (FORMAT DP) and
	 * its genotype in bases; a genotype other than 0/0, 0/1, 1/0 or 1/1, phased or not (such as
	 * "./."), is left null.
	 */
	private static void processSampleInfos(VCFEntry vcfEntry, SNP snp, int minAlleleOccurrence, float minimumAlternateAlleleFraction) {
		
		for(int i=0; i<vcfEntry.sampleInfos.size(); i++){
			SNPSample snpSample = new SNPSample();
			// Sample i takes its name from the i-th sample column of the header, so this relies on
			// parseHeader having filled sampleNamesList in the same column order.
			snpSample.name = sampleNamesList.get(i);
			HashMap<String, String> lookup = VCFParser.getSampleInfoLookup(vcfEntry.format, vcfEntry.sampleInfos.get(i));
			String depth = lookup.get("DP");
			// A missing depth ('.') or an absent DP key leaves readCount unset, which decides
			// whether a heterozygous call is counted in convertVCFGenotypeToAlleleString.
			if(depth != null && ! depth.equals(".")){
				snpSample.readCount = Integer.parseInt(depth);
			}
			snpSample.numericalGenotypeFromVCFString = lookup.get("GT");
			// Phased calls are rewritten in unphased form first, so "0|1" is matched as "0/1".
			snpSample.genotypeFromVCFAsString = convertVCFGenotypeToAlleleString(snpSample.numericalGenotypeFromVCFString.replace('|', '/'), snp, snpSample);
			snp.samplesList.add(snpSample);
		}
	}


	/**
	 * Maps a genotype code to its two alleles joined by '/', keeping the code's order, so "1/0"
	 * with reference A and alternate G puts G first. It also increments the SNP's numHets for a
	 * heterozygous call when the sample's readCount is above zero, and returns null for any other
	 * code.
	 */
	private static String convertVCFGenotypeToAlleleString(String vcfGenotype, SNP snp, SNPSample snpSample) {
		
		String alleleString = null;
		
		if(vcfGenotype.equals("0/0")){
			alleleString = snp.refSeqAllele + "/" + snp.refSeqAllele; 
		}
		else if(vcfGenotype.equals("1/0")){
			alleleString =  snp.alternateAllele + "/" + snp.refSeqAllele;
			if(snpSample.readCount > 0){
				snp.numHets++;
				if(debug){
					System.out.println("incrementing numHets");
				}
			}
		}
		else if(vcfGenotype.equals("1/1")){
			alleleString =  snp.alternateAllele + "/" + snp.alternateAllele;
		}
		else if(vcfGenotype.equals("0/1")){	
			alleleString =  snp.refSeqAllele + "/" + snp.alternateAllele;
			if(snpSample.readCount > 0){
				snp.numHets++;
				if(debug){
					System.out.println("incrementing numHets");
				}
			}
		}
		
		return alleleString;
	}
	
}
