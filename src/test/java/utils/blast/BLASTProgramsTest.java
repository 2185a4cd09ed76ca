/*
 * Runs each BLAST post-processing program on small inline tables, XML or HTML reports and compares
 * what it writes or prints. EXT is a sixteen-column tabular fixture, and STD is its twelve-column
 * form. The XML comes from the hit, iteration and xml builders in BLASTXMLParsersTest. Programs
 * that write fixed names into the working folder are read with take, which also deletes the file.
 * Where output order follows hashing, lines() compares the output as a set.
 */
package utils.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static utils.blast.xmlparser.BLASTXMLParsersTest.hit;
import static utils.blast.xmlparser.BLASTXMLParsersTest.iteration;
import static utils.blast.xmlparser.BLASTXMLParsersTest.xml;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import utils.ProgramTestBase;

public class BLASTProgramsTest extends ProgramTestBase
{
	/** extended table (-outfmt "6 std qlen slen qcovs qcovhsp"): q1 has two hits, subjB with two HSPs; q2's two hits tie
	 * on the integer bit score */
	static final String EXT = "q1\tsubjA\t100.00\t160\t0\t0\t1\t160\t21\t180\t6.41e-85\t296\t180\t300\t89\t89\n"
			+ "q1\tsubjB\t90.00\t50\t5\t0\t100\t149\t1\t50\t1e-10\t60.5\t180\t250\t89\t28\n"
			+ "q1\tsubjB\t88.00\t40\t5\t0\t10\t49\t60\t99\t2e-8\t50.1\t180\t250\t89\t22\n"
			+ "q2\tsubjB\t100.00\t170\t0\t0\t1\t170\t200\t31\t1.67e-90\t315\t170\t250\t100\t100\n"
			+ "q2\tsubjC\t100.00\t170\t0\t0\t1\t170\t1\t170\t1.67e-90\t315.4\t170\t200\t100\t100\n";
	/**
	 * The pattern matches a tab and four integer fields at the end of a row. For the first row it
	 * turns "\t296\t180\t300\t89\t89\n" into "\t296\n", leaving the twelve standard columns. Every
	 * EXT row ends in four integers, so every row shrinks.
	 */
	static final String STD = EXT.replaceAll("\t\\d+\t\\d+\t\\d+\t\\d+\n", "\n");

	/**
	 * Compares as a set, which ignores order and also merges repeated lines.
	 */
	static HashSet<String> lines(String s)
	{
		return new HashSet<String>(Arrays.asList(s.split("\n")));
	}

	@Test
	public void addAnnotationToBLASTTableOutput() throws Exception
	{
		// The annotation kept for a subject is its whole header text after '>', such as "subjA |
		// kinase". subjB has no annotation line, so its rows get the text "null".
		AddAnnotationToBLASTTableOutput.main(new String[]{input("a.txt", ">subjA | kinase\n>subjC third\n"), input("t.tab", STD), path("o.txt")});
		String[] out = read(path("o.txt")).split("\n");
		assertEquals(STD.split("\n")[0] + "\tsubjA | kinase", out[0]);
		assertEquals(STD.split("\n")[1] + "\tnull", out[1]);
		assertEquals(STD.split("\n")[4] + "\tsubjC third", out[4]);
	}

	@Test
	public void blastResultExtractor() throws Exception
	{
		String names = input("n.txt", "q2\nq9\n"), table = input("t.tab", "q1/1\tsubjA\t99\nq2/1\tsubjB\t98\n");
		// Table query names carry a "/1" suffix, yet q2 still finds its row and prints it after
		// the name. q9 has no row and is printed alone.
		assertEquals("q2\tq2/1\tsubjB\t98\nq9\n", stdout(() -> BLASTResultExtractor.main(new String[]{names, table, "true"})));
	}

	@Test
	public void blastTableParser() throws Exception
	{
		String out = stdout(() -> BLASTTableParser.main(new String[]{input("t.tab", EXT), "true"}));
		// The HSP's hit coordinates 200 to 31 are printed as given, not reordered, and the e-value
		// appears in Java's double form.
		assertTrue(out.contains("=========query: q2\n\n++++hit: subjB\n&&&HSP: 0\nalignment length: 170\nidentityPercent: 100.0\ne-value: 1.67E-90\nhsp.hitFrom: 200\nhsp.hitTo: 31\n"));
		// Five HSPs, one per EXT row, under two queries.
		assertTrue(out.endsWith("number of queries in BLASTResult object = 2\ntotal number of HSPs in BLASTResult object = 5\n"));
	}

