/*
 * Runs each FASTA utility on a small inline file in the temporary folder and checks the file it
 * writes, its printed log, or both. FA gathers the shared edge cases. run executes a program and
 * reads an output from the temporary folder. Files written beside the input or under fixed names
 * are read with take, which deletes them. Tests with a timeout fail when a run takes more than ten
 * seconds.
 */
package utils.fasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import utils.ProgramTestBase;

public class FastaProgramsTest extends ProgramTestBase
{
	// multi-line sequences, names with and without a description, an N run, a repeated name (seq2)
	// and a repeated sequence (seq3 = seq1)
	static final String FA = ">seq1 first read\nACGTNNACGT\nACGT\n>seq2\nNNNNACGT\n>seq3 dup of 1\nACGTNNACGT\nACGT\n>seq2\nGGGG\n";

	/**
	 * The program must have been given path(outName), because the result is read back from the
	 * temporary folder's root.
	 */
	String run(Program m, String outName) throws Exception
	{
		m.run();
		return read(new File(tmp.getRoot(), outName));
	}

	@Test
	public void compareFASTAFiles() throws Exception
	{
		String f1 = input("a.fasta", FA), f2 = input("b.fasta", ">x1 desc\nACGTNNACGTACGT\n>seq2\nGGGG\n");
		// Matching is by sequence, so seq1 and seq3 both pair with x1. seq2 shows GGGG, the
		// sequence of FA's second seq2 record.
		assertEquals("File1: a.fasta\nFile2: b.fasta\nseq1name\tseq2name\tnamesMatch\tseqsMatch\tseq1\tseq2\n"
				+ "seq1\tx1\tfalse\ttrue\tACGTNNACGTACGT\tACGTNNACGTACGT\nseq2\tseq2\ttrue\ttrue\tGGGG\tGGGG\n"
				+ "seq3\tx1\tfalse\ttrue\tACGTNNACGTACGT\tACGTNNACGTACGT\n",
				run(() -> CompareFASTAFiles.main(new String[] { f1, f2, path("cmp.txt") }), "cmp.txt"));
	}

	@Test
	public void convertExcelSeqsToFASTA() throws Exception
	{
		String f = input("x.txt", "snp1\tacgt[A/G]tgca\nsnp2\tAAAA[C/T]GGRG \n");
		// "true" upper-cases the sequence and writes one N for the bracketed SNP and for the
		// ambiguity code R. The trailing space is gone in both modes.
		assertEquals(">snp1\nACGTNTGCA\n>snp2\nAAAANGGNG\n",
				run(() -> ConvertExcelSeqsToFASTA.main(new String[] { f, path("x.fasta"), "true" }), "x.fasta"));
		assertEquals(">snp1\nACGT[A/G]TGCA\n>snp2\nAAAA[C/T]GGRG\n",
				run(() -> ConvertExcelSeqsToFASTA.main(new String[] { f, path("y.fasta"), "false" }), "y.fasta"));
	}

	@Test
	public void convertResequencingDataToFASTA() throws Exception
	{
		String f = input("r.txt", "h\nx\tACGTA\tACGTG\t1\t100\trs1\nx\tTTTA\tTTTC\t2\t200\trs2\n");
		// The header line is skipped, and each name is built from the row's line number in the
		// file (seq2, seq3), its chromosome, position and id, then one record per allele.
		assertEquals(">seq2_chr1_pos100_idrs1_allele1\nACGTA\n>seq2_chr1_pos100_idrs1_allele2\nACGTG\n"
				+ ">seq3_chr2_pos200_idrs2_allele1\nTTTA\n>seq3_chr2_pos200_idrs2_allele2\nTTTC\n",
				run(() -> ConvertResequencingDataToFASTA.main(new String[] { f, path("r.fasta"), "false" }), "r.fasta"));
	}

