package utils.snps.filtering.filters;

import utils.entities.SNP;

/**
 * Filter that checks a SNP for its quality score
 */
public class QUALFilter extends SNPFilter {
	
	float qualScoreCutoff;
	float qualScore;

	/**
	 * Constructor
	 * 
	 * @param qualScoreCutoff the cutoff value (minimum value to pass filter)
	 */
	public QUALFilter (float qualScoreCutoff) {
		label = "FILTER: SNP quality score";
		this.qualScoreCutoff = qualScoreCutoff;
		formatOutputValueAsPercent = true;
	}

	/**
	 * Checks the SNP
	 * 
	 * @param snp the SNP object
	 */
	public boolean filterSNP (SNP snp) {
		qualScore = snp.qualityScore;
		
		// The minimum is inclusive: a quality score equal to the cutoff passes.
		if (qualScore >= qualScoreCutoff) pass = true;
		else pass = false;
		
		return pass;
	}

	/**
	 * Returns the quality score of the SNP checked most recently.
	 */
	public float getTestedValue () {
		return qualScore;
	}
}
