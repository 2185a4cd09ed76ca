package utils.blast.visualiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import utils.ProgramTestBase;

public class BlastTableVisualiserTest extends ProgramTestBase
{
	/** draws one diagram per query into the working folder: one track per hit, its HSPs as sections */
	@Test
	public void drawsOneDiagramPerQuery() throws Exception
	{
		File table = tmp.newFile("ext.tab");
		write(table, "visQ1\tsubjA\t100.00\t160\t0\t0\t1\t160\t21\t180\t6e-85\t296\t180\t300\t89\t89\n"
				+ "visQ1\tsubjB\t85.43\t50\t5\t0\t149\t100\t1\t50\t1e-10\t60.5\t180\t250\t89\t28\n"
				+ "visQ2\tsubjC\t100.00\t170\t0\t0\t1\t170\t1\t170\t1e-90\t315\t170\t200\t100\t100\n");
		BlastTableVisualiser.main(new String[]{table.getPath(), "1000"});
		// Each image is named after its query in the working folder and deleted before the checks,
		// so a failed assertion leaves no file behind.
		File gif1 = new File("visQ1.gif"), gif2 = new File("visQ2.gif");
		BufferedImage image1 = ImageIO.read(gif1), image2 = ImageIO.read(gif2);
		gif1.delete();
		gif2.delete();
		// 500 pixels for 180 bases from x = 100; tracks from y = 60, 40 pixels apart
		assertEquals(1000, image1.getWidth());
		// One track per hit: two hits give 2 * 40 plus 100 pixels.
		assertEquals(2 * 40 + 100, image1.getHeight());
		assertEquals(40 + 100, image2.getHeight());
		int background = image1.getRGB(550, 65);
		// x = 110 at y = 65 lies inside subjA's section in the first track.
		assertNotEquals(background, image1.getRGB(110, 65));
		// the reversed HSP (query 149 to 100) is drawn white, lighter than the background
		assertTrue((image1.getRGB(100 + 125 * 500 / 180, 105) & 0xff) > (background & 0xff));
	}
}
