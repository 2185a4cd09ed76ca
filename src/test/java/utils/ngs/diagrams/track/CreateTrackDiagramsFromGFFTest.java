package utils.ngs.diagrams.track;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import utils.ProgramTestBase;

public class CreateTrackDiagramsFromGFFTest extends ProgramTestBase {

	// writes <seqID>.gif (PNG data) into the working folder, one track row per feature type
	@Test
	public void drawsOneDiagramPerSequence() throws Exception {
		File gff = tmp.newFile("f.gff"), fasta = tmp.newFile("f.fa");
		write(gff, "##gff-version 3\nctgA\tsrc\tgene\t100\t600\t.\t+\t.\tID=gene1\n"
				+ "ctgA\tsrc\texon\t100\t250\t.\t+\t.\tID=ex1\nctgA\tsrc\tgene\t900\t800\t.\t-\t.\tID=gene2\n");
		StringBuilder seq = new StringBuilder(">ctgA first\n");
		// 100 copies of 10 bases give the 1000-base sequence the scale below is based on.
		for (int i = 0; i < 100; i++) seq.append("ACGTACGTAC");
		write(fasta, seq.append("\n").toString());
		CreateTrackDiagramsFromGFF.main(new String[] { gff.getPath(), fasta.getPath() });
		File out = new File("ctgA.gif");
		BufferedImage image = ImageIO.read(out);
		out.delete();
		// 2 tracks: 2 * (20 + 20) + 2 * 50 pixels high
		assertEquals(1000, image.getWidth());
		assertEquals(180, image.getHeight());
		// gene1 spans x 150..400 at 1000 bases over 500 pixels; its row starts at y 60
		int inside = image.getRGB(300, 70), outside = image.getRGB(450, 70);
		assertEquals(false, inside == outside);
		// x 700 is base 1200, past the sequence and past gene2's x 500..550, so it must match the
		// background.
		assertEquals(outside, image.getRGB(700, 70));
	}
}
