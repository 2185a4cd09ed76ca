package utils.snps.filtering.filters;

import utils.entities.SNP;

/**
 * Filter that checks a SNP for the % samples where the genotype = minor allele
 * in the population
 */
public class MinorGenotypeFreqFilter extends SNPFilter {
	
	float minorGenotypeFrequencyCutoff;
	float minorGenotypeFrequency;

	/**
	 * Constructor
	 * 
	 * @param minorGenotypeFrequencyCutoff the cutoff value (minimum value to pass filter)
	 */
	public MinorGenotypeFreqFilter (float minorGenotypeFrequencyCutoff) {
		label = "FILTER: minor genotype frequency (population level)";
		this.minorGenotypeFrequencyCutoff = minorGenotypeFrequencyCutoff;
		formatOutputValueAsPercent = true;
	}

	/**
	 * Checks the SNP
	 * 
	 * @param snp the SNP object
	 */
	public boolean filterSNP (SNP snp) {
		// Kept in a field so getTestedValue reports the SNP checked most recently.
		minorGenotypeFrequency = snp.pctSamplesWithMinorAlleleAsGenotype;
		
		// The minimum is inclusive: a frequency equal to the cutoff passes. The cutoff must be on
		// the same scale as pctSamplesWithMinorAlleleAsGenotype.
		if (minorGenotypeFrequency >= minorGenotypeFrequencyCutoff) pass = true;
		else pass = false;
		
		return pass;
	}

	/**
	 * returns the tested value (the % of samples with genotype = minor allele)
	 */
	public float getTestedValue () {
		return minorGenotypeFrequency;
	}
	
}