	@Test
	public void countNsInFASTAFile() throws Exception
	{
		String f = input("cn.fasta", ">s1\nNNACG\nTNNN\n>s2 x\nACGT\n>s3\nANA\n");
		String log = stdout(() -> CountNsInFASTAFile.main(new String[] { f }));
		// s1's lines join to NNACGTNNN, with one N run at 0 to 2 (length 2, at the start) and one
		// at 6 to 9 (length 3, at the end). The same spans go to the BED file.
		assertTrue(log.contains("s1\t2\ttrue\tfalse\t0\t2\ns1\t3\tfalse\ttrue\t6\t9\ns3\t1\tfalse\tfalse\t1\t2\n"));
		assertEquals("s1\t0\t2\ns1\t6\t9\ns3\t1\t2\n", take("cn.fasta.gaps.bed"));
	}

	@Test
	public void duplicateEntryChecker() throws Exception
	{
		// the first record's name counts too: its repeat is found
		String f = input("d.fasta", ">r1\nA\n>r2\nC\n>r1\nG\n>r3\nT\n>r2\nA\n");
		String log = stdout(() -> DuplicateEntryChecker.main(new String[] { f }));
		assertTrue(log.contains("duplicate entry found: r1\n"));
		// Among five records, r1 and r2 repeat, giving 2 duplicates and 3 distinct names.
		assertTrue(log.contains("numDuplicates = 2\nnumReads = 3\n"));
	}

	@Test
	public void extractSeqsFromFastaByName() throws Exception
	{
		String f = input("ext.fasta", FA), names = input("names.txt", "seq1\r\nseq2\n\nnone\n");
		// The CRLF line still matches seq1, and the blank line and "none" add nothing.
		// Descriptions are dropped, and seq2 takes GGGG from its later record.
		assertEquals(">seq1\nACGTNNACGTACGT\n>seq2\nGGGG\n",
				run(() -> ExtractSeqsFromFastaByName.main(new String[] { f, names, path("e.fasta"), "true", "true" }), "e.fasta"));
		assertEquals(">seq3\nACGTNNACGTACGT\n", take("ext.remainingSeqs.fasta"));
	}

	@Test
	public void extractSequenceIntervalFromFasta() throws Exception
	{
		String f = input("iv.fasta", FA);
		ExtractSequenceIntervalFromFasta.main(new String[] { f, "seq1", "true", "2", "11" });
		// The bounds act as 0-based and inclusive: indices 2 to 11 of ACGTNNACGTACGT give
		// GTNNACGTAC.
		assertEquals(">seq1_2-11\nGTNNACGTAC\n", take("seq1_2-11.fasta"));
	}

	@Test
	public void fastaFileIntervalSampler() throws Exception
	{
		String f = input("s.fasta", FA);
		// With step 2, records 2 and 4 are kept, and both are named seq2.
		assertEquals(">seq2\nNNNNACGT\n>seq2\nGGGG\n",
				run(() -> FASTAFileIntervalSampler.main(new String[] { f, path("s2.fasta"), "2" }), "s2.fasta"));
		// a short argument list prints the usage and ends the run
		assertTrue(stdout(() -> FASTAFileIntervalSampler.main(new String[] { f, path("s3.fasta") })).startsWith("Incorrect number of arguments."));
		// The short call writes no output file.
		assertTrue(!new File(path("s3.fasta")).exists());
	}

	@Test(timeout = 10000)
	public void fastaFileIntervalSamplerLeadingBlankLine() throws Exception
	{
		String f = input("sb.fasta", "\n" + FA);
		assertEquals(">seq2\nNNNNACGT\n>seq2\nGGGG\n",
				run(() -> FASTAFileIntervalSampler.main(new String[] { f, path("sb2.fasta"), "2" }), "sb2.fasta"));
	}

