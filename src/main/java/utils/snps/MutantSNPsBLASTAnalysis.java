package utils.snps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeMap;

import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYBarDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import utils.ngs.qa.ChartGenerator;
import utils.ngs.qa.ChartWriter;

/**
 * Counts SNPs per contig and charts them against positions taken from BLAST hits, writing one GIF
 * per chromosome into the working directory.
 */
public class MutantSNPsBLASTAnalysis {
    
    public static void main(String[] args) {
        
        try {
            MutantSNPsBLASTAnalysis mutantSNPsBLASTAnalysis = new MutantSNPsBLASTAnalysis();
            
            File blastResultsFile = new File(args[0]);
            File snpListFile = new File(args[1]);
            // This table is filled with a zero for every contig named in the BLAST file, and the
            // SNP parser increments only those keys.
            HashMap<String, Integer> snpCountLookup = new HashMap<String, Integer>();
            
            System.out.println("parsing BLAST file");
            TreeMap<String, String> blastResultLookup = mutantSNPsBLASTAnalysis.parseBLASTFile(blastResultsFile, snpCountLookup);
            
            System.out.println("parsing SNPs file");
            ArrayList<String> snps = mutantSNPsBLASTAnalysis.parseSNPsFile(snpListFile, snpCountLookup);
            
            // This result is discarded; the grouping is computed again below.
            mutantSNPsBLASTAnalysis.processBLASTHits(blastResultLookup);
            
            System.out.println("# SNPs parsed = " + snps.size());
            System.out.println("# contigs parsed = " + snpCountLookup.keySet().size());
            System.out.println("processing BLAST hits");
            LinkedList<LinkedList<BLASTHit>> allChromos = mutantSNPsBLASTAnalysis.processBLASTHits(blastResultLookup);
            System.out.println("# chromos = " + allChromos.size());
            mutantSNPsBLASTAnalysis.makeGraphs(allChromos, snpCountLookup);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void makeGraphs(LinkedList<LinkedList<BLASTHit>> allChromos, HashMap<String, Integer> snpCountLookup) throws IOException {
        
        // make a separate chart of # SNPs by position for each chromosome
        for (LinkedList<BLASTHit> hitsOnChromo : allChromos) {
            
            XYSeries series = new XYSeries("Series 1");
            
            for (BLASTHit blastHit : hitsOnChromo) {
                int totalNumSNPs = 0;
                
                for (String contig : blastHit.contigNames) {
                    // Unboxing throws if a contig is absent from the table.
                    totalNumSNPs += snpCountLookup.get(contig);
                }
                
                series.add(blastHit.posOnChromo, totalNumSNPs);
            }
            
            XYSeriesCollection seriesCollection = new XYSeriesCollection();
            seriesCollection.addSeries(series);
            XYBarDataset dataset = new XYBarDataset(seriesCollection, 1);
            // The file name uses the 1-based list index, so rerunning in the same directory
            // overwrites earlier charts.
            File histo = new File("chromo" + (allChromos.indexOf(hitsOnChromo)+1) + ".gif");
            String title = "SNP numbers by position";
            JFreeChart qualDistrChart = ChartGenerator.createLinePlot(title, dataset, "Position", "SNP number", true);
            ChartWriter.writeChartToFile(histo, qualDistrChart);
        }
    }

    /**
     * The TreeMap's keys are hit names in sorted string order, and the sixth character (index 5)
     * is taken as the chromosome label. Keys shorter than six characters throw. Grouping works
     * only because sorting places keys with equal characters at that index next to each other when
     * their prefixes match. A hit's position is its rank in that sorted order on its chromosome.
     */
    private LinkedList<LinkedList<BLASTHit>> processBLASTHits(TreeMap<String, String> blastResultLookup) {
        
        // The sentinel is the character '0', so a first key whose sixth character is '0' leaves
        // currentHitList null and the add throws.
        char lastChromoNum = '0';
        LinkedList<LinkedList<BLASTHit>> allChromos = new LinkedList<LinkedList<BLASTHit>>();
        LinkedList<BLASTHit> currentHitList = null;
        
        for (String blastHitKey : blastResultLookup.keySet()) {
            
            BLASTHit hit = new BLASTHit();
            hit.chromoNum = blastHitKey.charAt(5);
            for (String contigName : blastResultLookup.get(blastHitKey).split("\t")) {
                if (!hit.contigNames.contains(contigName)) {
                    hit.contigNames.add(contigName);
                }
            }
            
            if (hit.chromoNum != lastChromoNum) {
                currentHitList = new LinkedList<BLASTHit>();
                allChromos.add(currentHitList);
                lastChromoNum = hit.chromoNum;
            }
            hit.posOnChromo = currentHitList.size() + 1;
            currentHitList.add(hit);
        }
        
        return allChromos;
    }

    class BLASTHit {
        ArrayList<String> contigNames = new ArrayList<String>();
        char chromoNum;
        int posOnChromo;
    }
    
    /**
     * Only SNPs on contigs seen in the BLAST file are counted, but every line is returned. A line
     * without an underscore is returned but not counted.
     */
    private ArrayList<String> parseSNPsFile(File file, HashMap<String, Integer> snpCountLookup) throws IOException {
        
        BufferedReader reader = new BufferedReader(new FileReader(file));
        ArrayList<String> snps = new ArrayList<String>();
        String line = null;
        
        while ((line = reader.readLine()) != null) {
            snps.add(line.trim());
            if (line.lastIndexOf("_") < 0) {
                continue;
            }
            String contigName = line.substring(0, line.lastIndexOf("_"));
            
            if (snpCountLookup.get(contigName) != null) {
                snpCountLookup.put(contigName, snpCountLookup.get(contigName)+1);
            }
        }
        
        reader.close();
        return snps;
    }

    /**
     * The map is keyed by the second column; contigs that hit the same target are joined with tabs
     * in its value. Every contig from the first column gets a zero count.
     */
    private TreeMap<String, String> parseBLASTFile(File file, HashMap<String, Integer> snpCountLookup) throws IOException {
        
        BufferedReader reader = new BufferedReader(new FileReader(file));
        TreeMap<String, String> map = new TreeMap<String, String>();
        String line = null;
        
        while ((line = reader.readLine()) != null) {
            String[] tokens = line.split("\t");
            String contigName = tokens[0].trim();
            String existing = map.get(tokens[1].trim());
            map.put(tokens[1].trim(), existing == null ? contigName : existing + "\t" + contigName);
            snpCountLookup.put(contigName, 0);
        }
        
        reader.close();
        System.out.println("# BLAST hits added = " + map.keySet().size());
        return map;
    }
}
