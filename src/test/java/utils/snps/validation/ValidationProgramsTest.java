/*
 * Builds indexed BAM files from SAM text with samtools and runs the validation programs on them.
 * The programs list reads, locate manifest SNPs on the reference, compare two genotype matrices,
 * split a results grid into resequenced and benchmark tables, and call and benchmark genotypes
 * from sample reads. Manifest reads BOPA_SNP1 and BOPA_SNP2 carry no read group. Sample reads
 * belong to rg1 or rg2, which the @RG lines tie to s1 and s2.
 */
package utils.snps.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import utils.ProgramTestBase;

public class ValidationProgramsTest extends ProgramTestBase
{
	/** an indexed BAM made by samtools from SAM lines */
	String bam(String name, String readGroups, String reads) throws Exception
	{
		// The header declares chr1 as 60 and chr2 as 50 bases and says SO:coordinate, so callers
		// must pass reads in position order for samtools index to succeed.
		String sam = input(name + ".sam", "@HD\tVN:1.0\tSO:coordinate\n@SQ\tSN:chr1\tLN:60\n@SQ\tSN:chr2\tLN:50\n" + readGroups + reads);
		String bam = path(name + ".bam");
		assertEquals(0, new ProcessBuilder("samtools", "view", "-b", "-o", bam, sam).inheritIO().start().waitFor());
		assertEquals(0, new ProcessBuilder("samtools", "index", bam).inheritIO().start().waitFor());
		return bam;
	}

	static String line(String name, int flag, String contig, int start, String cigar, String seq, String rg)
	{
		// A null rg leaves off the RG tag, as used for manifest reads. Mapping quality is always
		// 60, and mate fields and base qualities are empty.
		return name + "\t" + flag + "\t" + contig + "\t" + start + "\t60\t" + cigar + "\t*\t0\t0\t" + seq + "\t*" + (rg == null ? "" : "\tRG:Z:" + rg) + "\n";
	}

	// chr1:21 is C, chr2:12 is T; SNP2's manifest is the reverse complement of the reference
	static final String FASTA = ">chr1\nGGATCACAGTCTACACTGCTCACTCCAACCCCGGCCCCTGAGTCCGAGGAGAGGGTGCTT\n>chr2\nCAGAGTATGTATACCACTGGGTAGGATACGGCGGAGGGCACGTCAATACG\n";
	static final String MANIFESTS = "SNP1\tCTACACTGCT[C/G]ACTCCAACC\nSNP2\tCTACCCAGTGGT[A/T]TACATAC\n";

	// s1 reads C three times at chr1:21 and T once at chr2:12; s2 reads C, G, G, C and A three times
	String samplesBam() throws Exception
	{
		String r = line("BOPA_SNP1", 0, "chr1", 11, "20M", "CTACACTGCTCACTCCAACC", null);
		String[] s1 = { "ACTGCTCACTCCAAC", "CTGCTCACTCCAACC", "TGCTCACTCCAACCC" }, s2 = { "ACTGCTCACTCCAAC", "CTGCTGACTCCAACC", "TGCTGACTCCAACCC", "GCTCACTCCAACCCC" };
		// The a and b reads are interleaved by start 15+i to keep the SAM sorted, and i<3 stops s1
		// at three reads. Each 15-base read from 15+i covers chr1:21 at offset 6-i; for i=1,
		// CTGCTGACTCCAACC from 16 has G at offset 5.
		for (int i = 0; i < 4; i++)
			r += (i < 3 ? line("a" + i, 0, "chr1", 15 + i, "15M", s1[i], "rg1") : "") + line("b" + i, 0, "chr1", 15 + i, "15M", s2[i], "rg2");
		// At chr2:12, c0 of rg1 has T while the three rg2 reads have A. For example, c2 from 7 on
		// the reverse strand has A at offset 5.
		r += line("BOPA_SNP2", 16, "chr2", 5, "20M", "GTATGTATACCACTGGGTAG", null) + line("c0", 0, "chr2", 6, "12M", "TATGTATACCAC", "rg1")
				+ line("c1", 0, "chr2", 6, "12M", "TATGTAAACCAC", "rg2") + line("c2", 16, "chr2", 7, "12M", "ATGTAAACCACT", "rg2")
				+ line("c3", 0, "chr2", 8, "12M", "TGTAAACCACTG", "rg2");
		return bam("samples", "@RG\tID:rg1\tSM:s1\n@RG\tID:rg2\tSM:s2\n", r);
	}