	/** blastx-like XML: tx1 forward and tx1's sequence ends in poly-A, tx2 reverse without a tail, tx3 without hits */
	static final String TX_FASTA = ">tx1 forward\nCCGATGGCT" + "AAAAAAAAAAAA\n>tx2 reverse\nCCGTTTAGCATGCCATCGA\n>tx3\nGGCATCGGCATCAGC\n";
	/**
	 * tx1 hits in query frame 2, tx2 in frame -1, and tx3 has no hits.
	 */
	static final String TX_XML = xml(iteration("tx1 forward", 21, hit("protA", 1, 9, 2, "1e-5")),
			iteration("tx2 reverse", 19, hit("protB", 19, 4, -1, "1e-6")), iteration("tx3", 15, ""));

	@Test
	public void checkBLASTResultsForTranscriptOrientation() throws Exception
	{
		CheckBLASTResultsForTranscriptOrientation.main(new String[]{input("tx.fasta", TX_FASTA), input("tx.vsProt.xml", TX_XML)});
		// replaceFirst drops the first line of the detail file before the comparison. Only tx1
		// lands in the summary file.
		assertEquals("tx\ttx1\tprotA\t1\t2\t1\t1.0E-5\t21\t1\t9\t21\t180\t1\t\n\ntx\ttx2\tprotB\t1\t-1\t-1\t1.0E-6\t19\t19\t4\t21\t180\t0\t\n\n\n",
				take("orientationCheck_detail.txt").replaceFirst("^[^\n]*\n", ""));
		assertEquals("tx1\n", take("orientationCheck_summary.txt"));
	}

	@Test
	public void classifyBLASTResultsByTranscriptOrientation() throws Exception
	{
		ClassifyBLASTResultsByTranscriptOrientation.main(new String[]{input("tx.fasta", TX_FASTA), input("tx.vsProt.xml", TX_XML)});
		// tx2 gets "_RCD" and is stored reverse-complemented: CCGTTTAGCATGCCATCGA becomes
		// TCGATGGCATGCTAAACGG. tx3, in class 4, appears in the table but not in the FASTA.
		assertEquals("tx1\t1\ntx2_RCD\t2\ntx3\t4\n", take("orientationCheck_tx.fasta.txt"));
		assertEquals(">tx1_CAT1\nCCGATGGCTAAAAAAAAAAAA\n>tx2_RCD_CAT2\nTCGATGGCATGCTAAACGG\n", take("orientationCheck_tx.fasta"));
	}

	@Test
	public void checkBLASTTableForSameStrengthHits() throws Exception
	{
		// snp1's two hits tie on e-value and score. snp2's U35_1 hit (1e-30, score 70) is stronger
		// than its U35_3 hit (1e-10, score 40).
		String table = input("t.tab", "snp1\tU35_1\t99\t50\t0\t0\t1\t50\t1\t50\t1e-20\t50\nsnp1\tU35_2\t99\t50\t0\t0\t1\t50\t1\t50\t1e-20\t50\n"
				+ "snp2\tU35_1\t99\t50\t0\t0\t1\t50\t1\t50\t1e-30\t70\nsnp2\tU35_3\t99\t50\t0\t0\t1\t50\t1\t50\t1e-10\t40\n");
		String out = stdout(() -> CheckBLASTTableForSameStrengthHits.main(new String[]{input("m.txt", "snp1\t1\t2\nsnp2\t1\t3\nsnp2\t1\t4\nsnp4\t1\t2\n"), table}));
		// Each mapping line yields one category, so snp2's two lines give two different ones. snp4
		// has no table rows at all.
		assertTrue(out.contains("snp1\tquery with multiple equal BLAST hits\nsnp2\tquery with poorer BLAST hit for existing unigene designation\n"
				+ "snp2\texisting unigene designation not among BLAST hits\nsnp4\tquery without BLAST hit\n"));
		assertTrue(out.endsWith("# cases categorised = 4\n"));
	}

	@Test
	public void convertBLASTOutputTableToGFF() throws Exception
	{
		ConvertBLASTOutputTableToGFF.main(new String[]{input("gffTest.tab", STD)});
		// Without a type argument, the subject id fills the feature-type column and query start
		// and end give the span. The second run writes the same output name again, which is why
		// each result is taken and deleted.
		assertEquals("q1\tBLAST\tsubjA\t1\t160\t.\t.\t.\t.", take("gffTest.tab.gff").split("\n")[0]);
		ConvertBLASTOutputTableToGFF.main(new String[]{input("gffTest.tab", STD), "match"});
		assertEquals("q2\tBLAST\tmatch\t1\t170\t.\t.\t.\tName=subjC\t", take("gffTest.tab.gff").split("\n")[4]);
	}

