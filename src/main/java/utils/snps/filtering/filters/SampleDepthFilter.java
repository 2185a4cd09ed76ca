package utils.snps.filtering.filters;

import utils.entities.SNP;

/**
 * Filter that checks a SNP for the % samples with sufficient read depth
 */
public class SampleDepthFilter extends SNPFilter {
	
	/**
	 * Stored here, but the check compares only a percentage precomputed on the SNP.
	 */
	int readDepthCutoff;
	float pctSamples;
	float pctSamplesWithSufficientDepth;

	/**
	 * Constructor
	 * 
	 * @param readDepthCutoff the read depth cutoff
	 * @param pctSamples the minimum % of samples with sufficient depth to pass filter
	 */
	public SampleDepthFilter (int readDepthCutoff, float pctSamples) {
		label = "FILTER: samples read depth";
		this.readDepthCutoff = readDepthCutoff;
		this.pctSamples = pctSamples;
		formatOutputValueAsPercent = true;
	}

	/**
	 * Checks the SNP
	 * 
	 * @param snp the SNP object
	 */
	public boolean filterSNP (SNP snp) {
		pctSamplesWithSufficientDepth = snp.pctSamplesWithSufficientDepth;
		
		// The minimum is inclusive: a percentage equal to pctSamples passes.
		if (pctSamplesWithSufficientDepth >= pctSamples) pass = true;
		else pass = false;
		
		return pass;
	}
	
	/**
	 * returns the tested value (the % of samples with sufficient read depth)
	 */
	public float getTestedValue () {
		return pctSamplesWithSufficientDepth;
	}
	
}
