/*
 * Runs the ISSR programs on a two-chromosome genome in which primer p1's sequence P and its
 * reverse complement R flank a 10-base gap, and checks the tables and FASTA they write. Programs
 * that write into the working folder have those files deleted afterwards. The gel test reads back
 * the PNG and samples pixel colours.
 */
package utils.issr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import utils.ProgramTestBase;

public class IssrTest extends ProgramTestBase {

	/**
	 * R is the reverse complement of P, so P, gap and R form a 17 + 10 + 17 = 44 base product.
	 */
	static final String P = "AGAGAGAGAGAGAGAGC", R = "GCTCTCTCTCTCTCTCT";
	// two ISSRs of one size (44 bases) on two chromosomes, differing in one base
	static final String GENOME = ">chr1 desc\nACGTACGTAC" + P + "TTGACCATGG" + R + "AACCGGTT\n>chr2\nACGTACGTAC" + P + "TTGACCATGC" + R + "AACCGGTT\n";
	static final String PRIMERS = ">p1\n" + P + "\n>p2\nACACACACACACACACG\n";

	@Test
	public void issrPrimerAnalysis() throws Exception {
		File hits = write("hits.txt", "p1\tchr1\t100.00\t17\t0\t0\t1\t17\t100\t116\t1e-5\t36.2\n"
				+ "p1\tchr1\t94.12\t17\t1\t0\t1\t17\t650\t634\t1e-4\t30.1\n"
				+ "p1\tchr2\t100.00\t17\t0\t0\t1\t17\t500\t484\t1e-5\t36.2\n");
		File primers = write("primers.fa", PRIMERS);
		String[] lines = stdout(() -> ISSRPrimerAnalysis.main(new String[] { hits.getPath(), primers.getPath(), "BLAST" })).split("\n");
		// Hits whose subject end is below the start count as REV; chr1's FWD hit at 100 and REV
		// hit at 650 give 650 - 100 = 550.
		assertEquals("p1\t" + P + "\tchr1\t17\t100.0\t100\t116\tFWD\t17\t94.12\t650\t634\tREV\t550", lines[lines.length - 1]);
		assertTrue(lines[lines.length - 2].startsWith("query\t"));
	}

	@Test
	public void issrPrimerAnalysisSSRBased() throws Exception {
		File ssrs = write("ssrs.fa", ">chr1 a b c 11 27\n" + P + "\n>chr1 a b c 38 54\n" + R + "\n>chr2 a b c 1 10\nACGTACGTAC\n"
				+ ">chr2 a b c 11 27\n" + P + "\n>chr2 a b c 38 54\n" + R + "\n");
		String[] out = { "ISSR_Analysis_allHits.txt", "ISSR_Analysis_pairedHits.txt", "ISSR_Analysis_summary.txt", "ISSR_Analysis_sequences.fasta" };
		try {
			ISSRPrimerAnalysisSSRBased.main(new String[] { ssrs.getPath(), input("pr.fa", PRIMERS), input("genome.fa", GENOME), "1000" });
			assertEquals(5, read(out[0]).split("\n").length);
			String[] paired = read(out[1]).split("\n");
			// chr1's pair spans bases 11 to 54, 44 in all, and the same-sized chr2 ISSR is named
			// beside it; the last column holds P, the gap and R.
			assertEquals("ISSR_chr1_11_to_54_size_44\tp1\t" + P + "\t" + P + "\tchr1\t11\t27\t" + R + "\tchr1\t38\t54\t44\tISSR_chr2_11_to_54_size_44  \t"
					+ P + "TTGACCATGG" + R, paired[1]);
			assertEquals(3, paired.length);
			assertTrue(read(out[2]).contains(P + "\t44\tISSR_chr1_11_to_54_size_44  ISSR_chr2_11_to_54_size_44  \ttrue\ttrue\n"));
			// This FASTA holds only the gap between the primers, and the two chromosomes differ in
			// its last base.
			assertEquals(">ISSR_chr1_11_to_54_size_44\nTTGACCATGG\n>ISSR_chr2_11_to_54_size_44\nTTGACCATGC\n", read(out[3]));
		} finally {
			for (String name : out) new File(name).delete();
		}
	}

