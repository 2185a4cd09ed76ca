/*
 * Runs a mixed set of small utility programs through main and compares each output file or printed
 * text with what its input should yield. Programs that read or write fixed names resolve them
 * against the working folder, so their inputs come from scratch and their outputs are marked
 * deleteOnExit; the others get paths in the temporary folder. Where lines come out in no fixed
 * order, sorted puts them in order before comparison.
 */
package utils.various;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

import utils.ProgramTestBase;

public class VariousProgramsTest extends ProgramTestBase
{
	/** a file in the working folder (target/scratch), deleted after the test */
	File scratch(String name, String text) throws Exception
	{
		// A relative name resolves against the working folder; a Windows-style path is, on other
		// systems, one odd file name there.
		File f = new File(name);
		f.deleteOnExit();
		return write(f, text);
	}

	static String sorted(String text)
	{
		// split drops trailing empty strings, so the result has no final newline and the expected
		// text must lack one too.
		String[] lines = text.split("\n");
		Arrays.sort(lines);
		return String.join("\n", lines);
	}

	@Test
	public void duffEntryRemover() throws Exception
	{
		// Rows whose second column repeats an earlier one are dropped, so r3 goes because of r1's
		// LOC1; the header row is not written.
		scratch("E:\\SVNSandbox\\mapviewer\\data\\rice_TIGR6.txt", "id\tgene\nr1\tLOC1\nr2\tLOC2\nr3\tLOC1\n");
		File out = new File("E:\\SVNSandbox\\mapviewer\\data\\rice_TIGR6_cleaned.txt");
		out.deleteOnExit();
		DuffEntryRemover.main(new String[0]);
		assertEquals("r1\tLOC1\nr2\tLOC2\n", read(out));
	}

	@Test
	public void duplicateEntryRemover() throws Exception
	{
		scratch("remove.txt", "B2\nR9\n");
		// A row is dropped when its third or fifth column is listed in remove.txt: B2 removes the
		// second row and R9 the third; the header and the one-field line give no output.
		scratch("BarleyRiceBrachySingleLineFormat.txt", "h\nx\ty\tB1\tz\tR1\nx\ty\tB2\tz\tR2\nx\ty\tB3\tz\tR9\nshort\n");
		File out = new File("cleaned.txt");
		out.deleteOnExit();
		DuplicateEntryRemover.main(new String[0]);
		assertEquals("x\ty\tB1\tz\tR1\n", read(out));
	}

	@Test
	public void extractProteinsFromAugustusOutput() throws Exception
	{
		// The protein between '[' and ']' may span several '#' lines, which are joined into
		// MKLVWWRR; each name joins contig and gene.
		File in = write("aug.gff", "# start gene g1\nctg1\tAUGUSTUS\tgene\t1\t90\t0.9\t+\t.\tg1\n"
				+ "ctg1\tAUGUSTUS\tCDS\t1\t90\t0.9\t+\t0\tgene_id \"g1\";\n# protein sequence = [MKLV\n# WWRR]\n# end gene g1\n"
				+ "# start gene g2\nctg2\tAUGUSTUS\tgene\t5\t40\t0.8\t-\t.\tg2\n# protein sequence = [MST]\n# end gene g2\n");
		File out = new File(tmp.getRoot(), "prot.fa");
		ExtractProteinsFromAugustusOutput.main(new String[]{in.getPath(), out.getPath()});
		assertEquals(">ctg1_g1\nMKLVWWRR\n>ctg2_g2\nMST\n", read(out));
	}