	@Test
	public void convertBLASTOutputXMLToGFF() throws Exception
	{
		ConvertBLASTOutputXMLToGFF.main(new String[]{input("gffTest.xml", xml(iteration("q1 one", 180, hit("subjA first", 1, 160, 1, "1e-9")), iteration("q3", 90, ""))), "match"});
		// Only the first word of the query and hit definitions is used, and q3, which has no hits,
		// writes no line.
		assertEquals("q1\tcustom code\tmatch\t1\t160\t.\t.\t.\tName=subjA\t\n", take("gffTest.xml.gff"));
	}

	@Test
	public void extractHitListFromBLASTTable() throws Exception
	{
		ExtractHitListFromBLASTTable.main(new String[]{input("n.txt", "subjC\nsubjA\n"), input("t.tab", STD), "false", path("o.txt")});
		// Rows come out in table order, subjA's then subjC's, not in the order of the names file.
		assertEquals(STD.split("\n")[0] + "\n" + STD.split("\n")[4] + "\n", read(path("o.txt")));
	}

	/** reads its three inputs from fixed Windows paths: in the working folder these are plain file names */
	@Test
	public void extractTopBLASTHits() throws Exception
	{
		String dir = "C:\\Documents and Settings\\jdoe\\Desktop\\nextgen stuff\\rjones\\";
		String[] files = {dir + "cap3 analysis\\v7\\truncated\\allContigs.blast.txt", dir + "ampliconSeqs.fasta", dir + "cap3 analysis\\v7\\truncated\\allContigs.msf.cap.contigs"};
		String head = "         (180 letters)\n\nDatabase: ampliconSeqs.fasta\n           2 sequences; 16 total letters\n\n"
				+ "                                                 Score    E\nSequences producing significant alignments:      (bits) Value\n";
		write(new File(files[0]), "Query= Contig1\n" + head + "amp1 first amplicon                   317   4e-87\n\n"
				+ "Query= Contig2\n" + head + "amp1 first amplicon                   250   1e-60\n\nQuery= Contig3\n" + head + " ***** No hits found ******\n");
		write(new File(files[1]), ">amp1\nACGTACGT\n>amp2\nGGGGCCCC\n");
		write(new File(files[2]), ">Contig1\nACGT\n");
		// Contig3 has no hits and is reported as " no match". amp2, which no query hit, is still
		// listed with count 0.
		String out = stdout(() -> ExtractTopBLASTHits.main(new String[0]));
		for (String f : files)
			new File(f).delete();
		assertTrue(out.contains("top match -> contig:\nContig1\tamp1\t317\nContig2\tamp1\t250\nContig3\t no match\n"));
		assertTrue(out.contains("amp1\t2\n") && out.contains("amp2\t0\n"));
	}

	@Test
	public void filterBLASTTable() throws Exception
	{
		// The header line is dropped. Under "1e-20" with "lt", rows 0 (6.41e-85), 3 and 4
		// (1.67e-90) stay, while rows 1 (1e-10) and 2 (2e-8) go. The no-hit line passes through
		// unchanged.
		FilterBLASTTable.main(new String[]{input("t.tab", "header\n" + STD + "q9\t50\tNo hits found\n"), path("o.txt"), "1e-20", "10", "lt", "true"});
		String[] std = STD.split("\n");
		assertEquals(std[0] + "\n" + std[3] + "\n" + std[4] + "\nq9\t50\tNo hits found\n", read(path("o.txt")));
	}

	@Test
	public void filterSelfSimilarityBLASTTable() throws Exception
	{
		// Only the self-hit a/a is removed; the two cross hits keep their order.
		FilterSelfSimilarityBLASTTable.main(new String[]{input("t.tab", "a\ta\t100\nb\ta\t90\na\tb\t80\n"), path("o.txt")});
		assertEquals("b\ta\t90\na\tb\t80\n", read(path("o.txt")));
	}

