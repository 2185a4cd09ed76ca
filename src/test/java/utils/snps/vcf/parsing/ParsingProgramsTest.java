package utils.snps.vcf.parsing;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParsingProgramsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File in(String name, String text) throws Exception
	{
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	static final String HEAD = "##fileformat=VCFv4.2\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\ts1\ts2\n";

	@Test
	public void vcfRecordsBecomeGFFFeatures() throws Exception
	{
		File vcf = in("calls.filtered.vcf", HEAD + "c1\t7\t.\tA\tT\t.\tPASS\tDP=4\tGT\t0/1\t./.\nc2\t9\t.\tG\tC\t12.5\tPASS\tDP=3\tGT\t1/1\t0/0\n");
		ConvertVCFToGFF.main(new String[] { vcf.getPath(), "SNP" });
		File gff = new File("calls.gff");
		String text = new String(Files.readAllBytes(gff.toPath()));
		gff.delete();
		assertEquals("c1\tVCF\tSNP\t7\t7\t.\t.\t.\t.\t\nc2\tVCF\tSNP\t9\t9\t12.5\t.\t.\t.\t\n", text);
	}

	@Test
	public void depthOfEachSampleForBlocksAndVariants() throws Exception
	{
		File gvcf = in("s.g.vcf", HEAD
				+ "chr1\t1\t.\tA\t<NON_REF>\t.\t.\tEND=99\tGT:DP:GQ:MIN_DP:PL\t0/0:12:30:8:0,30,300\t0/0:4:9:2:0,9,90\n"
				+ "chr1\t100\t.\tA\tG,<NON_REF>\t55.2\t.\tDP=20\tGT:AD:DP:GQ\t0/1:6,4,0:10:50\t./.\n");
		File out = new File(tmp.getRoot(), "depth.txt");
		ExtractDepthFromGVCF.main(new String[] { gvcf.getPath(), out.getPath() });
		assertEquals("chrom\tstart\tend\ts1\ts2\nchr1\t1\t99\t12\t4\nchr1\t100\t100\t10\t.\n",
				new String(Files.readAllBytes(out.toPath())));
	}
}