	@Test
	public void extractorAndMultiLineExtractor() throws Exception
	{
		File terms = write("terms.txt", "a\tq1\nb\tq2\n");
		File lookup = write("lookup.txt", "q1\tx\tone\nq9\tz\tnine\nq1\ty\ttwo\n");
		File out = new File(tmp.getRoot(), "out.txt");
		// The column indices pick q1 and q2 from the second column of terms.txt and match them
		// against the first column of lookup.txt.
		Extractor.main(new String[]{terms.getPath(), lookup.getPath(), out.getPath(), "0", "1"});
		// Extractor writes one line per term, here the later q1 match, and 'no hit' for q2.
		assertEquals("q1\tq1\ty\ttwo\nq2\tno hit\n", read(out));
		MultiLineExtractor.main(new String[]{terms.getPath(), lookup.getPath(), out.getPath(), "0", "1"});
		// MultiLineExtractor writes every match in file order; the same out file is overwritten.
		assertEquals("q1\tq1\tx\tone\nq1\tq1\ty\ttwo\nq2\tno hit\n", read(out));
	}

	@Test
	public void findSharedLines() throws Exception
	{
		String a = input("a.txt", "x\ny\nz\n"), b = input("b.txt", "z\nx\nq\n");
		// Output follows the first file's order: x before z, though b.txt lists z first.
		assertEquals("x\nz\n", stdout(() -> FindSharedLines.main(new String[]{a, b})));
	}

	/**
	 * Each line holds an ID, a tab, then terms separated by '|'.
	 */
	static final String GO_MAP = "GO:0001\tcell|metabolism\nGO:0002\tbinding\nGO:0003\tother|transport\n";

	@Test
	public void goAnnotationParsesTheMap() throws Exception
	{
		String map = input("gomap.txt", GO_MAP);
		PrintStream oldErr = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// stderr is swapped for a buffer and restored in finally, so a failed assertion cannot
		// leave it redirected; parsing must print nothing there.
		System.setErr(new PrintStream(err, true));
		try {
			assertEquals("parsing GO map\n", stdout(() -> GO_Annotation.main(new String[]{map})));
		} finally { System.setErr(oldErr); }
		assertEquals("", err.toString());
	}

	@Test
	public void goIDAnalysis() throws Exception
	{
		File ids = write("ids.txt", "GO:0001\nGO:0002\nGO:0009\nGO:0001\n GO:0003\n");
		File out = new File(tmp.getRoot(), "counts.txt");
		GO_ID_Analysis.main(new String[]{ids.getPath(), out.getPath(), input("gomap.txt", GO_MAP)});
		// Only the last '|' term counts, so GO:0001 twice gives metabolism 2; GO:0009 is missing
		// from the map and counts nothing, and ' GO:0003' still counts as transport.
		assertEquals("binding\t1\nmetabolism\t2\ntransport\t1", sorted(read(out)));
	}

	@Test
	public void ribes454GOSLIMAnalysis() throws Exception
	{
		// The leading quote on the first line and the one-field 'bad' line must not stop the
		// parse; AT9G99999 has no rows in tair.txt and gives no output.
		File blast = write("blast.txt", "\"ctg1 AT1G01010 98.5 100\nctg2 AT2G02020 90 50\nbad\nctg3 AT9G99999 80 30\n");
		File tair = write("tair.txt", "AT1G01010\tl\tAT1G01010\tx\tGO:0001\nAT1G01010\tl\tAT1G01010\tx\tGO:0002\n"
				+ "AT2G02020\tl\tAT2G02020\tx\tGO:0009\n");
		File out = new File("goAnnotation.txt");
		out.deleteOnExit();
		Ribes454GOSLIMAnalysis.main(new String[]{blast.getPath(), tair.getPath(), input("gomap.txt", GO_MAP)});
		// Each GO ID of the hit gene gives one row with its map text; GO:0009 is not in the map
		// and prints null.
		assertEquals("ctg1\tAT1G01010\tGO:0001\tcell|metabolism\nctg1\tAT1G01010\tGO:0002\tbinding\n"
				+ "ctg2\tAT2G02020\tGO:0009\tnull", sorted(read(out)));
	}

