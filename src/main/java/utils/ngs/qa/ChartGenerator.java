/*
 * Builds styled JFreeChart charts for the QA report: a bar histogram of counts and two line-plot
 * variants, one with auto-scaled axes and one with a fixed lower x bound and a fixed y range. Each
 * method first has ChartFactory build a default chart, then takes its XYPlot, hides the outline,
 * paints a white background, colours series 0 and swaps the title for one in the shared bold font.
 * The charts come back unrendered, and ChartWriter paints them into image files.
 */
package utils.ngs.qa;

import java.awt.Color;
import java.awt.Font;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;

/**
 * ChartGenerator creates JFreeCharts
 *
 */
public class ChartGenerator
{

	/**
	 * Shared by every method here: the title passed to ChartFactory is replaced at the end by a
	 * TextTitle in this font.
	 */
	static Font titleFont = new Font("Arial", Font.BOLD, 14);
    
    /**
     * Creates a histogram
     * @param title of the histogram
     * @param dataset the dataset of charted data
     * @param xAxisLabel the x-axis label
     * @return the displayed chart
     */
    public static JFreeChart createHistogram(String title, IntervalXYDataset dataset, String xAxisLabel)
    {
        String yAxisLabel = "Count";
        
        PlotOrientation orientation = PlotOrientation.VERTICAL;
        
        
        boolean legend = false;
        
        boolean tooltips = false;
        
        boolean urls = false;
        
        // The third argument, false, asks for a numeric x axis rather than a date axis, which is
        // what lets the NumberAxis cast below succeed; legend, tooltips and URLs are all off for
        // static images.
        JFreeChart chart = ChartFactory.createXYBarChart(title, xAxisLabel, false, yAxisLabel, dataset, orientation, legend, tooltips, urls);

        XYPlot plot = (XYPlot) chart.getPlot();
        
        plot.setOutlineVisible(false);

        plot.setBackgroundPaint(Color.white);
        
        NumberAxis domainAxis = (NumberAxis)plot.getDomainAxis();
        
        // Ticks fall only on whole numbers, so bins such as 40, 41 and 42 are never labelled 40.5.
        domainAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        
        // The bar chart factory installs an XYBarRenderer, so this cast holds; only series 0 gets
        // the colour set below.
        XYBarRenderer renderer = (XYBarRenderer) plot.getRenderer();
        
        renderer.setDrawBarOutline(false);
        
        renderer.setSeriesPaint(0, new Color(65, 90, 137));
        
        // A flat painter, with no outline and no shadow, draws plain solid bars.
        renderer.setBarPainter(new StandardXYBarPainter());
        
        renderer.setShadowVisible(false);
       
        chart.setTitle(new TextTitle(title, titleFont));

        return chart;
        
    }
    
    public static JFreeChart createLinePlot(String title, XYDataset dataset, String xAxisLabel, String yAxisLabel, 
    		boolean gridLinesOn)
    {

        PlotOrientation orientation = PlotOrientation.VERTICAL;
        
        boolean legend = false;
        
        boolean tooltips = false;
        
        boolean urls = false;
        
        JFreeChart chart = ChartFactory.createXYLineChart(title, xAxisLabel, yAxisLabel, dataset, orientation, 
        		legend, tooltips, urls);

        XYPlot plot = (XYPlot) chart.getPlot();
        
        plot.setOutlineVisible(false);

        plot.setBackgroundPaint(Color.white);
        
        if(gridLinesOn)
        {
        	Color gridLineColor = new Color(120, 120, 120);
        	plot.setDomainGridlinePaint(gridLineColor);
        	plot.setRangeGridlinePaint(gridLineColor);
        }

        plot.getRenderer().setSeriesPaint(0, new Color(65, 90, 137));
        
        chart.setTitle(new TextTitle(title, titleFont));

        return chart;
        
    }
    
    /**
     * Same as the overload above, then pins the axes: x runs from minX up to the largest x in the
     * data and y from minY to maxY, so minX 1 with data up to 250 gives an x axis of 1 to 250.
     */
    public static JFreeChart createLinePlot(String title, XYDataset dataset, String xAxisLabel, String yAxisLabel, 
    		boolean gridLinesOn, float minX, float minY, float maxY)
    {

        PlotOrientation orientation = PlotOrientation.VERTICAL;
        
        boolean legend = false;
        
        boolean tooltips = false;
        
        boolean urls = false;
        
        JFreeChart chart = ChartFactory.createXYLineChart(title, xAxisLabel, yAxisLabel, dataset, orientation, 
        		legend, tooltips, urls);

        XYPlot plot = (XYPlot) chart.getPlot();
        
        plot.setOutlineVisible(false);

        plot.setBackgroundPaint(Color.white);
        
        if(gridLinesOn)
        {
        	Color gridLineColor = new Color(120, 120, 120);
        	plot.setDomainGridlinePaint(gridLineColor);
        	plot.setRangeGridlinePaint(gridLineColor);
        }

        plot.getRenderer().setSeriesPaint(0, new Color(65, 90, 137));

        ValueAxis domainAxis = plot.getDomainAxis();
        
        ValueAxis rangeAxis = plot.getRangeAxis();
        
        domainAxis.setRange(minX, plot.getDataRange(domainAxis).getUpperBound());
        
        rangeAxis.setRange(minY, maxY);
        
        chart.setTitle(new TextTitle(title, titleFont));

        return chart;
        
    }
}
