/*
 * Runs each VCF utility on short inline VCF texts and checks its written or printed output. Three
 * shared record sets are used: VCF with plain GT:DP calls, FB with RO/AO counts and ANN gene IDs,
 * and GATK with PL values. Several tests add phased calls with "|" to show they are read like "/"
 * calls. One program writes a fixed file name into the working folder and another keeps rows in a
 * static list, so those tests delete the file or clear the list themselves.
 */
package utils.snps.vcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import utils.ProgramTestBase;

public class VcfProgramsTest extends ProgramTestBase
{
	/**
	 * There is no ## line here, so texts built from HEAD alone start with the column line naming
	 * samples s1, s2 and s3.
	 */
	static final String HEAD = "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\ts1\ts2\ts3\n";
	// all hets; a "." quality with a "./." sample; one het among homs
	static final String L1 = "chr1\t100\t.\tA\tG\t50.5\tPASS\tDP=20\tGT:DP\t0/1:10\t0/1:6\t1/0:4\n";
	static final String L2 = "chr1\t200\trs1\tC\tT\t.\tPASS\tDP=15\tGT:DP\t0/0:5\t./.\t1/1:5\n";
	static final String L3 = "chr2\t50\t.\tG\tA\t30.0\tq10\tDP=9;DB\tGT:DP\t1/1:3\t0/0:3\t0/1:3\n";
	static final String VCF = "##fileformat=VCFv4.1\n" + HEAD + L1 + L2 + L3;

	// FreeBayes counts in INFO, snpEff gene IDs; a multi-allelic line; a "." quality
	static final String FB = HEAD
			+ "chr1\t100\t.\tA\tG\t50\t.\tDP=20;RO=15;AO=5;ANN=G|missense|HORVU1Hr1G000010|x\tGT:DP\t0/1:10\t0/0:8\t0/0:2\n"
			+ "chr1\t150\t.\tC\tT,G\t30\t.\tDP=20;RO=10;AO=5,5;ANN=T|syn|HORVU1Hr1G000010|y\tGT:DP\t0/1:10\t./.\t1/1:9\n"
			+ "chr2\t40\t.\tG\tA\t.\t.\tDP=4;RO=1;AO=3;ANN=A|up|HORVU2Hr1G000020|z\tGT:DP\t1/1:4\t0/1:4\t0/0:1\n";

	// GATK layout GT:PL:DP and GT:AD:DP, with a bare "./."
	static final String GATK = HEAD
			+ "chr1\t100\t.\tA\tG\t50.5\tPASS\tDP=20\tGT:PL:DP\t0/1:33,0,255:10\t0/0:0,30,200:6\t1/1:200,30,0:1\n"
			+ "chr1\t200\t.\tC\tT\t.\tPASS\tDP=15\tGT:PL:DP\t0/0:0,9,90:5\t./.\t1/1:90,9,0:5\n"
			+ "chr2\t50\t.\tG\tA\t30\tPASS\tDP=9\tGT:PL:DP\t1/1:90,9,0:3\t0/0:0,9,90:3\t0/0:0,9,90:3\n";

	@Test
	public void distancesBetweenConsecutiveRecords() throws Exception
	{
		// Each value is POS minus the previous record's POS, even across contigs, so 150-100=50
		// and 40-150=-110; the first record prints -1.
		assertEquals("-1\n50\n-110\n", stdout(() -> CalcSNPDistancesFromVCF.main(new String[] { input("d.vcf", FB) })));
	}

	@Test
	public void genoDigitsCountReferenceAlleles() throws Exception
	{
		stdout(() -> ConvertVCFToGenoFormat.main(new String[] { input("a.vcf", VCF), path("a.geno") }));
		// Each digit counts the 0 alleles of a call: 0/1 and 1/0 give 1, 0/0 gives 2 and 1/1 gives
		// 0, while ./. prints 9.
		assertEquals("111\n290\n021\n", read(path("a.geno")));
		// a phased het, a multi-allelic call and a haploid missing call keep one digit each
		String other = HEAD + "chr1\t100\t.\tA\tG,T\t50\tPASS\tDP=20\tGT:DP\t0|1:10\t1/2:6\t1/1:4\n"
				+ "chr1\t200\t.\tC\tT\t50\tPASS\tDP=20\tGT:DP\t.\t0/0:6\t0/1:4\n";
		stdout(() -> ConvertVCFToGenoFormat.main(new String[] { input("o.vcf", other), path("o.geno") }));
		// 0|1 gives 1 as 0/1 does, while 1/2 and the lone "." give 9.
		assertEquals("190\n921\n", read(path("o.geno")));
	}

