/*
 * Runs two programs that print their results to standard output and compares the lines after
 * sorting, since the genes come out in no fixed order.
 */
package utils.transcriptomics;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import utils.ProgramTestBase;

public class TranscriptomicsTest extends ProgramTestBase {

	/** Runs a program that only prints and returns its lines, sorted (genes come out in hash order). */
	private static String[] printed(Program program) throws Exception {
		String[] lines = stdout(program).split("\n");
		Arrays.sort(lines);
		return lines;
	}

	@Test
	public void calcTranscriptLengthPct() throws Exception {
		File fai = tmp.newFile("tx.fa.fai");
		// Rows take the index layout of name then length; transcripts group by the name before the
		// dot, and each length is set against the group's longest, so g1.2 at 7 of 10 gives 70.0.
		write(fai, "g1.1\t10\t6\t10\t11\ng1.2\t7\t23\t7\t8\ng2.1\t4\t37\t4\t5\ng1.3\t7\t48\t7\t8\n");
		String[] lines = printed(() -> CalcTranscriptLengthPct.main(new String[] { fai.getPath() }));
		assertEquals(Arrays.asList("g1\tg1.1\t10\t10\t100.0\t", "g1\tg1.2\t10\t7\t70.0\t", "g1\tg1.3\t10\t7\t70.0\t",
				"g2\tg2.1\t4\t4\t100.0\t"), Arrays.asList(lines));
	}

	@Test
	public void findChimaeras() throws Exception {
		// Each line is two nine-column GTF rows side by side; the first regex takes the ID from
		// the left row, the second from the right.
		String a = "chr1\ta\texon\t1\t100\t.\t+\t.\tgene_id \"A1\";\tchr1\tb\texon\t50\t150\t.\t+\t.\tgene_id \"";
		File isect = tmp.newFile("isect.txt");
		// the second regex finds no ID in "X"
		write(isect, a + "B1\";\n" + a + "B1\";\n" + a + "X\";\n" + a + "B2\";\n"
				+ "chr1\ta\texon\t300\t400\t.\t+\t.\tgene_id \"A2\";\tchr1\tb\texon\t350\t450\t.\t+\t.\tgene_id \"B3\";\n");
		String[] lines = printed(() -> FindChimaeras.main(new String[] { isect.getPath(), "A[0-9]+", "B[0-9]+" }));
		// A1 overlaps B1 twice and B2 once yet counts 2, so repeated pairs count once and the 'X'
		// line adds none; the header sorts last.
		assertEquals(Arrays.asList("A1\t2", "A2\t1", "geneID\tnum_overlapping_genes"), Arrays.asList(lines));
	}
}
