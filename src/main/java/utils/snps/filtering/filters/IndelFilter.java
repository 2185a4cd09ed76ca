package utils.snps.filtering.filters;

import utils.entities.SNP;

/**
 * Filter that checks a SNP for whether it is an indel
 */
public class IndelFilter extends SNPFilter {
	
	boolean removeIndels;

	/**
	 * Constructor
	 * 
	 * @param removeIndels whether indels should fail the filter
	 */
	public IndelFilter (boolean removeIndels) {
		label = "FILTER: indel removal";
		this.removeIndels = removeIndels;
	}

	/**
	 * returns pass/fail of whether this SNP is an indel
	 * 
	 * @param snp the SNP object
	 */
	public boolean filterSNP (SNP snp) {
		
		// With removeIndels false every SNP passes, indels included.
		if ((removeIndels) &&(snp.isIndel)) pass = false;
		else pass = true;
		
		return pass;
	}

	/**
	 * returns 0 (since this is just boolean)
	 */
	 public float getTestedValue () {
		// No numeric value is tested, so 0 is reported whatever the SNP.
		return 0f;
	}
	
}
