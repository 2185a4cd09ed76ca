package utils.snps.vcf;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VcfProgramsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String HEAD = "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\ts1\ts2\ts3\n";
	// all hets; a "." quality with a "./." sample; one het among homs
	static final String L1 = "chr1\t100\t.\tA\tG\t50.5\tPASS\tDP=20\tGT:DP\t0/1:10\t0/1:6\t1/0:4\n";
	static final String L2 = "chr1\t200\trs1\tC\tT\t.\tPASS\tDP=15\tGT:DP\t0/0:5\t./.\t1/1:5\n";
	static final String L3 = "chr2\t50\t.\tG\tA\t30.0\tq10\tDP=9;DB\tGT:DP\t1/1:3\t0/0:3\t0/1:3\n";
	static final String VCF = "##fileformat=VCFv4.1\n" + HEAD + L1 + L2 + L3;

	String in(String name, String text) throws Exception
	{
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	String out(String name)
	{
		return new File(tmp.getRoot(), name).getPath();
	}

	String read(String path) throws Exception
	{
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void extractHetsKeepsMetaHeadersAndAllHetLines() throws Exception
	{
		ExtractHetsFromVCF.main(new String[] { in("a.vcf", VCF), out("hets.vcf") });
		assertEquals("##fileformat=VCFv4.1\n" + HEAD + L1, read(out("hets.vcf")));
	}

	@Test
	public void filterHetsDropsLinesWithAHet() throws Exception
	{
		FilterHetsFromVCF.main(new String[] { in("a.vcf", VCF), out("nohets.vcf") });
		assertEquals(HEAD + L2, read(out("nohets.vcf")));
	}

	@Test
	public void mergeKeepsOneEntryPerPositionFromTheLaterFile() throws Exception
	{
		String later = "chr1\t200\t.\tC\tA\t99.0\tPASS\tDP=30\tGT:DP\t0/1:10\t0/1:10\t0/0:10\n";
		MergeMultipleVCFFiles.main(new String[] { in("a.vcf", VCF), in("b.vcf", HEAD + later) });
		File merged = new File("mergedSNPs.vcf");
		String text = read(merged.getPath());
		merged.delete();
		assertEquals(HEAD + L1 + later + L3, text);
	}

	@Test
	public void flapjackGenotypesAndMap() throws Exception
	{
		ConvertVCFToFlapjackFormat.main(new String[] { in("a.vcf", VCF), out("geno.txt"), out("map.txt") });
		assertEquals("\tchr1_100\tchr1_200\tchr2_50\t\nreference\tA\tC\tG\t\ns1\tA/G\tC\tA\t\ns2\tA/G\t-\tG\t\ns3\tA/G\tT\tG/A\t\n",
				read(out("geno.txt")));
		assertEquals("chr1_100\tchr1\t100\nchr1_200\tchr1\t200\nchr2_50\tchr2\t50\n", read(out("map.txt")));
	}
}
