/*
 * Runs the package's one-off command-line programs end to end on tiny tab-separated, VCF, FASTQ,
 * BLAST and SAM inputs and compares the exact text they print or write. Each test builds its
 * inputs with the inherited helpers: input writes a named file with the given text and returns its
 * path, path names an output file, and stdout captures what a main call prints. The test then
 * passes paths to main in the order that program expects and reads the results back with read or
 * take. Some programs use fixed file names in the working folder, so those tests create and remove
 * files there themselves. RGeneGroupAnalysis keeps static collections, which one test empties
 * around its run.
 */
package utils.oneoffs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMFileWriter;
import net.sf.samtools.SAMFileWriterFactory;
import net.sf.samtools.SAMRecord;

import org.junit.Test;

import utils.ProgramTestBase;

public class OneoffsProgramsTest extends ProgramTestBase
{
	// a transposed .dat (L1, L2 producers; L3, L4 non-producers in PHENO)
	static final String DAT = "snp\tL1\tL2\tL3\tL4\nS1\tA\tA\tG\tG\nS2\tA\tA\tA\tG\nS3\tA\tC\tG\tG\nS4\tA\t-\tG\tG\n";
	/**
	 * The three header lines come before the line-to-group rows, where P marks L1 and L2 and N
	 * marks L3 and L4.
	 */
	static final String PHENO = "h1\nh2\nh3\nL1\tP\nL2\tP\nL3\tN\nL4\tN\n";
	/**
	 * The string ends with the tab after FORMAT so that each test can append its own sample names
	 * and newline. A test with no sample columns swaps "\tFORMAT\t" for a newline instead.
	 */
	static final String VCF_HEAD = "##fileformat=VCFv4.1\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\t";

	@Test
	public void discriminantSNPs() throws Exception
	{
		String dat = input("d.dat", DAT), pheno = input("pheno.txt", PHENO);
		// only columns 2 and 3 are compared; S4 has missing data, S3 three alleles
		assertEquals("S1\n", stdout(() -> DiscriminantSNPsSMCA.main(new String[] {dat})));
		// With the groups read from PHENO, S1 is the row with producers A A against non-producers
		// G G. S2 has A in both groups, since L3 is A.
		assertEquals("S1\n", stdout(() -> ExtractDiscriminantSNPs.main(new String[] {dat, pheno})));
		// S3 has three alleles; S4 (A | G G) splits the groups once "-" is skipped
		assertEquals("S1\nS4\n", stdout(() -> ExtractDiscriminantSNPsGeneric.main(new String[] {dat, pheno, "P", "N", "1"})));
	}

	@Test
	public void extractPolymorphicSNPsInEPHProducers() throws Exception
	{
		// X_16100000 is A in L1 and G in L2, so it varies between the two producers. X_16100001 is
		// A in both. X_100 also varies between L1 and L2 but is not reported.
		String dat = input("e.dat", "snp\tL1\tL2\tL3\tL4\nX_16100000\tA\tG\tG\tG\nX_16100001\tA\tA\tG\tG\nX_100\tA\tG\tA\tA\n");
		assertEquals("X_16100000\n", stdout(() -> ExtractPolymorphicSNPsInEPHProducers.main(new String[] {dat, input("p.txt", PHENO)})));
	}

	@Test
	public void smallListPrograms() throws Exception
	{
		String names = input("names.txt", "BK_12-0_345\nBOPA1_123-0_4\nSCRI_RS_1-2\nother\n");
		// Each output name is the part before the first '-', so "BK_12-0_345" becomes "BK_12".
		// "other" has no '-' and gives no line.
		assertEquals("BK_12\nBOPA1_123\nSCRI_RS_1\n", stdout(() -> SplitNames.main(new String[] {names})));
		String pairs = input("cg.txt", "c1\tgA\nc2\tgB\nc1\tgC\n");
		String genes = stdout(() -> ExtractGeneListFromContigNames.main(new String[] {pairs}));
		// Contig c1 appears twice, and its genes are joined with '/' in input order. contains is
		// used because the order of the contig lines is not checked.
		assertTrue(genes, genes.contains("c1\tgA/gC\n") && genes.contains("c2\tgB\n"));
		// The program takes no arguments, so its data is built in. Only the sorted list at the end
		// of its output is fixed here.
		String fl = stdout(() -> FLcDNATest.main(new String[0]));
		assertTrue(fl, fl.endsWith("Sorted:\nAK249764_FWD\nAK249171_FWD\nAK249211_FWD\n"));
	}

	@Test
	public void snpEffAndVCFExtractors() throws Exception
	{
		// This file has no FORMAT or sample columns, so the header line ends at INFO.
		String vcf = input("e.vcf", VCF_HEAD.replace("\tFORMAT\t", "\n")
				+ "chr1H\t100\t.\tA\tG\t50\t.\tANN=G|missense|HORVU1Hr1G000010|HORVU1Hr1G000010.1,G|up|HORVU1Hr1G000020|x\n"
				+ "chr1H\t200\t.\tA\tAT\t50\t.\tDP=3\nchr2H\t5\t.\tC\tT,G\t50\t.\tDP=3\n");
		String ids = stdout(() -> ExtractGeneIDsFromSnpEffVCFAnnotation.main(new String[] {vcf}));
		// The record at 100 has two ANN entries, so its count is 2 and both gene IDs appear. Their
		// order is not fixed, so only the shared prefix is checked at the start.
		assertTrue(ids, ids.startsWith("chr1H\t100\t\t2\tHORVU1Hr1G0000") && ids.contains("HORVU1Hr1G000010") && ids.contains("HORVU1Hr1G000020"));
		// The record at chr2H 5 has no ANN field, so it gets a count of 0 and an empty gene list.
		assertTrue(ids, ids.contains("chr2H\t5\t\t0\t\n"));
		String snps = stdout(() -> ExtractSNPsFromVCF.main(new String[] {vcf}));
		// The header and the single-base records at 100 and 5 are kept, including the one with two
		// alternates. The A to AT insertion at 200 is dropped.
		assertTrue(snps, snps.startsWith("##fileformat") && snps.contains("\t100\t") && snps.contains("\t5\t") && !snps.contains("\tAT\t"));
	}

	@Test
	public void snpsOutToGFF() throws Exception
	{
		String gff = path("s.gff");
		// The GFF goes to the file named in the second argument, and anything printed is ignored.
		stdout(() -> SNPsOutToGFF.main(new String[] {input("s.out", "contig1\tA\t15\tx\ncontig2\tG\t7\ty\n"), gff}));
		// The contig comes from column 1, and the position in column 3 becomes both start and end.
		// Columns 2 and 4 are not carried over.
		assertEquals("contig1\tCUSTOM\tSNP\t15\t15\t.\t.\t.\t.\ncontig2\tCUSTOM\tSNP\t7\t7\t.\t.\t.\t.\n", read(gff));
	}

