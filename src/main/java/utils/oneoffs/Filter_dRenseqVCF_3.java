package utils.oneoffs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import utils.entities.VCFEntry;
import utils.snps.vcf.parsing.VCFParser;

/**
 * Filters the variants of a dRenseq VCF file. The filtering criteria are:
 * 1) proportion of reference allele
 * 2) no multi-nucleotide polymorphisms
 * 3) thresholds for multi-allelic SNPs
 * 		- for multi-allelic SNPs (those with two alternate alleles), take the second alt allele
 * 		  and require its frequency not to exceed pctThresholdSecAltFreq of the depth
 * 4) depth threshold by sample
 * 5) statistics on the resistant samples (this filter always passes)
 * See section "controlling the app" for explanation on what all these thresholds do.
 */

public class Filter_dRenseqVCF_3 {

	static boolean debug = false;
	
	static BufferedWriter vcfEmitter = null;																// writes the output VCF	
	static final String USAGE = "java utils.oneoffs.Filter_dRenseqVCF_3 "
			+ " <input, VCF format> "
			+ " <phenotype input file, TAB format>"
			+ " <prefix for output files>";

	// global variables
	static HashMap<String, Float> pctResLookup = new HashMap<String, Float>();
	static HashMap<String, HashMap<String, Float>> coverageLookup = new HashMap<String, HashMap<String, Float>>();
	static String[] vcfHeaderTokens = null;													// samples names are parsed from the VCF header.
	static LinkedList<String> sampleNameList = null;					
	static BufferedWriter rejectWriter = null;												// rejects file; one row per failed variant
	static BufferedWriter alleleFreqWriter = null;											// allele frequencies file; one row per passed variant
	static BufferedWriter filterPassWriter = null;											// pass or fail of each filter of the filters applied. 
	static BufferedWriter missingDataWriter = null;											// shows the number of samples with less than the depth threshold of reads aligned, and the number of missing samples
	static BufferedWriter allDataWriter = null;
	
	// controlling the app
	static float minRefAlleleProportion = 0.25f;											// the expected proportion of reads with the reference allele in this locus in resistant cultivars should be at least (expected % of resistant cultivars * this %). This is to eliminate SNPs present in susceptible cultivars (i.e. those with 0% expected reference allele.)
	static float maxRefAlleleProportion = 1.0f;												// expected max proportion of reads with reference allele in resistant cultivars. It should always be 1.0
	static float errorMargin = 0.10f;														// apply some margin of error to the maxRefAlleleProportion and minRefAlleleProportion above
	static float pctThresholdSecAltFreq = 0.005f;												// threshold on multi-allelic SNPs: the second alt allele must not be more frequent than this (i.e. 0.5%) to pass the filter
	static int minReadDepthBySample = 20;													// minimum number of mapped reads required for a sample. less than this number will be filtered out.
	static int minRefAlleleCountForResistantCultivars = 5;									// samples with at least this reference allele count are counted as above threshold in the resistant samples statistics
	
	// other
	static DecimalFormat decimalFormat = new DecimalFormat("#.####");
	
