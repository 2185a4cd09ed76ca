package utils.snps.filtering.filters;

import java.text.DecimalFormat;

import utils.entities.SNP;

/**
 * Base for SNP filters. The state of pass and of the tested value comes from the last filterSNP
 * call, so an instance serves only one SNP at a time.
 */
public abstract class SNPFilter {

	public boolean pass;
	public String label;
	public boolean formatOutputValueAsPercent = false;
	static DecimalFormat percentageFormatter = new DecimalFormat ("#.##");
	
	public abstract boolean filterSNP (SNP snp);
	
	/**
	 * returns "PASS" or "FAIL" as a String
	 *  
	 * @return "PASS" or "FAIL" as a String
	 */
	public String getPassMarkAsString () {
		// Reports the last filterSNP result, and FAIL before any call.
		if (pass) return "PASS";
		else return "FAIL";
	}
	
	public abstract float getTestedValue ();
	
}
