/*
 * Screens a tab-separated SNP table for positions where one sample's resistant pool is
 * heterozygous and its susceptible pool is homozygous for the reference. main opens three outputs
 * named from nameBase and writes a header to the two text files. filterSNPs then streams the input
 * once, building a sample-to-counts map for each row and handing it to analyseResPoolCounts and
 * analyseSusPoolCounts, which both use the static sampleIdentifier to pick their pool entries.
 * Rows passing both tests go unchanged to the res-pool text file and as a one-base feature to the
 * GFF file. analyseSusPoolCounts itself writes rows whose susceptible pool looks heterozygous to
 * the sus-pool file, so all writers must be open before filterSNPs runs.
 */
package utils.oneoffs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

public class FilterSNPsFromOkaVerData {
	static boolean debug = false;
	/**
	 * Suffix appended to "res_pool_" and "sus_pool_" to form the sample keys looked up in each
	 * row; it is set from the second argument before any row is read.
	 */
	static String sampleIdentifier = "";

	static BufferedWriter susPoolHetWriter = null;
	static BufferedWriter resPoolHetWriter = null;
	static BufferedWriter resPoolHetWriterGFF = null;

	static final String USAGE = "java utils.oneoffs.FilterSNPsFromOkaVerData <infile> <sampleIdentifier> <nameBase>";
	
	public static void main (String[] args) {
		try {
			if (args.length != 3) {
				System.out.println("Error: incorrect number of arguments supplied. Correct usage: ");
				System.out.println(USAGE);
				System.exit(1);
			}
			File infile = new File(args[0]);
			sampleIdentifier = args[1];
			String nameBase = args[2];
			
			// Each output name is nameBase plus a fixed suffix, so a nameBase of "run1" gives
			// run1_susPoolHets.txt, run1_resPoolHets.txt and run1_resPoolHets.gff; FileWriter
			// replaces any existing files of those names.
			susPoolHetWriter = new BufferedWriter(new FileWriter(nameBase + "_susPoolHets.txt"));
			resPoolHetWriter = new BufferedWriter(new FileWriter(nameBase + "_resPoolHets.txt"));
			resPoolHetWriterGFF = new BufferedWriter(new FileWriter(nameBase + "_resPoolHets.gff"));
			
			//write header lines
			susPoolHetWriter.write("SNP name\treference sequence name\tSNP position\treference allele\tmajor allele\tminor allele\tmajor allele count\tminor allele count\tmajor allele frequency\tminor allele frequency\ttotal read coverage\t# samples in SNP\t# heterozygous samples in SNP\t% heterozygous samples in SNP\tnumber of samples with major allele as genotype\tnumber of samples with minor allele as genotype\tquality score\tPctDiff_sysError\tpassMAC\tpassMAF\tpassPctDiff_sysError\tpassQualScoreFilter\tpassPctHetSamplesFilter\tres_line_ver genotype\tres_pool_ver genotype\tsus_line_ver genotype\tsus_pool_ver genotype\tread counts all samples");
			susPoolHetWriter.newLine();

			// The GFF file gets no header line and holds only per-SNP feature rows.
			resPoolHetWriter.write("SNP name\treference sequence name\tSNP position\treference allele\tmajor allele\tminor allele\tmajor allele count\tminor allele count\tmajor allele frequency\tminor allele frequency\ttotal read coverage\t# samples in SNP\t# heterozygous samples in SNP\t% heterozygous samples in SNP\tnumber of samples with major allele as genotype\tnumber of samples with minor allele as genotype\tquality score\tPctDiff_sysError\tpassMAC\tpassMAF\tpassPctDiff_sysError\tpassQualScoreFilter\tpassPctHetSamplesFilter\tres_line_ver genotype\tres_pool_ver genotype\tsus_line_ver genotype\tsus_pool_ver genotype\tread counts all samples");
			resPoolHetWriter.newLine();

			
			filterSNPs(infile);

			susPoolHetWriter.close();
			resPoolHetWriter.close();
			resPoolHetWriterGFF.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void filterSNPs (File infile) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(infile));
		String line = null;
		reader.readLine(); //burn header line
		int lineCount = 0;
		while ((line = reader.readLine()) != null) {
			lineCount++;
			if (lineCount%1000 == 0) System.out.print("\rprocessing line "+lineCount);
			// Columns are read by fixed position: 1 is the contig, 2 the position, 3 the reference
			// allele and 27 the per-sample read counts, so a row with fewer than 28 fields throws
			// ArrayIndexOutOfBoundsException.
			String[] tokens = line.split("\t");
			
			String readCountsAllSamples = tokens[27];
			String contigName = tokens[1].trim();
			String snpPos = tokens[2].trim();
			String refAllele = tokens[3].trim();
			
			if (debug) {
				System.out.println("\n\ncontigName = "+contigName);
				System.out.println("snpPos = "+snpPos);
				System.out.println("reference allele = "+tokens[3]);
				System.out.println("readCountsAllSamples = "+readCountsAllSamples);
			}
			
			// Column 27 holds '|'-separated entries of the form sampleName:counts, for example
			// "sampleName:A 30; G 20"; the map keys on the trimmed name, and a name repeated
			// within one row keeps its later counts.
			String[] samples = readCountsAllSamples.split("\\|");
			HashMap<String, String> sampleLookup = new HashMap<String, String>();
			for (int i=0; i<samples.length; i++) {
				String[] sampleTokens = samples[i].split(":");
				String sampleName = sampleTokens[0].trim();
				sampleLookup.put(sampleName, sampleTokens[1].trim());
			}
					
			//is the SNP heterozygous in the resistant pool?
			boolean passResPoolHetFilter = analyseResPoolCounts(sampleLookup, refAllele);
			
			//is the SNP homozygous in the susceptible pool?
			boolean passSusPoolHetFilter = analyseSusPoolCounts(sampleLookup, line, refAllele);
			
			// Both analyses have already run before this test, so analyseSusPoolCounts writes
			// heterozygous susceptible-pool rows to the sus-pool file even when the resistant pool
			// failed.
			if (passResPoolHetFilter && passSusPoolHetFilter) {
				// The input row is copied unchanged, so this file keeps the same 28-column layout
				// as the header written in main.
				resPoolHetWriter.write(line+"\n");
				if (debug) System.out.println("writing SNP to res pool GFF file");
				// GFF columns are contig, source "custom code", type SNP, start and end both
				// snpPos so the feature spans one base, then '.' for score, strand, phase and
				// attributes.
				resPoolHetWriterGFF.write(contigName+"\tcustom code\tSNP\t"+snpPos+"\t"+snpPos+"\t"+"."+"\t"+"."+"\t"+"."+"\t"+".\n");
			}	
		}
		reader.close();
	}