	public static void main(String[] args) {
		try {
			// parse args
			if (args.length != 3) {
				System.out.println("Error: incorrect number of arguments supplied. Correct usage: ");
				System.out.println(USAGE);
				System.exit(1);
			}
			
			File inputVCF = new File(args[0]);
			File phenoypeFile = new File(args[1]);
			String outputFilePrefix = args[2];
			
			File outFilePropRes = new File(outputFilePrefix + "_propRes.txt");
			vcfEmitter = new BufferedWriter(new FileWriter(outputFilePrefix + "_out.vcf"));
			rejectWriter = new BufferedWriter(new FileWriter(outputFilePrefix + "_rejects.txt"));
			alleleFreqWriter = new BufferedWriter(new FileWriter(outputFilePrefix + "_alleleFreqs.txt"));
			filterPassWriter = new BufferedWriter(new FileWriter(outputFilePrefix + "_passcodes.txt"));
			missingDataWriter = new BufferedWriter(new FileWriter(outputFilePrefix + "_missing.txt"));
			allDataWriter = new BufferedWriter(new FileWriter(outputFilePrefix + "_allData.txt"));
			
			// Must run before filterSNPs because it fills sampleNameList, which the per-sample
			// lookups need. It reads the input VCF once just for the #CHROM line.
			writeAllOutputfileHeaders(inputVCF);
			// Must also run before filterSNPs: the ref-allele and resistant-sample filters look up
			// each contig in pctResLookup and coverageLookup.
			parsePhenotypeFile(phenoypeFile, outFilePropRes);
			filterSNPs(inputVCF);
			
			// close writers
			vcfEmitter.close();
			rejectWriter.close();
			alleleFreqWriter.close();
			filterPassWriter.close();
			missingDataWriter.close();
			allDataWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void writeAllOutputfileHeaders(File vcfInputFile) throws IOException {
		
		writeOutputFileHeader(alleleFreqWriter);
		writeOutputFileHeader(rejectWriter);
		
		missingDataWriter.write("gene\tposition\tnumSubThreshold\tnumMissing\n");
		filterPassWriter.write("gene\tposition\tpass ref allele proportion\tpass mnp\tpass multiallelic threshold\tpass depth filter\tpass resistant samples\toverall pass\n");
		
		allDataWriter.write("gene\tposition\tMNP\t");
		allDataWriter.write("numSamples\tnumSubThreshold, all samples\tpropSubThreshold, all samples\tnumMissing, all samples\tprop. missing, all samples\t");
		allDataWriter.write("numSusceptible\tnumResistant\tnumAboveThreshold_5xREF\tnumAboveThreshold_5xREF_Sus\tnumAboveThreshold_5xREF_Res\tnumMissingSus\tnumMissingRes\tTPR\tFDR\t");
		allDataWriter.write("numAltAlleles\ttotalDepth\tref\talt\trefCount\trefFreq\taltCount1\taltFreq1\taltCount2\taltFreq2\t");
		
		// write the sample level header
		BufferedReader reader = new BufferedReader(new FileReader(vcfInputFile));
		String vcfLine = null;
		while ((vcfLine = reader.readLine()) != null) {
			if (vcfLine.startsWith("#CHROM")) {											// #CHROM marks the line with column headers
				vcfHeaderTokens = vcfLine.split("\t");										// parse sample names so that you can refer to them later when outputting coverages
				sampleNameList = new LinkedList<String>(Arrays.asList(vcfHeaderTokens));
				// The first nine #CHROM columns are fixed VCF fields, so what is left lines up by
				// index with vcfEntry.sampleInfos.
				sampleNameList.subList(0, 9).clear();										// remove the first nine items,as these refer to the chromosome and other metadata.
				break;
			}
		}
		
		// Three columns per sample, in VCF header order. exportSampleLevelReadCounts writes values
		// in the same order.
		for (String sampleName : sampleNameList) {
			allDataWriter.write(sampleName + " refCount\t" + sampleName + " altCount1\t" + sampleName + " altCount2\t");
		}
		allDataWriter.newLine();
	}
	
	private static void writeOutputFileHeader(BufferedWriter writer) throws IOException {
		writer.write("chrom\tpos\tnumAltAlleles\ttotalDepth\tref\talt\trefCount\trefFreq\taltCount1\taltFreq1\taltCount2\taltFreq2\n");		
	}

	private static void parsePhenotypeFile(File phenoypeFile, File outFilePropRes) throws IOException {
		System.out.println("parse phenotype file");
		BufferedReader reader = new BufferedReader(new FileReader(phenoypeFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(outFilePropRes));
		writer.write("gene\tpropRes\n");
		
		// The first row is the header. Its first cell labels the gene column and is dropped, so
		// cultivarList.get(i-1) pairs with tokens[i] on each data row.
		String[] cultivars = reader.readLine().split("\t");
		LinkedList<String> cultivarList = new LinkedList<String>(Arrays.asList(cultivars));
		cultivarList.remove(0);
		
		String line = null;
		while ((line = reader.readLine()) != null) {
			String[] tokens = line.split("\t");
			String geneName = tokens[0].trim();
			HashMap<String, Float> coverages = new HashMap<String, Float>();
			coverageLookup.put(geneName, coverages);
			for (int i = 1; i < tokens.length; i++) {
				String cultivarName = cultivarList.get(i-1);
				Float coverage = Float.parseFloat(tokens[i]);
				coverages.put(cultivarName, coverage);
			}
			
			int resCount = 0;
			int susCount = 0;
			int totalCount = 0;
			// Exactly 100 percent coverage counts as resistant. Every value counts in totalCount,
			// so values above 100 lower propRes without being counted as susceptible. For example,
			// 3 of 4 cultivars at 100 gives propRes 0.75.
			for (int i = 1; i < tokens.length; i++) {
				float coveragePct = Float.parseFloat(tokens[i]);
				if (coveragePct == 100) {
					resCount++;
				} else if (coveragePct < 100) {
					susCount++;
				}
				totalCount++;
			}
			
			// A gene row with no coverage values gives 0/0, which is NaN in float arithmetic.
			float propRes = resCount / (float) totalCount;
			pctResLookup.put(geneName, propRes);			

			writer.write(geneName + "\t" + propRes + "\n");
			
			if (debug) {
				System.out.println("\ngene " + geneName);
				System.out.println("resCount = " + resCount);
				System.out.println("susCount = " + susCount);
				System.out.println("totalCount = " + totalCount);
				System.out.println("prop res = " + propRes);
			}
		}

		reader.close();
		writer.close();
	}

	private static void filterSNPs(File infile) throws IOException {
		System.out.println("filtering SNPs");
		int numVariants = 0;
		int numVariantsPassed = 0;
		
		BufferedReader reader = new BufferedReader(new FileReader(infile));
		String vcfLine = null;
		while ((vcfLine = reader.readLine()) !=null) {
			
			// Header lines are copied to the output VCF unchanged, so it stays a valid VCF holding
			// only the passing records.
			if (vcfLine.startsWith("#")) {
				vcfEmitter.write(vcfLine + "\n");
				continue;
			}
						
			boolean snpPasses = checkSNP(vcfLine);
			if (snpPasses) {
				numVariantsPassed++;
				vcfEmitter.write(vcfLine + "\n");
				if (debug) {
					System.out.println("\nSNP passed -- outputting to VCF file");
				}
			}
			// Each variant gets a row in the allele frequencies file if it passed, in the rejects file if not.
			BufferedWriter freqWriter = snpPasses ? alleleFreqWriter : rejectWriter;
			String[] snpLineTokens = vcfLine.split("\t");
			freqWriter.write(snpLineTokens[0] + "\t" + snpLineTokens[1] + "\t");
			writeAlleleFreqs(vcfLine, freqWriter, true);
			
			// Written for every variant, not only the passing ones, so the all-data file has one
			// row per record. exportSampleLevelReadCounts ends the row.
			writeAlleleFreqs(vcfLine, allDataWriter, false);
			exportSampleLevelReadCounts(vcfLine);
						
			numVariants++;
		}
		System.out.println("\n\nnum variants in file = " + numVariants);
		System.out.println("num variants passed = " + numVariantsPassed);
		
		// main closes vcfEmitter again. A second close of a BufferedWriter has no effect.
		vcfEmitter.close();
		reader.close();
	}

	private static boolean checkSNP(String vcfLine) throws IOException {
		// parse and setup
		String[] snpLineTokens = vcfLine.split("\t");
		String geneName = snpLineTokens[0];
		String position = snpLineTokens[1];
		if (debug) {
			System.out.println("\n====================================================");
			System.out.println("SNP at pos " + position + " on gene " + geneName);
			System.out.println("====================================================");
		}
		
		// pass on a true is the SNP passes the filter and therefore becomes a valid variant
		boolean filterRefAlleleProportionPasses = filterRefAlleleProportion(vcfLine);	 // apply filter based on proportion of ref allele
		boolean multiAllelicThresholdPass = filterMultiAllelicSNPs(vcfLine);
		// Filter order matters for allDataWriter: filterMNP writes gene, position and MNP, then
		// filterReadDepthBySample, then filterResistantSamples each append their columns, matching
		// the header order in writeAllOutputfileHeaders. The first two filters write nothing
		// there.
		boolean mnpPass = filterMNP(vcfLine);
		boolean depthFilterPasses = filterReadDepthBySample(vcfLine);
		boolean resistantSamplesPass = filterResistantSamples(vcfLine);
		
		// check all filters passed:
		boolean pass = filterRefAlleleProportionPasses && mnpPass && multiAllelicThresholdPass && depthFilterPasses && resistantSamplesPass;
		
		// log the results:
		filterPassWriter.write(geneName + "\t" + position + 
				"\t" + filterRefAlleleProportionPasses +
				"\t" + mnpPass +
				"\t" + multiAllelicThresholdPass + 
				"\t" + depthFilterPasses +
				"\t" + resistantSamplesPass + 
				"\t" + pass
				);
		filterPassWriter.newLine();
		
		if (debug) {
			System.out.println("filterRefAlleleProportionPasses = " + filterRefAlleleProportionPasses);
			System.out.println("multiAllelicThresholdPass = " + multiAllelicThresholdPass);
			System.out.println("mnpPass = " + mnpPass);
			System.out.println("depthFilterPasses = " + depthFilterPasses);
			System.out.println("resistantSamplesPass = " + resistantSamplesPass);
			System.out.println("overall pass = " + pass);
		}
		
		return pass;
	}

	private static boolean filterResistantSamples(String vcfLine) throws IOException {
		// This filter never rejects. It only writes the resistant and susceptible statistics to
		// the all-data file.
		boolean pass = true;
		// totals for the TPR / FDR rates
		int numAboveThreshold = 0;	
		int numAboveThresholdRes = 0;
		int numAboveThresholdSus = 0;
		int numMissingRes = 0;
		int numMissingSus = 0;
		
		VCFEntry vcfEntry = VCFParser.parseVCFLine(vcfLine);
		String geneName = vcfEntry.contig;
		
		// A contig missing from the phenotype file has no entry here.
		HashMap<String, Float> coverages = coverageLookup.get(geneName);
		if (coverages == null) {
			coverages = new HashMap<String, Float>();
		}
		ArrayList<String> resistantCultivars = new ArrayList<String>();
		
		for (String cultivar : coverages.keySet()) {
			boolean resistant = false;
			float coverage = coverages.get(cultivar);
			if (coverage == 100) {
				resistant = true;
				resistantCultivars.add(cultivar);
			}
			
			// Cultivar names must match the VCF sample names exactly. A name that is not found
			// gives index -1.
			int index = sampleNameList.indexOf(cultivar);
			String sampleInfo = vcfEntry.sampleInfos.get(index);
			// A sample shown as "." counts as missing and never as above threshold.
			if (sampleInfo.equals(".")) {		
				if (resistant) {
					numMissingRes++;
				} else {
					numMissingSus++;
				}
			} else {
				HashMap<String, String> sampleInfoLookup = VCFParser.getSampleInfoLookup(vcfEntry.format, sampleInfo);
				int refAlleleCount = Integer.parseInt(sampleInfoLookup.get("RO"));
				
				if (refAlleleCount >= minRefAlleleCountForResistantCultivars) {	
					numAboveThreshold++;
					if (resistant) {
						numAboveThresholdRes++;
					} else {
						numAboveThresholdSus++;
					}
				}
			}
		}
		
		int numResistant = resistantCultivars.size();
		int numSusceptible = coverages.size() - numResistant;					// be careful when using this method as it only counts the cultivars declared in the phenotypes file!
		
		// fdr is the share of above-threshold samples that are susceptible, and tpr is the share
		// of resistant cultivars above threshold. A zero denominator gives NaN.
		float fdr = numAboveThresholdSus / (float) numAboveThreshold;
		float tpr = numAboveThresholdRes /(float) numResistant;
		
		// export to text file
		allDataWriter.write(numSusceptible + "\t" + numResistant + "\t" + numAboveThreshold + "\t" + numAboveThresholdSus + "\t" + numAboveThresholdRes + "\t" + numMissingSus + "\t" + numMissingRes + "\t" + decimalFormat.format(tpr) + "\t" + decimalFormat.format(fdr) + "\t");
				
		return pass;
	}

	private static boolean filterReadDepthBySample(String vcfLine) throws IOException {
		VCFEntry vcfEntry = VCFParser.parseVCFLine(vcfLine);
		boolean pass = true;
		
		int numMissing = 0;				// samples with no data (".")
		int numSubThreshold = 0;		// samples with a read depth below minReadDepthBySample
		for (String sampleInfo : vcfEntry.sampleInfos) {
			if (debug) {
				System.out.println("sampleInfo = " + sampleInfo);
				System.out.println("vcfEntry.format = " + vcfEntry.format);
			}
			
			// Missing samples do not fail the filter. One present sample with DP below
			// minReadDepthBySample fails the whole variant.
			if (sampleInfo.equals(".")) {			
				numMissing++;
			} else {
				HashMap<String, String> sampleInfoLookup = VCFParser.getSampleInfoLookup(vcfEntry.format, sampleInfo);
				int sampleReadDepth = Integer.parseInt(sampleInfoLookup.get("DP"));
				
				if (sampleReadDepth < minReadDepthBySample) {			// note that this counts DP, not TOTALREADCOUNT
					numSubThreshold++;
					pass = false;	
				}
			}
		}
		
		// Both proportions use all samples in the VCF line as the denominator, including missing
		// ones.
		float propMissing = numMissing / (float) vcfEntry.sampleInfos.size();
		float propSubThreshold = numSubThreshold / (float) vcfEntry.sampleInfos.size();
		int numSamples = vcfEntry.sampleInfos.size();
		
		// export to text files
		missingDataWriter.write(vcfEntry.contig + "\t" + vcfEntry.position + "\t" + numSubThreshold + "\t" + numMissing + "\n");
		allDataWriter.write(numSamples + "\t" + numSubThreshold + "\t" + decimalFormat.format(propSubThreshold) + "\t" + numMissing + "\t" + decimalFormat.format(propMissing) + "\t");
		
		return pass;
	}
	
	private static boolean filterMNP(String vcfLine) throws IOException {
		String[] snpLineTokens = vcfLine.split("\t");
		VCFEntry vcfEntry = VCFParser.parseVCFLine(vcfLine);
		String[] altAlleles = snpLineTokens[4].split(",");
		boolean mnpPass = true;
		// Only the first alt allele's length is checked. A single-base alt is treated as a SNP.
		if (altAlleles[0].length() > 1) {
			mnpPass = false;
		}
		
		allDataWriter.write(vcfEntry.contig + "\t" + vcfEntry.position + "\t" + ((altAlleles[0].length() > 1)) + "\t");
		
		return mnpPass;
	}

	private static boolean filterMultiAllelicSNPs(String vcfLine) {
		String[] snpLineTokens = vcfLine.split("\t");
		boolean multiAllelic = false;
		boolean multiAllelicThresholdPass = true;
		
		if (snpLineTokens[4].contains(",")) {
			multiAllelic = true;
		}
		
		if (multiAllelic) {
			if (debug) {
				System.out.println("found multiallelic SNP");
			}
			
			// get the second alt allele -- its frequency must not exceed pctThresholdSecAltFreq of the depth
			LinkedList<Float> alleleFreqs = getAltAlleleFreqs(snpLineTokens[7]);
			// With a comma in ALT there are at least two AO values, and index 1 is the second alt
			// allele. Its frequency is AO2 divided by INFO DP. With DP 1000, an AO2 of up to 5
			// (0.005) still passes.
			float secAltFreq = alleleFreqs.get(1);
			if (debug) {
				System.out.println("secAltFreq = " + secAltFreq);
			}
			if (secAltFreq > pctThresholdSecAltFreq) {
				multiAllelicThresholdPass = false;
			}
		}

		return multiAllelicThresholdPass;
	}

	private static boolean filterRefAlleleProportion(String vcfLine) {
		if (debug) {
			System.out.println("filterRefAlleleProportion");
		}
		
		String[] snpLineTokens = vcfLine.split("\t");
		String geneName = snpLineTokens[0];
		
		LinkedList<Integer> altAlleleCounts = getAltAlleleCounts(snpLineTokens[7]);
		HashMap<String, String> infoLookup = VCFParser.getInfoLookup(snpLineTokens[7]);
		// RO and AO come from the site-level INFO field, summed over all samples.
		int numReadsWithRefAllele = Integer.parseInt(infoLookup.get("RO"));	
		int numReadsWithAltAllele = 0;
		for (Integer i : altAlleleCounts) {
			numReadsWithAltAllele += i;
		}
		
		// totalCount is RO plus the sum of all AO values. It can differ from INFO DP, which
		// getAltAlleleFreqs uses.
		int totalCount = numReadsWithRefAllele + numReadsWithAltAllele;
		
		Float propResLookedUp = pctResLookup.get(geneName);
		if (propResLookedUp == null) {
			return false;
		}
		float propRes = propResLookedUp;
		// Example: totalCount 200, propRes 0.5 gives a minimum of 200 * 0.5 * 0.25 = 25, minus 10%
		// = 22.5, which rounds to 23. The maximum is 200 * 0.5 * 1.0 = 100, plus 10% = 110. RO
		// passes only if 23 < RO < 110.
		float expectedMinNumReadsWithRefAllele = totalCount * propRes * minRefAlleleProportion;
		int minThreshold = Math.round(expectedMinNumReadsWithRefAllele - (expectedMinNumReadsWithRefAllele * errorMargin));
		
		float expectedMaxNumReadsWithRefAllele = totalCount * propRes * maxRefAlleleProportion;
		int maxThreshold = Math.round(expectedMaxNumReadsWithRefAllele + (expectedMaxNumReadsWithRefAllele * errorMargin));
		
		// Both comparisons are strict, so RO equal to either threshold fails. If propRes is 0,
		// both thresholds are 0 and no variant can pass.
		boolean minThresholdPass = numReadsWithRefAllele > minThreshold;
		boolean maxThresholdPass = numReadsWithRefAllele < maxThreshold;

		boolean filterRefAlleleProportionPass = minThresholdPass && maxThresholdPass;
		
		if (debug) {
			System.out.println("gene propRes = " + propRes);
			System.out.println("numReadsWithRefAllele = " + numReadsWithRefAllele);
			System.out.println("numReadsWithAltAllele = " + numReadsWithAltAllele);
			System.out.println("totalCount = " + totalCount);
			System.out.println("expectedMinNumReadsWithRefAllele = " + expectedMinNumReadsWithRefAllele);
			System.out.println("minThreshold = " + minThreshold);
			System.out.println("minThresholdPass = " + minThresholdPass);
			System.out.println("expectedMaxNumReadsWithRefAllele = " + expectedMaxNumReadsWithRefAllele);
			System.out.println("maxThreshold = " + maxThreshold);
			System.out.println("maxThresholdPass = " + maxThresholdPass);
		}
		
		return filterRefAlleleProportionPass;
	}
	
	private static LinkedList<Float> getAltAlleleFreqs(String infoString) {
		LinkedList<Float> altFreqs = new LinkedList<Float>();
		HashMap<String, String> infoLookup = VCFParser.getInfoLookup(infoString);
		// The DP used here as the denominator is the INFO depth, not RO + AO.
		int totalReadCount = Integer.parseInt(infoLookup.get("DP"));	// this is the PUTATIVE good coverage depth. This might not be unambiguously high-quality.
		String alternateObsStr = infoLookup.get("AO");
		String[] altObs = alternateObsStr.split(",");
		for (int i = 0; i < altObs.length; i++) {
			// Returns one frequency per AO value, in ALT order.
			float proportion = Integer.parseInt(altObs[i]) / (float) totalReadCount;
			altFreqs.add(proportion);
		}
		
		return altFreqs;
	}
	
	private static LinkedList<Integer> getAltAlleleCounts(String infoString) {
		LinkedList<Integer> altAlleleCounts = new LinkedList<Integer>();
		HashMap<String, String> infoLookup = VCFParser.getInfoLookup(infoString);
		String alternateObsStr = infoLookup.get("AO");
		String[] altObs = alternateObsStr.split(",");
		for (int i = 0; i < altObs.length; i++) {
			altAlleleCounts.add(Integer.parseInt(altObs[i]));
		}
		
		return altAlleleCounts;
	}
	
	/**
	 * Writes the count and frequency columns of the all-data row. If eol is false it ends with a
	 * tab, so the per-sample columns continue the same row.
	 */
	private static void writeAlleleFreqs(String vcfLine, BufferedWriter writer, boolean eol) throws IOException {
		String[] snpLineTokens = vcfLine.split("\t");
		String ref = snpLineTokens[3];
		String alt = snpLineTokens[4];
		String infoFieldContent = snpLineTokens[7];
		HashMap<String, String> infoFieldLookup = VCFParser.getInfoLookup(infoFieldContent);
		int refCount = Integer.parseInt(infoFieldLookup.get("RO"));
		// Counts commas plus one. For example, "A,T" gives 2.
		int numAltAlleles = alt.length() - alt.replace(",", "").length() + 1;
		
		LinkedList<Integer> altAlleleCounts = getAltAlleleCounts(infoFieldContent);
		int altCount = 0;
		for (Integer i : altAlleleCounts) {
			altCount += i;
		}
		int totalCount = refCount + altCount;
		
		float propRef = refCount / (float) totalCount;

		writer.write(numAltAlleles + "\t" + totalCount + "\t" + ref + "\t" +  alt + "\t" + refCount + "\t" + decimalFormat.format(propRef));
		
		if (alt.contains(",")) {
			LinkedList<Float> altAlleleFreqs = getAltAlleleFreqs(infoFieldContent);
			
			// Only the first two alt alleles are written. Any third or later allele is counted in
			// totalCount and numAltAlleles but gets no columns of its own.
			for (int i = 0; i < 2; i++) {
				// Here alt frequencies are divided by INFO DP, while propRef is divided by RO +
				// AO, so the two can use different denominators.
				writer.write("\t" + altAlleleCounts.get(i) + "\t" + decimalFormat.format(altAlleleFreqs.get(i)));
			}
			if (eol) {
				writer.newLine();
			} else
				writer.write("\t");
			
		} else {
			int aoCount = Integer.parseInt(infoFieldLookup.get("AO"));
			// In the single-allele case, RO + AO is both the denominator here and totalCount, so
			// refFreq and altFreq1 sum to 1.
			float altAlleleProportion = aoCount / (float) (aoCount + refCount);
			writer.write("\t" + aoCount + "\t" + decimalFormat.format(altAlleleProportion));
			writer.write("\t0\t0");	// these two columns contain data for the second alt allele, which are null in this case
			if (eol) {
				writer.newLine();
			} else
				writer.write("\t");
		}
	}
	
	private static void exportSampleLevelReadCounts(String vcfLine) throws IOException {
		VCFEntry vcfEntry = VCFParser.parseVCFLine(vcfLine);
		for (String sampleInfo : vcfEntry.sampleInfos) {
			// Three zeros keep the column count equal to the header, so the columns of later
			// samples stay aligned.
			if (sampleInfo.equals(".")) {							// no reads aligned to this sample: write zero counts
				allDataWriter.write("0\t0\t0\t");
			} else {
				HashMap<String, String> sampleInfoLookup = VCFParser.getSampleInfoLookup(vcfEntry.format, sampleInfo);
				String roCountStr = sampleInfoLookup.get("RO");
				
				int roCount = Integer.parseInt(roCountStr);
				int aoCount1 = 0;
				int aoCount2 = 0;
				
				String aoCountStr = sampleInfoLookup.get("AO");	
				boolean multiallelic = aoCountStr.contains(",");
				// Only the first two per-sample AO values are exported.
				if (multiallelic) {
					String[] altObs = aoCountStr.split(",");
					aoCount1 = Integer.parseInt(altObs[0]);
					aoCount2 = Integer.parseInt(altObs[1]);
				} else {
					aoCount1 = Integer.parseInt(aoCountStr);
				}
				
				if (debug) {
					System.out.println("sampleInfo = " + sampleInfo);
					System.out.println("vcfEntry.format = " + vcfEntry.format);
					System.out.println("roCountStr = " + roCountStr);
					System.out.println("aoCountStr = " + aoCountStr);
					System.out.println("roCount = " + roCount);
					System.out.println("aoCount1 = " + aoCount1);
					System.out.println("aoCount2 = " + aoCount2);
				}
				allDataWriter.write(roCount + "\t" + aoCount1 + "\t" + aoCount2 + "\t");
			}
		}
		// Ends the all-data row that filterMNP started for this variant.
		allDataWriter.newLine();
	}
	
}