	@Test
	public void getBLASTHitsFromMultipleFiles() throws Exception
	{
		GetBLASTHitsFromMultipleFiles.main(new String[]{input("d.txt", "id\tP1\nid\tP2\n"), input("m.txt", "ctgA_RCD_abcd\tP1\nctgB1abcd\tP2\n"),
				input("b1.tab", "ctgA\tx\thitA1\nctgB\tx\thitB1\n"), input("b2.tab", "ctgA\tx\thitA2\n")});
		// The header uses each BLAST table's file name as a column title. P2 has no row in b2.tab,
		// so its cell is empty but its tab is still written.
		assertEquals("probe name new\tprobe name old\tb1.tab\tb2.tab\t\nP1\tctgA_RCD_abcd\thitA1\thitA2\t\nP2\tctgB1abcd\thitB1\t\t\n", take("blastResultsTable.txt"));
	}

	@Test
	public void getMultipleContigsPerBLASTHit() throws Exception
	{
		GetMultipleContigsPerBLASTHit.main(new String[]{input("c.txt", "contig\thit\nc1\t>gi|1 protein X\nc2\t>gi|1 protein X\nc3\tno hits\nc4\t>gi|2 other\n"), path("o.txt")});
		// Hit ids are cut at the first space, so both "gi|1 protein X" lines group c1 and c2. The
		// header and the "no hits" contig c3 are left out.
		assertEquals(lines("gi|1\t2\tc1\tc2\t\ngi|2\t1\tc4\t\n"), lines(read(path("o.txt"))));
	}

	@Test
	public void getTopBLASTHitAndQualStats() throws Exception
	{
		String q = "<HTML>\n<PRE>\n<b>Query=</b> ";
		String html = q + "contig1 first\n         (180 letters)\n\n><a name = 0></a>subjA first\n           subject\n          Length = 300\n\n"
				+ " Score = 317 bits (160),  Expect = 4e-87\n Identities = 160/160 (100%)\n\n><a name = 1></a>subjB\n          Length = 250\n\n"
				+ " Score = 40.1 bits (20),  Expect = e-104\n Identities = 19/20 (95%)\n</PRE>\n</HTML>\n" + q + "contig2\n         (90 letters)\n\n ***** No hits found ******\n";
		GetTopBLASTHitAndQualStats.main(new String[]{input("r.html", html), path("o.txt"), "1"});
		// The hit title's continuation line "subject" is joined with a space. The match length
		// keeps a trailing space, and contig2 gets only "no hits".
		assertEquals(lines("contig name\ttop hit\tquery length\ttarget length\tbit score\te-Value\tmatch Length\tidentities %\n"
				+ "contig1\tsubjA first subject\t180\t300\t317 bits (160)\t4e-87\t160 \t100\ncontig2\tno hits\n"), lines(read(path("o.txt"))));
	}

	@Test
	public void getTopBLASTHitAndQualStatsLengthLineAndBadHit() throws Exception
	{
		// the query length follows "Length=200 " on its line, and subjA's score line has no comma
		String html = "<HTML>\n<PRE>\n<b>Query=</b> contig1\nLength=200 (180 letters)\n\n><a name = 0></a>subjA\n          Length = 300\n\n"
				+ " Score = 317 bits (160)  Expect = 4e-87\n Identities = 160/160 (100%)\n\n><a name = 1></a>subjB\n          Length = 250\n\n"
				+ " Score = 40.1 bits (20),  Expect = e-104\n Identities = 19/20 (95%)\n</PRE>\n</HTML>\n";
		GetTopBLASTHitAndQualStats.main(new String[]{input("r2.html", html), path("o2.txt"), "2"});
		// Here subjB is reported, and its e-value "e-104" is written with a leading 1 as "1e-104".
		assertEquals("contig name\ttop hit\tquery length\ttarget length\tbit score\te-Value\tmatch Length\tidentities %\n"
				+ "contig1\tsubjB\t180\t250\t40.1 bits (20)\t1e-104\t20 \t95\n", read(path("o2.txt")));
	}

