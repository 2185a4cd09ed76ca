package utils.snps.filtering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import utils.ProgramTestBase;

public class FilteringProgramsTest extends ProgramTestBase
{
	/** a GigaBayes GFF line; genotypes and allele counts (base|count|fwd|rev) per sample, the reference first */
	static String giga(String contig, int pos, String genotypes, String counts)
	{
		return contig + "\tGigaBayes\tSNP\t" + pos + "\t" + pos + "\t0.99\t+\t.\talleles=A,G;individualGenotypes=.MosaikReference:AA,"
				+ genotypes + ";individualGenotypeProbabilities=x;individualAlleleCounts=.MosaikReference:A|1|1|0," + counts;
	}

	// ctg1: G is 11 of 28 reads (39%); ctg2: T is 1 of 24 (4%)
	static final String GIGA = giga("ctg1", 100, "s1:AA,s2:AG,s3:GG", "s1:A|12|6|6&G|0|0|0,s2:A|5|3|2&G|4|2|2,s3:A|0|0|0&G|7|4|3") + "\n"
			+ giga("ctg2", 250, "s1:CC,s2:CC,s3:CT", "s1:C|9|5|4&T|0|0|0,s2:C|8|4|4&T|0|0|0,s3:C|6|3|3&T|1|1|0") + "\n";

	@Test
	public void alleleCountsPerSample() throws Exception
	{
		stdout(() -> ExtractAlleleCountsFromGigaBayesOutput.main(new String[] { input("g.gff", GIGA), path("c.tsv") }));
		String[] lines = read(path("c.tsv")).split("\n");
		assertEquals(7, lines.length);
		assertEquals("ctg1\t100\ts2\tA\t5\tG\t4\t9\t0.44444445\tfalse", lines[2]);
		assertEquals("ctg2\t250\ts3\tC\t6\tT\t1\t7\t0.14285715\tfalse", lines[6]);
	}

	@Test
	public void keepsSNPsWhoseMinorAlleleIsAboveTheCutoff() throws Exception
	{
		// ctg0 shows one base only, so it has no minor allele
		stdout(() -> FilterGigaBayesOutput.main(new String[] { input("g.gff", giga("ctg0", 5, "s1:AA", "s1:A|3|2|1") + "\n" + GIGA), path("f.gff"), "10" }));
		assertEquals(GIGA.split("\n")[0] + "\n", read(path("f.gff")));
	}

	@Test
	public void snpInfoRowsFromGFF() throws Exception
	{
		// ctg1:76 s2 het; ctg1:80 s1 homozygous for the minor allele G; ctg2:10 s1 het, minor allele A
		String gff = "# invocation1 sequence-region ctg1 1 500\n" + giga("ctg1", 76, "s1:AA,s2:AG", "s1:A|12|6|6&G|1|0|1,s2:A|5|3|2&G|4|2|2") + "\n"
				+ giga("ctg1", 80, "s1:GG,s2:AA", "s1:A|0|0|0&G|7|3|4,s2:A|9|4|5&G|0|0|0") + "\n"
				+ giga("ctg1", 300, "s1:AA,s2:AA", "s1:A|3|1|2&G|0|0|0,s2:A|4|2|2&G|0|0|0") + "\n"
				+ giga("ctg2", 10, "s1:AG,s2:GG", "s1:A|2|1|1&G|3|2|1,s2:A|0|0|0&G|5|2|3") + "\n";
		stdout(() -> ExtractSNPInfoForFiltering.main(new String[] { input("s.gff", gff), input("len.txt", "ctg1\t500\nctg2\t40\n"),
				input("excl.txt", "ctg2\n"), path("info.txt"), "20" }));
		String[] lines = read(path("info.txt")).split("\n");
		assertEquals(5, lines.length);
		assertTrue(lines[0].endsWith("Heterozygous Sample\ts1\ts2\tread counts all samples\t"));
		// hets, samples, MAF, minor allele and its genotype count and share; excluded ref seq, distances to start and end,
		// length, SNP within the flanking length; reads, max sample ratio, min sample total, min het total, per sample, all
		assertEquals("ctg1\t76\t1\t2\t0.22727273\tG\t0\t0.0\tfalse\t76\t424\t500\ttrue\t22\t0.44444445\t9\t9\t13\t9\t22\t", lines[1]);
		assertEquals("ctg1\t80\t0\t2\t0.4375\tG\t1\t0.5\tfalse\t80\t420\t500\ttrue\t16\t0.0\t7\t\t7\t9\t16\t", lines[2]);
		assertEquals("ctg1\t300\t0\t2\t0.0\tG\t0\t0.0\tfalse\t300\t200\t500\tfalse\t7\t0.0\t3\t\t3\t4\t7\t", lines[3]);
		assertEquals("ctg2\t10\t1\t2\t0.2\tA\t0\t0.0\ttrue\t10\t30\t40\tfalse\t10\t0.4\t5\t5\t5\t5\t10\t", lines[4]);
	}