	@Test
	public void blastTablePrograms() throws Exception
	{
		String tab = input("b.tab", "q1\thitA\t98.5\t100\t1\t0\t1\t100\t1\t100\t1e-50\t180\t100\t500\t100\t100\tgene A\n"
				+ "q1\thitB\t90.0\t100\t10\t0\t1\t100\t1\t100\t1e-30\t150\t100\t400\t100\t100\tgene B\n"
				+ "q2\thitC\t99.0\t80\t1\t0\t1\t80\t1\t80\t1e-40\t160\t80\t300\t100\t100\tgene C\n");
		String gs = path("gs.txt");
		stdout(() -> FormatBLASTResultForGenespring.main(new String[] {tab, gs}));
		// Each query gets one row: the description of its first hit, then three hit slots as "hit
		// | identity", with each slot followed by a tab. q1 fills two slots and q2 fills one, so
		// unused slots stay empty.
		assertEquals("q1\tgene A\thitA | 98.5\thitB | 90.0\t\t\nq2\tgene C\thitC | 99.0\t\t\t\n", read(gs));

		// snp1 (10 bases, SNP, 5 bases) hits chr1H at 501 from query base 3, with two subject bases deleted
		// after query base 12, past the SNP (BTOP "10-A-C4"), and chr2H with a shorter, lower-scoring HSP;
		// snp2 hits chr3H reverse, query 1-14 on 714-701, so its SNP (query base 11) is at 704
		String pos = path("pos.txt");
		// The manifest sequence has ten bases before the bracketed alleles, so the SNP is base 11
		// of the query.
		stdout(() -> Compute9kPositionsOnPseudomols.main(new String[] {input("m.txt", "snp1\tAAAAACCCCC[A/G]TTTTT\nsnp2\tCCCCCCCCCC[A/G]TTTTT\n"),
				input("c.tab", "snp1\tchr1H\t88\t16\t0\t1\t3\t16\t503\t518\t1e-5\t30\t16\t900\t100\t100\t10-A-C4\n"
				+ "snp1\tchr2H\t100\t5\t0\t0\t3\t7\t41\t45\t1\t20\t16\t900\t100\t31\t5\n"
				+ "snp2\tchr3H\t100\t14\t0\t0\t1\t14\t714\t701\t1e-5\t28\t16\t900\t88\t88\t14\n"), pos}));
		// For chr1H, query base 3 is at 503, and the ten matches in the BTOP run to 512, so query
		// base 11 is at 503 + 8 = 511. The two gap bases come after that. split("\n", 2)[1] drops
		// the header line.
		assertEquals("snp1\tchr1H\t511\tA/G\tfalse\ttrue\t\nsnp2\tchr3H\t704\tA/G\ttrue\tfalse\t\n", read(pos).split("\n", 2)[1]);
	}

	@Test
	public void compute9kPositionsWithDeletionsBesideSNP() throws Exception
	{
		// two tied HSPs of snp1 from query base 3 (SNP at query base 11): chr1H has two subject bases deleted
		// just before the SNP, chr2H two just after it
		String pos = path("pos.txt");
		stdout(() -> Compute9kPositionsOnPseudomols.main(new String[] {input("m.txt", "snp1\tAAAAACCCCC[A/G]TTTTT\n"),
				input("c.tab", "snp1\tchr1H\t88\t16\t0\t1\t3\t16\t503\t520\t1e-5\t30\t16\t900\t100\t100\t8-A-C6\n"
				+ "snp1\tchr2H\t88\t16\t0\t1\t3\t16\t503\t520\t1e-5\t30\t16\t900\t100\t100\t9-A-C5\n"), pos}));
		// In chr1H, 8 matches cover query bases 3 to 10 at 503 to 510, and the two gap bases take
		// 511 and 512, so base 11 lands at 513. In chr2H, 9 matches reach query base 11 at 511.
		assertEquals("snp1\tchr1H\t513\tA/G\tfalse\ttrue\t\nsnp1\tchr2H\t511\tA/G\tfalse\ttrue\t\n", read(pos).split("\n", 2)[1]);
	}

	@Test
	public void isophaseLookupAndContigMaps() throws Exception
	{
		// The quality line of r2 starts with '@', yet r2 is still read as 3 bases. Records are
		// therefore split by line position, not by their first character.
		String fq = input("r.fq", "@r1\nACGTACGT\n+\nIIIIIIII\n@r2\nACG\n+\n@II\n");
		// Each read listed for tr1 in cl.txt gets its length from the FASTQ file, plus Y, unique
		// and tr1.
		assertEquals("id\tlength\tis_fl\tstat\tpbid\nr1 \t8 \tY\tunique\ttr1\nr2 \t3 \tY\tunique\ttr1\n",
				stdout(() -> MakeIsophaseLookup.main(new String[] {input("cl.txt", "tr1\tr1,r2\n"), fq})));
		String merged = path("merged.txt");
		// c2 is in both maps, and the second file's entry (3H, 30) is the one written.
		stdout(() -> MergeContigMaps.main(new String[] {input("mips.txt", "c1\t1H\t10\nc2\t2H\t20\n"), input("pop.txt", "c2\t3H\t30\n"), merged}));
		String m = read(merged);
		// Two lines means c2 is written once, not once per map.
		assertTrue(m, m.contains("c1\t1H\t10\n") && m.contains("c2\t3H\t30\n") && m.split("\n").length == 2);
	}

	@Test
	public void renseqVCFFilters() throws Exception
	{
		// FreeBayes GT:DP:RO:QR:AO:QA; resistant sample first: 20/60 alt passes, 10/60 does not, "." is skipped
		String fb = input("fb.vcf", VCF_HEAD + "BR\tBS\n"
				+ "c1\t10\t.\tA\tG\t50\t.\t.\tGT:DP:RO:QR:AO:QA\t0/1:60:40:100:20:50\t1/1:60:0:0:60:100\n"
				+ "c1\t20\t.\tA\tG\t50\t.\t.\tGT:DP:RO:QR:AO:QA\t0/1:60:50:100:10:50\t1/1:60:0:0:60:100\n"
				+ "c2\t6\t.\tC\tT,G\t50\t.\t.\tGT:DP:RO:QR:AO:QA\t0/1:60:30:100:15,15:50\t.\n");
		stdout(() -> FilterSNPsFromRenseqFreebayesVCF.main(new String[] {fb}));
		// BR is the first sample, so its counts decide the row, and only the start of the first
		// kept record is checked.
		assertEquals("c1\t10\t", take("resPoolHets.vcf").substring(0, 6));

		// VarScan GT:GQ:SDP:DP:RD:AD:FREQ:PVAL; sample 2 must be 45-55%, sample 1 at most 5% or at least 95%
		String f = "GT:GQ:SDP:DP:RD:AD:FREQ:PVAL\t";
		String vs = input("vs.vcf", VCF_HEAD + "S1\tS2\n"
				+ "c1\t10\t.\tA\tG\t.\tPASS\t.\t" + f + "1/1:99:60:60:0:60:100%:0\t0/1:99:60:60:30:30:50%:0\n"
				+ "c1\t20\t.\tA\tG\t.\tPASS\t.\t" + f + "0/1:99:60:60:30:30:50%:0\t0/1:99:60:60:30:30:50%:0\n"
				+ "c1\t30\t.\tA\tG\t.\tPASS\t.\t" + f + "0/0:99:60:60:60:0:0%:1\t0/1:99:60:60:32:28:46.67%:0\n");
		// The depth file gives one value per contig and position: 12 for c1 10 and 5 for c1 30.
		String depth = input("depth.txt", "c1\t10\t12\nc1\t30\t5\n");
		stdout(() -> FilterSNPsFromRenseqVCF.main(new String[] {vs, depth, "true"}));
		String kept = take("resPoolHets.vcf");
		// c1 20 fails because S1 is at 50%, which is neither at most 5% nor at least 95%. c1 30
		// meets both frequency rules but is not kept; its depth value is 5, against 12 for the
		// kept c1 10.
		assertTrue(kept, kept.startsWith("c1\t10\t") && kept.split("\n").length == 1);

		// R1 is resistant for geneA (100 % coverage): it must be het and the others hom-alt
		String dr = path("dr.vcf");
		// The arguments are the input VCF, then the output path, then the phenotype table of
		// coverage per sample.
		stdout(() -> Filter_dRenseqVCF.main(new String[] {input("d.vcf", VCF_HEAD + "R1\tS1\n"
				+ "geneA\t10\t.\tA\tG\t50\t.\t.\tGT:DP\t0/1:3\t1/1:3\ngeneA\t20\t.\tA\tG\t50\t.\t.\tGT:DP\t0/1:3\t0/1:3\n"
				+ "geneA\t30\t.\tA\tGT\t50\t.\t.\tGT:DP\t0/1:3\t1/1:3\ngeneA\t40\t.\tAT\tA\t50\t.\t.\tGT:DP\t0/1:3\t1/1:3\n"), dr, input("ph.txt", "sample\tgeneA\nR1\t100\nS1\t80.5\n")}));
		String[] lines = read(dr).split("\n");
		// The two header lines plus one record make three lines. Row 20 is dropped because S1 is
		// het there. Rows 30 and 40 have the same genotypes as row 10 but are an insertion and a
		// deletion, and they are left out.
		assertEquals(3, lines.length);
		assertTrue(lines[2], lines[2].startsWith("geneA\t10\t"));
	}