	/**
	 * Returns true only when the resistant-pool entry lists exactly two "allele count" pairs
	 * separated by ';' and the non-reference share of their reads lies between 0.4 and 0.6
	 * inclusive; a missing entry, or one with one or three or more alleles, returns false. For
	 * example "A 30; G 20" with reference A gives 20/50 = 0.4, which passes.
	 */
	private static boolean analyseResPoolCounts (HashMap<String, String> sampleLookup, String refAllele) {
		boolean pass = false;
		String resPoolCounts = sampleLookup.get("res_pool_"+sampleIdentifier);
		if (resPoolCounts != null) {
			String[] counts = resPoolCounts.split(";");
			if (debug)  System.out.println("res pool counts:");
			for (int j=0; j<counts.length; j++) {
				if (debug)  System.out.println(counts[j].trim());
			}
			if (counts.length == 2)  { //there are exactly 2 alleles in this sample
				String[] countTokens1 = counts[0].trim().split(" ");
				String allele1 = countTokens1[0].trim();
				int count1 = Integer.parseInt(countTokens1[1].trim());
				String[] countTokens2 = counts[1].trim().split(" ");
				String allele2 = countTokens2[0].trim();
				int count2 = Integer.parseInt(countTokens2[1].trim());
				int totalCount = count1+count2;
				
				//interested in alternate allele
				//should be between 40 and 60% of reads
				float lowerCutoff = 0.4f;
				float upperCutoff = 0.6f;
				
				float altAlleleFreq = -1;
				// If the first allele is the reference the second count is the alternate;
				// otherwise the first count is taken as the alternate, which also happens when
				// neither allele matches the reference.
				if (refAllele.equals(allele1))  {
					altAlleleFreq = (float)count2/(float)totalCount;
				}
				else {
					altAlleleFreq = (float)count1/(float)totalCount;
				}
				
				if (debug)  System.out.println("count1 = "+count1);
				if (debug)  System.out.println("count2 = "+count2);
				if (debug)  System.out.println("totalCount = "+totalCount);
				if (debug)  System.out.println("altAlleleFreq = "+altAlleleFreq);
				
				// Counts summing to zero give 0/0 = NaN, and every comparison with NaN is false,
				// so such a row fails.
				if (altAlleleFreq >= lowerCutoff && altAlleleFreq <= upperCutoff) {
					if (debug)  System.out.println("SNP ok to output");
					pass = true;
				}
				else {
					if (debug)  System.out.println("SNP rejected");
				}	
			}
			else {
				if (debug) System.out.println("&&&&&&&&&&&&&&&single allele only -- continue");
			}
		}
		else {
			if (debug)  System.out.println("!!!!!!!!!!!!!!!!!!!no data for res pool");
		}
		return pass;
	}

