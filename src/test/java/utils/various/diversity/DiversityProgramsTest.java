/*
 * Tests two diversity programs that read from and write to the working folder rather than the
 * temporary one, so each test creates its files there and deletes them in a finally block. The SNP
 * finder is checked on one FASTA block; the ACE-driven analysis is checked on which read spans
 * become blocks and where their sequences go.
 */
package utils.various.diversity;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import utils.ProgramTestBase;

public class DiversityProgramsTest extends ProgramTestBase
{
	/** reads every *fasta file in the working folder (target/scratch); S3 has no dot in its name */
	@Test
	public void listsVariableColumns() throws Exception
	{
		File block = new File("blockA_test.fasta");
		// Columns 3 and 6 differ, so the expected positions 2 and 5 are zero-based; WDBC017.x is
		// expected back as WDBC017.
		write(block, ">WDBC016.1\nACGTAC\n>WDBC017.x\nACTTAC\n>S3\nACGTAG\n");
		File out = new File(tmp.getRoot(), "snps.txt");
		try {
			FindSNPsINFASTABlocks.main(new String[]{out.getPath()});
		} finally {
			block.delete();
		}
		// Only this block's lines are kept, since any other FASTA file in the working folder is
		// reported too.
		StringBuilder ours = new StringBuilder();
		for (String line : read(out).split("\n"))
			if (line.startsWith("blockA_test.fasta"))
				ours.append(line).append("\n");
		assertEquals("blockA_test.fasta_SNPpos2\tWDBC016\tWDBC017\tS3\t\nblockA_test.fasta_SNPpos2\tG\tT\tG\t\n"
				+ "blockA_test.fasta_SNPpos5\tWDBC016\tWDBC017\tS3\t\nblockA_test.fasta_SNPpos5\tC\tC\tG\t\n", ours.toString());
	}

	/**
	 * Builds an ACE RD record with full-length QA clipping for a read covering the 1-based
	 * inclusive span start..end of the consensus; substring(start - 1, end) turns that span into
	 * Java's half-open range.
	 */
	static String rd(String cons, String name, int start, int end)
	{
		String s = cons.substring(start - 1, end);
		return "RD " + name + " " + s.length() + " 0 0\n" + s + "\n\nQA 1 " + s.length() + " 1 " + s.length() + "\nDS x\n\n";
	}

	/** a cultivar and a spontaneum read cover 3..30 of a 30 bp contig: one block, split into cultivars/ and sponts/; barke has no dot in its name */
	@Test
	public void diversityAnalysisWritesBlocksSpannedByTheChosenReads() throws Exception
	{
		String cons = "CCGTAATGCCTTTCCCTAACAGAGTTTTTC";
		File ace = new File(tmp.getRoot(), "a.ace");
		write(ace, "AS 1 3\n\nCO ctg1 30 3 1 U\n" + cons + "\n\nAF WDBC016.r1 U 3\nAF barke U 1\nAF morex.r2 U 10\n"
				+ rd(cons, "WDBC016.r1", 3, 30) + rd(cons, "barke", 1, 30) + rd(cons, "morex.r2", 10, 20));
		File cultivars = new File("cultivars"), sponts = new File("sponts"), queries = new File("BLASTQueries.fna");
		cultivars.mkdir();
		sponts.mkdir();
		File c = new File(cultivars, "ctg1_from3_to30.fasta"), s = new File(sponts, "ctg1_from3_to30.fasta");
		try {
			// The block spans 3..30, where the spontaneum read starts; the cultivar barke is cut
			// to the same span, and morex.r2, covering only 10..20, appears in neither folder.
			DiversityAnalysis.main(new String[]{ace.getPath(), "10", "1", "1", "true"});
			assertEquals("[ctg1_from3_to30.fasta]", Arrays.toString(cultivars.list()));
			assertEquals(">barke\nGTAATGCCTTTCCCTAACAGAGTTTTTC\n", read(c));
			assertEquals(">WDBC016.r1\nGTAATGCCTTTCCCTAACAGAGTTTTTC\n", read(s));
			assertEquals(">ctg1_from3_to30\nGTAATGCCTTTCCCTAACAGAGTTTTTC\n", read(queries));
		} finally {
			c.delete(); s.delete(); cultivars.delete(); sponts.delete(); queries.delete();
		}
	}

	/** a second spontaneum read takes over right after the first ends at 12: the block 13..22 is found too */
	@Test
	public void diversityAnalysisFindsTheBlockRightAfterABlock() throws Exception
	{
		String cons = "CCGTAATGCCTTTCCCTAACAGAGTTTTTC";
		File ace = new File(tmp.getRoot(), "a.ace");
		write(ace, "AS 1 3\n\nCO ctg1 30 3 1 U\n" + cons + "\n\nAF WDBC016.r1 U 3\nAF barke.r1 U 1\nAF WDBC016.r2 U 13\n"
				+ rd(cons, "WDBC016.r1", 3, 12) + rd(cons, "barke.r1", 1, 30) + rd(cons, "WDBC016.r2", 13, 22));
		File cultivars = new File("cultivars"), sponts = new File("sponts"), queries = new File("BLASTQueries.fna");
		cultivars.mkdir();
		sponts.mkdir();
		try {
			DiversityAnalysis.main(new String[]{ace.getPath(), "10", "1", "1", "true"});
			assertEquals(">ctg1_from3_to12\nGTAATGCCTT\n>ctg1_from13_to22\nTCCCTAACAG\n", read(queries));
		} finally {
			// Each folder is emptied first because File.delete does not remove a non-empty
			// directory.
			for (File dir : new File[]{cultivars, sponts}) {
				for (File f : dir.listFiles())
					f.delete();
				dir.delete();
			}
			queries.delete();
		}
	}
}