	@Test
	public void filterSNPsFromOkaVerData() throws Exception
	{
		StringBuilder t = new StringBuilder("header\n");
		String[] counts = {"res_pool_7:A 10; G 10|sus_pool_7:A 19; G 1", "res_pool_7:A 10; G 10|sus_pool_7:A 10; G 10", "res_pool_7:C 19; T 1|sus_pool_7:C 19; T 1",
				"res_pool_7:C 10; T 10|sus_pool_7:C 25"};
		// "res_pool_7:" is eleven characters, so charAt(11) takes the first allele of the
		// resistant pool as the fourth column. Positions run 0, 10, 20 and 30.
		for (int i = 0; i < 4; i++)
			t.append("s" + i + "\tc1\t" + (10 * i) + "\t" + counts[i].charAt(11) + "\t.\t.\t.\t.\t.\t.\t.\t.\t.\t.\t.\t.\t.\t.\t.\t.\t.\t.\t.\t.\t.\t.\t.\t" + counts[i] + "\n");
		String base = path("run1");
		// "7" matches the pool labels res_pool_7 and sus_pool_7. The third argument is the prefix
		// for every output file.
		stdout(() -> FilterSNPsFromOkaVerData.main(new String[] {input("oka.txt", t.toString()), "7", base}));
		// s3's susceptible pool shows the reference allele only, so it is homozygous
		assertEquals("c1\tcustom code\tSNP\t0\t0\t.\t.\t.\t.\nc1\tcustom code\tSNP\t30\t30\t.\t.\t.\t.\n", read(base + "_resPoolHets.gff"));
		// GFF rows at 0 and 30 are s0 and s3. s0 still counts because a susceptible pool of 19 A
		// to 1 G is not treated as het.
		assertTrue(read(base + "_resPoolHets.txt").split("\n")[1].startsWith("s0\t"));
		// s1 has both pools at 10:10 and goes to the susceptible-pool list, not the resistant one.
		assertTrue(read(base + "_susPoolHets.txt").split("\n")[1].startsWith("s1\t"));
	}

	@Test
	public void beadExpressConverters() throws Exception
	{
		// Sample IDs in the genotype files are replaced by the name in column 2 of the row whose
		// column 3 matches.
		String lookup = input("lookup.txt", "x\tGolden Promise\tID1\nx\tMorex\tID2\n");
		String alt = path("alt.out");
		stdout(() -> ConvertAltBeadExpressFormatToBenchmarkFormat.main(new String[] {lookup, input("alt.txt", "ID\tm1\tm2\tm3\nID1\tAG\t\tCC\nID2\tA\tTT\tGA\n"), alt}));
		// A two-letter call with different bases becomes "A/G", a doubled base becomes one letter
		// ("CC" to "C"), and an empty call becomes "--". Every row ends with a tab.
		assertEquals("ID\tm1\tm2\tm3\nGolden Promise\tA/G\t--\tC\t\nMorex\tA\tT\tG/A\t\n", read(alt));
		// a missing call in the last column is written as -- too
		stdout(() -> ConvertAltBeadExpressFormatToBenchmarkFormat.main(new String[] {lookup, input("alt2.txt", "ID\tm1\tm2\nID1\tAG\t\n"), alt}));
		assertEquals("ID\tm1\tm2\nGolden Promise\tA/G\t--\t\n", read(alt));
		String lng = path("long.out"), hdr = path("long.hdr");
		// The first ten lines are skipped. Each later row is marker, sample ID and two alleles,
		// which are gathered into one row per sample.
		stdout(() -> ConvertBeadExpressFormatToBenchmarkFormat.main(new String[] {lookup,
				input("long.txt", "1\n2\n3\n4\n5\n6\n7\n8\n9\n10\nm1\tID1\tA\tG\nm2\tID1\tC\tC\nm1\tID2\tA\tA\nm2\tID2\tT\tC\n"), lng, hdr}));
		assertEquals("Golden Promise\tA/G\tC\t\nMorex\tA\tT/C\t\n", read(lng));
		// The header file holds a blank first cell and then the markers in order of first
		// appearance.
		assertEquals(" \tm1\tm2\t\n", read(hdr));
	}

	@Test
	public void convertTXTtoVCF() throws Exception
	{
		String vcf = path("o.vcf");
		// The "#c" line is skipped, and m2 has no fifth column.
		stdout(() -> ConvertTXTtoVCF.main(new String[] {input("in.txt", "marker\tchr\tpos\tx\teff\nm1\t1H\t3\t.\tMISSENSE\n#c\nm2\t2H\t6\t.\n"),
				input("ref.fa", ">chr1H desc\nACGTAC\nGG\n>chr2H\nTTTTCCCC\n"), input("man.txt", "m1\tAAA[A/G]CCC\nm2\tTT[C/T]GG\n"), vcf}));
		String[] lines = read(vcf).split("\n");
		// Base 3 of chr1H ("ACGTAC...") is G, which becomes REF, and the other manifest allele A
		// becomes ALT. "1H" gains the "chr" prefix, and the fifth column goes into INFO as EFF=.
		// Four header lines come first.
		assertEquals("chr1H\t3\tm1\tG\tA\t.\t.\tEFF=MISSENSE\t.\t", lines[4]);
		// Base 6 of chr2H ("TTTTCCCC") is C, so T is ALT. With no effect column, INFO is empty.
		assertEquals("chr2H\t6\tm2\tC\tT\t.\t.\t\t.\t", lines[5]);
	}

