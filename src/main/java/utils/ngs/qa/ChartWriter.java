package utils.ngs.qa;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * Renders charts into image files.
 *
 */
public class ChartWriter
{

    /**
     * Writes charts to file.
     * @param file to write to
     * @param chart to write to the file
     * @throws IOException
     */
    public static void writeChartToFile(File file, JFreeChart chart) throws IOException
    {
        // The image is always chartWidth by chartHeight, 450 by 350, whatever the chart holds.
        BufferedImage image = new BufferedImage(Constants.chartWidth, Constants.chartHeight,  BufferedImage.TYPE_INT_RGB);
        
        Graphics g = image.getGraphics();
        
        // A new Container acts as the parent, so the ChartPanel paints without being shown in a
        // window.
        SwingUtilities.paintComponent(g, new ChartPanel(chart), new Container(), 0, 0, Constants.chartWidth, Constants.chartHeight);
        
        g.dispose();
        
        FileOutputStream fos = new FileOutputStream(file);
        
        // The bytes are GIF even though the caller's file names end in .png.
        ImageIO.write(image, "gif", fos);
        
        fos.close();
    }
    
    /**
     * Writes charts to the same image.
     * @param file to write to
     * @param allCharts to write to the file
     * @throws IOException
     */
    public static void writeChartsToFile(File file, LinkedList<JFreeChart> allCharts) throws IOException
    {
    	// Charts sit side by side in one strip: three charts give 3 * 450 = 1350 pixels wide.
    	int imageWidth = allCharts.size() * Constants.chartWidth;
        BufferedImage image = new BufferedImage(imageWidth, Constants.chartHeight,  BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
       
        for(JFreeChart singleChart: allCharts)
        {
        	ChartPanel panel = new ChartPanel(singleChart);
        	// indexOf finds the first equal chart, so a chart listed twice is drawn twice in the
        	// same slot.
        	int x = allCharts.indexOf(singleChart) * Constants.chartWidth;
            SwingUtilities.paintComponent(g, panel, new Container(), x, 0, Constants.chartWidth, Constants.chartHeight);
        }
        
        g.dispose();
        
        FileOutputStream fos = new FileOutputStream(file);
        
        ImageIO.write(image, "gif", fos);
        
        fos.close();
    }
}