	@Test
	public void issrPrimerAnalysisSSRBasedMissingChromoAndOverlap() throws Exception {
		// chr3 is not in the reference; chr2's two hits overlap
		File ssrs = write("ssrs.fa", ">chr1 a b c 11 27\n" + P + "\n>chr1 a b c 38 54\n" + R + "\n>chr3 a b c 11 27\n" + P + "\n>chr3 a b c 38 54\n" + R
				+ "\n>chr2 a b c 11 27\n" + P + "\n>chr2 a b c 20 36\n" + R + "\n");
		String[] out = { "ISSR_Analysis_allHits.txt", "ISSR_Analysis_pairedHits.txt", "ISSR_Analysis_summary.txt", "ISSR_Analysis_sequences.fasta" };
		try {
			ISSRPrimerAnalysisSSRBased.main(new String[] { ssrs.getPath(), input("pr.fa", PRIMERS), input("genome.fa", GENOME), "1000" });
			assertEquals(4, read(out[1]).split("\n").length);
			// chr3 still pairs into a 44-base ISSR though the reference lacks it.
			assertTrue(read(out[2]).contains(P + "\t44\tISSR_chr1_11_to_54_size_44  ISSR_chr3_11_to_54_size_44  \ttrue\ttrue\n"));
		} finally {
			for (String name : out) new File(name).delete();
		}
	}

	@Test
	public void issrPrimerAnalysisSeqLookupBased() throws Exception {
		String[] out = { "genome_ISSR_Analysis_allHits.txt", "genome_ISSR_Analysis_ISSRs.txt", "genome_ISSR_Analysis_non-uniqueISSRs.txt", "genome_ISSR_Analysis_ISSRs.fasta" };
		try {
			// only the first 30 bases of chr2 are kept, so its REV site is cut off
			String genome = GENOME.substring(0, GENOME.lastIndexOf(P) + 20) + "\n";
			ISSRPrimerAnalysisSeqLookupBased.main(new String[] { input("pr.fa", PRIMERS), input("genome.fa", genome), "1000" });
			// Positions here start from 0, so P at bases 11 to 27 is reported as 10 to 26, and the
			// REV row shows R itself.
			assertEquals("primerName\tprimerSeq\tchromo\tstartOnChromo\tendOnChromo\torientation\n"
					+ "p1\t" + P + "\tchr1\t10\t26\tFWD\np1\t" + R + "\tchr1\t37\t53\tREV\np1\t" + P + "\tchr2\t10\t26\tFWD\n", read(out[0]));
			assertEquals(2, read(out[1]).split("\n").length);
			assertTrue(read(out[1]).contains("\tchr1\t37\t53\t44\t\t" + P + "TTGACCATGG" + R + "\n"));
			assertEquals(1, read(out[2]).split("\n").length);
			// Unlike the SSR-based FASTA, this one keeps the primers: 53 - 10 + 1 = 44.
			assertEquals(">ISSR_chr1_10_to_53_size_44\n" + P + "TTGACCATGG" + R + "\n", read(out[3]));
		} finally {
			for (String name : out) new File(name).delete();
		}
	}

	@Test
	public void virtualPCRGel() throws Exception {
		// Each column is a lane named in the header row, each later row gives band sizes, and an
		// empty cell means no band.
		File lanes = write("lanes.tsv", "L1\tL2\tS1 a\tS1 b\n500\t700\t1200\t300\n\t800\t1200\t2500\n1500\t\t\t\n");
		File gel = new File("gel.png");
		try {
			VirtualPCRGel.main(new String[] { lanes.getPath() });
			BufferedImage image = ImageIO.read(gel);
			assertEquals(3000, image.getWidth());
			assertEquals(260, image.getHeight());
			// lane i's bands lie at y 20 + 40 * i; x is 100 + size * 0.9
			Color[] colours = VirtualGelPanel.generateColours(4);
			// L1's 500 band lands at x 100 + 500 * 0.9 = 550 and its 1500 band at 1450.
			assertEquals(colours[0].getRGB(), image.getRGB(550, 70));
			assertEquals(colours[0].getRGB(), image.getRGB(1450, 70));
			assertEquals(colours[1].getRGB(), image.getRGB(730, 110));
			// Both S1 lanes use colours[2], so lanes sharing the name before the space share a
			// colour.
			assertEquals(colours[2].getRGB(), image.getRGB(1180, 150));
			assertEquals(colours[2].getRGB(), image.getRGB(2350, 190));
			// x 730 is where L2's 700 band sits; L1's row has no band there.
			assertNotEquals(colours[0].getRGB(), image.getRGB(730, 70));
		} finally {
			gel.delete();
		}
	}
}
