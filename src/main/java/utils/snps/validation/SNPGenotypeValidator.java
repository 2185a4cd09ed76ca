package utils.snps.validation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import utils.entities.Contig;
import utils.entities.SNP;
import utils.entities.SNPSample;
import utils.entities.SNPSequence;
import utils.snps.SNPUtils;

/**
 * Given
 * a) a VCF file of SNPs
 * b) the corresponding SNP map file
 * c) a "benchmark" file of high quality SNP call data for the same genotypes/samples as in the VCF file
 * matches up each VCF SNP with the equivalent SNP from the "benchmark" data, and compares the genotypes for each
 * sample, tabulating the number of SNPs where the two genotypes agree versus disagree.  Also captures the
 * number of times one or both of the genotypes are missing.
 * <P>
 * Note that this class does not do any validation of the SNP map file at all either in parsing it or in determining
 * whether it will work with the VCF file, or in determining whether each SNP was scored uniquely in the alignment
 * results.
 * <P>
 */
public class SNPGenotypeValidator {
	
	/**
	 * Six arguments are required. The last one is parsed with Boolean.parseBoolean, so any value
	 * other than "true" (case-insensitive) turns debug output off.
	 */
	static final String USAGE = "java utils.snps.validation.SNPGenotypeValidator <vcfFile> <mapFile> <benchMarkFile> <summaryFile> <detailFile> <print debug info? true|false> ";
	public static String[] headers;
	public static ArrayList<String> sampleNamesList;
	public static HashMap<String, SampleResult> sampleResultsMap = new HashMap<String, SampleResult>();
	static boolean debug = false;
	static SNPGenotypeValidator snpGenotypeValidator = new SNPGenotypeValidator();
	
	static int numBenchmarkSNPs = 0;
	static int numSNPsWithBothDataTypesPresent = 0;
	static int numBenchmarkSNPsWithRefMapPosition = 0;
	static int numBenchmarkSNPsWithoutData = 0;
	
	static int numVCFSNPsWithoutBenchmarkEquivalent = 0;
	static int numMultiAllelicSNPs = 0;
	static int numVCFSNPs = 0;
	
	
	/**
	 * Keyed by "<contig>_<position>" built from the map file. It is looked up with the VCF SNP's
	 * name, so VCF SNP names must take that same form to find a match.
	 */
	static HashMap<String, SNP> referenceSNPMap = null;
	/**
	 * Benchmark SNP name -> (sample name -> raw genotype string), as read from the benchmark file.
	 */
	static HashMap<String, HashMap<String , String>> benchmarkData = null;
	
	static NumberFormat bigNumberFormatter = new DecimalFormat("###,###");
	static DecimalFormat percentageFormatter = new DecimalFormat("#.##");
	
	static BufferedWriter detailWriter = null;
	
	public static void main(String[] args) {
		if (args.length != 6){
			System.out.println("Error: incorrect number of arguments supplied. Usage:\n" + SNPGenotypeValidator.USAGE);
			System.exit(1);
		}
		try {
			File vcfFile = new File(args[0]);
			File mapFile = new File(args[1]);
			File benchMarkFile = new File(args[2]);
			File summaryFile = new File(args[3]);
			File detailFile = new File(args[4]);
			// Fixed at 2 and passed straight to the VCF SNP parser for every line.
			int ploidy = 2;  // can't automate from GATK text header because there isn't one
			debug = Boolean.parseBoolean(args[5]);
			
			// Opened before any parsing because writeHeaderForDetailFile and benchMark both write
			// to it. processVCFFile is what closes it.
			detailWriter = new BufferedWriter(new FileWriter(detailFile));
			
			// parse benchmark file	
			System.out.println("parsing benchmark data file");
			// The benchmark data and the reference map must both be loaded before processVCFFile,
			// since benchMark reads these statics for every VCF SNP.
			benchmarkData = parseBenchmarkFile(benchMarkFile);
			System.out.println("parsing reference SNP map file");
			referenceSNPMap = parseReferenceSNPMapFile(mapFile);

			System.out.println("processing VCF file");
			processVCFFile(vcfFile, ploidy);
			
			// Relies on sampleNamesList and sampleResultsMap, which parseHeader fills during
			// processVCFFile.
			outputSummaryToFile(summaryFile);
			
		} catch (Exception e){
			e.printStackTrace();
		}		
	}
	