	@Test
	public void countsRecordsPerGene() throws Exception
	{
		String counts = stdout(() -> CountSNPsInGenesFromVCF.main(new String[] { input("c.vcf", FB) }));
		// FB's first two records share one gene ID, so that ID counts 2.
		assertTrue(counts.contains("HORVU1Hr1G000010\t2\n"));
		assertTrue(counts.contains("HORVU2Hr1G000020\t1\n"));
	}

	@Test
	public void genotypeCallsWithDepthThreshold() throws Exception
	{
		// s3's one read at chr1_100 and s2's missing call become "-"
		stdout(() -> ExtractGenotypeCallsFromVCF.main(new String[] { input("g.vcf", GATK), path("g.txt"), path("gm.txt"), "2", "0", "false", "false" }));
		// Homozygous calls print one base and hets print REF/ALT. A depth under 2, as for s3 at
		// chr1_100, or a ./. call gives "-".
		assertEquals("\tchr1_100\tchr1_200\tchr2_50\t\nreference\tA\tC\tG\t\ns1\tA/G\tC\tA\t\ns2\tA\t-\tG\t\ns3\t-\tT\tG\t\n",
				read(path("g.txt")));
		// only the line where every sample passes
		stdout(() -> ExtractGenotypeCallsFromVCF.main(new String[] { input("g.vcf", GATK), path("g2.txt"), path("gm2.txt"), "2", "0", "true", "false" }));
		// chr1_100 fails on s3's depth and chr1_200 on s2's missing call, leaving chr2_50.
		assertEquals("chr2_50\tchr2\t50\n", read(path("gm2.txt")));
		// all but the line with a het call, missing data or not
		stdout(() -> ExtractGenotypeCallsFromVCF.main(new String[] { input("g.vcf", GATK), path("g3.txt"), path("gm3.txt"), "2", "0", "false", "true" }));
		// Only chr1_100 holds a het, so it alone goes; chr1_200 stays despite its missing call.
		assertEquals("chr1_200\tchr1\t200\nchr2_50\tchr2\t50\n", read(path("gm3.txt")));
		// PL 33 reads as 1.0E-3.3, under 0.0008, so chr3_20 has missing data; a "." PL does not stop the run
		String other = HEAD + "chr3\t10\t.\tA\tG,T\t50\tPASS\tDP=9\tGT:PL:DP\t1/1:90,9,0:3\t0/0:0,9,90:3\t0/0:0,9,90:3\n"
				+ "chr3\t20\t.\tC\tT\t50\tPASS\tDP=9\tGT:PL:DP\t0/1:33,45,60:3\t0/0:0,9,90:3\t0/0:.:3\n"
				+ "chr3\t30\t.\tG\tA\t50\tPASS\tDP=9\tGT:PL:DP\t0/0:0,9,90:3\t0/0:0,9,90:3\t1/1:90,9,0:3\n";
		// chr3_20 fails on s1's PL and chr3_10 on its 1/1 call among two alternatives, leaving
		// chr3_30; s3's "." PL at chr3_20 is read without an error.
		stdout(() -> ExtractGenotypeCallsFromVCF.main(new String[] { input("o.vcf", other), path("g4.txt"), path("gm4.txt"), "2", "0.0008", "true", "false" }));
		assertEquals("chr3_30\tchr3\t30\n", read(path("gm4.txt")));
		// the 1/1 call among two alternatives is missing data, not "G,T"
		stdout(() -> ExtractGenotypeCallsFromVCF.main(new String[] { input("o.vcf", other), path("g5.txt"), path("gm5.txt"), "2", "0", "false", "false" }));
		assertTrue(read(path("g5.txt")).contains("chr3_10") && !read(path("g5.txt")).contains("G,T"));
		// phased calls are not missing data, and a phased het drops chr4_10 when hets are excluded
		String phased = HEAD + "chr4\t10\t.\tA\tG\t50\tPASS\tDP=9\tGT:PL:DP\t0|1:33,0,255:3\t1|1:90,9,0:3\t0|0:0,9,90:3\n"
				+ "chr4\t20\t.\tC\tT\t50\tPASS\tDP=9\tGT:PL:DP\t1|1:90,9,0:3\t0|0:0,9,90:3\t0|0:0,9,90:3\n";
		stdout(() -> ExtractGenotypeCallsFromVCF.main(new String[] { input("p.vcf", phased), path("g6.txt"), path("gm6.txt"), "2", "0", "true", "true" }));
		// chr4_10 goes for s1's 0|1; chr4_20 has only phased homozygous calls, which count as
		// present data.
		assertEquals("chr4_20\tchr4\t20\n", read(path("gm6.txt")));
	}

