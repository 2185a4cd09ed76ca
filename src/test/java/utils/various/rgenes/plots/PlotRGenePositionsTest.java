/*
 * Runs the R-gene plot program on a sizes table, a contig-to-chromosome map and a SNP list, then
 * checks its tab-separated data table and the size of the GIF image.
 */
package utils.various.rgenes.plots;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import utils.ProgramTestBase;

public class PlotRGenePositionsTest extends ProgramTestBase
{
	/** unmapped (PGSC) contigs first, as chromosome 00 sorts: one chart per chromosome 0, 1, 2 */
	@Test
	public void plotsSNPCountsPerChromosome() throws Exception
	{
		File sizes = write("sizes.txt", "chromo\tsize\nST4.03ch00\t5000\nST4.03ch01\t10000\nST4.03ch02\t8000\n");
		File map = write("map.txt", "u1\tPGSC0003DMS1\tx\nc1\tST4.03ch01\tPGSC0003DMG1\t1000\nc2\tST4.03ch01\tPGSC0003DMG2\t6000\n"
				+ "c3\tST4.03ch02\tPGSC0003DMG3\t2000\nc4\tST4.03ch02\tPGSC0003DMG4\t7000\n");
		File snps = write("snps.txt", "c1_100\nc1_200\nc2_50\nc3_10\nc3_20\nc3_30\nc9_5\n");
		File gif = new File(tmp.getRoot(), "plotTest.gif");
		File table = new File("plotTest_graphData.txt");
		PlotRGenePositions.main(new String[]{map.getPath(), snps.getPath(), sizes.getPath(), gif.getPath()});
		// SNP names are contig_position, so c1 counts 2, c2 1 and c3 3; c4 has no SNPs and c9 is
		// not in the map, so neither gets a row.
		assertEquals("contigName\tequivalentIDPart1\tequivalentIDPart2\tchromoNum\tposOnChromo\t# snps\n"
				+ "c1\tST4.03ch01\tPGSC0003DMG1\t1\t1000.0\t2\nc2\tST4.03ch01\tPGSC0003DMG2\t1\t6000.0\t1\n"
				+ "c3\tST4.03ch02\tPGSC0003DMG3\t2\t2000.0\t3\n", read(table));
		table.delete();
		BufferedImage image = ImageIO.read(gif);
		// Three charts of 450 by 350 pixels laid side by side.
		assertEquals(3 * 450, image.getWidth());
		assertEquals(350, image.getHeight());
	}
}
