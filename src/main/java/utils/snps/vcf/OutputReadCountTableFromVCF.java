package utils.snps.vcf;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 
 * Object to output position, chromosome, read counts, and relative allelic frequency from a VCF file. Writes out 2 files: one for biallelic SNPs and
 * other for multiallelic SNPs. Doesn't take quality or average allelic frequency thresholds into account. 
 */
public class OutputReadCountTableFromVCF {
	
	final static String USAGE = "java utils.snps.vcf.OutputReadCountTableFromVCF <input, VCF format> <output file, passed SNPs> <output file, failed SNPs>";
	
	public static void main(String[] args) {
		
		if (args.length != 3) {
			System.out.println("Error: incorrect number of arguments supplied. Correct usage: ");
			System.out.println(USAGE);
			System.exit(1);
		}
		
		try {
			File vcfFile = new File(args[0]);
			File outputFile = new File(args[1]);
			File failedSNPsFile = new File(args[2]);
			parseVCF(vcfFile, outputFile, failedSNPsFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void parseVCF(File vcfFile, File outputFile, File failedSNPsFile) throws IOException {
		BufferedWriter outputWriter = new BufferedWriter(new FileWriter(outputFile));
		BufferedWriter failedSNPsWriter = new BufferedWriter(new FileWriter(failedSNPsFile));
		
		// put a header line
		outputWriter.write("chrom\tpos\tref\talt\trefCount\taltCount\tprop. alt allele\n");
		// This header lists five columns, yet each row appends a count and proportion pair for
		// every alt allele.
		failedSNPsWriter.write("chrom\tpos\tref\talt\trefCount\n");
		
		BufferedReader reader = new BufferedReader(new FileReader(vcfFile));
		String line = null;
		
		while ((line = reader.readLine()) != null){
			
			// skip '#' lines
			if (line.startsWith("#")) continue;
			
			// split into tokens and prepare to extract
			String[] snpLineTokens = line.split("\t");
			String chrom = snpLineTokens[0];
			String pos = snpLineTokens[1];
			String ref = snpLineTokens[3];
			String alt = snpLineTokens[4];
			String infoFieldContent = snpLineTokens[7];
			HashMap<String, String> infoFieldLookup = getInfoFieldLookup(infoFieldContent);
			
			// get read counts and allelic frequency for this position
			int refCount = Integer.parseInt(infoFieldLookup.get("RO"));
			// Up to three decimals with trailing zeros dropped, so 0.25 prints as "0.25" and 1/3
			// as "0.333".
			DecimalFormat decimalFormat = new DecimalFormat("#.###");
			
			// handle multiallelic sites by placing 1 line with all alt alleles in failed file
			if (alt.contains(",")) {
				failedSNPsWriter.write(chrom + "\t" + pos + "\t" + ref + "\t" + alt + "\t" + refCount);
				String altCountsStr = infoFieldLookup.get("AO");
				String[] altCounts = altCountsStr.split(",");
				// AO holds one count per alt allele in ALT order; each proportion uses that allele
				// with ref only, so 10 ref with 5,5 alt gives 0.333 twice, not 0.25.
				for (int i=0; i<altCounts.length; i++)
				{
					int altCount = Integer.parseInt(altCounts[i]);
					float altAlleleProportion = (float) altCount / (altCount + refCount);
					failedSNPsWriter.write("\t" + altCount + "\t" + decimalFormat.format(altAlleleProportion));
				}
				failedSNPsWriter.write("\n");
			}
			else // biallelic site, put in main file
			{
				int altCount = Integer.parseInt(infoFieldLookup.get("AO"));
				// With RO and AO both 0 this is 0/0 = NaN, which DecimalFormat writes as the NaN
				// symbol.
				float altAlleleProportion = (float) altCount / (altCount + refCount);
				// output line to file
				outputWriter.write(chrom + "\t" + pos + "\t" + ref + "\t" + alt + "\t" + refCount + "\t" + altCount + "\t" + decimalFormat.format(altAlleleProportion) + "\n");
			}
			
		}
		reader.close();
		outputWriter.close();
		failedSNPsWriter.close();
	}
	
	/**
	 * Takes the 8th column of a VCF file (the "info" field) and creates an easily searchable lookup of its key=value pairs.
	 * @param infoFieldContent : the string in the info field
	 * @return a hashmap of the info keys and their values
	 */
	public static HashMap<String, String> getInfoFieldLookup(String infoFieldContent)
	{
		HashMap<String, String> lookup = new HashMap<String, String>();
		
		// break the info field into tokens by ";"
		String[] infoTokens = infoFieldContent.split(";");
		
		// Duplicate keys keep the last value; an empty INFO string yields one "" key mapped to "".
		for (int i=0; i<infoTokens.length; i++)
		{
			int separatorIndex = infoTokens[i].indexOf("=");
			// flag entries have no value
			if (separatorIndex < 0)
			{
				lookup.put(infoTokens[i], "");
				continue;
			}
			String key = infoTokens[i].substring(0, separatorIndex);
			// Split at the first '=' only, so a value may itself contain '='.
			String value = infoTokens[i].substring(separatorIndex + 1);
			lookup.put(key, value);
		}
		
		return lookup;
	}
}
