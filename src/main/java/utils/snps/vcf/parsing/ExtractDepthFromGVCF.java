package utils.snps.vcf.parsing;

/**
 * Has no behaviour yet; main returns at once.
 */
public class ExtractDepthFromGVCF {

	public static void main(String[] args) {
	
	}

}