	@Test
	public void filterBySampleKeepsHomAltAndHetsWithDepth() throws Exception
	{
		String vcf = HEAD + "chr1\t100\t.\tA\tG\t50\tPASS\tDP=20\tGT:AD:DP\t0/1:5,5:10\t1/1:0,6:6\t1/1:0,1:1\n"
				+ "chr1\t200\t.\tC\tT\t.\tPASS\tDP=15\tGT:AD:DP\t0/0:5,0:5\t./.\t1/1:0,5:5\n"
				+ "chr2\t50\t.\tG\tA\t30.0\tPASS\tDP=9\tGT:AD:DP\t1/1:0,3:3\t0/1:2,2:4\t0/0:3,0:3\n";
		stdout(() -> FilterVCFFileBySample.main(new String[] { input("s.vcf", vcf), path("s2.vcf"), "s2", "true", "3" }));
		// The record is written with quality 50.0, so the expected text rewrites 50 to match;
		// chr2_50, where s2 is 0/1 with depth 4, is not kept.
		assertEquals(HEAD + vcf.split("\n")[1].replace("\t50\t", "\t50.0\t") + "\n", read(path("s2.vcf")));
		// s1's phased het and hom alt calls are kept
		String phased = HEAD + "chr1\t100\t.\tA\tG\t50.0\tPASS\tDP=20\tGT:AD:DP\t0|1:5,5:10\t1|1:0,6:6\t0|0:3,0:3\n"
				+ "chr1\t200\t.\tC\tT\t50.0\tPASS\tDP=20\tGT:AD:DP\t1|1:0,6:6\t0|1:2,2:4\t0/0:3,0:3\n";
		stdout(() -> FilterVCFFileBySample.main(new String[] { input("p.vcf", phased), path("p1.vcf"), "s1", "false", "3" }));
		// With "false", s1's 0|1 and 1|1 records are both kept, and the qualities are already
		// 50.0, so the output equals the input.
		assertEquals(phased, read(path("p1.vcf")));
	}

	@Test
	public void minorAlleleFrequencyOfHets() throws Exception
	{
		String vcf = "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\ttumour\n"
				+ "chr1\t100\t.\tA\tG\t.\tPASS\t.\tGT:AD\t0/1:30,10\nchr1\t200\t.\tC\tT\t.\tPASS\t.\tGT:AD\t1/1:0,12\n";
		stdout(() -> OutputAlleleFrequenciesSingleSampleVCF.main(new String[] { input("t.vcf", vcf), path("maf.txt") }));
		// For the 0/1 call, the smaller AD count over the total gives 10/40 = 25.0; the 1/1 line
		// is not printed.
		assertEquals("0/1:30,10\t25.0\n", read(path("maf.txt")));
		stdout(() -> OutputAlleleFrequenciesSingleSampleVCF.main(new String[] { input("m.txt", "0/1:4,16\n./.\n"), path("maf2.txt") }));
		// Bare sample fields work as input too; 4/(4+16) = 20.0, and the ./. line is skipped.
		assertEquals("0/1:4,16\t20.0\n", read(path("maf2.txt")));
	}

	@Test
	public void readCountTableSplitsMultiAllelicSites() throws Exception
	{
		OutputReadCountTableFromVCF.main(new String[] { input("r.vcf", FB), path("bi.txt"), path("multi.txt") });
		// The proportion is AO over RO+AO: 5/20 = 0.25 and 3/4 = 0.75.
		assertEquals("chrom\tpos\tref\talt\trefCount\taltCount\tprop. alt allele\nchr1\t100\tA\tG\t15\t5\t0.25\nchr2\t40\tG\tA\t1\t3\t0.75\n",
				read(path("bi.txt")));
		// At multi-allelic chr1_150, each alternative's count is shown with AO over RO plus that
		// AO: 5/(10+5) = 0.333 for both.
		assertEquals("chrom\tpos\tref\talt\trefCount\nchr1\t150\tC\tT,G\t10\t5\t0.333\t5\t0.333\n", read(path("multi.txt")));
	}