	@Test
	public void constructPseudoChromosomes() throws Exception
	{
		// reads every *.bed file of the working folder (target/scratch in the tests)
		write(new File("sampleQ.bed"), "contig_1\t10\t60\tread1\t30\t+\ncontig_2\t5\t55\tread2\t20\t-\n");
		// The map gives contig_1 chromosome 3 and physical start 1000.
		stdout(() -> ConstructPseudoChromosomes.main(new String[] {input("map.tsv", "name\tchr\tcM\tphys\tlen\ncontig_1\t3\t12.5\t1000\t500\n")}));
		new File("sampleQ.bed").delete();
		// A mapped contig's BED coordinates are shifted by its start: 1000 + 10 = 1010 and 1000 +
		// 60 = 1060.
		assertEquals("3\t1010\t1060\tread1\t30\t+\n", take("sampleQ.mapped.bed"));
		// An unmapped contig goes on chromosome 0 at its contig number times 40000, so contig_2
		// gives 80000 + 5 and 80000 + 55.
		assertEquals("0\t80005\t80055\tread2\t20\t-\n", take("sampleQ.unmapped.bed"));
	}

	@Test
	public void constructPseudoChromosomesRerunAndHighContigNumber() throws Exception
	{
		// a second run must not take the first run's outputs for samples; contig_60000 lies past Integer.MAX_VALUE
		write(new File("sampleR.bed"), "contig_1\t10\t60\tread1\t30\t+\ncontig_60000\t5\t55\tread2\t20\t-\n");
		String map = input("map.tsv", "name\tchr\tcM\tphys\tlen\ncontig_1\t3\t12.5\t1000\t500\n");
		stdout(() -> ConstructPseudoChromosomes.main(new String[] {map}));
		// The same map is run twice. The second run must read only sampleR.bed and not the
		// .mapped.bed or .unmapped.bed files made by the first run.
		stdout(() -> ConstructPseudoChromosomes.main(new String[] {map}));
		new File("sampleR.bed").delete();
		assertEquals("3\t1010\t1060\tread1\t30\t+\n", take("sampleR.mapped.bed"));
		// 60000 × 40000 = 2,400,000,000, which is past Integer.MAX_VALUE (2,147,483,647), so the
		// sum 2400000005 needs a long.
		assertEquals("0\t2400000005\t2400000055\tread2\t20\t-\n", take("sampleR.unmapped.bed"));
	}

	@Test
	public void annotateExomeSNPs() throws Exception
	{
		String o = path("ax.tsv");
		stdout(() -> AnnotateExomeSNPs.main(new String[] {input("map.tsv", "contig\tchr\tcM\nctg1\t1H\t10.5\n"),
				input("exons.tsv", "ctg1\ts\texon\t100\t200\t.\t+\t.\tID=MLOC_1.1\nctg1\ts\texon\t300\t400\t.\t+\t.\tID=MLOC_1.2\nctg1\ts\texon\t1000\t1100\t.\t+\t.\tID=MLOC_2.1\n"),
				input("reps.tsv", "tr1\ta\tb\tc\td\tMLOC_1.1\n"),
				input("snps.tsv", "marker\tcontig\tpos\textra\nsnp1\tctg1\t150\te1\nsnp3\tctg1\t900\te3\nsnp5\tctg7\t5\te5\n"), o, "false"}));
		// snp1 at 150 falls in exon 100 to 200 of MLOC_1.1, so it gets MLOC_1 and true. snp3 at
		// 900 is in no exon; MLOC_2's exon starts 100 bases away, against 500 from the end of
		// MLOC_1.2, so it gets MLOC_2 and false. snp5's contig ctg7 is not in the map, so no row
		// is written.
		assertEquals("marker\tcontig\tpos\tchromosome\tcentiMorgan\tassociated gene\tSNP in gene?\textra\t\n"
				+ "snp1\tctg1\t150\t1H\t10.5\tMLOC_1\ttrue\te1\t\nsnp3\tctg1\t900\t1H\t10.5\tMLOC_2\tfalse\te3\t\n", read(o));
	}

	@Test
	public void calculateKaKsFromSNPMatrix() throws Exception
	{
		String o = path("kaks.tsv"), roll = path("roll.tsv");
		stdout(() -> CalculateKaKsFromSNPMatrix.main(new String[] {"3", input("orf.tsv", "name\tchr\tpos\tsyn\tnonsyn\nf1\t1H\t5.0\t2\t6\nf2\t1H\t1.0\t1\t4\n"),
				input("snps.tsv", "snp\tflc\tpos\tref\ts1\ts2\ts3\tx\teffect\n"
				+ "n1\tf1\t4\tC\tC/C\tC/C\tG/G\t.\tNON_SYNONYMOUS_CODING\nn2\tf1\t5\tT\tT/T\tA/A\tT/T\t.\tNON_SYNONYMOUS_CODING\n"
				+ "s1\tf1\t6\tC\tC/C\tA/A\tC/C\t.\tSYNONYMOUS_CODING\nn3\tf2\t9\tC\tC/C\tG/G\tG/G\t.\tNON_SYNONYMOUS_CODING\n"),
				o, roll, "2", "false"}));
		// f1: 4 non-syn differences in 3 pairs over 6 sites, 2 syn differences in 3 pairs over 2 sites
		assertEquals("f1\t1H\t5.0\t2.0\t3.0\t0.6666667\t2.0\t1\t0.33333334\t4.0\t3.0\t1.3333334\t6.0\t2\t0.22222222\t0.6666666\t", read(o).split("\n")[1]);
		// The window takes f2 (position 1.0) and f1 (5.0). f2's n3 gives 2/3 over 4 sites, 0.1667,
		// so mean Ka is (0.1667 + 0.2222) / 2 = 0.1944. f2 has no synonymous SNP, so Ks is f1's
		// 0.3333, and 0.1944 / 0.3333 = 0.5833.
		assertEquals("0\t2\t1H\t1.0\t5.0\t0.19444445\t0.33333334\t0.5833333\t", read(roll).split("\n")[1]);
	}

