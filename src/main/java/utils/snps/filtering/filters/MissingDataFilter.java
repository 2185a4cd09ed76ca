package utils.snps.filtering.filters;

import utils.entities.SNP;

/**
 * Filter that checks a SNP for the % samples which are missing it
 */
public class MissingDataFilter extends SNPFilter {
	
	float missingSamplesCutoff;
	float pctMissingSamples;

	/**
	 * Constructor
	 * 
	 * @param missingSamplesCutoff the cutoff value (maximum allowable value to pass filter)
	 */
	public MissingDataFilter (float missingSamplesCutoff) {
		label = "FILTER: % missing samples";
		this.missingSamplesCutoff = missingSamplesCutoff;
		formatOutputValueAsPercent = true;
	}

	/**
	 * Checks the SNP
	 * 
	 * @param snp the SNP object
	 */
	public boolean filterSNP (SNP snp) {
		// Kept in a field so getTestedValue reports the SNP checked most recently.
		pctMissingSamples = snp.pctMissingSamples;
		
		// The maximum is inclusive: a SNP missing in exactly the cutoff percentage of samples
		// still passes.
		if (pctMissingSamples <= missingSamplesCutoff) pass = true;
		else pass = false;
		
		return pass;
	}
	
	/**
	 * returns the tested value (the % samples missing the SNP)
	 */
	 public float getTestedValue () {
		return pctMissingSamples;
	}
	
}
