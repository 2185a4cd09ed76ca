package utils.ngs.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import utils.ProgramTestBase;

public class NextGenQATest extends ProgramTestBase {

	// FASTA with its <file>.qual: length stats with N50, quality stats, and the four charts next to the input
	@Test
	public void fastaWithQualFile() throws Exception {
		File fasta = tmp.newFile("r.fasta"), qual = tmp.newFile("r.fasta.qual");
		write(fasta, ">s1\nACGTACGTAC\n>s2\nACGTA\n>s3\nACGTACGT\n");
		write(qual, ">s1\n30 30 30 30 30\n30 30 20 10 5\n>s2\n40 40 40 40 40\n>s3\n5 20 30 30 30 30 20 5\n");
		NextGenQA.main(new String[] { fasta.getPath(), "true", "true" });
		assertEquals("File\tr.fasta\nCount\t3\nMean\t7.667\nMode\t5\nMedian\t8\nMaximum\t10\nMinimum\t5\nRange\t5\nN50\t8\n",
				read(path("stats_r.fasta.txt")));
		String html = read(path("stats_r.fasta.html"));
		assertTrue(html, html.contains("Quality Scores</th><tr><td>Count</td><td>23</td></tr><tr><td>Mean</td><td>26.739</td></tr><tr><td>Mode</td><td>30</td>"));
		for (String chart : new String[] { "lengthHist", "qualHist", "qualPlot", "trimPlot" }) {
			assertEquals(350, ImageIO.read(new File(tmp.getRoot(), "r.fasta_" + chart + ".png")).getHeight());
		}
	}

	// a qual file whose first line is not a name line is read past that line, not stuck on it
	@Test(timeout = 10000)
	public void qualFileStartingWithBlankLine() throws Exception {
		File fasta = tmp.newFile("b.fasta"), qual = tmp.newFile("b.fasta.qual");
		write(fasta, ">s1\nACGTA\n");
		write(qual, "\n>s1\n30 30 30 20 5\n");
		NextGenQA.main(new String[] { fasta.getPath(), "true", "false" });
		String html = read(path("stats_b.fasta.html"));
		assertTrue(html, html.contains("Quality Scores</th><tr><td>Count</td><td>5</td></tr>"));
	}

	// a qual file that cannot be read to its end gives no stats
	@Test
	public void unreadableQualFile() throws Exception {
		File fasta = tmp.newFile("u.fasta"), qual = tmp.newFile("u.fasta.qual");
		write(fasta, ">s1\nACGTA\n>s2\nACG\n");
		write(qual, ">s1\n30 30 30 20 5\n>s2\n30 x 30\n");
		NextGenQA.main(new String[] { fasta.getPath(), "true", "false" });
		assertFalse(new File(tmp.getRoot(), "stats_u.fasta.html").exists());
	}
}