	@Test
	public void alleleExtractor() throws Exception
	{
		// Against ref ACGTACGTAC..., r1 has G at 6 where the reference has C. r2 drops TT as
		// soft-clipped, aligns GT at 3 and 4, deletes 5 and 6, then aligns CGTACG. r3 inserts C
		// after base 4 and aligns ATGTA from base 5.
		String sam = input("in.sam", "@HD\tVN:1.0\tSO:coordinate\n@SQ\tSN:ref1\tLN:20\n"
				+ "r1\t0\tref1\t1\t60\t10M\t*\t0\t0\tACGTAGGTAC\tIIIIIIIIII\nr2\t0\tref1\t3\t60\t2S2M2D6M\t*\t0\t0\tTTGTCGTACG\tIIIIIIIIII\n"
				+ "r3\t0\tref1\t3\t60\t2M1I5M\t*\t0\t0\tGTCATGTA\tIIIIIIII\n");
		SAMFileReader reader = new SAMFileReader(new File(sam));
		File bam = new File(path("in.bam"));
		// The header says SO:coordinate and presorted is true, which lets the writer build an
		// index while it writes.
		SAMFileWriter writer = new SAMFileWriterFactory().setCreateIndex(true).makeBAMWriter(reader.getFileHeader(), true, bam);
		for (SAMRecord rec : reader)
			writer.addAlignment(rec);
		writer.close();
		// The writer names the index after the BAM file with .bam replaced by .bai. It is moved
		// here to the <bam>.bai name.
		new File(path("in.bai")).renameTo(new File(bam.getPath() + ".bai"));
		String fa = input("ref.fa", ">ref1\nACGTACGTACGTACGTACGT\n");
		// The .fai row gives ref1 20 bases starting at byte 6, after the ">ref1" line and its
		// newline, with 20 bases and 21 bytes per line.
		input("ref.fa.fai", "ref1\t20\t6\t20\t21\n");
		// The arguments are the BAM file, the one-based position 6 and the FASTA file.
		String o = stdout(() -> AlleleExtractor.main(new String[] {bam.getPath(), "6", fa}));
		// r1 carries G where the reference has C; r2 has a deletion over position 6; r3 carries T after an insertion
		assertTrue(o, o.contains("read r1 has allele G\n") && o.contains("cigar corrected read:\nGT--CGTACG\n") && o.contains("read r2 has allele -\n")
				&& o.contains("read r3 has allele T\n"));
	}
	@Test
	public void bsaExtractAlleleFreqs() throws Exception
	{
		String f = "\tGT:AD:DP\t";
		String o = path("bsa.tsv");
		stdout(() -> BSA_ExtractAlleleFreqs.main(new String[] {input("bsa.vcf", VCF_HEAD + "P1\tP2\tBULK\n"
				+ "c1\t5\t.\tA\t.\t50\t.\t." + f + "0/0:10:10\t0/0:10:10\t0/0:12:12\n"
				+ "c1\t10\t.\tA\tG\t50\t.\t." + f + "0/0:10,0:10\t1/1:0,10:10\t0/1:6,4:10\n"
				+ "c1\t20\t.\tA\tG\t50\t.\t." + f + "1/1:0,10:10\t0/0:10,0:10\t0/1:3,7:10\n"
				+ "c1\t30\t.\tA\tG\t50\t.\t." + f + "0/1:5,5:10\t0/0:10,0:10\t0/1:3,7:10\n"
				+ "c1\t40\t.\tA\tG,T\t50\t.\t." + f + "0/0:9,0,0:9\t1/1:0,9,0:9\t0/1:3,7,1:11\n"), o}));
		String[] lines = read(o).split("\n");
		// The header plus two records make three lines. Position 5 has ALT "." and is skipped.
		// Position 30 has a het parent, and position 40 has two alternates; both are left out.
		assertEquals(3, lines.length);
		// The bulk counts are 6 REF and 4 ALT out of 10. The frequencies follow P1's allele: P1 is
		// 0/0 here, so REF comes first (0.6, then 0.4).
		assertEquals("c1\t10\tA\tG\t6\t4\t10\t0/0\t1/1\t0/1\t0.6\t0.4", lines[1]);
		// P1 is 1/1 here, so the ALT fraction 7/10 = 0.7 comes before the REF fraction 0.3.
		assertEquals("c1\t20\tA\tG\t3\t7\t10\t1/1\t0/0\t0/1\t0.7\t0.3", lines[2]);
	}

	// FreeBayes dRenseq VCF: geneA is resistant in c1 and c2 (100 % coverage), so half the reads should carry REF
	static final String DRENSEQ = VCF_HEAD + "c1\tc2\tc3\tc4\n"
			+ "geneA\t10\t.\tA\tG\t50\t.\tDP=100;RO=40;AO=60\tGT:DP:RO:AO\t0/1:25:20:5\t0/1:25:20:5\t1/1:25:0:25\t1/1:25:0:25\n"
			+ "geneA\t20\t.\tA\tG,T\t50\t.\tDP=100;RO=40;AO=59,1\tGT:DP:RO:AO\t0/1:25:20:5,0\t0/1:25:20:5,0\t1/1:25:0:24,1\t.\n"
			+ "geneA\t30\t.\tA\tG\t50\t.\tDP=100;RO=5;AO=95\tGT:DP:RO:AO\t0/1:10:5:5\t0/1:30:0:30\t1/1:30:0:30\t1/1:30:0:30\n";
	static final String COVERAGE = "gene\tc1\tc2\tc3\tc4\ngeneA\t100\t100\t80\t95\n";

	@Test
	public void filter_dRenseqVCF_2() throws Exception
	{
		String vcf = path("o.vcf"), pct = path("pct.txt"), freqs = path("af.txt"), rejects = path("rej.txt");
		stdout(() -> Filter_dRenseqVCF_2.main(new String[] {input("d.vcf", DRENSEQ), vcf, input("ph.txt", COVERAGE), pct, freqs, rejects}));
		// c1 and c2 have 100% coverage out of four samples, so the resistant fraction is 2/4 =
		// 0.5.
		assertEquals("gene\tpctRes\ngeneA\t0.5\n", read(pct));
		// Index 2 of DRENSEQ split by lines is the geneA 10 record, after the two header lines,
		// and it is the last line written.
		assertTrue(read(vcf).endsWith("#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\tc1\tc2\tc3\tc4\n" + DRENSEQ.split("\n")[2] + "\n"));
		// The columns are the alternate count 1, INFO DP 100, RO 40, AO 60 and AO/DP = 0.6.
		assertEquals("geneA\t10\t1\t100\tA\tG\t40\t60\t0.6", read(freqs).split("\n")[1]);
		// the second alt allele has 1 % of the reads (limit 0.5 %); RO 5 is below 100 * 0.5 * 0.25 - 10 %
		assertEquals("geneA\t20\t2\t100\tA\tG,T\t40\t59\t0.59\t1\t0.01", read(rejects).split("\n")[1]);
		assertTrue(read(rejects).contains("geneA\t30\t1\t100\tA\tG\t5\t95\t0.95\n"));
	}

	@Test
	public void filterAndReformat_dRenseqVCF_3() throws Exception
	{
		String vcf = input("d.vcf", DRENSEQ), ph = input("ph.txt", COVERAGE), pre = path("f3"), ref = path("ref");
		stdout(() -> Filter_dRenseqVCF_3.main(new String[] {vcf, ph, pre}));
		// Only geneA 10 survives, after the two header lines.
		assertEquals(DRENSEQ.split("\n")[2], read(pre + "_out.vcf").split("\n")[2]);
		assertEquals(3, read(pre + "_out.vcf").split("\n").length);
		assertEquals("geneA\t20\ttrue\ttrue\tfalse\ttrue\ttrue\tfalse", read(pre + "_passcodes.txt").split("\n")[2]);
		// The frequencies come from INFO: RO 40/100 = 0.4 and AO 60/100 = 0.6. The single
		// alternate leaves zeros for a second one.
		assertEquals("geneA\t10\t1\t100\tA\tG\t40\t0.4\t60\t0.6\t0\t0", read(pre + "_alleleFreqs.txt").split("\n")[1]);
		assertTrue(read(pre + "_rejects.txt").contains("\ngeneA\t20\t2\t100\tA\tG,T\t40\t0.4\t59\t0.59\t1\t0.01\ngeneA\t30\t1\t"));
		assertEquals("geneA\t30\t1\t0", read(pre + "_missing.txt").split("\n")[3]);
		assertTrue(read(pre + "_allData.txt").contains("\ngeneA\t20\tfalse\t4\t0\t0\t1\t0.25\t2\t2\t2\t0\t2\t1\t0\t1\t0\t2\t100\tA\tG,T\t40\t0.4\t59\t0.59\t1\t0.01\t20\t5\t0\t"));

		stdout(() -> Reformat_dRenseqVCF.main(new String[] {vcf, ph, ref}));
		// Here the sample columns are summed instead of INFO: DP is 25 + 25 + 25 = 75 (c4 is "."),
		// RO 40/75 = 0.5333, the first ALT 5 + 5 + 24 = 34 and 34/75 = 0.4533, and the second ALT
		// 1/75 = 0.0133.
		assertEquals("geneA\t20\tfalse\t4\t0\t0\t1\t0.25\t2\t2\t2\t0\t2\t1\t0\t1\t0\t2\t75\tA\tG,T\t40\t0.5333\t34\t0.4533\t1\t0.0133",
				read(ref + "_globalStats.txt").split("\n")[2]);
		// The row holds RO, AO1 and AO2 for each of c1 to c4 in turn. c4's "." call is written as
		// 0 0 0.
		assertEquals("geneA\t20\tA\tG,T\t20\t5\t0\t20\t5\t0\t0\t24\t1\t0\t0\t0\t", read(ref + "_sampleReadCounts.txt").split("\n")[2]);
	}

