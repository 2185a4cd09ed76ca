package utils.snps.filtering;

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
import utils.snps.gff.GFFParser;

public class ExtractSNPInfoForFiltering {
	
	
	/**
	 * Placeholder order matches args[0] to args[4] as read in main.
	 */
	static final String USAGE = "\n\nERROR: incorrect number of arguments supplied.\n\nCorrect usage: java -Xmx1024m utils.snps.filtering.ExtractSNPInfoForFiltering <gff file> <refSeqLengthsFile> <excludedRefSeqsFile> <output file> <flankingRegionLength>\n\n";
	
	/**
	 * Shared by the flanking-region check; must be set before processFile runs.
	 */
	static int flankingRegionLength = -1;
	
	ArrayList<String> sampleNamesList = new ArrayList<String>();
	
	public static void main (String args []) {
	
		
		// The usage text is only printed; a short argument list still reaches args[4] and throws.
		if (args.length != 5) {
			System.out.println(USAGE);
		}
		
		File gffFile = new File (args[0]);
		File refSeqLengthsFile = new File(args[1]);
		File excludedRefSeqsFile = new File(args[2]);
		File outputFile = new File(args[3]);
		flankingRegionLength = Integer.parseInt(args[4]);
		
		ExtractSNPInfoForFiltering extractSNPInfoForFiltering = new ExtractSNPInfoForFiltering();
		extractSNPInfoForFiltering.processFile(gffFile, refSeqLengthsFile, excludedRefSeqsFile, outputFile);
		
	}