	@Test
	public void subsetKeepsRecordsAtBEDStarts() throws Exception
	{
		stdout(() -> SubsetVCFFromBEDFile.main(new String[] { input("b.vcf", FB), input("b.bed", "chr1\t149\t150\nchr2\t39\t40\n"), path("sub.vcf") }));
		String[] lines = FB.split("\n");
		// 0-based BED starts: POS 150 and 40
		assertEquals(lines[0] + "\n" + lines[2] + "\n" + lines[3] + "\n", read(path("sub.vcf")));
	}

	@Test
	public void extractHetsKeepsMetaHeadersAndAllHetLines() throws Exception
	{
		ExtractHetsFromVCF.main(new String[] { input("a.vcf", VCF), path("hets.vcf") });
		// A line is kept only if every sample is het, so L3 with one het among homs is left out;
		// the ## line is copied.
		assertEquals("##fileformat=VCFv4.1\n" + HEAD + L1, read(path("hets.vcf")));
		// phased hets are hets too
		String phased = "chr1\t300\t.\tA\tG\t50.5\tPASS\tDP=20\tGT:DP\t0|1:10\t1|0:6\t0/1:4\n";
		ExtractHetsFromVCF.main(new String[] { input("p.vcf", HEAD + phased), path("phets.vcf") });
		assertEquals(HEAD + phased, read(path("phets.vcf")));
	}

	@Test
	public void filterHetsDropsLinesWithAHet() throws Exception
	{
		FilterHetsFromVCF.main(new String[] { input("a.vcf", VCF), path("nohets.vcf") });
		// L1 and L3 each hold a het, and the output starts at the column header without the ##
		// line.
		assertEquals(HEAD + L2, read(path("nohets.vcf")));
		// a phased het drops its line too
		String phased = "chr1\t300\t.\tA\tG\t50.5\tPASS\tDP=20\tGT:DP\t0|1:10\t0/0:6\t1/1:4\n";
		FilterHetsFromVCF.main(new String[] { input("p.vcf", HEAD + phased + L2), path("pnohets.vcf") });
		assertEquals(HEAD + L2, read(path("pnohets.vcf")));
	}

	@Test
	public void mergeKeepsOneEntryPerPositionFromTheLaterFile() throws Exception
	{
		String later = "chr1\t200\t.\tC\tA\t99.0\tPASS\tDP=30\tGT:DP\t0/1:10\t0/1:10\t0/0:10\n";
		// The later file's chr1_200 record replaces L2 at that position, and the output keeps
		// position order without the ## line.
		MergeMultipleVCFFiles.main(new String[] { input("a.vcf", VCF), input("b.vcf", HEAD + later) });
		File merged = new File("mergedSNPs.vcf");
		String text = read(merged.getPath());
		// mergedSNPs.vcf is written into the working folder, so it is deleted after reading.
		merged.delete();
		assertEquals(HEAD + L1 + later + L3, text);
	}

	@Test
	public void flapjackGenotypesAndMap() throws Exception
	{
		ConvertVCFToFlapjackFormat.main(new String[] { input("a.vcf", VCF), path("geno.txt"), path("map.txt") });
		// Hets print REF/ALT whatever the allele order, so s3's 1/0 gives A/G and its 0/1 at
		// chr2_50 gives G/A; s2's ./. gives "-".
		assertEquals("\tchr1_100\tchr1_200\tchr2_50\t\nreference\tA\tC\tG\t\ns1\tA/G\tC\tA\t\ns2\tA/G\t-\tG\t\ns3\tA/G\tT\tG/A\t\n",
				read(path("geno.txt")));
		assertEquals("chr1_100\tchr1\t100\nchr1_200\tchr1\t200\nchr2_50\tchr2\t50\n", read(path("map.txt")));
		// phased calls give the same genotypes; the rows of the run above stay in a static list
		ConvertVCFToFlapjackFormat.outputStringBuilders.clear();
		String phased = HEAD + "chr1\t100\t.\tA\tG\t50\tPASS\tDP=20\tGT:DP\t0|1:10\t1|1:6\t0|0:4\n";
		ConvertVCFToFlapjackFormat.main(new String[] { input("p.vcf", phased), path("pgeno.txt"), path("pmap.txt") });
		// 0|1 gives A/G, and 1|1 and 0|0 give single bases, as unphased calls do.
		assertEquals("\tchr1_100\t\nreference\tA\t\ns1\tA/G\t\ns2\tG\t\ns3\tA\t\n", read(path("pgeno.txt")));
	}

