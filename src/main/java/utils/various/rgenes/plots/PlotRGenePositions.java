/*
 * Counts SNPs per contig and plots them by chromosome. It reads a tab-separated chromosome size
 * table, a contig-to-chromosome map and a list of SNP names, then draws one scatter chart per
 * chromosome of SNP count against position, tiled left to right into one GIF. main runs the steps
 * in a fixed order: sizes first, because unmapped contigs need the size of chromosome 0 for a
 * random position; then the map; then SNPs attached to map entries; then grouping by chromosome;
 * then plotting. The static writer is shared: main opens it with a header and closes it, and
 * makeGraphs appends one row per plotted contig.
 */
package utils.various.rgenes.plots;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYBarDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Takes an R gene map file and outputs a GIF of distribution plots for all of these genes.
 */
public class PlotRGenePositions {

	static final String USAGE = "java utils.various.rgenes.plots.PlotRGenePositions <mapFile> <snpListFile> <chromoSizeFile> <outputGraphFile> ";
	
	static BufferedWriter writer = null;
	static boolean debug = false;
	
	public static void main(String[] args) {
		
		//make sure correct number of arguments was supplied
		if (args.length != 4) {
			System.out.println("Error: incorrect number of arguments supplied. Correct usage: " + USAGE);
			System.exit(1);
		}
		
		try {
			PlotRGenePositions mutantSNPsAnalysis = new PlotRGenePositions();
			File mapFile = new File(args[0]);
			File snpListFile = new File(args[1]);
			File chromoSizeFile = new File(args[2]);
			File outputGraphFile = new File(args[3]);
			// The base name is the text before the first dot, so "plots.v2.gif" gives "plots" and
			// the table is written to plots_graphData.txt in the working directory.
			String outfileNameBase = outputGraphFile.getName().substring(0,
					outputGraphFile.getName().indexOf("."));
			
			//table of data that are being plotted
			writer = new BufferedWriter(
					new FileWriter(outfileNameBase + "_graphData.txt"));
			writer.write("contigName\tequivalentIDPart1\tequivalentIDPart2\tchromoNum\tposOnChromo\t# snps\n");
			
			//parse the chromo size file
			System.out.println("parsing chromosome size file");
			HashMap<Integer, Integer> chromoSizeMap =
					mutantSNPsAnalysis.parseChromosomeSizeFile(chromoSizeFile);
			
			//parse the map file
			System.out.println("parsing map file");
			// The LinkedHashMap keeps map-file order, which processEntries depends on to group
			// entries by chromosome.
			LinkedHashMap<String, MapEntry> mapEntryLookup =
					mutantSNPsAnalysis.parseMapFile(mapFile, chromoSizeMap);
			
			//parse the SNPs file
			System.out.println("parsing SNPs file");
			mutantSNPsAnalysis.parseSNPsFile(snpListFile, mapEntryLookup);
			System.out.println("# contigs parsed = " + mapEntryLookup.keySet().size());
			
			//process map entries
			System.out.println("processing entries");
			LinkedList<LinkedList<MapEntry>> allChromos = mutantSNPsAnalysis.processEntries(mapEntryLookup);
			System.out.println("# chromos = " + allChromos.size());
			
			//make graphs
			System.out.println("making graphs");
			mutantSNPsAnalysis.makeGraphs(allChromos, outputGraphFile, chromoSizeMap);
			
			writer.close();
			System.out.println("DONE");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create map of chromo size and corresponding chromo number
	 */
	private HashMap<Integer, Integer> parseChromosomeSizeFile(File file) throws IOException {
		// Keys are chromosome numbers from the first column after removing the prefix and at most
		// one leading zero, so "…ch05" becomes 5 and "…ch00" becomes 0; values are sizes from the
		// second column.
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		reader.readLine(); //header line
		String line = null;
		while ((line = reader.readLine()) != null) {
			String[] tokens = line.split("\t");
			String chromoStr = tokens[0];
			chromoStr = chromoStr.replace("ST4.03ch", "");
			if (chromoStr.startsWith("0")) {
				chromoStr = chromoStr.substring(1);
			}
			// A first column that is not numeric after stripping throws NumberFormatException,
			// which ends the run in main's catch block.
			int chromoNum = Integer.parseInt(chromoStr);
			map.put(chromoNum, Integer.parseInt(tokens[1]));
			System.out.println("new chromosome: " + chromoNum + ", size " + Integer.parseInt(tokens[1]));
		}
		reader.close();
		return map;
	}

	/**
	 * Returns the largest SNP count of any entry, so every chart shares one y scale; it is 0 when
	 * no contig has SNPs.
	 */
	private float getMaxYValue(LinkedList<LinkedList<MapEntry>> allChromos) {
		int maxSNPs = 0;
		for (LinkedList<MapEntry> entriesOnChromo : allChromos) {
			for (MapEntry mapEntry : entriesOnChromo) {
				if (mapEntry.snps.size() > maxSNPs) {
					maxSNPs = mapEntry.snps.size();
				}
			}
		}
		return maxSNPs;
	}

	private void makeGraphs(LinkedList<LinkedList<MapEntry>> allChromos, File outputGraphFile,
			HashMap<Integer, Integer> chromoSizeMap) throws IOException {

		if (debug) {
			System.out.println("\n\n\n=============MAKING GRAPHS");
		}

		// Both axes start at zero on every chart, so only maxX differs between charts.
		float minX = 0;
		float minY = 0;
		float maxY = getMaxYValue(allChromos);
		
		LinkedList<JFreeChart> allCharts = new LinkedList<JFreeChart>();
		
		System.out.println("size of chromo list prior to plotting = " + allChromos.size());
		
		//create a scatter plot for each chromosome
		for (LinkedList<MapEntry> entriesOnChromo : allChromos) {
			// The chart number is the chromosome number of the list's entries; unmapped entries are 0.
			int chromosomeNumber = entriesOnChromo.getFirst().chromoNum;
			if (debug) {
				System.out.println("chromosomeNumber = " + chromosomeNumber);
			}

			XYSeries xyseries = new XYSeries("Series 1");
			for(MapEntry mapEntry : entriesOnChromo) {
				// Contigs with no SNPs are neither plotted nor written to the table, so the table
				// lists exactly the plotted points.
				if (mapEntry.snps.size() > 0) {
					//only add non-zero points
					xyseries.add(mapEntry.posOnChromo, mapEntry.snps.size());
					if (debug) {
						System.out.println("adding x,y values: " + mapEntry.posOnChromo + ", " + 
								mapEntry.snps.size());
					}
					//write to table
					writer.write(mapEntry.toString());
					writer.newLine();
				}
			}
			XYSeriesCollection xyseriescollection = new XYSeriesCollection();
			xyseriescollection.addSeries(xyseries);
			// XYBarDataset wraps the series with an interval width of 1.0 around each x value.
			XYBarDataset dataset = new XYBarDataset(xyseriescollection, 1.0D);

			// A chromosome number absent from the size file makes get return null, and unboxing it
			// to float throws NullPointerException.
			float maxX = chromoSizeMap.get(chromosomeNumber);

			String title = "Chromosome " + chromosomeNumber;

			JFreeChart qualDistrChart = createLinePlot(
					title, dataset, 
					"Position (bp)", 
					"# SNPs",
					true,
					minX, maxX, minY, maxY);

			allCharts.add(qualDistrChart);

		}
		writeChartsToFile(outputGraphFile, allCharts);
	}

	public static JFreeChart createLinePlot(String title,
			XYDataset dataset, String xAxisLabel, String yAxisLabel, boolean gridLinesOn,
			float minX, float maxX, float minY, float maxY) {
		// The three false flags turn off the legend, tooltips and URLs.
		JFreeChart jfreechart = 
			ChartFactory.createScatterPlot(title, xAxisLabel, yAxisLabel, dataset,
					PlotOrientation.VERTICAL, false, false, false);

		XYPlot xyplot = (XYPlot)jfreechart.getPlot();
		xyplot.setOutlineVisible(false);
		xyplot.setBackgroundPaint(Color.white);
		if (gridLinesOn) {
			Color gridLineColor = new Color(120, 120, 120);
			xyplot.setDomainGridlinePaint(gridLineColor);
			xyplot.setRangeGridlinePaint(gridLineColor);
		}

		//set series color to red
		xyplot.getRenderer().setSeriesPaint(0, Color.RED);

		ValueAxis domainAxis = xyplot.getDomainAxis();
		ValueAxis rangeAxis = xyplot.getRangeAxis();

		//set axis bounds
		domainAxis.setRange(minX, maxX);
		rangeAxis.setRange(minY, maxY);

		//set title font size
		Font titleFont = new Font("Arial", Font.BOLD, 14);
		jfreechart.setTitle(new TextTitle(title, titleFont));

		return jfreechart;
	}
	
	/**
	 * Writes the charts side by side into a single GIF image.
	 */
	public static void writeChartsToFile(File file, LinkedList<JFreeChart> allCharts) 
	throws IOException {
		
		int chartWidth = 450, chartHeight = 350;
		
		// The image is one chart wide per chromosome, so 13 charts give 13 × 450 = 5850 pixels by
		// 350.
		int imageWidth = allCharts.size() * chartWidth;
		BufferedImage image = new BufferedImage(imageWidth, chartHeight, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
			
		for (JFreeChart jFreeChart : allCharts) {
			ChartPanel panel = new ChartPanel(jFreeChart);
			// The x offset is the chart's list position times the chart width, so the third chart
			// starts at 900.
			int x = allCharts.indexOf(jFreeChart) * chartWidth;
			// Each chart is painted through a ChartPanel inside a throwaway Container, so no
			// window is shown.
			SwingUtilities.paintComponent(g, panel, new Container(), x, 0, 
					chartWidth, chartHeight);
		}
		g.dispose();
		FileOutputStream fos = new FileOutputStream(file);
		ImageIO.write(image, "gif", fos);
		fos.close();
	}
	
	private LinkedList<LinkedList<MapEntry>> processEntries(LinkedHashMap<String, MapEntry> mapEntryLookup) {
		
		// Starting at -1, which no entry has, forces the first entry to open a new list.
		int lastChromoNum = -1;	//set to this value initially

		LinkedList<LinkedList<MapEntry>> allChromos = new LinkedList<LinkedList<MapEntry>>();
		LinkedList<MapEntry> currentList = null;
		
		for (MapEntry mapEntry : mapEntryLookup.values()) {

			//if chromo has changed from last entry then start a new list
			if (mapEntry.chromoNum != lastChromoNum) {

				//create new list for this new chromosome
				currentList = new LinkedList<MapEntry>();
				allChromos.add(currentList);

				lastChromoNum = mapEntry.chromoNum;
			}
			
			//add entry to the list of the current chromosome
			currentList.add(mapEntry);
		}
		return allChromos;
	}
	
	/**
	 * One map-file row, plus the SNP names later found on its contig; toString yields the table
	 * columns in the same order as the header.
	 */
	class MapEntry {
		String contigName, equivalentIDPart1, equivalentIDPart2;
		/**
		 * snps starts empty and is filled only by parseSNPsFile; its size is the y value plotted.
		 */
		ArrayList<String> snps = new ArrayList<String>();
		int chromoNum;
		float posOnChromo;
		
		public String toString() {
			return contigName + "\t" + equivalentIDPart1 + 
					"\t" + equivalentIDPart2 + "\t" + chromoNum + "\t" + 
					posOnChromo + "\t" + snps.size();
		}
	}
	
	private void parseSNPsFile(File file, LinkedHashMap<String, MapEntry> mapEntryLookup) 
			throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		int numSNPs = 0;
		String line = null;
		while ((line = reader.readLine()) != null) {
			numSNPs++;
			//get the contig name for this SNP, strip off everything after the last underscore
			String contigName = line.substring(0, line.lastIndexOf("_"));
			//get the correct map entry
			MapEntry mapEntry = mapEntryLookup.get(contigName);
			if (mapEntry != null) {
				//SNPs on contigs not on the map are skipped
			mapEntry.snps.add(line.trim());
			}
		}
		reader.close();
		System.out.println("# SNPs parsed = " + numSNPs);
	}

	private LinkedHashMap<String, MapEntry> parseMapFile(File file, HashMap<Integer, Integer> chromoSizeMap) 
			throws IOException {
		
		BufferedReader reader = new BufferedReader(new FileReader(file));
		LinkedHashMap<String, MapEntry> map = new LinkedHashMap<String, MapEntry>();
		
		String line = null;
		while ((line = reader.readLine()) != null) {
			MapEntry mapEntry = new MapEntry();
			// The first three columns are required; a line with fewer tabs throws
			// ArrayIndexOutOfBoundsException.
			String[] tokens = line.split("\t");
			mapEntry.contigName = tokens[0].trim();
			mapEntry.equivalentIDPart1 = tokens[1].trim();
			mapEntry.equivalentIDPart2 = tokens[2].trim();
			// The chromosome is taken from the untrimmed second column, with the same prefix and
			// leading-zero stripping as the size file.
			String chromoStr = tokens[1];
			//if starts with PGSC then it's unmapped
			if (!chromoStr.startsWith("PGSC")) {
				chromoStr = chromoStr.replace("ST4.03ch", "");
				if (chromoStr.startsWith("0")) {
					chromoStr = chromoStr.substring(1);
				}
				mapEntry.chromoNum = Integer.parseInt(chromoStr);
				try {
					// The fourth column is optional; when it is missing, posOnChromo keeps its
					// default of 0.
					mapEntry.posOnChromo = Float.parseFloat(tokens[3]);
				} catch (ArrayIndexOutOfBoundsException e) {
					//position will be 0
				}
				// A repeated contig name replaces the earlier entry, but keeps the earlier entry's
				// place in the insertion order.
				map.put(mapEntry.contigName, mapEntry);
			} else {
				mapEntry.chromoNum = 0;
				//no chromosome numbers for non-mapped
				map.put(mapEntry.contigName, mapEntry);
				
				//just randomly plot it anywhere on the chromosome
				Random random = new Random();
				// The size file must contain a chromosome 0 row; otherwise get returns null and
				// unboxing throws.
				int max = chromoSizeMap.get(0);
				int min = 0;
			    // nextInt(max + 1) gives a whole position from 0 to max inclusive. A fresh Random
			    // is made for each unmapped entry, so positions differ from run to run.
			    mapEntry.posOnChromo = random.nextInt((max - min) + 1) + min;
			}
		}
		reader.close();
		System.out.println("# entries added = " + map.keySet().size());
		return map;
	}

}