	@Test
	public void getTopBLASTHits() throws Exception
	{
		// Numbers are parsed and printed again as doubles (90.0, 1.0E-10), and each row ends in a
		// tab. q2's two hits share the integer score 315, yet only subjC, at 315.4, is listed.
		GetTopBLASTHits.main(new String[]{input("t.tab", EXT), path("o.txt"), "true", "1", "1"});
		assertEquals("qseqid\tsseqid\tpident\tlength\tmismatch\tgapopen\tqstart\tqend\tsstart\tsend\tevalue\tbitscore\tqlen\tslen\tqcovs\tqcovhsp\n"
				+ "q1\tsubjB\t90.0\t50\t5\t0\t100\t149\t1\t50\t1.0E-10\t60.5\t180\t250\t89.0\t28.0\t\n"
				+ "q1\tsubjB\t88.0\t40\t5\t0\t10\t49\t60\t99\t2.0E-8\t50.1\t180\t250\t89.0\t22.0\t\n"
				+ "q2\tsubjC\t100.0\t170\t0\t0\t1\t170\t1\t170\t1.67E-90\t315.4\t170\t200\t100.0\t100.0\t\n", read(path("o.txt")));
		GetTopBLASTHits.main(new String[]{input("t.xml", xml(iteration("q1 x", 180, hit("subjA", 1, 160, 1, "1e-9")), iteration("q3", 90, ""))), path("x.txt"), "true", "2", "0"});
		assertEquals("q1\tsubjA\t95.0\t160\t5\t2\t1\t160\t21\t180\t1.0E-9\t296.5\t180\t300\t0.0\t0.0\t", read(path("x.txt")).split("\n")[1]);
	}

	@Test
	public void homolFileDuplicateBLASTHitRemover() throws Exception
	{
		// f1's best hit is h2 at 1e-20. f2's two hits tie at 1e-5: "true" keeps both, while
		// "false" keeps only h3, the first.
		String homol = input("h.txt", "feat\thit\tevalue\nf1\th1\t1e-10\nf1\th2\t1e-20\nf2\th3\t1e-5\nf2\th4\t1e-5\n");
		HomolFileDuplicateBLASTHitRemover.main(new String[]{homol, path("all.txt"), "true"});
		HomolFileDuplicateBLASTHitRemover.main(new String[]{homol, path("best.txt"), "false"});
		assertEquals(lines("f1\th2\t1e-20\nf2\th3\t1e-5\nf2\th4\t1e-5\n"), lines(read(path("all.txt"))));
		assertEquals(lines("f1\th2\t1e-20\nf2\th3\t1e-5\n"), lines(read(path("best.txt"))));
		// a tie kept earlier is dropped when a better hit follows
		String tied = input("t.txt", "feat\thit\tevalue\nf1\th1\t1e-5\nf1\th2\t1e-5\nf1\th3\t1e-20\n");
		HomolFileDuplicateBLASTHitRemover.main(new String[]{tied, path("tied.txt"), "true"});
		assertEquals("f1\th3\t1e-20\n", read(path("tied.txt")));
	}

	@Test
	public void reciprocalBLASTAnalysis() throws Exception
	{
		String row = "\t99\t10\t0\t0\t1\t10\t1\t10\t1e-5\t20\n";
		ReciprocalBLASTAnalysis.main(new String[]{input("1.tab", "a1\tb1" + row + "a1\tb3" + row + "a1\tb2" + row + "a2\tb2" + row),
				input("2.tab", "b1\ta1" + row + "b2\ta1" + row + "b2\ta2" + row), path("o.txt")});
		// Each reciprocal hit name is the first hit listed for that subject in the second table.
		// a2's hit b2 leads back to a1, not a2, so the match is false, and b3 has no rows there.
		assertEquals("query name\thit name\treciprocal hit name\treciprocal match\na1\tb1\ta1\ttrue\na1\tb3\tno hits\tfalse\na1\tb2\ta1\ttrue\na2\tb2\ta1\tfalse\n", read(path("o.txt")));
	}

	@Test
	public void removeNonUniqueBLASTHits() throws Exception
	{
		RemoveNonUniqueBLASTHits.main(new String[]{input("t.tab", EXT), path("uniq.txt")});
		// q1's top hit (subjA, 296) has no rival, so it counts as unique. q2's hits at 315 and
		// 315.4 tie and go to the ".failed" file beside the output, with numbers reprinted as
		// doubles.
		assertEquals("q1\tsubjA\t100.0\t160\t0\t0\t1\t160\t21\t180\t6.41E-85\t296.0\t180\t300\t89.0\t89.0\n", read(path("uniq.txt")));
		assertEquals("q2\tsubjB\t100.0\t170\t0\t0\t1\t170\t200\t31\t1.67E-90\t315.0\t170\t250\t100.0\t100.0\n"
				+ "q2\tsubjC\t100.0\t170\t0\t0\t1\t170\t1\t170\t1.67E-90\t315.4\t170\t200\t100.0\t100.0\n", take("uniq.txt.failed"));
	}
}
