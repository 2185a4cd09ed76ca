package utils.snps.filtering.filters;

import utils.entities.SNP;

/**
 * Filter that checks a SNP for the # samples where the genotype = minor allele
 * in the population
 */
public class MinorGenotypeCountFilter extends SNPFilter {
	
	float minorGenotypeCountCutoff;
	float minorGenotypeCount;

	/**
	 * Constructor
	 * 
	 * @param minorGenotypeCountCutoff the cutoff value (minimum value to pass filter)
	 */
	public MinorGenotypeCountFilter (float minorGenotypeCountCutoff) {
		label = "FILTER: minor genotype count (population level)";
		this.minorGenotypeCountCutoff = minorGenotypeCountCutoff;
	}

	/**
	 * Checks the SNP
	 * 
	 * @param snp the SNP object
	 */
	public boolean filterSNP (SNP snp) {
		// Kept in a field so getTestedValue reports the SNP checked most recently.
		minorGenotypeCount = snp.numberOfSamplesWithMinorAlleleAsGenotype;
		
		// The minimum is inclusive: a count equal to the cutoff passes. The count is stored as a
		// float, so a fractional cutoff such as 2.5 requires at least 3 samples.
		if (minorGenotypeCount >= minorGenotypeCountCutoff) pass = true;
		else pass = false;
		
		return pass;
	}

	/**
	 * returns the tested value (the # of samples with genotype = minor allele)
	 */
	public float getTestedValue () {
		return minorGenotypeCount;
	}
	
}
