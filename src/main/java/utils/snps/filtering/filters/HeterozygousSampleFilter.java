package utils.snps.filtering.filters;

import utils.entities.SNP;

/**
 * Filter that checks a SNP for the % samples with heterozygous genotypes
 */
public class HeterozygousSampleFilter extends SNPFilter {
	
	float pctHetsCutoff;
	float actualPctHets;

	/**
	 * Constructor
	 * 
	 * @param pctHetsCutoff the cutoff value (maximum allowable value to pass filter)
	 */
	public HeterozygousSampleFilter (float pctHetsCutoff) {
		label = "FILTER: % heterozygous samples";
		this.pctHetsCutoff = pctHetsCutoff;
		formatOutputValueAsPercent = true;
	}

	/**
	 * Checks the SNP
	 * 
	 * @param snp the SNP object
	 */
	public boolean filterSNP (SNP snp) {
		// The value is kept in a field so getTestedValue reports the SNP checked most recently.
		actualPctHets = snp.pctHets;
		
		// The cutoff is inclusive: a SNP whose heterozygous percentage equals the cutoff passes.
		if (actualPctHets <= pctHetsCutoff) pass = true;
		else pass = false;
		
		return pass;
	}
	
	/**
	 * returns the tested value (the % heterozygotes)
	 */
	 public float getTestedValue () {
		return actualPctHets;
	}
}