	@Test
	public void fastaFileShortener() throws Exception
	{
		String f = input("sh.fasta", FA);
		// Of lengths 14, 8, 14 and 4, only those over 8 pass. They are copied with their original
		// headers and line breaks.
		assertEquals(">seq1 first read\nACGTNNACGT\nACGT\n>seq3 dup of 1\nACGTNNACGT\nACGT\n",
				run(() -> FASTAFileShortener.main(new String[] { f, path("sh2.fasta"), "8" }), "sh2.fasta"));
	}

	@Test(timeout = 10000)
	public void fastaFileShortenerLeadingBlankLine() throws Exception
	{
		String f = input("shb.fasta", "\n" + FA);
		assertEquals(">seq1 first read\nACGTNNACGT\nACGT\n>seq3 dup of 1\nACGTNNACGT\nACGT\n",
				run(() -> FASTAFileShortener.main(new String[] { f, path("shb2.fasta"), "8" }), "shb2.fasta"));
	}

	@Test
	public void fastaValidation() throws Exception
	{
		String f = input("v.fasta", FA);
		// Names are cut at the first space and lines are joined. The two seq2 records become one
		// entry holding GGGG.
		assertEquals(">seq1\nACGTNNACGTACGT\n>seq2\nGGGG\n>seq3\nACGTNNACGTACGT\n",
				run(() -> FASTAValidation.main(new String[] { f, path("v2.fasta") }), "v2.fasta"));
	}

	@Test
	public void filterFASTABySeqLength() throws Exception
	{
		// 75 bases are kept and wrapped at 60; 10 bases is not over the threshold
		String seq = "ACGTA" + new String(new char[70]).replace('\0', 'C');
		String f = input("fl.fasta", ">long one\n" + seq.substring(0, 50) + "\n" + seq.substring(50) + "\n>mid x\nACGTACGTAC\n>s\nAC\n");
		assertEquals(">long\n" + seq.substring(0, 60) + "\n" + seq.substring(60) + "\n",
				run(() -> FilterFASTABySeqLength.main(new String[] { f, path("fl2.fasta"), "10" }), "fl2.fasta"));
	}

	@Test
	public void fastaFileCreator() throws Exception
	{
		String dir = "C:\\Documents and Settings\\user1\\Desktop\\nextgen stuff\\project1\\";
		File txt = new File(dir + "ampliconSeqs.txt");
		// Names and sequences are trimmed of spaces, and the quality file gives 40 for each base,
		// each followed by a space.
		write(txt, "amp1\tACGTA \namp2 \tGG\n");
		stdout(() -> FastaFileCreator.main(new String[0]));
		txt.delete();
		assertEquals(">amp1\nACGTA\n>amp2\nGG\n", take(dir + "ampliconSeqs.fasta"));
		assertEquals(">amp1\n40 40 40 40 40 \n>amp2\n40 40 \n", take(dir + "ampliconSeqs.qual"));
	}

	@Test
	public void fastaFileRandomSampler() throws Exception
	{
		String f = input("rs.fasta", ">a\nAC\nGT\n>b x\nGG\n>c\nTT\n");
		String[] lines = run(() -> FastaFileRandomSampler.main(new String[] { f, path("rs2.fasta"), "2" }), "rs2.fasta").split("\n");
		Set<String> records = new HashSet<String>();
		// Each output record takes two lines, since a sampled sequence is written on one line (a's
		// AC and GT become ACGT).
		for (int i = 0; i < lines.length; i += 2)
			records.add(lines[i] + "\n" + lines[i + 1]);
		assertEquals(4, lines.length);
		assertEquals(2, records.size());
		records.removeAll(java.util.Arrays.asList(">a\nACGT", ">b x\nGG", ">c\nTT"));
		assertTrue(records.isEmpty());
	}

	@Test(timeout = 10000)
	public void fastaFileRandomSamplerMoreThanAvailable() throws Exception
	{
		// asking for more records than the file holds writes each record once
		String f = input("rm.fasta", ">a\nAC\n>b\nGG\n");
		FastaFileRandomSampler.main(new String[] { f, path("rm2.fasta"), "3" });
		// Sorted because the order of sampled records varies between runs.
		assertEquals(java.util.Arrays.asList(">a", ">b", "AC", "GG"), sortedLines(path("rm2.fasta")));
	}

