package utils.paralogs.ordering;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import utils.ProgramTestBase;

public class OrderBarleyGenesBySyntenyTest extends ProgramTestBase {

	@Test
	public void ordersGenesByBrachyHomologAndDropsJumps() throws Exception {
		// barley name, -, chromosome, position, -, then Brachy, rice and sorghum homolog (name, chromosome, position)
		String hits = "MLOC_a\tx\t1\t10\tx\tBradi1g00100\t1\t100\tOs01g01\t1\t5\tSb01g01\t1\t7\n"
				+ "MLOC_b\tx\t1\t20\tx\tBradi1g00300\t1\t300\t\t\t\tSb01g02\t1\t8\n"
				+ "MLOC_c\tx\t1\t30\tx\tBradi1g00200\t1\t200\tOs01g02\t1\t6\t\t\t\n"
				+ "MLOC_d\tx\t1\t40\tx\tBradi1g09000\t1\t9000\t\t\t\t\t\t\n"
				+ "MLOC_e\tx\t1\t60\tx\tBradi2g00500\t2\t500\t\t\t\t\t\t\n"
				+ "MLOC_f\tx\t1\t70\tx\tBradi2g00400\t2\t400\t\t\t\t\t\t\n"
				+ "MLOC_g\tx\t1\t80\tx\tBradi2g00100\t2\t100\t\t\t\t\t\t\n";
		File hitsFile = tmp.newFile("hits.txt");
		write(hitsFile, hits);
		File breakPoints = tmp.newFile("bp.txt");
		// B1 is barley chromosome 1 from 0 to 50 against brachy chromosome 1 in order A. B2 covers
		// 50 to 100 against brachy chromosome 2 in order D.
		write(breakPoints, "block\tbarleyChr\tstart\tend\tbrachyChr\torder\nB1\t1\t0\t50\t1\tA\nB2\t1\t50\t100\t2\tD\n");
		File out = new File(tmp.getRoot(), "out.txt");
		// With a limit of 150, MLOC_d is dropped (9000 - 300 = 8700) and so is MLOC_g (400 - 100 =
		// 300), while steps of 100 are kept. Blank rice or sorghum columns are accepted, starts
		// print as 10.0, and bins count from 0.
		OrderBarleyGenesBySynteny.main(new String[] { hitsFile.getPath(), breakPoints.getPath(), out.getPath(), "150" });
		// block 1 ascends by Brachy number (a, c, b, d), block 2 descends (e, f, g); the first gene of a
		// block is kept, genes more than 150 numbers on from their predecessor are dropped
		assertEquals("gene.name\tgene.chromosome.number\tgene.start\tgene.brachyHomolog.name\tsortedBin.binNumber\t\n"
				+ "MLOC_a\t1\t10.0\tBradi1g00100\t0\t\nMLOC_c\t1\t30.0\tBradi1g00200\t0\t\nMLOC_b\t1\t20.0\tBradi1g00300\t0\t\n"
				+ "MLOC_e\t1\t60.0\tBradi2g00500\t1\t\nMLOC_f\t1\t70.0\tBradi2g00400\t1\t\n",
				read(out));
	}
}