	@Test
	public void demonstrationsPrintTheirResults() throws Exception
	{
		String y = stdout(() -> GenerateVariantSeqsFromAmbiguityCodes.main(new String[0]));
		String made = y.substring(y.indexOf("made of: ") + 9);
		// Both orders of the two bases are accepted.
		assertTrue(made, made.equals("cytosine, thymine") || made.equals("thymine, cytosine"));
		assertEquals("poly a seq\nsequenceEndsWithPolyA() = true\npoly t seq\nsequenceStartsWithPolyT() = true\n"
				+ "seq with both\nsequenceContainsPolyATail() = true\nsequenceContainsPolyTTail() = true\n",
				stdout(() -> PolyXTailFinder.main(new String[0])));
	}

	@Test
	public void orientateTranscriptsForArrayDesign() throws Exception
	{
		File tr = write("tr.fa", ">t1\tdesc\nAAACCCGGT\n>t9\nCCCC\n>t2\nATGCATTT\n>t3\nGGGG\n");
		File prot = write("prot.fa", ">t1\t+ frame1\nMKP\n>t2\t- frame3\nMHX\n>t3\t?\nGG\n");
		File out = new File(tmp.getRoot(), "out.fa");
		OrientateTranscriptsForArrayDesign.main(new String[]{tr.getPath(), prot.getPath(), out.getPath()});
		// t1 is '+' and kept as it is, t2 is '-' and reverse complemented from ATGCATTT to
		// AAATGCAT; t3 with '?' and t9, absent from prot.fa, give nothing, and header descriptions
		// are dropped.
		assertEquals(">t1\nAAACCCGGT\n>t2\nAAATGCAT\n", read(out));
	}

	@Test
	public void orientateTranscriptsToAllFWD() throws Exception
	{
		String orf = "ATGCTGAAATCTAAAATCATCATCGAAGGCAAAATCGCTGAAGAAGCTATCTCTGGCAAACAGGCTGCTGCTGCTGAAGGCGAAGCTGGCATCATCGGCTAA";
		String rc = utils.Utils.reverseComplementSequence(orf);
		// noORF has no ORF in any frame and is written unchanged as forward
		File tr = write("tr.fa", ">fwd1 desc\nCC" + orf + "GG\n>noORF\nCCCCCCCCCCCCCCCCCCCC\n>rev1\nCC" + rc + "GG\n");
		File out = new File(tmp.getRoot(), "out.fa");
		// ORFStats.txt is written in the working folder and only marked for deletion here.
		new File("ORFStats.txt").deleteOnExit();
		OrientateTranscriptsToAllFWD.main(new String[]{tr.getPath(), out.getPath()});
		// rev1 comes back reverse complemented and tagged _RCD; the complement of CC + rc + GG is
		// CC + orf + GG, flanks included.
		assertEquals(">fwd1_FWD\nCC" + orf + "GG\n>noORF_FWD\nCCCCCCCCCCCCCCCCCCCC\n>rev1_RCD\nCC" + orf + "GG\n", read(out));
	}

	@Test
	public void ribes454SNPListAnalysis() throws Exception
	{
		File stats = write("stats.txt", "contig00001\t500\t12\t3\t1\t0\ncontig00002\t800\t30\t5\t2\t1\n");
		File snps = write("snps.txt", "contig00002_55\tfailed\ncontig00009_5\tfailed\ncontig00001_300\tvalidated\n");
		File out = new File("ribes454SNPListAnalysis_out.txt");
		out.deleteOnExit();
		Ribes454SNPListAnalysis.main(new String[]{stats.getPath(), snps.getPath()});
		// Rows follow the SNP list; the contig is the SNP name before '_', contig00009 is absent
		// from stats and skipped, and stats columns 1, 3, 4 and 5 fill length, features, gaps and
		// big inserts, leaving out column 2.
		assertEquals("contig name\tSNP name\tSNP status\tcontig length\tnum features in contig\tnum gaps\tnumBigInserts\n"
				+ "contig00002 \tcontig00002_55 \tfailed \t800 \t5 \t2 \t1\ncontig00001 \tcontig00001_300 \tvalidated \t500 \t3 \t1 \t0\n", read(out));
	}

