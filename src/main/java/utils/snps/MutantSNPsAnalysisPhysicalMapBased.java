/*
 * Plots how many mutant SNPs fall on each contig of a genetic map, with one chart per chromosome.
 * The map file is read first into an insertion-ordered lookup keyed by contig name. The SNP file
 * is then read against that lookup, so a SNP attaches only to a contig already present. The
 * entries are next cut into runs of equal chromosome number in file order, and each run becomes a
 * bar-style series of SNP count against map position. All charts share one y-axis ceiling and are
 * written together to the output file; any exception is printed and ends the run.
 */
package utils.snps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYBarDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import utils.ngs.qa.ChartGenerator;
import utils.ngs.qa.ChartWriter;

public class MutantSNPsAnalysisPhysicalMapBased {
    
    static final String USAGE = "java utils.snps.MutantSNPsAnalysisPhysicalMapBased <mapFile> <snpListFile> <outputGraphFile>";
    
    public static void main(String[] args) {
        
        // Exactly three paths are required; otherwise the message is printed and the process exits
        // with status 1.
        if (args.length != 3) {
            System.out.println("Error: incorrect number of arguments supplied. Correct usage: java utils.snps.MutantSNPsAnalysisPhysicalMapBased <mapFile> <snpListFile> <outputGraphFile>");
            System.exit(1);
        }
        
        try {
            MutantSNPsAnalysisPhysicalMapBased mutantSNPsAnalysis = new MutantSNPsAnalysisPhysicalMapBased();
            
            File mapFile = new File(args[0]);
            File snpListFile = new File(args[1]);
            File outputGraphFile = new File(args[2]);
            
            System.out.println("parsing map file");
            // Map parsing must come first: parseSNPsFile only fills entries that already exist and
            // drops SNPs on contigs absent from the map.
            LinkedHashMap<String, MapEntry> mapEntryLookup = mutantSNPsAnalysis.parseMapFile(mapFile);
            
            System.out.println("parsing SNPs file");
            mutantSNPsAnalysis.parseSNPsFile(snpListFile, mapEntryLookup);
            
            // Counts map entries, not contigs that received SNPs, since the lookup keys come only
            // from the map file.
            System.out.println("# contigs parsed = " + mapEntryLookup.keySet().size());
            System.out.println("processing entries");
            LinkedList<LinkedList<MapEntry>> allChromos = mutantSNPsAnalysis.processEntries(mapEntryLookup);
            System.out.println("# chromos = " + allChromos.size());
            mutantSNPsAnalysis.makeGraphs(allChromos, outputGraphFile);
            
            System.out.println("DONE");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the largest SNP count of any single entry across every chromosome, as a float for
     * the chart's y range, so that all charts share one scale; with no entries it returns 0.
     * Example: entries with 3, 7 and 2 SNPs give 7.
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

    private void makeGraphs(LinkedList<LinkedList<MapEntry>> allChromos, File outputGraphFile) throws IOException {
        
        // Both axes start at zero, and maxY is the same for every chart so bar heights compare
        // across chromosomes.
        float minX = 0.0F;
        float minY = 0.0F;
        float maxY = getMaxYValue(allChromos);
        
        LinkedList<JFreeChart> allCharts = new LinkedList<JFreeChart>();
        
        // make a separate chart of # SNPs by position for each chromosome
        for (LinkedList<MapEntry> entriesOnChromo : allChromos) {
            
            XYSeries series = new XYSeries("Series 1");
            
            for (MapEntry mapEntry : entriesOnChromo) {
                // Each map entry becomes one point: x is its map position and y its SNP count, so
                // entries with zero SNPs are plotted too.
                series.add(mapEntry.posOnChromo, mapEntry.snps.size());
            }
            
            XYSeriesCollection seriesCollection = new XYSeriesCollection();
            seriesCollection.addSeries(series);
            // The bar width of 1 is measured in x-axis units, i.e. one unit of map position.
            XYBarDataset dataset = new XYBarDataset(seriesCollection, 1);
            // The chart number is the group's place in allChromos, not the chromoNum read from the
            // map; if one chromosome were split into two runs, the charts after it would be
            // numbered one higher than their chromosome.
            int chromosomeNumber = allChromos.indexOf(entriesOnChromo)+1;
            String title = "Chromosome " + chromosomeNumber + ", # SNPs by genetic map position";
            JFreeChart qualDistrChart = ChartGenerator.createLinePlot(title, dataset, "Position (cM)", "# SNPs", true, minX, minY, maxY);
            allCharts.add(qualDistrChart);
        }
        
        // All charts go into the single output file, in group order.
        ChartWriter.writeChartsToFile(outputGraphFile, allCharts);
    }

    /**
     * Groups entries by consecutive runs of chromoNum, relying on the LinkedHashMap's insertion
     * order. A number that reappears after a different one starts a new group, so map lines with
     * chromosomes 1,1,2,1 produce three groups of sizes 2, 1 and 1. lastChromoNum starts at 0, so
     * the first entry opens the first group when its chromosome is non-zero.
     */
    private LinkedList<LinkedList<MapEntry>> processEntries(LinkedHashMap<String, MapEntry> mapEntryLookup) {
        
        int lastChromoNum = 0;
        LinkedList<LinkedList<MapEntry>> allChromos = new LinkedList<LinkedList<MapEntry>>();
        LinkedList<MapEntry> currentList = null;
        
        for (MapEntry mapEntry : mapEntryLookup.values()) {
            
            if (mapEntry.chromoNum != lastChromoNum) {
                currentList = new LinkedList<MapEntry>();
                allChromos.add(currentList);
                lastChromoNum = mapEntry.chromoNum;
            }
            currentList.add(mapEntry);
        }
        
        return allChromos;
    }

    /**
     * One map line plus the SNP names later found on its contig; chromoNum drives grouping and
     * posOnChromo is the x value plotted.
     */
    class MapEntry {
        String contigName;
        ArrayList<String> snps = new ArrayList<String>();
        int chromoNum;
        float posOnChromo;
    }
    
    /**
     * Each line is a SNP name whose contig is everything before the last underscore, e.g.
     * "ctg12_345" belongs to "ctg12". A line with no underscore, including a blank line, is
     * skipped.
     */
    private void parseSNPsFile(File file, LinkedHashMap<String, MapEntry> mapEntryLookup) throws IOException {
        
        BufferedReader reader = new BufferedReader(new FileReader(file));
        // Counts every line read, including lines skipped for lacking an underscore and lines
        // whose contig is not in the map.
        int numSNPs = 0;
        
        String line = null;
        
        while ((line = reader.readLine()) != null) {
            
            numSNPs++;
            int underscoreIndex = line.lastIndexOf("_");
            if (underscoreIndex < 0) {
                continue;
            }
            // The contig prefix is cut from the untrimmed line, while the stored SNP name is
            // trimmed.
            String contigName = line.substring(0, underscoreIndex);
            MapEntry mapEntry = mapEntryLookup.get(contigName);
            
            if (mapEntry != null) {
                mapEntry.snps.add(line.trim());
            }
        }
        
        reader.close();
        System.out.println("# SNPs parsed = " + numSNPs);
    }

    /**
     * Expects tab-separated lines of contig name, chromosome number and position; blank lines are
     * skipped. Insertion order is preserved so that grouping later follows file order. A repeated
     * contig name replaces the earlier entry but keeps its original position in the order.
     */
    private LinkedHashMap<String, MapEntry> parseMapFile(File file) throws IOException {
        
        BufferedReader reader = new BufferedReader(new FileReader(file));
        LinkedHashMap<String, MapEntry> map = new LinkedHashMap<String, MapEntry>();
        String line = null;
        
        while ((line = reader.readLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }
            MapEntry mapEntry = new MapEntry();
            // A line with fewer than three tab fields, or a non-numeric chromosome or position,
            // throws and aborts the whole run through main's catch.
            String[] tokens = line.split("\t");
            mapEntry.contigName = tokens[0].trim();
            mapEntry.chromoNum = Integer.parseInt(tokens[1]);
            mapEntry.posOnChromo = Float.parseFloat(tokens[2]);
            map.put(mapEntry.contigName, mapEntry);
        }
        
        reader.close();
        System.out.println("# entries added = " + map.keySet().size());
        return map;
    }
}
