/*
 * Reads either a .vcf file through VCFParser or a .txt file of raw sample strings, keeps
 * heterozygous 0/1 calls that have two allele depths, and writes each kept sample string with its
 * minor allele frequency as a percentage. Both paths feed processSampleInfo, which writes through
 * the shared static writer, so main opens the writer before either path runs and closes it
 * afterwards.
 */
package utils.snps.vcf;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;

import utils.entities.VCFEntry;
import utils.snps.vcf.parsing.VCFParser;

/**
 * 
 * Object to parse a VCF file (or MuTect2 *.txt) file and generate MAFs for each entry. Assumes single sample file (only 1 entry, but it can be in two different formats).
 * Only works with SNPs at het positions (0/1). Homozygous (0/0) and (1/1) are not parsed.
 */
public class OutputAlleleFrequenciesSingleSampleVCF {
	
	static VCFParser vcfParser = null;
	static BufferedWriter writer = null;
	static final String USAGE = "java -Xmx1g utils.snps.vcf.OutputAlleleFrequenciesSingleSampleVCF <inputFile> <outputFile>";
	
	public static void main(String[] args) {
		
		if (args.length != 2) {
			System.out.println("ERROR: wrong number of arguments supplied.\n" +
					"Usage: " + USAGE);
			System.exit(1);
		}
		
		try {
			File inputFile = new File(args[0]);
			File outputFile = new File(args[1]);
			writer = new BufferedWriter(new FileWriter(outputFile));
			
			// The extension keeps its dot; a name with no dot makes substring(-1) throw, and any
			// other extension leaves the output empty.
			String inputFileExtension = inputFile.getName().substring(inputFile.getName().lastIndexOf("."));
			System.out.println("file type is " + inputFileExtension);
			if (inputFileExtension.equals(".vcf")) {
				System.out.println("parsing VCF file");
				vcfParser = new VCFParser();
				LinkedList<VCFEntry> vcfEntries = vcfParser.parseVCF(inputFile);
				System.out.println("" + vcfEntries.size() + " VCF entries parsed");
				outputStatsFromVCF(vcfEntries);
			}
			else if (inputFileExtension.equals(".txt")) {
				outputStatsFromTXT(inputFile);
			}
			writer.close();
			System.out.println("done");
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void outputStatsFromTXT(File inputFile) throws IOException {
		System.out.println("outputStatsFromTXT");
		
		BufferedReader reader = new BufferedReader(new FileReader(inputFile));
		String line = null;
		while ((line = reader.readLine()) != null){
			String sampleInfo = line;
			processSampleInfo(sampleInfo);
		}
		reader.close();
	}
	
	public static void outputStatsFromVCF(LinkedList<VCFEntry> vcfEntries) throws IOException {
		System.out.println("outputStatsFromVCF");
		for (VCFEntry vcfEntry : vcfEntries){
			// Only the first sample column of each entry is read.
			String sampleInfo = vcfEntry.sampleInfos.get(0);
			processSampleInfo(sampleInfo);
		}
	}
	
	private static void processSampleInfo(String sampleInfo) throws IOException{		
		
		// find the genotype
		String genotype = sampleInfo.split(":")[0];
		
		if (!genotype.equals("0/1")) return;
		
		// The second colon-separated field is taken as the comma-separated allele depths.
		String allelicDepth = sampleInfo.split(":")[1];
		String[] depths = allelicDepth.split(",");
		
		// only biallelic depths are handled
		if (depths.length > 2) return;
		
		// A single depth value makes depths[1] throw.
		int count1 = Integer.parseInt(depths[0]);
		int count2 = Integer.parseInt(depths[1]);
		float total = count1 + count2;
		float maf = -1f;
		
		// The smaller count over the total gives the minor frequency, e.g. 30,10 gives 10/40*100 =
		// 25.0; a tie uses count1, and 0,0 gives NaN.
		if (count1 > count2)
			maf = (count2 / total) * 100f;
		else
			maf = (count1 / total) * 100f;
		
		writer.write(sampleInfo + "\t" + maf + "\n");
	}
}