	@Test
	public void dRenseqContigWithoutPhenotype() throws Exception
	{
		// geneB has no row in the phenotype file: its variant is rejected, the run goes on
		String vcf = input("d.vcf", DRENSEQ.replace("geneA\t30\t", "geneB\t30\t")), ph = input("ph.txt", COVERAGE), pre = path("f3");
		stdout(() -> Filter_dRenseqVCF_3.main(new String[] {vcf, ph, pre}));
		assertEquals("geneB\t30\tfalse\ttrue\ttrue\tfalse\ttrue\tfalse", read(pre + "_passcodes.txt").split("\n")[3]);
		assertTrue(read(pre + "_rejects.txt").contains("\ngeneB\t30\t1\t"));

		String rejects = path("rej.txt"), ref = path("ref");
		stdout(() -> Filter_dRenseqVCF_2.main(new String[] {vcf, path("o.vcf"), ph, path("pct.txt"), path("af.txt"), rejects}));
		assertTrue(read(rejects).contains("\ngeneB\t30\t1\t"));
		stdout(() -> Reformat_dRenseqVCF.main(new String[] {vcf, ph, ref}));
		// Reformat_dRenseqVCF still writes a row for geneB.
		assertTrue(read(ref + "_globalStats.txt").contains("\ngeneB\t30\t"));
	}

	@Test
	public void combineDEDataAndAnnotation() throws Exception
	{
		String fai = input("tr.fai", "g1_t1\t500\t7\t60\t61\ng2_t1\t300\t600\t60\t61\n");
		String go = input("go.txt", "REF\tg1_t1\tIEA\tUniProtKB\tGO:1\tC:membrane\tCellComp\nREF\tg1_t1\tIEA\tUniProtKB\tGO:2\tF:binding\tMolFunc\n");
		String ipr = input("ipr.txt", "x\tg2_t1\t300\tIPR000001\tKringle\n");
		String struct = input("struct.txt", "name\ng1_t1\t0\t500\tfull\tx\tx\tx\tx\tx\tx\tmeta1\t0.9\n");
		String o = path("de.tsv");
		stdout(() -> CombineDEDataAndAnnotation.main(new String[] {fai, input("de.txt", "\"geneID\"\t\"logFC\"\t\"logCPM\"\t\"F\"\t\"PValue\"\n\"g1\"\t-1.5\t2.0\t30.1\t0.001\n"),
				go, ipr, input("delist.txt", "g1\n"), struct, o}));
		String de = read(o);
		// "g1" loses its quotes and matches transcript g1_t1. The length 500 comes from the .fai
		// file, "full", meta1 and 0.9 come from the struct row, and true comes from the DE list.
		// Column 7 of each GO row is joined with "; ".
		assertTrue(de, de.contains("\ng1_t1\t500\tfull\tmeta1\t0.9\t-1.5\t0.001\ttrue\tCellComp; MolFunc; \tN/A\n"));
		// g2_t1 has no DE or struct row, so those cells read N/A. Its InterPro ID comes from
		// column 4.
		assertTrue(de, de.contains("\ng2_t1\t300\tN/A\tN/A\tN/A\tN/A\tN/A\tfalse\tN/A\tIPR000001; \n"));

		String o2 = path("drrum.tsv");
		stdout(() -> CombineDEDataAndAnnotationDRRUM.main(new String[] {fai, input("de2.txt", "logFC\tPValue\ng1_t1\t-1.5\t0.001\n"), go, ipr, struct,
				input("count.txt", "g1_t1\t4\n"), input("disc.txt", "g1_t1_100\ng1_t1_250\n"), o2, "false"}));
		// The SNP count 4 comes from count.txt. The discriminant count 2 is the number of disc.txt
		// lines beginning with g1_t1. The header starts with a blank cell.
		assertEquals("\tlogFC\tPValue\tGO terms\tInterpro terms\tlength (bp)\tfull frame info\tmeta_annotation\tmeta_annotation_score\tSNP count\tdiscriminantSNPCount\t\n"
				+ "g1_t1\t-1.5\t0.001\tCellComp; MolFunc; \tN/A\t500\tfull\tmeta1\t0.9\t4\t2\t\n", read(o2));
	}

	@Test
	public void fpSNPsPipeline() throws Exception
	{
		// runs bowtie2, samtools and the SNP discovery jar (the stand-in from stubs/install.sh) on the
		// fixed SRR250416 names in the working folder: reads carry a SNP at position 100 of ctg1
		java.util.Random random = new java.util.Random(7);
		StringBuilder ref = new StringBuilder();
		for (int i = 0; i < 200; i++)
			ref.append("ACGT".charAt(random.nextInt(4)));
		// The alternate base always differs from the reference base at index 99, which is position
		// 100.
		char alt = ref.charAt(99) == 'A' ? 'C' : 'A';
		String sample = ref.substring(0, 99) + alt + ref.substring(100);
		StringBuilder reads = new StringBuilder();
		// 36-base reads start every 3 bases, from 0 to 162, so positions 1 to 198 are covered.
		for (int start = 0; start + 36 <= 200; start += 3)
			reads.append("@r" + start + "\n" + sample.substring(start, start + 36) + "\n+\nIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIII\n");
		String refName = "SRR250416_Trinity_trimmedReads.fasta";
		write(new File(refName), ">ctg1\n" + ref + "\n");
		write(new File("allLengthTrimmedQualTrimmedReads.fastq"), reads.toString());
		write(new File("fpMatrix.tsv"), "name\tmode\tdedup\treadLength\tmismatches\tqualTrimmed\tpairedEnd\nfp1\tdefault\ttrue\tshort\t2\ttrue\tfalse\n");
		try
		{
			// The bowtie2 index is built from the FASTA under the same base name before the
			// pipeline runs.
			new ProcessBuilder("bowtie2-build", "-q", refName, refName).inheritIO().start().waitFor();
			String log = stdout(() -> FPSNPsPipeline.main(new String[] {"fpMatrix.tsv"}));
			assertTrue(log, log.contains("DONE"));
			String snps = read("fp1.SNPList.txt");
			// Reads covering index 99 start at 66 to 99 in steps of 3, which is 12 reads, all
			// carrying the alternate base. That gives 0 REF, 12 ALT and 12 in total.
			assertTrue(snps, snps.split("\n").length == 2 && snps.split("\n")[1].startsWith("ctg1\t100\t" + ref.charAt(99) + "\t" + alt + "\t0\t12\t12"));
			assertTrue(read("fp1.stats.txt").contains("SNPs\t1\n"));
			// 198 is the covered span from 0 to 162 + 36.
			assertTrue(read("fp1.ContigFreqs.txt").startsWith("contig\tpositions covered\tSNPs\tSNPs per kb\nctg1\t198\t1\t"));
			assertTrue(new File("fp1.bam.bai").exists());
		}
		finally
		{
			// Everything the pipeline made under the fixed SRR250416_ and fp prefixes is removed,
			// even when an assert fails.
			for (File f : new File(".").listFiles())
				if (f.getName().startsWith("SRR250416_") || f.getName().startsWith("fp"))
					f.delete();
			new File("allLengthTrimmedQualTrimmedReads.fastq").delete();
		}
	}