	private void processFile(File gffFile, File refSeqLengthsFile,
			File excludedRefSeqsFile, File outputFile) {
		
		try {
			System.out.println("parsing gff file");
			GFFParser parser = new GFFParser ();
			ArrayList<SNP> snpList = parser.parseGFF(gffFile);
			
			System.out.println("parsing file with ref seq length stats");
			HashMap<String,Integer> refSeqLengthlookup = parseRefSeqLengthsFile(refSeqLengthsFile);
			
			System.out.println("parsing file with excluded ref seqs");
			ArrayList <String> excludedRefSeqList = parseExcludedRefSeqsFile(excludedRefSeqsFile);
			
			SNP previousSNP = null;
			System.out.println("extracting SNP info");
			for(SNP snp : snpList) {
			
				//fill samples and alleles from the GigaBayes attributes
				addSamplesAndAlleles(snp);
				
				//build list of all possible sample names
				addSampleNameToList(snp.samplesList);
				
				//add length of ref seq
				snp.refSeqLength = refSeqLengthlookup.get(snp.refSeqName);
				
				//add distance to end of reference
				snp.distanceToEndOfReference = snp.refSeqLength - snp.position;
				
				//add flag for whether reference that SNP is on is excluded
				snp.refSeqExcluded = excludedRefSeqList.contains(snp.refSeqName);
				
				//add flag for whether any other SNPS are near(within x distance) of this one
				checkForOtherSNPsInFlankingRegions(snp, previousSNP);
				previousSNP = snp;
			}
			
			
			// Output is written only after every SNP is processed, because the header's sample
			// columns come from names collected in the loop above.
			BufferedWriter writer = new BufferedWriter (new FileWriter (outputFile));
			writeHeaderToFile(writer);
			System.out.println("outputting SNP info to file");
			for(SNP snp : snpList) {
				outputSNPToFile(writer, snp);
			}
			writer.close();
			
			System.out.println("DONE");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Fills the SNP's samples (the reference pseudo-sample left out) and alleles, with their read
	 * counts, from the individualGenotypes and individualAlleleCounts attributes of a GigaBayes
	 * line, and counts the hets and the samples whose genotype is the minor allele.
	 */
	private void addSamplesAndAlleles(SNP snp) {
		
		if (snp.description == null) {
			return;
		}
		String samples[] = ExtractAlleleCountsFromGigaBayesOutput.getGenotypes(snp.description);
		String alleleCounts[] = ExtractAlleleCountsFromGigaBayesOutput.getAlleleCounts(snp.description);
		for (int i = 0; i < alleleCounts.length; i++) {
			SNPSample sample = new SNPSample();
			sample.name = samples[i].substring(0, samples[i].indexOf(":"));
			if (sample.name.equals(".MosaikReference")) {
				continue;
			}
			sample.genotypeFromVCFAsString = samples[i].substring(samples[i].indexOf(":") + 1);
			for (String alleleStr : alleleCounts[i].substring(alleleCounts[i].indexOf(":") + 1).split("&")) {
				Allele allele = new Allele(alleleStr);
				allele.count = ExtractAlleleCountsFromGigaBayesOutput.countAlleles(alleleStr);
				sample.alleleList.add(allele);
				sample.readCount += allele.count;
				if (!snp.alleleList.contains(allele)) {
					snp.alleleList.add(new Allele(allele.value));
				}
				snp.alleleList.get(snp.alleleList.indexOf(allele)).count += allele.count;
			}
			snp.totalReadCount += sample.readCount;
			snp.samplesList.add(sample);
		}
		snp.workOutMinorMajorAlleles();
		for (SNPSample sample : snp.samplesList) {
			if (isHet(sample)) {
				snp.numHets++;
			} else if (new Allele(sample.genotypeFromVCFAsString).equals(snp.minorAllele)) {
				snp.numberOfSamplesWithMinorAlleleAsGenotype++;
			}
		}
		snp.pctSamplesWithMinorAlleleAsGenotype = (float) snp.numberOfSamplesWithMinorAlleleAsGenotype / snp.samplesList.size();
	}
	
	/**
	 * A GigaBayes genotype such as "AG" is het when its first and last bases differ.
	 */
	private static boolean isHet(SNPSample sample) {
		String genotype = sample.genotypeFromVCFAsString;
		return genotype.charAt(0) != genotype.charAt(genotype.length() - 1);
	}

	private void addSampleNameToList(ArrayList<SNPSample> samplesList) {
		
		for(SNPSample sample : samplesList) {
			// Linear search keeps the first-seen order of names, which sets the column order in
			// the header.
			if (!sampleNamesList.contains(sample.name)) {
				sampleNamesList.add(sample.name);
			}
		}
		
	}

	private ArrayList<String> parseExcludedRefSeqsFile(File excludedRefSeqsFile) throws IOException {

		ArrayList<String> excludedRefSeqList = new ArrayList<String>();
		
		BufferedReader reader = new BufferedReader (new FileReader (excludedRefSeqsFile));
		String line = null;		
		
		// add ref seqs to list
		while ((line = reader.readLine()) != null) {
			// Names are trimmed, and a blank line adds an empty name to the list.
			excludedRefSeqList.add(line.trim());
		}
		
		reader.close();
		
		return excludedRefSeqList;
	}

	private HashMap<String,Integer> parseRefSeqLengthsFile(File refSeqLengthsFile) throws IOException {

		HashMap<String,Integer> refSeqLengthlookup = new HashMap<String,Integer>();
		
		BufferedReader reader = new BufferedReader (new FileReader (refSeqLengthsFile));
		String line = null;		
		
		// process 
		while ((line = reader.readLine()) != null) {
			// Expects "name<TAB>length" per line; a repeated name keeps the last length.
			String tokens [] = line.split("\t");
			String refSeqName = tokens[0].trim();
			int length = Integer.parseInt(tokens[1].trim());
			refSeqLengthlookup.put(refSeqName, length);
		}
		
		reader.close();
		
		return refSeqLengthlookup;
	}

	private void checkForOtherSNPsInFlankingRegions(SNP snp,
			SNP previousSNP) {

		
		if (previousSNP != null) {
		
			int distanceToPreviousSNP = snp.position - previousSNP.position;
			
			// The distance is not made absolute, so the check is only correct when positions rise
			// within a reference.
			if(snp.refSeqName.equals(previousSNP.refSeqName) && distanceToPreviousSNP < flankingRegionLength) {
				snp.otherSNPsInFlankingRegion = true;
				previousSNP.otherSNPsInFlankingRegion = true;
			} 
		} else {
			//first snp, cant be any others near it
			snp.otherSNPsInFlankingRegion = false;
		}
		
		
		
	}

	private void writeHeaderToFile(BufferedWriter writer) throws IOException {
	
		//allele fields for each SNP
		writer.write("ref Seq Name" + "\t");
		writer.write("SNP Position" + "\t");
		writer.write("num heterozygous Samples In SNP" + "\t");
		writer.write("num Samples In SNP" + "\t");
		writer.write("minor Allele Frequency" + "\t");
		writer.write("minor Allele" + "\t");
		writer.write("number of Samples With Minor Allele As Genotype" + "\t");
		writer.write("proportion of Samples With Minor Allele As Genotype" + "\t");
		writer.write("BOPA SNPs Present" + "\t");
		writer.write("distance To Start Of Reference" + "\t");
		writer.write("distance To End Of Reference" + "\t");
		writer.write("ref Seq Length" + "\t");
		writer.write("other SNPs In Flanking Regions" + "\t");
		writer.write("total Read Count" + "\t");
		writer.write("max Allele Count Ratio For Any One Sample" + "\t");
		writer.write("min Allele Count For Any One Sample" + "\t");
		writer.write("min Total Allele Count For Any One Heterozygous Sample" + "\t");
		
		// read counts for each sample
		for (String sampleName: sampleNamesList) {
			writer.write(sampleName + "\t");
		}
		
		//total readcount over all samples
		writer.write("read counts all samples" + "\t");
		
		//end line
		writer.newLine();
		
	}
	
	private void outputSNPToFile(BufferedWriter writer, SNP snp) throws IOException {
	
		//one value per header column, in header order
		writer.write(snp.refSeqName + "\t");
		writer.write(snp.position + "\t");
		writer.write(snp.numHets + "\t");
		writer.write(snp.samplesList.size() + "\t");
		writer.write(snp.getMinorAlleleFrequency() + "\t");
		writer.write(snp.minorAllele + "\t");
		writer.write(snp.numberOfSamplesWithMinorAlleleAsGenotype + "\t");
		writer.write(snp.pctSamplesWithMinorAlleleAsGenotype + "\t");
		writer.write(snp.refSeqExcluded + "\t");
		writer.write(snp.position + "\t");
		writer.write(snp.distanceToEndOfReference + "\t");
		writer.write(snp.refSeqLength + "\t");
		writer.write(snp.otherSNPsInFlankingRegion + "\t");
		writer.write(snp.totalReadCount + "\t");
		
		// the largest allele count ratio of a sample (first two alleles), the smallest total of a
		// sample and of a het sample; empty where the SNP has no samples or no het
		float maxRatio = 0;
		int minCount = Integer.MAX_VALUE, minHetCount = Integer.MAX_VALUE;
		for (SNPSample sample : snp.samplesList) {
			if (sample.alleleList.size() > 1) {
				maxRatio = Math.max(maxRatio, ExtractAlleleCountsFromGigaBayesOutput.calculateAlleleCountRatio(new int[] {sample.alleleList.get(0).count, sample.alleleList.get(1).count}));
			}
			minCount = Math.min(minCount, sample.readCount);
			if (isHet(sample)) {
				minHetCount = Math.min(minHetCount, sample.readCount);
			}
		}
		writer.write(snp.samplesList.isEmpty() ? "\t\t" : maxRatio + "\t" + minCount + "\t");
		writer.write((minHetCount == Integer.MAX_VALUE ? "" : "" + minHetCount) + "\t");
		
		// read counts for each sample, empty where the SNP lacks the sample
		for (String sampleName: sampleNamesList) {
			SNPSample sample = snp.getSNPSampleByName(sampleName);
			writer.write((sample == null ? "" : "" + sample.readCount) + "\t");
		}
		
		writer.write(snp.totalReadCount + "\t");
		writer.newLine();
	}
	
}
