/*
 * Drives the freebayes spreadsheet converter over four records chosen to fall on different filters
 * and checks the accepted and rejected tables, their GFFs and the accepted VCF. Output names join
 * the input base with each threshold, a decimal point written as an underscore, so 0.1 becomes 0_1
 * and 10 becomes 10_0.
 */
package utils.snps.vcf.parsing.freebayes;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import utils.ProgramTestBase;

public class ConvertFreebayesVCFToSpreadsheetFormatTest extends ProgramTestBase
{
	/**
	 * RO and AO are the reference and alternate observation counts; QR and QA are their summed
	 * qualities.
	 */
	static final String FORMAT = "\tGT:DP:RO:QR:AO:QA\t";

	@Test
	public void convertFreebayesVCFToSpreadsheetFormat() throws Exception
	{
		File vcf = tmp.newFile("fb.vcf");
		String pass = "chr1\t100\t.\tG\tC\t500\t.\tAO=12;QA=470;QR=720;RO=18;EFF=SYN(LOW)" + FORMAT
				+ "0/0:10:10:400:0:0\t0/1:12:6:240:6:210\t1/1:8:2:80:6:210";
		write(vcf, "##source=freeBayes\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\ts1\ts2\ts3\n" + pass
				// low QUAL, and a sample without a call
				+ "\nchr1\t150\t.\tA\tT\t20\t.\tAO=2;QA=60;QR=720;RO=18" + FORMAT + "0/0:10:10:400:0:0\t.\t0/1:10:8:320:2:60"
				// an indel is discarded
				+ "\nchr1\t200\t.\tAC\tA\t300\t.\tAO=5;QA=100;QR=200;RO=5" + FORMAT + "0/0:5:5:200:0:0\t1/1:5:0:0:5:100\t."
				// every call is alt/alt: monomorphic alt
				+ "\nchr2\t10\t.\tT\tA\t80\t.\tAO=20;QA=800;QR=0;RO=0" + FORMAT + "1/1:10:0:0:10:400\t1/1:10:0:0:10:400\t.\n");
		// The first five numbers reappear in the output names as MAC, MAF, pctDiff, qScore and
		// pctHets.
		ConvertFreebayesVCFToSpreadsheetFormat.main(new String[]{vcf.getPath(), "2", "0.1", "10", "30", "50", "false", "2", "true"});
		String base = "fb_MAC2_0_MAF0_1_pctDiff10_0_qScore30_0_pctHets50_0_";
		String[] accepted = take(base + "filteredSNPs.txt").split("\n");
		assertEquals(2, accepted.length);
		// 18 reference and 12 alternate reads give frequencies 0.6 and 0.4 over 30 reads; three
		// called samples with one het give 33.333336, a third computed in float.
		assertEquals("chr1_100\tchr1\t100\tG\tC\tG\tC\t18\t12\t0.6\t0.4\t30\t3\t1\t33.333336\t1\t1\t500.0\t2.0833302"
				+ "\ttrue\ttrue\ttrue\ttrue\ttrue\ttrue\tG/G\tG/C\tC/C\ts1 :  G 10;|s2 :  G 6; C 6;|s3 :  G 2; C 6;|\tSYN(LOW)\t", accepted[1]);
		assertEquals("chr1\tFreebayes\tSNP_ACCEPTED\t100\t100\t.\t.\t.\tName=chr1_100\n", take(base + "filteredSNPs.gff"));
		// The accepted VCF keeps the record but writes QUAL as a float, so 500 becomes 500.0.
		assertEquals(pass.replace("\t500\t", "\t500.0\t"), take(base + "filteredSNPs.vcf").split("\n")[2]);
		String[] rejected = take(base + "rejectedSNPs.txt").split("\n");
		// A header plus chr1_150 and chr2_10; the indel at chr1:200 appears in neither table.
		assertEquals(3, rejected.length);
		// QUAL 20 is under the qScore of 30; s2's '.' gives an empty genotype cell and leaves two
		// called samples with one het, hence 50.0.
		assertEquals("chr1_150\tchr1\t150\tA\tT\tA\tT\t18\t2\t0.9\t0.1\t20\t2\t1\t50.0\t1\t0\t20.0\t25.0\ttrue\ttrue\tfalse\tfalse\ttrue\ttrue\tA/A\t\tA/T",
				rejected[1].substring(0, rejected[1].indexOf("\ts1 :")));
		// passMonoMorphicAlt is false, the last flag before the genotypes
		assertEquals(true, rejected[2].startsWith("chr2_10\t") && rejected[2].contains("\tfalse\tA/A\tA/A\t\ts1"));
		// Each rejected record also gets a GFF feature.
		assertEquals(2, take(base + "rejectedSNPs.gff").split("\n").length);
	}
}
