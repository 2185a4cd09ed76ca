/*
 * Runs each ACE assembly program on a small two-contig ACE text and checks the file it writes, its
 * printed log, or both. Most inputs go in the temporary folder. Programs that read fixed paths get
 * their input written at those names in the working folder, and the test deletes it afterwards.
 * The direct parseAceFile check pins down the per-read clipping values the other programs use.
 */
package utils.assemblies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import utils.ProgramTestBase;
import utils.entities.Contig;
import utils.entities.Read;

public class AssembliesTest extends ProgramTestBase
{
	// two contigs: Contig1 with reads read1 (10 bases) and read2 (14 bases, over the average), Contig2 with read3
	static final String ACE = "AS 2 3\n\nCO Contig1 16 2 1 U\nACGTACGT\nACGTACGT\n\nBQ\n40 40\n\n"
			+ "AF read1 U 1\nAF read2 C 3\nBS 1 16 read1\n\n"
			+ "RD read1 10 0 0\nACGTACGTAC\n\nQA 2 9 2 9\nDS CHROMAT_FILE: read1\n\n"
			+ "RD read2 14 0 0\nGTACGTA\nCGTACGT\n\nQA 1 14 1 14\nDS CHROMAT_FILE: read2\n\n"
			+ "CO Contig2 8 1 1 U\nTTGGCCAA\n\nBQ\n40\n\nAF read3 U 2\n\n"
			+ "RD read3 8 0 0\nTTGGCCAA\n\nQA 1 8 1 8\nDS CHROMAT_FILE: read3\n\n";

	@Test
	public void aceContigToFastaWritesContigsAndReads() throws Exception
	{
		// fixed Windows paths: one file name each in the working folder
		String dir = "C:\\Documents and Settings\\analyst\\Desktop\\nextgen stuff\\sampleset\\newblerAnalysis\\";
		File in = write(new File(dir + "ABC05399_mainContig.ace"), ACE);
		File out = new File(dir + "ABC05399_mainContig.fasta");
		String log = stdout(() -> AceContigToFasta.main(new String[0]));
		// Both totals come from the fixture: two CO blocks and three RD blocks.
		assertTrue(log.contains("contigCount = 2") && log.contains("readCount = 3"));
		assertEquals(">Contig1\nACGTACGT\nACGTACGT\n>read1\nACGTACGTAC\n>read2\nGTACGTA\nCGTACGT\n"
				+ ">Contig2\nTTGGCCAA\n>read3\nTTGGCCAA\n", read(out));
		in.delete();
		out.delete();
	}

	@Test
	public void aceFileReaderCountsContigsAndReads() throws Exception
	{
		File in = write(tmp.newFile("r.ace"), ACE);
		String log = stdout(() -> AceFileReader.main(new String[] { in.getPath() }));
		assertTrue(log.endsWith("num contigs = 2\nnumReads = 3\n"));
		// the parse the other programs rest on: consensus joined, read clipped by its QA line
		Contig c = AceFileReader.parseAceFile(in).get(0);
		Read r = c.readLookup.get("read1");
		assertEquals("ACGTACGTACGTACGT", c.consensusSeq);
		// QA 2 9 keeps bases 2 to 9 of ACGTACGTAC. With read1's AF offset of 1, the clipped ends
		// on the consensus are 1 + 2 - 1 = 2 and 1 + 9 - 1 = 9.
		assertEquals("CGTACGTA", r.clippedSequence);
		assertEquals(2, r.clippedStartOnConsensus);
		assertEquals(9, r.clippedEndOnConsensus);
	}

	@Test
	public void aceFileCleanupMergesASLines() throws Exception
	{
		// The appended block adds a second AS header with 1 contig and 4 reads. The merged output
		// must carry one header that sums the two: 2 + 1 = 3 contigs and 3 + 4 = 7 reads.
		File in = write(tmp.newFile("in.ace"), ACE + "AS 1 4\n\nCO Contig3 4 4 1 U\nACGT\n\n");
		File out = new File(tmp.getRoot(), "out.ace");
		AceFileCleanup.main(new String[] { in.getPath(), out.getPath() });
		String s = read(out);
		assertTrue(s.startsWith("AS 3 7\n\nCO Contig1 16 2 1 U\n"));
		assertEquals(s.indexOf("AS "), s.lastIndexOf("AS "));
		assertTrue(s.endsWith("CO Contig3 4 4 1 U\nACGT\n\n"));
	}

	@Test
	public void aceFileContigToMapViewFormatWritesReadsOfTheContig() throws Exception
	{
		// Cutting at "CO Contig2" leaves only Contig1 and its two reads.
		File in = write(tmp.newFile("c.ace"), ACE.substring(0, ACE.indexOf("CO Contig2")));
		File out = new File(tmp.getRoot(), "map.txt");
		AceFileContigToMapViewFormat.main(new String[] { in.getPath(), "unused.msf", out.getPath() });
		// Each line holds the read name, its full unclipped sequence (read2's two RD lines joined)
		// and its AF offset. The second argument names no file, so the expected text comes from
		// the ACE alone.
		assertEquals("read1\tACGTACGTAC\t1\nread2\tGTACGTACGTACGT\t3\n", read(out));
	}

	@Test
	public void aceFileCoverageExtractorTotalsReads() throws Exception
	{
		File in = write(tmp.newFile("c.ace"), ACE);
		String log = stdout(() -> AceFileCoverageExtractor.main(new String[] { in.getPath() }));
		// Each contig's name and read count follow a carriage return, not a newline.
		assertTrue(log.contains("\rContig1\t2\rContig2\t1"));
		assertTrue(log.contains("num contigs = 2\ntotalNumSeqsInContigs = 3"));
	}

	@Test
	public void aceFileOverhangRemovalCutsLongReads() throws Exception
	{
		File ace = write(tmp.newFile("o.ace"), ACE);
		File fasta = write(tmp.newFile("o.fasta"), ">read1\nACGTACGTAC\n>read2\nGTACGTACGTACGT\n>other\nAAAA\n>read3\nTTGGCCAA\n");
		File out = new File(tmp.getRoot(), "pruned.fasta");
		// The record "other" belongs to no contig and is missing from the output. read3 matches
		// Contig2's average of 8 and is kept whole.
		AceFileOverhangRemoval.main(new String[] { ace.getPath(), fasta.getPath(), out.getPath() });
		// Contig1 averages 12 bases, threshold 12: read2 loses its last 2 bases
		assertEquals(">read1\nACGTACGTAC\n>read2\nGTACGTACGTAC\n>read3\nTTGGCCAA\n", read(out));
	}

	@Test
	public void splitAceToMultipleFastaWritesOneFilePerContig() throws Exception
	{
		File in = write(new File("C:\\Documents and Settings\\jdoe\\Desktop\\nextgen stuff\\project\\cap3 analysis\\v7\\truncated\\allContigs.msf.cap.ace"), ACE);
		File c1 = new File("c:\\tmp\\Contig1.fasta"), c2 = new File("c:\\tmp\\Contig2.fasta");
		stdout(() -> SplitAceToMultipleFasta.main(new String[0]));
		// Each read is preceded by as many '*' pads as its AF offset: 1 for read1, 3 for read2, 2
		// for read3. Each contig's reads go to their own file.
		assertEquals(">read1\n*ACGTACGTAC\n>read2\n***GTACGTACGTACGT\n", read(c1));
		assertEquals(">read3\n**TTGGCCAA\n", read(c2));
		in.delete();
		c1.delete();
		c2.delete();
	}
}