	@Test
	public void subtractDropsPositionsFoundInTheSecondFile() throws Exception
	{
		String other = HEAD + "chr1\t200\t.\tC\tA\t99\tPASS\tDP=30\tGT:DP\t0/1:10\t0/1:10\t0/0:10\n";
		stdout(() -> SubtractVariantsFromVCF.main(new String[] { input("a.vcf", VCF), input("o.vcf", other), path("left.vcf") }));
		// The chr1_200 position also in the other file is dropped, and the ## line is kept.
		assertEquals("##fileformat=VCFv4.1\n" + HEAD + L1 + L3, read(path("left.vcf")));
	}

	@Test
	public void countsVariantsInsideGeneRanges() throws Exception
	{
		String genes = input("genes.txt", "name\tcontig\tstart\tend\ng1\tchr1\t90\t160\ng2\tchr2\t10\t40\ng3\tchr2\t30\t50\n");
		String counts = stdout(() -> CountSNPsInGenesFromVCF_PositionBased.main(new String[] { input("p.vcf", FB), genes }));
		// chr2:40 is the end of g2, so only g3 strictly contains it
		assertTrue(counts.startsWith("gene\tnumVariants\n"));
		// chr1:100 and chr1:150 both fall inside g1's 90 to 160.
		assertTrue(counts.contains("g1\t2\n") && counts.contains("g3\t1\n") && !counts.contains("g2"));
	}

	@Test
	public void annotatesQualityPassingSNPsAndCountsTheRest() throws Exception
	{
		String vcf = "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\ts1\ts2\n"
				+ "chr1\t100\t.\tA\tG\t50\t.\tDP=20;RO=12;AO=8\tGT:DP:RO:QR:AO:QA\t0/1:10:6:240:4:80\t0/1:10:6:240:4:120\n"
				+ "chr1\t150\t.\tC\tT,G\t30\t.\tDP=20;RO=10;AO=5,5\tGT:DP:RO:QR:AO:QA\t0/1:10:5:150:3,2:90,60\t.\n"
				+ "chr2\t40\t.\tG\tA\t90\t.\tDP=8;RO=0;AO=8\tGT:DP:RO:QR:AO:QA\t1/1:4:0:0:4:120\t1/1:4:0:0:4:160\n"
				+ "chr2\t60\t.\tT\tC\t5\t.\tDP=6;RO=3;AO=3\tGT:DP:RO:QR:AO:QA\t0/1:6:3:90:3:90\t.\n"
				+ "chr2\t80\t.\tT\tC\t.\t.\tDP=6;RO=3;AO=3\tGT:DP:RO:QR:AO:QA\t0/1:6:3:90:3:90\t./.\n"
				+ "chr3\t10\t.\tA\tC\t40\t.\tDP=6;RO=3;AO=3\tGT:DP:RO:QR:AO:QA\t0/1:6:3:90:3:90\t.:.:.:.:.:.\n";
		stdout(() -> AnnotateSNPsFromVCF.main(new String[] { input("fb.vcf", vcf), path("ann.txt"), "10", "20" }));
		String[] lines = read(path("ann.txt")).split("\n");
		// the missing calls of s2 (".", "./.", ".:.:.:.:.:.") are passed over; ref mean quality 480/12 = 40, alt 200/8 = 25: 37.5% lower, over the 10% cutoff
		assertEquals("chr1_100\tchr1\t100\t50.0\ttrue\t37.5\t40.0\t25.0\tfalse", lines[1]);
		// chr2_40 has RO 0 and QR 0, so only its name and final true are checked.
		assertTrue(lines[2].startsWith("chr2_40\t") && lines[2].endsWith("\ttrue"));
		// chr3_10 has QR 90 over RO 3 and QA 90 over AO 3, so both means are 30.0 and the
		// difference is 0.0. s2's ".:.:.:.:.:." call is passed over, and chr1_150 with two
		// alternatives is not among the rows.
		assertEquals("chr3_10\tchr3\t10\t40.0\tfalse\t0.0\t30.0\t30.0\tfalse", lines[3]);
		assertEquals("fb.vcf numTotalQualFilteredSNPs = 3", lines[8]);
		// quality 5 and "." are under the cutoff of 20
		assertEquals("fb.vcf numSNPsFilteredOut = 2", lines[9]);
	}
}
