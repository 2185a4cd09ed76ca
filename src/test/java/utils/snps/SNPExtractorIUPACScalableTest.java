package utils.snps;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import utils.ProgramTestBase;

public class SNPExtractorIUPACScalableTest extends ProgramTestBase
{
	@Test
	public void snpExtractorIUPACScalable() throws Exception
	{
		File fasta = write("ref.fa", ">chr1\nACGTACGTACGTACGTACGT\n>chr2\nTTTTTGGGGGCCCCCAAAAA\n");
		// around chr1_8: a SNP at 4 (T/C gives Y), an indel at 10 (N), and a multi-allelic site
		// at 13, a whole flank length away on the flank's outermost base (N); near the end of chr2 the right flank
		// keeps the last base (A/G there gives R), and a SNP on the last base has an empty one
		File vcf = write("snps.vcf", "##fileformat=VCFv4.1\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\n"
				+ "chr1\t4\t.\tT\tC\t50\t.\t.\nchr1\t8\t.\tT\tG\t50\t.\t.\nchr1\t10\t.\tC\tCA\t50\t.\t.\n"
				+ "chr1\t13\t.\tA\tG,T\t50\t.\t.\nchr2\t10\t.\tG\tA\t50\t.\t.\n"
				+ "chr2\t17\t.\tA\tG\t50\t.\t.\nchr2\t20\t.\tA\tG\t50\t.\t.\n");
		File out = new File(tmp.getRoot(), "out.txt");
		// Arguments: flank length 5, reference, VCF, SNP names as chromosome_position, output, and
		// a "false" flag. VCF sites not in the list, such as chr1:4, only mark flanks.
		SNPExtractorIUPACScalable.main(new String[]{"5", fasta.getPath(), vcf.getPath(), input("list.txt", "chr1_8\nchr2_10\nchr2_17\nchr2_20\n"),
				out.getPath(), "false"});
		// With flanks of 5, chr1_8 takes bases 3-7 and 9-13, while chr2_17 has only bases 18-20 on
		// its right.
		assertEquals("chr1\t8\tGYACG[T/G]ANGTN\nchr2\t10\tTGGGG[G/A]CCCCC\nchr2\t17\tCCCCA[A/G]AAR\nchr2\t20\tCARAA[A/G]\n", read(out));
	}
}