	@Test
	public void listsReadsOverlappingPositionFive() throws Exception
	{
		String bam = samplesBam(), fasta = input("ref.fasta", FASTA);
		// Only BOPA_SNP2, which starts at chr2:5, is printed; the chr1 reads start at 11 or later.
		assertEquals("\n================= reads for sequence chr1\n\n================= reads for sequence chr2\nread: BOPA_SNP2\n",
				stdout(() -> AlleleExtractorPicard.main(new String[] { bam, fasta })));
	}

	@Test
	public void locatesManifestSNPsOnTheReference() throws Exception
	{
		// SNP3 maps with a 2-base deletion just before its SNP at base 10, SNP4 with a 3-base soft clip before its SNP at base 11
		String bam = bam("manifests", "", line("SNP1", 0, "chr1", 11, "20M", "CTACACTGCTCACTCCAACC", null)
				+ line("SNP4", 0, "chr1", 30, "3S18M", "TTTCCCGGCCCCTGAGTCCGA", null)
				+ line("SNP2", 16, "chr2", 5, "20M", "GTATGTATACCACTGGGTAG", null) + line("SNP3", 0, "chr2", 30, "9M2D10M", "GGCGGAGGGCGTCAATACG", null));
		String manifests = input("manifests.txt", MANIFESTS + "SNP3\tGGCGGAGGG[C/T]GTCAATACG\nSNP4\tTTTCCCGGCC[C/T]CTGAGTCCGA\n");
		stdout(() -> BenchmarkSNPLocator.main(new String[] { manifests, bam, path("loc.txt"), "false" }));
		// The positions follow from each CIGAR. SNP1 from 11 with 10 flank bases gives 21. SNP4
		// clips 3 of its 10 flank bases, so 30+7 gives 37. SNP3 has 9 bases, then a 2-base
		// deletion, so 30+9+2 gives 41. SNP2 maps on the reverse strand, hence true.
		assertEquals("SNP name\trefseq name\tsnp position on refseq\trevcomp read?\n" + "SNP1\tchr1\t21\tfalse\n" + "SNP4\tchr1\t37\tfalse\n"
				+ "SNP2\tchr2\t12\ttrue\n" + "SNP3\tchr2\t41\tfalse\n", read(path("loc.txt")));
	}

	@Test
	public void comparesMatricesWithDifferentSamples() throws Exception
	{
		// s2 is only in the reference, s3 only in the other matrix
		String ref = input("ref.txt", "refSeq\tpos\ts1\ts2\nc1\t10\tA/A\tA/G\n");
		String other = input("other.txt", "refSeq\tpos\ts1\ts3\nc1\t10\tA/A\tG/G\n");
		// Only s1 is in both matrices, so half of the reference's two samples are shared, 50.0.
		// The sample columns follow the other matrix, leaving the refSNP row's s3 cell empty.
		stdout(() -> CompareSNPGenotypeMatrices.main(new String[] { ref, other }));
		String shared = take("sharedSNPs.txt");
		// This file is also written into the working folder and is removed so that it does not
		// linger for later tests.
		new File("nonSharedSNPs.txt").delete();
		assertEquals("refSeqName\tstartPos\tcomment\tpercent Samples Shared With Comp SNP\ts1\ts3\t\n"
				+ "c1\t10\trefSNP\t50.0\tA/A\t\t\nc1\t10\tcompSNP\t50.0\tA/A\tG/G\t\n\n", shared);
	}