	static final String BARCODES = "ACGT\tS1\nTTGG\tS2\n";
	static final String R1 = "@p1/1\nACGTAAAACCCC\n+\nABCDEFGHIJKL\n@p2/1\nTTGGCCCCAAAA\n+\n@BCDEFGHIJKL\n@p3/1\nGGGGAAAACCCC\n+\nABCDEFGHIJKL\n@p4/1\nACGTNAAACCCC\n+\nABCDEFGHIJKL\n";

	@Test
	public void deconvoluteIndexedReadSample() throws Exception
	{
		// writes <sample>.fastq, uncategorisedReads.txt and readsWithNs.txt into the working folder
		String log = stdout(() -> DeconvoluteIndexedReadSample.main(new String[] {input("bc.txt", BARCODES), input("r.fq", R1), "4", "true", "false"}));
		assertTrue(log, log.contains("# categorized reads  \t2\n"));
		// p1 starts with ACGT for S1. The name gains the sample prefix, the '+' line repeats it,
		// and the first four bases and qualities are removed.
		assertEquals("@S1_p1/1\nAAAACCCC\n+S1_p1/1\nEFGHIJKL\n", take("S1.fastq"));
		assertEquals("@S2_p2/1\nCCCCAAAA\n+S2_p2/1\nEFGHIJKL\n", take("S2.fastq"));
		// GGGG matches no barcode, so the read is kept whole under the uncategorised prefix.
		assertEquals("@uncategorised_p3/1\nGGGGAAAACCCC\n+uncategorised_p3/1\nABCDEFGHIJKL\n", take("uncategorisedReads.txt"));
		// p4 contains an N, so it goes to the N file untrimmed even though its first bases match
		// S1.
		assertEquals("@readsWithNs_p4/1\nACGTNAAACCCC\n+readsWithNs_p4/1\nABCDEFGHIJKL\n", take("readsWithNs.txt"));
	}

	@Test
	public void deconvoluteIndexedReadSampleBlankLineAndShortRead() throws Exception
	{
		// a blank line closing the barcodes file, and a read shorter than the barcode
		stdout(() -> DeconvoluteIndexedReadSample.main(new String[] {input("bc.txt", "ACGT\tS1\n\n"), input("r.fq", "@p1/1\nACG\n+\nABC\n@p2/1\nACGTAAAA\n+\nABCDEFGH\n"), "4", "true", "false"}));
		// The blank line adds no barcode. p2 is trimmed to AAAA.
		assertEquals("@S1_p2/1\nAAAA\n+S1_p2/1\nEFGH\n", take("S1.fastq"));
		// ACG is shorter than the 4-base barcode, so p1 is uncategorised rather than cut.
		assertEquals("@uncategorised_p1/1\nACG\n+uncategorised_p1/1\nABC\n", take("uncategorisedReads.txt"));
		take("readsWithNs.txt");
	}

	@Test
	public void deconvoluteIndexedReadSamplePE() throws Exception
	{
		String r2 = input("r2.fq", "@p1/2\nGGGGTTTT\n+\nabcdefgh\n@p2/2\nCCCCAAAA\n+\nabcdefgh\n@p3/2\nTTTTAAAA\n+\nabcdefgh\n@p4/2\nTTTTAAAA\n+\nabcdefgh\n");
		stdout(() -> DeconvoluteIndexedReadSamplePE.main(new String[] {input("bc.txt", BARCODES), input("r1.fq", R1), r2, "4", "false"}));
		assertEquals("@S1_p1/1\nAAAACCCC\n+S1_p1/1\nEFGHIJKL\n", take("S1.R1.fastq"));
		// The barcode is read from read 1 only; the mate keeps all its bases and takes the same
		// sample prefix.
		assertEquals("@S1_p1/2\nGGGGTTTT\n+S1_p1/2\nabcdefgh\n", take("S1.R2.fastq"));
		assertEquals("@S2_p2/2\nCCCCAAAA\n+S2_p2/2\nabcdefgh\n", take("S2.R2.fastq"));
		take("S2.R1.fastq");
		assertEquals("@uncategorised_p3/2\nTTTTAAAA\n+uncategorised_p3/2\nabcdefgh\n", take("uncategorisedReads_R2.fastq"));
		// p4's read 1 has an N and goes to the R1 N file, yet it carries the S1 prefix and is not
		// trimmed.
		assertEquals("@S1_p4/1\nACGTNAAACCCC\n+S1_p4/1\nABCDEFGHIJKL\n", take("readsWithNs_R1.fastq"));
		take("uncategorisedReads_R1.fastq");
		take("readsWithNs_R2.fastq");
	}

	@Test
	public void deconvoluteIndexedReadSamplePEBlankLineAndShortRead() throws Exception
	{
		// a blank line closing the barcodes file, and a read 1 shorter than the barcode
		stdout(() -> DeconvoluteIndexedReadSamplePE.main(new String[] {input("bc.txt", "ACGT\tS1\n\n"), input("r1.fq", "@p1/1\nACG\n+\nABC\n@p2/1\nACGTAAAA\n+\nABCDEFGH\n"),
				input("r2.fq", "@p1/2\nGGGG\n+\nabcd\n@p2/2\nCCCCAAAA\n+\nabcdefgh\n"), "4", "false"}));
		assertEquals("@S1_p2/1\nAAAA\n+S1_p2/1\nEFGH\n", take("S1.R1.fastq"));
		assertEquals("@S1_p2/2\nCCCCAAAA\n+S1_p2/2\nabcdefgh\n", take("S1.R2.fastq"));
		// Read 1 of p1 is too short for the barcode, so both mates go to the uncategorised files
		// untrimmed.
		assertEquals("@uncategorised_p1/1\nACG\n+uncategorised_p1/1\nABC\n", take("uncategorisedReads_R1.fastq"));
		assertEquals("@uncategorised_p1/2\nGGGG\n+uncategorised_p1/2\nabcd\n", take("uncategorisedReads_R2.fastq"));
		take("readsWithNs_R1.fastq");
		take("readsWithNs_R2.fastq");
	}