	@Test
	public void snpInfoRowsForASampleWithOneAllele() throws Exception
	{
		// s1 lists only allele A, so it adds nothing to the max allele count ratio
		String gff = giga("ctg1", 76, "s1:AA,s2:AG", "s1:A|12|6|6,s2:A|5|3|2&G|4|2|2") + "\n";
		stdout(() -> ExtractSNPInfoForFiltering.main(new String[] { input("s.gff", gff), input("len.txt", "ctg1\t500\n"),
				input("excl.txt", ""), path("info.txt"), "20" }));
		String[] lines = read(path("info.txt")).split("\n");
		assertEquals(2, lines.length);
		assertEquals("ctg1\t76\t1\t2\t0.1904762\tG\t0\t0.0\tfalse\t76\t424\t500\tfalse\t21\t0.44444445\t9\t9\t12\t9\t21\t", lines[1]);
	}

	@Test
	public void filtersTableRowsByColumnValue() throws Exception
	{
		stdout(() -> FilterSNPTableByValues.main(new String[] { input("t.tsv", "id\tval\n#c\na\t3.5\nb\t10\nc\t7\n"), path("o.tsv"), "7", "1", "gt", "true" }));
		assertEquals("id\tval\n#c\nb\t10\nc\t7\n", read(path("o.tsv")));
	}

	@Test
	public void filtersVCFByInfoValue() throws Exception
	{
		String head = "##fileformat=VCFv4.1\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\n";
		String l1 = "c1\t10\t.\tA\tG\t50\t.\tDP=12;AF=0.5\n", l2 = "c1\t20\t.\tC\tT\t50\t.\tAF=0.5;DP=4\n";
		String vcf = input("f.vcf", head + l1 + l2);
		assertEquals(head + l2, stdout(() -> FilterVCF.main(new String[] { vcf, "DP", "lt", "10" })));
	}

	@Test
	public void filtersVCFByInfoValueSkippingRecordsWithoutIt() throws Exception
	{
		// the first record has no DP and the second a decimal one; neither stops the records after them
		String head = "##fileformat=VCFv4.1\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\n";
		String l1 = "c1\t5\t.\tA\tG\t50\t.\tAF=0.5\n", l2 = "c1\t15\t.\tA\tG\t50\t.\tDP=3.5\n", l3 = "c1\t20\t.\tC\tT\t50\t.\tDP=4\n";
		String vcf = input("f.vcf", head + l1 + l2 + l3);
		assertEquals(head + l2 + l3, stdout(() -> FilterVCF.main(new String[] { vcf, "DP", "lt", "10" })));
	}

	@Test
	public void sortsSNPsByGenotypeConsistency() throws Exception
	{
		// targets s1 s2; the last SNP has a het target, the one before too few reads for s1, the first 12 reads for s4
		String gff = giga("ctg1", 100, "s1:GG,s2:GG,s3:AA,s4:AA", "s1:G|5|2|3,s2:G|6|3|3,s3:A|4|2|2,s4:A|12|6|6") + ";individualReadAlleles=x\n"
				+ giga("ctg1", 200, "s1:GG,s2:AA,s3:AA,s4:AA", "s1:G|5|2|3,s2:A|6|3|3,s3:A|4|2|2,s4:A|7|3|4") + ";individualReadAlleles=x\n"
				+ giga("ctg2", 300, "s1:GG,s2:GG,s3:AA,s4:GG", "s1:G|5|2|3,s2:G|6|3|3,s3:A|4|2|2,s4:G|7|3|4") + ";individualReadAlleles=x\n"
				+ giga("ctg2", 400, "s1:GG,s2:GG,s3:AA,s4:AA", "s1:G|1|1|0,s2:G|6|3|3,s3:A|4|2|2,s4:A|7|3|4") + ";individualReadAlleles=x\n"
				+ giga("ctg3", 500, "s1:AG,s2:GG,s3:AA,s4:AA", "s1:A|3|1|2&G|3|2|1,s2:G|6|3|3,s3:A|4|2|2,s4:A|7|3|4") + ";individualReadAlleles=x\n";
		stdout(() -> GigaBayesOutputGenotypeAnalysis.main(new String[] { input("ga.gff", gff), "diploid", "3", "s1", "s2" }));
		String[] files = { "consistentDiffSNPs", "mixedTargetsSNPs", "mixedNonTargetsSNPs", "allMixedSNPs", "hets", "insufficientAlleles" };
		String[] first = { "ctg1\t100\ts1:GG;s2:GG;s3:AA;s4:AA;", "ctg1\t200\t", "ctg2\t300\t", "", "ctg3\t500\t", "ctg2\t400\t" };
		for (int i = 0; i < files.length; i++)
		{
			File f = new File(files[i] + ".txt");
			String text = read(f.getPath());
			f.delete();
			assertEquals(files[i], first[i], text.length() == 0 ? "" : text.substring(0, first[i].length()));
		}
	}

	@Test
	public void listsSNPsNearCoverageDips() throws Exception
	{
		stdout(() -> SNPCoverageAnalysis.main(new String[] { input("snps.tsv", "name\tcontig\tpos\nsnp1\tctg1\t100\nsnp2\tctg1\t300\nsnp4\tctg1\t306\nsnp3\tctg2\t50\n"),
				input("cov.tsv", "pos\tdepth\nctg1:97\t2\nctg1:98\t20\nctg1:200\t1\nctg1:303\t9\nctg2:50\t30\n"), "5", "10", path("dips.txt") }));
		// the dip at ctg1:303 flags both SNPs within 5
		assertEquals("ctg1_pos100\nctg1_pos300\nctg1_pos306\n", read(path("dips.txt")));
	}
}