	/** the GTF has no exon_number, as in the program's own example line; t1 (150 bp) is longer than t2 */
	@Test
	public void translateExonCoverageToGenomic() throws Exception
	{
		String attr = "\t.\t+\t.\tgene_id \"g\"; transcript_id ";
		File gtf = write("a.gtf", "s1\tsrc\texon\t100\t199" + attr + "\"t1\";\ns1\tsrc\texon\t300\t349" + attr + "\"t1\";\n"
				+ "s1\tsrc\texon\t100\t219" + attr + "\"t2\";\ns2\tsrc\texon\t5\t50" + attr + "\"t3\";\ns3\tsrc\texon\t5\t50" + attr + "\"t4\";\n");
		File cov = write("cov.txt", "t1\t12.5\nt2\t3\nt3\t7.25\n");
		File out = new File(tmp.getRoot(), "out.txt");
		TranslateExonCoverageToGenomic.main(new String[]{cov.getPath(), gtf.getPath(), out.getPath()});
		// Exon lengths are inclusive, so t1 is 100 + 50 = 150 and t2 120, and s1 keeps only t1; t4
		// has no coverage value and gives no row.
		assertEquals("s1\tt1\t12.5\ns2\tt3\t7.25", sorted(read(out)));
	}

	/** only exon rows count: t1's transcript row would make it longer than t2 */
	@Test
	public void translateExonCoverageToGenomicCountsExonsOnly() throws Exception
	{
		String attr = "\t.\t+\t.\tgene_id \"g\"; transcript_id ";
		File gtf = write("a.gtf", "s1\tsrc\ttranscript\t100\t400" + attr + "\"t1\";\ns1\tsrc\texon\t100\t199" + attr + "\"t1\";\n"
				+ "s1\tsrc\texon\t300\t349" + attr + "\"t1\";\ns1\tsrc\texon\t100\t299" + attr + "\"t2\";\n");
		File cov = write("cov.txt", "t1\t12.5\nt2\t3\n");
		File out = new File(tmp.getRoot(), "out.txt");
		TranslateExonCoverageToGenomic.main(new String[]{cov.getPath(), gtf.getPath(), out.getPath()});
		// Counting the transcript row would make t1 the longer; from exons alone t1 is 150 and t2
		// 200, so t2 wins and its 3 prints as 3.0.
		assertEquals("s1\tt2\t3.0\n", read(out));
	}

	@Test
	public void polyXTailFinderChecksOnlyTheWindow()
	{
		// Only the last 10 bases count: AAAAANAAAA passes with one N, while moving it one base
		// left puts a C into the window.
		assertTrue(new PolyXTailFinder("CGCGCGCGCGAAAAANAAAA", 10).sequenceEndsWithPolyA());
		assertEquals(false, new PolyXTailFinder("CGCGCGCGCAAAAANAAAAC", 10).sequenceEndsWithPolyA());
		// The first 10 bases end in G.
		assertEquals(false, new PolyXTailFinder("TTTTTTTTTGGG", 10).sequenceStartsWithPolyT());
		// The last 10 bases end in GC.
		assertEquals(false, new PolyXTailFinder("ACGTACGTAAAAAAAAAGC", 10).sequenceContainsPolyATail());
	}

	@Test
	public void listComparison() throws Exception
	{
		// l1 has c twice and ' d' with a space; the expected counts treat them as c and d, so 4
		// elements, 2 shared and 2 unique, 50%.
		String a = input("l1.txt", "a\nb\nc\nc\n d\n"), b = input("l2.v2.txt", "c\nd\ne\n");
		String printed = stdout(() -> ListComparison.main(new String[]{a, b}));
		assertTrue(printed.contains("number of elements common to both files = 2\n"));
		assertTrue(printed.contains("unique to l1.txt  = 2 (50% of this file's elements)"));
		// Result names take each input name up to its first dot, l2.v2.txt giving l2, and land in
		// the working folder.
		File common = new File("l1_l2.commonElements.txt"), ex1 = new File("l1.exclusiveElements.txt"), ex2 = new File("l2.exclusiveElements.txt");
		assertEquals("c\nd", sorted(read(common)));
		assertEquals("a\nb", sorted(read(ex1)));
		assertEquals("e\n", read(ex2));
		common.delete(); ex1.delete(); ex2.delete();
	}