	@Test
	public void comparesGenotypesOfSharedSNPs() throws Exception
	{
		String ref = input("ref.txt", "refSeq\tpos\ts1\ts2\ts3\nc1\t10\tA/A\tA/G\tG/G\nc1\t20\tC/C\tC/C\tT/T\nc2\t5\tG/G\tA/A\nc3\t7\tT/T\tT/T\tT/T\n");
		String other = input("other.txt", "refSeq\tpos\ts1\ts2\ts3\nc1\t10\tA/A\tG/A\tG/G\nc1\t20\tC/C\tT/T\tT/T\nc2\t5\tG/G\tA/A\tC/C\n");
		String printed = stdout(() -> CompareSNPGenotypeMatrices.main(new String[] { ref, other }));
		// A/G against G/A counts as a match, so c1:10 and c2:5 match. c1:20 does not, since s2 is
		// C/C against T/T, and c3:7 is absent from the other matrix.
		assertTrue(printed, printed.contains("number of shared SNPs that match = 2\nnumber of shared SNPs that do not match = 1\n"));
		String shared = take("sharedSNPs.txt");
		// The reference has no s3 value at c2:5, so two of three samples are shared, 66.66667.
		assertTrue(shared, shared.contains("c2\t5\trefSNP\t66.66667\tG/G\tA/A\t\t\nc2\t5\tcompSNP\t66.66667\tG/G\tA/A\tC/C\t\n\n"));
		assertTrue(shared, shared.contains("c1\t10\trefSNP\t100.0\tA/A\tA/G\tG/G\t\nc1\t10\tcompSNP\t100.0\tA/A\tG/A\tG/G\t\n\n"));
		// Eight pieces make up the file: the header, two blocks of refSNP, compSNP and blank
		// lines, and the empty piece that split with limit -1 keeps after the last newline. So the
		// mismatching c1:20 pair is not in the file.
		assertEquals(2 + 2 * 3, shared.split("\n", -1).length);
		assertEquals("refSeqName\tstartPos\tcomment\tpercent Samples Shared With Comp SNP\ts1\ts2\ts3\t\nc3\t7\trefSNP\t0.0\tT/T\tT/T\tT/T\t\n", take("nonSharedSNPs.txt"));
	}

	@Test
	public void splitsResultsGridIntoGenotypeTables() throws Exception
	{
		String grid = input("grid.txt", "SNP\tSNP1\tSNP2\tSNP3\t\n"
				+ "s1\tSNP: SNP1| genotype: A/G| allele counts: A:5;G:4;| benchmark genotype = A/G| true\tSNP: SNP2| genotype: insufficient data| allele counts: C:1;\t"
				+ "SNP: SNP3| genotype: T/T| allele counts: T:6;| benchmark genotype = A/A (compl.) | true\t\n"
				+ "s2\tno NGS data\tSNP: SNP2| genotype: C/C| allele counts: C:7;| benchmark genotype = C/T| false\tgenotype null\t\n");
		stdout(() -> RewriteResultsAsFlapJackInput.main(new String[] { grid }));
		// Only cells with a genotype give a value; "insufficient data", "no NGS data" and
		// "genotype null" leave empty cells, and sample names get a _resequenced or _benchmark
		// suffix.
		assertEquals("SNP\tSNP1\tSNP2\tSNP3\t\ns1_resequenced\tA/G\t\tT/T\t\ns2_resequenced\t\tC/C\t\t\n", take("resequencedGenotypes.dat"));
		// The benchmark text before "(compl.)" is kept as it is, so SNP3 keeps its trailing space.
		assertEquals("SNP\tSNP1\tSNP2\tSNP3\t\ns1_benchmark\tA/G\t\tA/A \t\ns2_benchmark\t\tC/T\t\t\n", take("benchmarkGenotypes.dat"));
	}

