/*
 * Builds the output line for one SNP: nineteen fixed columns taken from the SNP's fields and
 * counts, then one genotype column for each requested sample. The fixed columns follow HEADER's
 * order one for one. HEADER itself lists only those nineteen, with no sample columns. Percentages
 * share one formatter, so every percentage column has the same rounding.
 */
package utils.snps.vcf.parsing.gatk;

import java.text.DecimalFormat;
import java.util.ArrayList;

import utils.entities.SNP;
import utils.entities.SNPSample;

/**
 * Formats a SNP filled by SNPConfigurator as one spreadsheet row.
 */
public class SNPOutput {
	
	/**
	 * The pattern allows at most two decimal places and drops trailing zeros, so 33.3333 prints as
	 * "33.33" and 50.0 as "50".
	 */
	static DecimalFormat percentageFormatter = new DecimalFormat("#.##");
	
	public static final String HEADER = "SNP name\treference sequence name\tSNP position\tquality score\treference allele\talternate allele"
			+ "\tmajor allele\tminor allele\tminor allele frequency\t# samples\t# samples with data\t# heterozygous samples\t% heterozygous samples"
			+ "\t# samples with major allele as genotype\t# samples with minor allele as genotype\t% samples with major allele as genotype"
			+ "\t% samples with minor allele as genotype\t% samples with sufficient depth\t% missing samples";
	
	/**
	 * The row for HEADER, tab-separated and without a line break, followed by the genotype of each
	 * sample (as bases, empty when missing) in the order of sampleNames.
	 */
	public static String prepareLineForOutput(SNP snp, ArrayList<String> sampleNames) {
		
		StringBuilder line = new StringBuilder();
		line.append(snp.name + "\t" + snp.refSeqName + "\t" + snp.position + "\t" + snp.qualityScore + "\t");
		line.append(snp.refSeqAllele + "\t" + snp.alternateAllele + "\t" + snp.majorAllele + "\t" + snp.minorAllele + "\t");
		// The "# samples" column is the length of sampleNames, not a count kept on the SNP. The
		// minor allele frequency is printed as returned, without the percentage formatter.
		line.append(snp.getMinorAlleleFrequency() + "\t" + sampleNames.size() + "\t" + snp.numSamplesWithData + "\t");
		line.append(snp.numHets + "\t" + percentageFormatter.format(snp.pctHets) + "\t");
		line.append(snp.numberOfSamplesWithMajorAlleleAsGenotype + "\t" + snp.numberOfSamplesWithMinorAlleleAsGenotype + "\t");
		line.append(percentageFormatter.format(snp.pctSamplesWithMajorAlleleAsGenotype) + "\t");
		line.append(percentageFormatter.format(snp.pctSamplesWithMinorAlleleAsGenotype) + "\t");
		line.append(percentageFormatter.format(snp.pctSamplesWithSufficientDepth) + "\t");
		// The last fixed field has no trailing tab; each sample column brings its own leading tab
		// from the loop below.
		line.append(percentageFormatter.format(snp.pctMissingSamples));
		
		// Columns follow the order of sampleNames. A name with no matching SNPSample gets an empty
		// column, so later genotypes keep their positions under the header.
		for (String sampleName : sampleNames) {
			SNPSample sample = snp.getSNPSampleByName(sampleName);
			line.append("\t" + (sample == null ? "" : sample.genotypeFromVCFAsString));
		}
		
		return line.toString();
	}
}
