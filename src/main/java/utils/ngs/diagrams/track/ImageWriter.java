/*
 * Paints a Swing panel off-screen into an RGB image of the panel's current size and saves it as
 * PNG. The panel needs a nonzero size set beforehand, because a BufferedImage with zero width or
 * height throws an IllegalArgumentException.
 */
package utils.ngs.diagrams.track;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ImageWriter {

	public static void writeChartToFile( File outputFile, JPanel jPanel) throws IOException {
	
		int width = jPanel.getWidth();
		int height = jPanel.getHeight();
		
		BufferedImage image = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
		Graphics g = image.getGraphics();
		
		SwingUtilities.paintComponent(g, jPanel, new Container(), 0, 0, width, height);
		
		jPanel.repaint();
		
		g.dispose();
		FileOutputStream fos = new FileOutputStream(outputFile); 
		
		ImageIO.write(image, "png", fos);
		
		fos.close();
		
	}
}