	@Test
	public void restrictOutputParser() throws Exception
	{
		String entries = "\n  Start     End  Strand Enzyme_name Restriction_site   5prime   3prime 5primerev 3primerev\n";
		// Each block opens with '# Sequence:' naming the sequence, then lists hits under a column
		// header; Start, End and the enzyme name become one GFF row per hit.
		File in = write("s.restrict", "# Program: restrict\n#\n# Sequence: seq1     from: 1   to: 35\n# HitCount: 2\n#" + entries
				+ "      1       6       + EcoRI       GAATTC       2        6   .   .\n"
				+ "     11      16       + BamHI       GGATCC      12       16   .   .\n\n#---\n"
				+ "# Sequence: seq2     from: 1   to: 14\n#" + entries + "      5      10       + EcoRI       GAATTC     6   10   .   .\n\n");
		File out = new File(tmp.getRoot(), "out.gff");
		RESTRICTOutputParser.main(new String[]{in.getPath(), out.getPath()});
		assertEquals("seq1\tRESTRICT\tEcoRI restriction site\t1\t6\t.\t.\t.\t.\t\n"
				+ "seq1\tRESTRICT\tBamHI restriction site\t11\t16\t.\t.\t.\t.\t\n"
				+ "seq2\tRESTRICT\tEcoRI restriction site\t5\t10\t.\t.\t.\t.\t\n", read(out));
	}

	@Test
	public void renameGigFiles() throws Exception
	{
		// The number after the last dot of contigA.ace.12 picks 12.gig, which is renamed
		// contigA.gig.
		scratch("12.gig", "gig twelve\n");
		scratch("contigA.ace.12", "");
		File gig = new File("contigA.gig");
		gig.deleteOnExit();
		RenameGigFiles.main(new String[0]);
		assertEquals("gig twelve\n", read(gig));
	}

	@Test
	public void renameQualFiles() throws Exception
	{
		// aln.msf.qual is renamed after the sibling with a numeric extension, giving
		// aln.msf.3.qual.
		write("aln.msf.3", "");
		write("aln.msf.qual", "Q\n");
		File renamed = new File(tmp.getRoot(), "aln.msf.3.qual");
		RenameQualFiles.main(new String[]{tmp.getRoot().getPath()});
		assertEquals("Q\n", read(renamed));
	}

	@Test
	public void riceHomologExtractor() throws Exception
	{
		// Rice rows are kept when their second column appears in the homology file: LOC_Os02 does
		// not, so r2 is dropped; neither header row is written.
		scratch("C:\\code\\mapviewer\\trunk\\data\\Barley_Map(UCR_20080416-2)_homology_data.txt", "uid\tsym\nu1\tLOC_Os01\nu2\tLOC_Os03\n");
		scratch("C:\\code\\mapviewer\\trunk\\data\\rice_TIGR_5.txt", "h\tsym\tpos\nr1\tLOC_Os01\t100\nr2\tLOC_Os02\t200\nr3\tLOC_Os03\t300\n");
		File out = new File("C:\\code\\mapviewer\\trunk\\data\\riceHomologs_TIGR5.txt");
		out.deleteOnExit();
		RiceHomologExtractor.main(new String[0]);
		assertEquals("r1\tLOC_Os01\t100\nr3\tLOC_Os03\t300\n", read(out));
	}

	@Test
	public void taxonListParser() throws Exception
	{
		String list = input("taxa.txt", "Solanum tuberosum\nSolanum lycopersicum\nHordeum vulgare\n");
		// Counts are per genus, the first word of each name.
		String printed = stdout(() -> TaxonListParser.main(new String[]{list}));
		assertTrue(printed.contains("\nSolanum\t2\n"));
		assertTrue(printed.contains("\nHordeum\t1\n"));
	}
}