	/**
	 * Returns true when the susceptible-pool entry is homozygous for the reference: two alleles
	 * with an alternate share of at most 0.05, or a single allele equal to the reference.
	 * Two-allele entries above 0.05 are written to the sus-pool file as a side effect; "A 90; G
	 * 10" with reference A gives 0.1 and is written, while "A 98; G 2" gives 0.02 and passes. A
	 * missing entry, a lone non-reference allele or three or more alleles return false without
	 * writing.
	 */
	@SuppressWarnings("unused")
	private static boolean analyseSusPoolCounts (HashMap<String, String> sampleLookup, String line, String refAllele) throws IOException {
		boolean pass = false;
		String susPoolCounts = sampleLookup.get("sus_pool_"+sampleIdentifier);
		if (susPoolCounts != null) {
			String[] counts = susPoolCounts.split(";");
			if (debug)  System.out.println("sus pool counts:");
			for (int j=0; j<counts.length; j++) {
				if (debug)  System.out.println(counts[j].trim());
			}
			if (counts.length == 2) { //there are exactly 2 alleles in this sample
				String[] countTokens1 = counts[0].trim().split(" ");
				String allele1 = countTokens1[0].trim();
				int count1 = Integer.parseInt(countTokens1[1].trim());
				String[] countTokens2 = counts[1].trim().split(" ");
				String allele2 = countTokens2[0].trim();
				int count2 = Integer.parseInt(countTokens2[1].trim());
				int totalCount = count1+count2;
				
				//we only care about homozygous positions here
				float lowerCutoff = 0.05f;
				
				float altAlleleFreq = -1;
				if (refAllele.equals(allele1))  {
					altAlleleFreq = (float)count2/(float)totalCount;
				}
				else {
					altAlleleFreq = (float)count1/(float)totalCount;
				}
				
				if (debug)  System.out.println("count1 = "+count1);
				if (debug)  System.out.println("count2 = "+count2);
				if (debug)  System.out.println("totalCount = "+totalCount);
				if (debug)  System.out.println("altAlleleFreq = "+altAlleleFreq);
				
				// A zero total gives NaN, which fails this test, so such a row is written to the
				// sus-pool file.
				boolean isHom = altAlleleFreq <= lowerCutoff;
				if (isHom) {
					if (debug)  System.out.println("SNP ok to output");
					pass = true;
				}
				else {
					susPoolHetWriter.write(line+"\n");
				}
			}
			else {
				//the reference allele alone has an alternate allele frequency of 0, so it is homozygous
				pass = counts.length == 1 && counts[0].trim().split(" ")[0].equals(refAllele);
				if (debug) System.out.println("&&&&&&&&&&&&&&&single allele only -- continue");
			}
		}
		else {
			if (debug)  System.out.println("!!!!!!!!!!!!!!!!!!!no data for sus pool");
		}
		return pass;
	}
}