	@Test
	public void extractVariableSnpEffects() throws Exception
	{
		String o = path("eff.tsv");
		stdout(() -> ExtractVariableSnpEffects.main(new String[] {input("e.vcf", "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\nchr1H\t100\t.\tA\tG\t50\t.\tDP=5;EFF="
				+ "NON_SYNONYMOUS_CODING(MODERATE|MISSENSE|||||||HORVU1Hr1G000010.1|1|1),SYNONYMOUS_CODING(LOW|SILENT|||||||HORVU1Hr1G000010.2|1|1),"
				+ "UPSTREAM(MODIFIER|||||||HORVU1Hr1G000020.1||1)\n"), o}));
		String eff = read(o);
		// The transcript suffixes .1 and .2 collapse to one gene with two transcripts and two
		// annotations. The UPSTREAM entry gives HORVU1Hr1G000020 one of each.
		assertTrue(eff, eff.startsWith("chromo\tpos\tgene\t#transcripts\t#snpEffAnnotations\n") && eff.contains("chr1H\t100\tHORVU1Hr1G000010\t2\t2\n")
				&& eff.contains("chr1H\t100\tHORVU1Hr1G000020\t1\t1\n"));
	}

	@Test
	public void extractVariableSnpEffectsLineWithoutEFF() throws Exception
	{
		String o = path("eff.tsv");
		stdout(() -> ExtractVariableSnpEffects.main(new String[] {input("e.vcf", "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\nchr1H\t50\t.\tA\tG\t50\t.\tDP=5\n"
				+ "chr1H\t100\t.\tA\tG\t50\t.\tDP=5;EFF=UPSTREAM(MODIFIER|||||||HORVU1Hr1G000020.1||1)\n"), o}));
		// The record at 50 has no EFF field and adds no row.
		assertEquals("chromo\tpos\tgene\t#transcripts\t#snpEffAnnotations\nchr1H\t100\tHORVU1Hr1G000020\t1\t1\n", read(o));
	}

	@Test
	public void rGeneGroupAnalysis() throws Exception
	{
		// a group fails for a sample when all its genes have 95-99.9999 % coverage; writes <sample>/<sample>.genesPassed.txt
		String failed = path("failed.txt");
		stdout(() -> RGeneGroupAnalysis.main(new String[] {input("groups.txt", "gA\tG1\ngB\tG1\ngC\tG2\n"),
				input("cov.txt", "sample\tgA\tgB\tgC\nRS1\t96\t97.5\t100\nRS2\t100\t96\t50\n"), failed}));
		// RS1 has gA at 96 and gB at 97.5, both in the failing range, so group G1 fails. gC at 100
		// does not.
		assertEquals("FAIL RS1 - G1\n", read(failed));
		assertEquals("gC\n", take("RS1/RS1.genesPassed.txt"));
		String passed = take("RS2/RS2.genesPassed.txt");
		// In RS2, gA is at 100, so G1 does not fail and all three genes pass. Three "gX\n" lines
		// make 9 characters.
		assertTrue(passed, passed.length() == 9 && passed.contains("gA\n") && passed.contains("gB\n") && passed.contains("gC\n"));
		// The per-sample folders are removed once their files have been taken.
		new File("RS1").delete();
		new File("RS2").delete();
	}

	@Test
	public void rGeneGroupAnalysisGeneWithoutCoverage() throws Exception
	{
		// gD is not in the coverage header, so G2 cannot fail and its genes pass; the program keeps
		// its groups, coverages and samples in static fields, so they are emptied before and after
		RGeneGroupAnalysis.groupLookup.clear();
		RGeneGroupAnalysis.coverageLookup.clear();
		RGeneGroupAnalysis.samples.clear();
		try
		{
			String failed = path("failed.txt");
			stdout(() -> RGeneGroupAnalysis.main(new String[] {input("groups.txt", "gC\tG2\ngD\tG2\n"), input("cov.txt", "sample\tgC\nRS3\t96\n"), failed}));
			assertEquals("", read(failed));
			String passed = take("RS3/RS3.genesPassed.txt");
			// gD has no coverage entry, yet it is listed with gC: two lines of three characters
			// make 6.
			assertTrue(passed, passed.length() == 6 && passed.contains("gC\n") && passed.contains("gD\n"));
			new File("RS3").delete();
		}
		finally
		{
			RGeneGroupAnalysis.groupLookup.clear();
			RGeneGroupAnalysis.coverageLookup.clear();
			RGeneGroupAnalysis.samples.clear();
		}
	}

	@Test
	public void merge9kMarkerInfo() throws Exception
	{
		// positions as Compute9kPositionsOnPseudomols writes them; snp2 mapped reverse, so C/T is checked as G/A
		String o = path("m9.tsv");
		stdout(() -> Merge9kMarkerInfo.main(new String[] {input("man.txt", "snp1\tAAAAACCCCC[A/G]TTTTT\nsnp2\tGG[C/T]AA\nsnp3\tCC[A/C]GG\nsnp4\tTT[A/G]CC\n"),
				input("pos.txt", "SNP name\tchromosome\tSNP position\tSNP alleles\trevcomp\tindels\t\nsnp1\tchr1H\t513\tA/G\tfalse\ttrue\t\nsnp1\tchr2H\t40\tA/G\tfalse\tfalse\t\n"
				+ "snp2\tchr3H\t100\tC/T\ttrue\tfalse\t\nsnp4\tchr5H\t7\tA/G\tfalse\tfalse\t\n"),
				input("excap.txt", "chr1H\t513\tG\tA\tmissense(x)\nchr3H\t100\tA\tG\tsynonymous(y)\nchr5H\t7\tA\tC\tintron(z)\n"), o}));
		String[] lines = read(o).split("\n");
		// chr1H:513 is validated because the exome alleles G/A match A/G. chr2H:40 has no exome
		// entry and stays unvalidated. The count 2 is all positions and 1 is the validated ones.
		assertEquals("snp1\ttrue\t2\t1\tchr1H:513(validated)|chr2H:40(unvalidated)\tchr1H:513(validated)\tmissense(x)", lines[1]);
		// snp2 is reverse-complemented, so C/T is compared as G/A against the exome A/G.
		assertEquals("snp2\ttrue\t1\t1\tchr3H:100(validated)\tchr3H:100(validated)\tsynonymous(y)", lines[2]);
		// snp3 has no position row.
		assertEquals("snp3\tno BLAST hit", lines[3]);
		// The exome alleles A/C at chr5H:7 do not match A/G, so nothing validates and the effect
		// cell is empty.
		assertEquals("snp4\tfalse\t1\t1\tchr5H:7(unvalidated)\tchr5H:7(unvalidated)\t", lines[4]);
	}

	@Test
	public void merge9kMarkerInfoMismatchedAllelesPruned() throws Exception
	{
		// chr2H:40 has an excap SNP with other alleles, so only the validated chr1H:513 is kept
		String o = path("m9.tsv");
		stdout(() -> Merge9kMarkerInfo.main(new String[] {input("man.txt", "snp1\tAAAAACCCCC[A/G]TTTTT\n"),
				input("pos.txt", "SNP name\tchromosome\tSNP position\tSNP alleles\trevcomp\tindels\t\nsnp1\tchr1H\t513\tA/G\tfalse\ttrue\t\nsnp1\tchr2H\t40\tA/G\tfalse\tfalse\t\n"),
				input("excap.txt", "chr1H\t513\tG\tA\tmissense(x)\nchr2H\t40\tC\tT\tintron(z)\n"), o}));
		// The pruned column lists only chr1H:513, the position with matching alleles.
		assertEquals("snp1\ttrue\t2\t1\tchr1H:513(validated)|chr2H:40(unvalidated)\tchr1H:513(validated)\tmissense(x)", read(o).split("\n")[1]);
	}
}
