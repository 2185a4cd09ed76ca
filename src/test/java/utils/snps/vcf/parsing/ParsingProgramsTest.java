/*
 * Runs the VCF conversion programs through main on small VCF texts and compares their outputs
 * character for character with expected tab-separated text. Several programs also write a GFF
 * under a name derived from their input or output file, opened relative to the working folder, so
 * each test reads that file and then deletes it.
 */
package utils.snps.vcf.parsing;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import utils.ProgramTestBase;

public class ParsingProgramsTest extends ProgramTestBase
{
	/**
	 * Shared header with samples s1 and s2; these become the per-sample columns of the depth
	 * table, while the GFF output has no sample columns.
	 */
	static final String HEAD = "##fileformat=VCFv4.2\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\ts1\ts2\n";

	@Test
	public void vcfRecordsBecomeGFFFeatures() throws Exception
	{
		// QUAL is '.' on the first record and 12.5 on the second; the expected GFF copies each
		// into the score column and sets start and end both to POS.
		File vcf = write("calls.filtered.vcf", HEAD + "c1\t7\t.\tA\tT\t.\tPASS\tDP=4\tGT\t0/1\t./.\nc2\t9\t.\tG\tC\t12.5\tPASS\tDP=3\tGT\t1/1\t0/0\n");
		ConvertVCFToGFF.main(new String[] { vcf.getPath(), "SNP" });
		// The expected GFF name is the input name up to its first dot, so calls.filtered.vcf gives
		// calls.gff, in the working folder.
		File gff = new File("calls.gff");
		String text = read(gff);
		gff.delete();
		assertEquals("c1\tVCF\tSNP\t7\t7\t.\t.\t.\t.\t\nc2\tVCF\tSNP\t9\t9\t12.5\t.\t.\t.\t\n", text);
	}

	@Test
	public void depthOfEachSampleForBlocksAndVariants() throws Exception
	{
		// Row one is a reference block whose INFO END=99 gives the end column, with each sample's
		// DP (12 and 4) as its depth; row two has no END, so it spans 100 to 100, and s2's bare
		// './.' has no DP and prints '.'.
		File gvcf = write("s.g.vcf", HEAD
				+ "chr1\t1\t.\tA\t<NON_REF>\t.\t.\tEND=99\tGT:DP:GQ:MIN_DP:PL\t0/0:12:30:8:0,30,300\t0/0:4:9:2:0,9,90\n"
				+ "chr1\t100\t.\tA\tG,<NON_REF>\t55.2\t.\tDP=20\tGT:AD:DP:GQ\t0/1:6,4,0:10:50\t./.\n");
		File out = new File(tmp.getRoot(), "depth.txt");
		ExtractDepthFromGVCF.main(new String[] { gvcf.getPath(), out.getPath() });
		assertEquals("chrom\tstart\tend\ts1\ts2\nchr1\t1\t99\t12\t4\nchr1\t100\t100\t10\t.\n",
				read(out));
	}

	@Test
	public void samtoolsSNPsPassingTheDP4FiltersBecomeRowsAndFeatures() throws Exception
	{
		// DP4 lists reference forward, reference reverse, alternate forward and alternate reverse
		// reads, so chr1:100 gives 5+5 = 10 reference and 6+4 = 10 alternate reads out of 20, and
		// chr2:50 gives 0 and 9.
		File vcf = write("st.vcf", "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\ts1\ts2\ts3\n"
				+ "chr1\t100\t.\tA\tG\t50\t.\tDP=20;DP4=5,5,6,4;MQ=60\tGT:PL:DP\t0/1:33,0,255:10\t1/1:200,30,0:6\t0/0:0,12,90:4\n"
				+ "chr1\t200\t.\tC\tT\t12.5\t.\tDP=15;DP4=7,6,1,1\tGT:PL:DP\t0/0:0,9,90:5\t./.\t0/1:20,0,40:10\n"
				+ "chr2\t50\t.\tG\tA\t.\t.\tINDEL;DP=9;DP4=0,0,5,4\tGT:PL:DP\t1/1:90,9,0:3\t./.\t0/1:9,0,9:0\n");
		File out = new File(tmp.getRoot(), "st_sheet.txt");
		// Per the expected rows, 3 is the minimum count of alternate reads; chr2:50 passes with
		// QUAL '.', which prints as -1.0, and s2's './.' gives an empty genotype cell.
		ConvertSamtoolsVCFToSpreadsheet.main(new String[] { vcf.getPath(), out.getPath(), "3", "0.2" });
		// The GFF name comes from the output name, st_sheet.txt giving st_sheet.gff, and the file
		// lands in the working folder, not beside the output.
		File gff = new File("st_sheet.gff");
		String features = read(gff);
		gff.delete();
		// chr1:200 has 2 alternate reads, under 3; s3 at chr2:50 has no reads, so its het is not counted
		assertEquals("SNP name\treference sequence name\tSNP position\treference allele\talternate allele\treference allele count\t"
				+ "alternate allele count\ttotal read coverage\t# heterozygous samples in SNP\tquality score\ts1\ts2\ts3\n"
				+ "chr1_100\tchr1\t100\tA\tG\t10\t10\t20\t1\t50.0\tA/G\tG/G\tA/A\n"
				+ "chr2_50\tchr2\t50\tG\tA\t0\t9\t9\t0\t-1.0\tA/A\t\tG/A\n", read(out));
		assertEquals("chr1\tsamtools\tSNP\t100\t100\t.\t.\t.\tName=chr1_100\nchr2\tsamtools\tSNP\t50\t50\t.\t.\t.\tName=chr2_50\n", features);
		// phased calls give the same cells, and the phased het is counted
		File phased = write("stp.vcf", "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\ts1\ts2\ts3\n"
				+ "chr1\t100\t.\tA\tG\t50\t.\tDP=20;DP4=5,5,6,4;MQ=60\tGT:PL:DP\t0|1:33,0,255:10\t1|1:200,30,0:6\t0|0:0,12,90:4\n");
		File out2 = new File(tmp.getRoot(), "stp_sheet.txt");
		ConvertSamtoolsVCFToSpreadsheet.main(new String[] { phased.getPath(), out2.getPath(), "3", "0.2" });
		new File("stp_sheet.gff").delete();
		// Only the data row is compared: 0|1, 1|1 and 0|0 must map to the same A/G, G/G and A/A
		// cells as the slash forms.
		assertEquals("chr1_100\tchr1\t100\tA\tG\t10\t10\t20\t1\t50.0\tA/G\tG/G\tA/A", read(out2).split("\n")[1]);
	}

	@Test
	public void samtoolsSpreadsheetNamedWithoutADot() throws Exception
	{
		File vcf = write("nd.vcf", "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\ts1\n"
				+ "chr1\t100\t.\tA\tG\t50\t.\tDP=20;DP4=5,5,6,4;MQ=60\tGT:PL:DP\t0/1:33,0,255:10\n");
		ConvertSamtoolsVCFToSpreadsheet.main(new String[] { vcf.getPath(), new File(tmp.getRoot(), "sheet").getPath(), "3", "0.2" });
		// the whole name is the base of the GFF name
		assertEquals("chr1\tsamtools\tSNP\t100\t100\t.\t.\t.\tName=chr1_100\n", take("sheet.gff"));
	}
}