	@Test
	public void fastaStats() throws Exception
	{
		String f = input("st.fasta", FA);
		String log = stdout(() -> FastaStats.main(new String[] { f, path("st.txt"), "true", "5" }));
		// 36 = 14 + 8 + 14 counts only the first seq2, although all four records are reported as
		// processed. The third column of st.txt is each sequence's N count.
		assertTrue(log.contains("totalSequenceLength = 36\n total number of sequences processed: 4"));
		assertEquals("seq1\t14\t2\nseq2\t8\t4\nseq3\t14\t2\n", read(new File(path("st.txt"))));
	}

	@Test
	public void removeContaminantsFromFASTASeqs() throws Exception
	{
		// q1: HSPs at 1-5 and 9-12 (each under half), q2: HSP over 6 of 10 bases, q3: no hits
		String hsp = "<Hsp><Hsp_num>1</Hsp_num><Hsp_evalue>1e-5</Hsp_evalue><Hsp_query-from>%d</Hsp_query-from><Hsp_query-to>%d</Hsp_query-to></Hsp>";
		String hit = "<Hit><Hit_num>1</Hit_num><Hit_def>vector</Hit_def><Hit_len>50</Hit_len><Hit_hsps>%s</Hit_hsps></Hit>";
		String iter = "<Iteration><Iteration_query-def>%s</Iteration_query-def><Iteration_query-len>%d</Iteration_query-len><Iteration_hits>%s</Iteration_hits>%s</Iteration>\n";
		String xml = "<?xml version=\"1.0\"?>\n<BlastOutput><BlastOutput_iterations>\n"
				+ String.format(iter, "q1 desc", 20, String.format(hit, String.format(hsp, 1, 5)) + String.format(hit, String.format(hsp, 9, 12)), "")
				+ String.format(iter, "q2", 10, String.format(hit, String.format(hsp, 3, 8)), "")
				+ String.format(iter, "q3", 4, "", "<Iteration_message>No hits found</Iteration_message>")
				+ "</BlastOutput_iterations></BlastOutput>\n";
		String f = input("c.fasta", ">q1 desc\nAAAAACCCCC\nGGGGGTTTTT\n>q2\nACGTACGTAC\n>q3\nACGT\n"), x = input("c.xml", xml);
		stdout(() -> RemoveContaminantsFromFASTASeqs.main(new String[] { f, path("clean.fasta"), x }));
		// q1 joins to AAAAACCCCCGGGGGTTTTT. Positions 1 to 5 and 9 to 12 become N, giving
		// NNNNNCCCNNNNGGGTTTTT. q2 is dropped, since its hit covers 6 of 10 bases, and q3 passes
		// untouched.
		assertEquals(">q1\nNNNNNCCCNNNNGGGTTTTT\n>q3\nACGT\n", read(new File(path("clean.fasta"))));
	}

	@Test
	public void removeDuplicateSequencesByNameFromFASTA() throws Exception
	{
		String f = input("dn.fasta", FA);
		RemoveDuplicateSequencesByNameFromFASTA.main(new String[] { f });
		// seq2 appears once, in its first place but with the later record's GGGG. Headers keep
		// their descriptions and lines are joined.
		assertEquals(">seq1 first read\nACGTNNACGTACGT\n>seq2\nGGGG\n>seq3 dup of 1\nACGTNNACGTACGT\n", take("dn.unique.fasta"));
	}

	@Test
	public void removeDuplicateSequencesFromFASTA() throws Exception
	{
		String f = input("ds.fasta", FA);
		RemoveDuplicateSequencesFromFASTA.main(new String[] { f });
		// seq3 repeats seq1's sequence and goes to the duplicated file. The unique file holds seq1
		// and a single seq2 with GGGG.
		assertEquals(">seq1 first read\nACGTNNACGTACGT\n>seq2\nGGGG\n", take("ds.unique.fasta"));
		assertEquals(">seq3 dup of 1\nACGTNNACGTACGT\n", take("ds.duplicated.fasta"));
	}

