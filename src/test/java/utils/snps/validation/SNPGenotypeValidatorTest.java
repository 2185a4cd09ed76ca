/*
 * Runs SNPGenotypeValidator on three inputs and checks the per-site detail table and two
 * per-sample summary rows. The inputs are a three-sample VCF, a map from benchmark SNP names to
 * VCF positions, and a table of benchmark genotypes per sample.
 */
package utils.snps.validation;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import utils.ProgramTestBase;

public class SNPGenotypeValidatorTest extends ProgramTestBase
{
	@Test
	public void snpGenotypeValidator() throws Exception
	{
		// chr1_300 is multiallelic and discarded; chr3_5 has a map entry but no benchmark column
		File vcf = write("calls.vcf", "##fileformat=VCFv4.1\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\tS1\tS2\tS3\n"
				+ "chr1\t100\t.\tA\tG\t50\t.\tDP=20\tGT:AD:DP\t0/0:5,0:5\t0/1:3,3:6\t1/1:0,4:4\n"
				+ "chr1\t200\t.\tC\tT\t60\t.\tDP=20\tGT:AD:DP\t0/1:2,2:4\t./.:0,0:0\t0/0:5,0:5\n"
				+ "chr1\t300\t.\tA\tG,T\t60\t.\tDP=20\tGT:AD:DP\t0/1:2,2:4\t0/0:1,0:1\t0/0:5,0:5\n"
				+ "chr2\t50\t.\tG\tC\t70\t.\tDP=20\tGT:AD:DP\t1/1:0,5:5\t0/1:2,2:4\t0/0:5,0:5\n"
				+ "chr3\t5\t.\tT\tA\t70\t.\tDP=20\tGT:AD:DP\t1/1:0,5:5\t0/1:2,2:4\t0/0:5,0:5\n");
		// BM3 is reverse complemented, so its benchmark calls are complemented before comparing
		File map = write("map.txt", "name\tcontig\tposition\trevcomp\nBM1\tchr1\t100\tfalse\nBM2\tchr1\t200\tfalse\n"
				+ "BM3\tchr2\t50\ttrue\nBM9\tchr3\t5\tfalse\n");
		// The empty S3 cell for BM2 yields "no benchmark data", and S2's ./. call at chr1_200
		// yields "no VCF data". BM3 calls are complemented, so S1's C becomes G and mismatches the
		// VCF's C.
		File benchmark = write("bench.txt", "sample\tBM1\tBM2\tBM3\nS1\tA\tC/T\tC\nS2\tA/G\tC\tC/G\nS3\tG\t\tT\n");
		File summary = new File(tmp.getRoot(), "summary.txt");
		File detail = new File(tmp.getRoot(), "detail.txt");
		SNPGenotypeValidator.main(new String[]{vcf.getPath(), map.getPath(), benchmark.getPath(), summary.getPath(), detail.getPath(), "false"});
		assertEquals("VCF SNP\tbenchmark SNP\tS1\tS2\tS3\t\nchr1_100\tBM1\tA:A:match\tA/G:A/G:match\tG:G:match\t\n"
				+ "chr1_200\tBM2\tC/T:C/T:match\tno VCF data\tno benchmark data\t\n"
				+ "chr2_50\tBM3\tC:G:mismatch\tG/C:G/C:match\tG:A:mismatch\t\n", read(detail));
		String[] rows = read(summary).split("\n");
		// From the detail rows, S1 has two matches and one mismatch over three sites, and 2/3
		// gives 66.67. S3 has one match, one mismatch and one site without benchmark data; its 50
		// equals 1/2, so that site is not part of the percentage.
		assertEquals("S1\t2\t1\t0\t0\t0\t3\t66.67", rows[1]);
		assertEquals("S3\t1\t1\t0\t1\t0\t3\t50", rows[3]);
	}
}