	@Test
	public void callsGenotypesFromReadsAndBenchmarksThem() throws Exception
	{
		String bam = samplesBam(), snps = input("snps.txt", MANIFESTS), samples = input("samples.txt", "s1\ns2\n");
		// benchmark genotypes in manifest orientation: SNP2's are complemented before comparing
		String bench = input("bench.txt", "SNP\tSNP1\tSNP2\ns1\tC/C\tA/A\ns2\tC/G\tT/T\n");
		// s1 reads only C at SNP1, so its genotype is a single C. With one read at SNP2, s1 gets
		// "genotype null", and s2's two C and two G reads give G/C. s2's A reads at SNP2 match T/T
		// once complemented.
		stdout(() -> SNPValidator.main(new String[] { snps, samples, bam, bench, path("results.txt"), "0.2", "2" }));
		assertEquals("SNP\tSNP1\tSNP2\t\n"
				+ "s1\tSNP: SNP1| genotype: C| allele counts: C:3;| benchmark genotype = C/C| true\tgenotype null\t\n"
				+ "s2\tSNP: SNP1| genotype: G/C| allele counts: C:2;G:2;| benchmark genotype = C/G| true\t"
				+ "SNP: SNP2| genotype: A| allele counts: A:3;| benchmark genotype = A/A (compl.) | true\t\n", read(path("results.txt")));
	}

	@Test
	public void callsAllelesFromSoftClippedReads() throws Exception
	{
		// each read has three clipped bases before its alignment start at chr1:15; chr1:21 is C
		String r = line("BOPA_SNP1", 0, "chr1", 11, "20M", "CTACACTGCTCACTCCAACC", null);
		for (int i = 0; i < 3; i++)
			r += line("a" + i, 0, "chr1", 15, "3S15M", "TTTACTGCTCACTCCAAC", "rg1");
		// After the three clipped bases, each read's aligned sequence starts at chr1:15, so
		// chr1:21 falls on aligned offset 6, a C in every read.
		String bam = bam("clipped", "@RG\tID:rg1\tSM:s1\n", r);
		String snps = input("snps.txt", "SNP1\tCTACACTGCT[C/G]ACTCCAACC\n"), samples = input("samples.txt", "s1\n");
		stdout(() -> SNPValidator.main(new String[] { snps, samples, bam, input("bench.txt", "SNP\tSNP1\ns1\tC/C\n"), path("results.txt"), "0.2", "2" }));
		assertEquals("SNP\tSNP1\t\ns1\tSNP: SNP1| genotype: C| allele counts: C:3;| benchmark genotype = C/C| true\t\n", read(path("results.txt")));
		// the manifest read has three clipped bases before its alignment start at chr1:11
		String m = line("BOPA_SNP1", 0, "chr1", 11, "3S20M", "TTTCTACACTGCTCACTCCAACC", null);
		for (int i = 0; i < 3; i++)
			m += line("a" + i, 0, "chr1", 15, "15M", "ACTGCTCACTCCAAC", "rg1");
		// The manifest now starts with the clipped TTT, so its SNP is base 14 of the manifest but
		// aligned base 11 from chr1:11, which is chr1:21.
		String mbam = bam("clippedManifest", "@RG\tID:rg1\tSM:s1\n", m), msnps = input("msnps.txt", "SNP1\tTTTCTACACTGCT[C/G]ACTCCAACC\n");
		// path("bench.txt") points at the benchmark file written by the input call in the first
		// run.
		stdout(() -> SNPValidator.main(new String[] { msnps, samples, mbam, path("bench.txt"), path("mresults.txt"), "0.2", "2" }));
		assertEquals("SNP\tSNP1\t\ns1\tSNP: SNP1| genotype: C| allele counts: C:3;| benchmark genotype = C/C| true\t\n", read(path("mresults.txt")));
	}
}