	@Test
	public void removePrefixesFromFASTAEntries() throws Exception
	{
		String f = input("p.fasta", ">ab_x1 d\nAC\nGT\n>x2\nTT\n");
		// Only names starting with "ab_" lose it; the description stays and lines are joined.
		assertEquals(">x1 d\nACGT\n>x2\nTT\n",
				run(() -> RemovePrefixesFromFASTAEntries.main(new String[] { f, path("p2.fasta"), "ab_" }), "p2.fasta"));
	}

	@Test
	public void renameFASTAEntries() throws Exception
	{
		String f = input("rn.fasta", FA);
		RenameFASTAEntries.main(new String[] { f, "ctg" });
		assertEquals(">ctg1\nACGTNNACGTACGT\n>ctg2\nGGGG\n>ctg3\nACGTNNACGTACGT\n", take("rn.renamed.fasta"));
		// New names are numbered in output order, with the duplicate seq2 counted once. The
		// mapping keeps each full old header line.
		assertEquals("old sequence name\tnew sequence name\nseq1 first read\tctg1\nseq2\tctg2\nseq3 dup of 1\tctg3\n", take("rn.nameMappings.txt"));
	}

	@Test
	public void splitPseudomolecules() throws Exception
	{
		String f = input("chr.fasta", ">chr1 desc\nACG\nTACG\n>chrUn\nAAAA\n>scaffold1\nCC\n");
		// chr1 is split into one part per input line, while chrUn and scaffold1 stay whole. The
		// description is dropped.
		assertEquals(">chr1_part1\nACG\n>chr1_part2\nTACG\n>chrUn\nAAAA\n>scaffold1\nCC\n",
				run(() -> SplitPseudomolecules.main(new String[] { f, path("chr2.fasta") }), "chr2.fasta"));
	}

	@Test
	public void ssahaToFasta() throws Exception
	{
		String dir = "C:\\Documents and Settings\\user1\\Desktop\\nextgen stuff\\projectA\\ssahaAnalysis\\";
		String[] names = { "subjectABC00374.fasta", "good_ABC00374.msf", "ssaha_output_sugar.txt" };
		String[] texts = { ">ABC00374\nACGTACGTACGTACGT\n", ">c1 len=8\nACGT\nACGT\n>c2 len=4\nTTTT\n>c3\nGGGG\n",
				"header\nsugar: c1 1 8 + ABC00374 1 8 + 40\nsugar: c2 1 4 + other 1 4 + 20\nsugar: c3 1 4 + ABC00374 9 12 + 20\n" };
		for (int i = 0; i < 3; i++)
			write(new File(dir + names[i]), texts[i]);
		stdout(() -> SsahaToFasta.main(new String[0]));
		for (String n : names)
			new File(dir + n).delete();
		// Only contigs whose sugar line names ABC00374 (c1 and c3) follow the subject. Header text
		// after the name, such as len=8, is dropped, and the sequence lines are joined.
		assertEquals(">ABC00374\nACGTACGTACGTACGT\n>c1\nACGTACGT\n>c3\nGGGG\n", take(dir + "ssaha_alignment.fasta"));
	}

	@Test
	public void truncateFASTAEntryNames() throws Exception
	{
		String f = input("t.fasta", FA);
		// Names are cut at the first space and lines joined. seq2 appears once, with GGGG.
		assertEquals(">seq1\nACGTNNACGTACGT\n>seq2\nGGGG\n>seq3\nACGTNNACGTACGT\n",
				run(() -> TruncateFASTAEntryNames.main(new String[] { f, path("t2.fasta") }), "t2.fasta"));
	}
}