	/**
	 * Column order here must match the per-sample cells that benchMark writes, which follow
	 * sampleNamesList order.
	 */
	private static void writeHeaderForDetailFile() throws IOException{
		detailWriter.write("VCF SNP" + "\t" + "benchmark SNP" + "\t");
		for (String sampleName : sampleNamesList){
			detailWriter.write(sampleName + "\t");
		}
		detailWriter.newLine();
	}
	
	/**
	 * Prints the global counters to the console and writes one tab-separated row per sample, in
	 * VCF column order.
	 */
	private static void outputSummaryToFile(File resultsFile) throws IOException{
		StringBuilder summary = new StringBuilder();
		summary.append("\nResults:\n"); 
		summary.append("# benchmark SNPs with reference sequence position = " + bigNumberFormatter.format(numBenchmarkSNPsWithRefMapPosition) + "\n");
		summary.append("# SNPs in VCF file = " + bigNumberFormatter.format(numVCFSNPs) + "\n");
		summary.append("# VCF SNPs without benchmark equivalent = " + bigNumberFormatter.format(numVCFSNPsWithoutBenchmarkEquivalent) + "\n");
		summary.append("# VCF SNPs with benchmark equivalent = " + bigNumberFormatter.format(numVCFSNPs - numVCFSNPsWithoutBenchmarkEquivalent) + "\n");
		
		summary.append("# benchmark SNPs without data = " + bigNumberFormatter.format(numBenchmarkSNPsWithoutData) + "\n");
		summary.append("# usable benchmark SNPs = " + bigNumberFormatter.format(numSNPsWithBothDataTypesPresent) + "\n");
		summary.append("# multiallelic SNPs in VCF file (discarded) = " + bigNumberFormatter.format(numMultiAllelicSNPs) + "\n\n");
		System.out.println(summary.toString());
		
        BufferedWriter writer = new BufferedWriter(new FileWriter(resultsFile));
        writer.write("sample" + "\t" + "# matched" + "\t" + "# mismatched" + "\t" + "# missing VCF calls" + "\t" + "# missing benchmark calls" + "\t" + "# missing benchmark and VCF calls" + "\t" + "total" + "\t" + "% correct" + "\n");
        for (String sampleName : sampleNamesList) {
        	SampleResult sampleResult = sampleResultsMap.get(sampleName);
        	sampleResult.calculatePercentCorrect();
            writer.write(sampleResult.toString() + "\n");
        }
        writer.close();
	}
	
	
	private static void processVCFFile(File vcfFile, int ploidy) throws IOException{
		// Must run before writeHeaderForDetailFile and before any benchMark call. It is what
		// creates sampleNamesList and a SampleResult for each sample.
		parseHeader(vcfFile, debug);
		writeHeaderForDetailFile();
		BufferedReader reader = new BufferedReader(new FileReader(vcfFile));		
		numVCFSNPs = 0;
		System.out.println("processing VCF SNPs");
		String line = null;
		while ((line = reader.readLine()) != null) {
			// Any line starting with "#" is skipped, which already covers "##" meta lines.
			if (line.startsWith("#") || line.startsWith("##")){
				continue;
			} else {
				// Counted before parsing, so lines rejected below are still included in
				// numVCFSNPs.
				numVCFSNPs++;
				SNP snp = new SNP();
				snp.vcfLine = line;
				boolean success = utils.snps.vcf.parsing.gatk.SNPConfigurator.configureSNP(snp, debug, sampleNamesList, ploidy, 0);
				// Every failed configureSNP is counted as multiallelic, whatever the actual cause
				// was.
				if (success == false){
					numMultiAllelicSNPs++;
					continue;
				}
				if (debug) System.out.println("\n&&&&&&&benchmarking VCF SNP " + snp.name);
				benchMark(benchmarkData, snp, referenceSNPMap);
				// Progress is reported every 10,000 data lines, e.g. at 10,000 and 20,000,
				// overwriting the same console line.
				if ((numVCFSNPs % 10000) == 0) {
					System.out.print("\r" +  "SNPs processed: " + bigNumberFormatter.format(numVCFSNPs));
				}
			}
		}
		reader.close();
		detailWriter.close();
		System.out.println("\ndone parsing VCF file");
	}
	
	
	/**
	 * Reads only up to and including the "#CHROM" column line, then stops. Each returned header
	 * line keeps an appended "\n". As a side effect it sets headers, sampleNamesList and
	 * sampleResultsMap.
	 */
	public static ArrayList<String> parseHeader(File vcfFile, boolean debug) throws IOException{
		System.out.println("parsing header");
		ArrayList<String> headerList = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new FileReader(vcfFile));
		String line = null;
		boolean headersParsed = false;
		while ((line = reader.readLine()) != null && headersParsed == false) {
			if (! line.startsWith("#")) continue;
			if (line.startsWith("##")){
				headerList.add(line + "\n");
			} else {
				headerList.add(line + "\n");
				headers = line.split("\t");
				sampleNamesList = new ArrayList<String>();
				if (debug)System.out.println("extracting headers");
				// The first nine VCF columns are fixed fields. Every column after them is a
				// sample.
				for (int i = 9; i < headers.length; i++) {  // sample names start at element 9, with column #10
					String sampleName = headers[i];
					sampleNamesList.add(sampleName);
					// SampleResult is a non-static inner class, so it needs an outer instance to
					// be created.
					SampleResult sampleResult = snpGenotypeValidator.new SampleResult();
					sampleResult.sampleName = sampleName;
					sampleResultsMap.put(sampleName, sampleResult);
					if (debug) System.out.println("added sample " + sampleName);
				}
				headersParsed = true;
			}
		}
		reader.close();
		return headerList;
	}
	
	
	/**
	 * @param file -  the results file from e.g. Lifescope
	 */
	private static HashMap<String , HashMap<String , String>> parseBenchmarkFile(File file){
        HashMap<String , HashMap<String , String>> snpScoringResultsLookup = new HashMap<String , HashMap<String , String>>();
        ArrayList<String> snpNames = new ArrayList<String>();		
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			// parse the header line
			String header = reader.readLine();
			String[] headerTokens = header.split("\t");
			for (int i = 1; i < headerTokens.length; i++) {
				String snpName = headerTokens[i]; 
				snpNames.add(snpName);
				// If a SNP name appears twice in the header, the second put replaces the first
				// map, and both columns then write into that one map.
				snpScoringResultsLookup.put(snpName, new HashMap<String , String>()); 
			}
			String line = null;
			int lineCount = 0;
			while ((line = reader.readLine()) != null){
				lineCount++;
				String[] tokens = line.split("\t");
				String sampleName = tokens[0];  // results line begins with sample name
				//iterate over SNPs that correspond to each element in the row
				for (int i = 1; i < tokens.length; i++) {
					String genotype = tokens[i];
					// A data row with more cells than the header has SNP names throws here. That
					// ends the parse through the catch below.
					String snpName = snpNames.get(i - 1);
					HashMap<String, String> sampleLookup = snpScoringResultsLookup.get(snpName);
					sampleLookup.put(sampleName, genotype);
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return snpScoringResultsLookup;
	}
	
	
	
	/**
	 * Expects a header line, then tab-separated name, contig, position and reverse-complement
	 * flag. A duplicate contig/position key keeps the last line, but the counter still counts
	 * every line.
	 */
	private static HashMap<String, SNP> parseReferenceSNPMapFile(File snpMapFile) throws IOException{
        HashMap<String, SNP> map = new HashMap<String, SNP>();
        BufferedReader reader = new BufferedReader(new FileReader(snpMapFile));
        String line = reader.readLine();  // discard header line 
        while ((line = reader.readLine()) != null){
            String[] tokens = line.split("\t");
    		SNP snp = new SNP();
    		snp.name = tokens[0].trim();
    		Contig contig = new Contig();
    		contig.name = tokens[1].trim();
    		snp.contig = contig;
    		snp.refSeqName = contig.name;
    		snp.position = Integer.parseInt(tokens[2]);
    		SNPSequence snpSequence = new SNPSequence();
    		snpSequence.isReverseComplemented = Boolean.parseBoolean(tokens[3]);
    		snp.snpSequence = snpSequence;   		
    		// For example, contig "chr1" at position 1234 gives the key "chr1_1234".
    		String vcfSNPName = contig.name + "_" + snp.position;
    		map.put(vcfSNPName, snp);
    		numBenchmarkSNPsWithRefMapPosition++;
        }
        reader.close();
        return map;
	}


	/**
	 * Each VCF SNP ends in one of three outcomes: no map entry, no benchmark column, or one detail
	 * row with a cell per sample. Only the last outcome updates the per-sample counts.
	 */
	public static void benchMark(HashMap<String , HashMap<String , String>> benchMarkData, SNP snpFromVCF, HashMap<String, SNP> referenceSNPMap) throws IOException{
		String genotypeFromVCF = null;
		
		// check if there's a benchmark SNP at this location
		if (debug) System.out.println("checking for benchmark data for this VCF SNP");
		SNP snpFromBenchmarkData = referenceSNPMap.get(snpFromVCF.name);
		if (snpFromBenchmarkData == null){
			if (debug) System.out.println("VCF SNP has no benchmark SNP equivalent");
			numVCFSNPsWithoutBenchmarkEquivalent++;
			return;
		}	else if (debug) System.out.println("found equivalent benchmark SNP from map -- " + snpFromBenchmarkData.name);
		// check if there's benchmark data for the benchmark SNP
		if (debug) System.out.println("checking whether benchmark data exists for this benchmark SNP");
		HashMap<String , String> benchMarkScoresForSNP = benchMarkData.get(snpFromBenchmarkData.name);
		if (benchMarkScoresForSNP == null){
			if (debug) System.out.println("benchmark SNP has no data in this dataset");
			numBenchmarkSNPsWithoutData++;
			return;
		}
		
		numSNPsWithBothDataTypesPresent++;
		// A detail line is written only for SNPs that have both a map entry and benchmark data.
		detailWriter.write(snpFromVCF.name + "\t" + snpFromBenchmarkData.name + "\t");
		// for each of the samples that comprise this SNP, check the genotype from the benchmark data and the genotype from the VCF
		if (debug) System.out.println("iterating over samples for the SNP");
		for (String sampleName : sampleNamesList) {
			if (debug) System.out.println("+++++++++++++++sample " + sampleName);

			// get benchmark data for this sample-SNP combo						
			String benchMarkGenotype = benchMarkScoresForSNP.get(sampleName);  
			if (debug) System.out.println("benchMarkGenotype raw = " + benchMarkGenotype);
			SNPSample snpSample = snpFromVCF.getSNPSampleByName(sampleName);  // remember, that this is the VCF data under consideration
			
			SampleResult sampleResult = sampleResultsMap.get(sampleName);

			// if either genotype is missing, increment the count for this sample, and skip the rest of the processing for this sample
			boolean benchmarkDataMissing = false;
			// A blank cell in the benchmark file counts as missing, just like an absent sample.
			if (benchMarkGenotype == null || (benchMarkGenotype != null && benchMarkGenotype.equals(""))){
				benchmarkDataMissing = true;
			}
			boolean vcfDataMissing = false;
			if (snpSample == null || snpSample.numericalGenotypeFromVCFString.equals("")){
				vcfDataMissing = true;
			}				
			if (debug) System.out.println("benchmarkDataMissing = " + benchmarkDataMissing);
			if (debug) System.out.println("vcfDataMissing = " + vcfDataMissing);

			if (benchmarkDataMissing || vcfDataMissing){
				if (benchmarkDataMissing && ! vcfDataMissing){
					if (debug) System.out.println("missing benchmark data for this SNP - sample combination");
					sampleResult.numMissingBenchmarkCalls++;
					detailWriter.write("no benchmark data" + "\t");
				} else if (vcfDataMissing && ! benchmarkDataMissing){
					if (debug) System.out.println("missing VCF data for this SNP - sample combination");
					sampleResult.numMissingVCFCalls++;
					detailWriter.write("no VCF data" + "\t");
				} else if (vcfDataMissing && benchmarkDataMissing){
					if (debug) System.out.println("missing VCF and benchmark data for this SNP - sample combination");
					sampleResult.numMissingBenchmarkAndVCFCalls++;
					detailWriter.write("no VCF or benchmark data" + "\t");
				} 
				continue;  // don't try to do any comparison
			}
				
			// make sure the benchmark genotype is in the proper orientation - namely the same as the SNP map
			if (snpFromBenchmarkData.snpSequence.isReverseComplemented){
				// complement the benchmark genotype so that it's in the same direction as the SNP map file / NGS data
				if (debug) System.out.println("benchMark genotype is REVERSE COMPLEMENT!");
				// The bases are complemented but not reversed, e.g. "G/A" becomes "C/T". Because
				// the slash keeps its place, allele order in the genotype is preserved.
				benchMarkGenotype = SNPUtils.complementSequence(benchMarkGenotype);
				if (debug) System.out.println("benchMarkGenotype rev comp = " + benchMarkGenotype);
			}
			
			String outcome = "";
			genotypeFromVCF = SNPUtils.translateVCFGenotype(snpSample.numericalGenotypeFromVCFString, snpFromVCF);  // remember, that this is the VCF data under consideration
				// Collapses a homozygote to a single base so it compares like a benchmark call,
				// e.g. "A/A" becomes "A". This indexing assumes a three-character "X/Y" form.
				if (genotypeFromVCF.charAt(0) == genotypeFromVCF.charAt(2)){
					genotypeFromVCF = genotypeFromVCF.substring(0,1);
				}

				if (debug) System.out.println("snpFromVCF.refSeqAllele  = " + snpFromVCF.refSeqAllele);
				if (debug) System.out.println("snpFromVCF.alternateAllele  = " + snpFromVCF.alternateAllele);
				if (debug) System.out.println("snpSample.numericalGenotypeFromVCFString  = " + snpSample.numericalGenotypeFromVCFString);
				if (debug) System.out.println("simple genotype from VCF  = " + genotypeFromVCF);
				// see if the genotypes match
				if (SNPUtils.doGenotypesMatch(benchMarkGenotype, genotypeFromVCF)){
					if (debug) System.out.println("genotypes DO match");
					sampleResult.numMatched++;
					outcome = "match";
				} else {
					if (debug) System.out.println("genotypes DO NOT match");
					sampleResult.numMismatched++;
					outcome = "mismatch";
				}
				detailWriter.write(genotypeFromVCF + ":" + benchMarkGenotype + ":" + outcome + "\t");
		}
		detailWriter.newLine();
	}


	/**
	 * Per-sample tallies. Every compared or missing sample-SNP pair increments exactly one
	 * counter.
	 */
	public class SampleResult {
		public String sampleName;
		public int numMatched;
		public int numMismatched;
		public int numMissingVCFCalls;
		public int numMissingBenchmarkCalls;
		public int numMissingBenchmarkAndVCFCalls;
		public float percentCorrect;
		
		private int computeTotal(){
			return numMatched + numMismatched + numMissingVCFCalls + numMissingBenchmarkCalls + numMissingBenchmarkAndVCFCalls;
		}
		
		@Override
		public String toString(){			
			return sampleName + "\t" + numMatched + "\t" + numMismatched + "\t" + numMissingVCFCalls + "\t" + numMissingBenchmarkCalls + "\t" + numMissingBenchmarkAndVCFCalls + "\t" + computeTotal() + "\t" + percentageFormatter.format(percentCorrect);
		}		
		
		public void calculatePercentCorrect(){
			// Missing calls are left out of the denominator. For example, 90 matched and 10
			// mismatched give 90.0 no matter how many calls were missing.
			percentCorrect = ((float) numMatched / (numMatched + numMismatched)) * 100;
		}

	}
	
	
}
