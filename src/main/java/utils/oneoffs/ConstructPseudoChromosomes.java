package utils.oneoffs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

/**
 * Reads each .bed file in the working directory and rewrites its read coordinates onto
 * pseudo-chromosomes, using contig positions from a map file given as the only argument.
 */
public class ConstructPseudoChromosomes {
    
    /**
     * One row of the map file. start, stop and geneticMapPos are filled in or read, but only
     * physicalMapPos and chromoNum affect output positions.
     */
    class Contig {
        
        String name;
        int start;
        int stop; 
        float geneticMapPos; 
        int physicalMapPos; 
        int chromoNum; 
        int length;        
        
    }
    
    /**
     * Spacing between contigs that have no map position. Contig number n starts at n * 40000, so
     * contig_3 begins at 120000; a contig longer than this overlaps the next one.
     */
    static int scalingFactor = 40000;
    /**
     * Groups thousands in progress and summary counts, e.g. 1234567 prints as 1,234,567.
     */
    static NumberFormat formatter = new DecimalFormat("###,###"); 
    
    public static void main(String[] args) {
        
        // check incoming parameters
        if (args.length != 1) {
            System.out.println("ERROR: incorrect number of arguments supplied. Usage: java utils.oneoffs.ConstructPseudoChromosomes <contigMapCoordinateFile>");
            System.exit(1);
        } // end if wrong number of args supplied
                
        // parse the map file to get contig map coordinate details
        File mapFile = new File(args[0]);
        // Parsed once and shared by every .bed file. If the map file cannot be read, the map comes
        // back empty and every read goes to the unmapped output.
        HashMap<String,Contig> lookup = parseMapFile(mapFile);
        
        // next go through each of the bed files in the working directory
        // and assign reads onto pseudo-chromosomes
        String workingDirStr = System.getProperty("user.dir");
        File workingDir = new File(workingDirStr);
        // listFiles returns null if the working directory cannot be listed, and the loop below
        // would then throw.
        File[] files = workingDir.listFiles();                
        
        for (int i = 0; i < files.length; i++) {
            // check if file is a bed file
            if (files[i].getName().endsWith(".bed") && !files[i].getName().matches("[^.]*\\.(un)?mapped\\.bed")) {
                // do processing
                String sampleBasename = files[i].getName().substring(0,files[i].getName().indexOf("."));
                System.out.println("\n==============================");
                System.out.println("processing sample " + sampleBasename);
                // Outputs are written into the working directory; earlier <sample>.mapped.bed and
                // <sample>.unmapped.bed files are skipped above rather than processed as new samples.
                goProcess(files[i], mapFile, sampleBasename, lookup); 
            } // end if file is bed file
        } // end for each file in this directory                                
    }
    
    /**
     * Writes each read to <sample>.mapped.bed if its contig is in the lookup, otherwise to
     * <sample>.unmapped.bed. Any error is printed and the rest of that sample is dropped.
     */
    private static void goProcess(File bedFile, File mapFile, String sampleBasename, HashMap<String,Contig> lookup) {
        try {
            // set up writers 
            File mappedFile = new File(sampleBasename+".mapped.bed");
            BufferedWriter mappedWriter = new BufferedWriter(new FileWriter(mappedFile));
            File unmappedFile = new File(sampleBasename+".unmapped.bed");
            BufferedWriter unmappedWriter  = new BufferedWriter(new FileWriter(unmappedFile));            
            
            // parse the bed file
            int readsProcessed = 0; 
            int readsOnContigsWithPos = 0;
            int readsOnContigsWithoutPos = 0;
            System.out.println("parsing BED file");
            BufferedReader reader = new BufferedReader(new FileReader(bedFile));
            String line = null;
            while ((line = reader.readLine()) != null) {
                
                // increment reads processed count
                readsProcessed++;
                // Progress is printed every 10,000 lines; the carriage return overwrites the same
                // console line.
                if (readsProcessed % 10000 == 0) {
                    System.out.print("\rprocessing read " + formatter.format(readsProcessed));
                } // end if time to print out progress count
                
                // Needs at least six tab-separated columns. A header or short line throws and
                // stops this file.
                String[] tokens = line.split("\t");
                String contigName = tokens[0];
                int readStart = Integer.parseInt(tokens[1]);
                int readEnd = Integer.parseInt(tokens[2]);
                String readName = tokens[3];
                String quality = tokens[4];
                String strand = tokens[5];                
                
                // assign read to a position on the appropriate pseudo-chromosome
                // depending on its contig. IF the contig does not have a map
                // position, then construct one using the contig number on its name. 
                Contig contig = lookup.get(contigName);
                long chromoPosStart = 0;
                long chromoPosEnd = 0;
                
                if (contig == null) {
                    
                    // this contig does not have a position in the map given as a parameter.
                    // construct a pseudo one by putting them all together in one "pseudo-pseudo-chromosome"
                    // and using the contig number on their name to assign them a position.
                    String contigNumberStr = contigName.substring(contigName.indexOf("_") + 1);
                    int contigNumber = Integer.parseInt(contigNumberStr);
                    // long arithmetic, so contig numbers above about 53,000 do not overflow even
                    // though, for example, 60000 * 40000 exceeds Integer.MAX_VALUE.
                    long pseudoPhysLocation = (long) contigNumber * scalingFactor;
                    chromoPosStart = pseudoPhysLocation + readStart;
                    chromoPosEnd = pseudoPhysLocation + readEnd;
                    
                    // All unmapped reads share chromosome 0.
                    unmappedWriter.write("0" + "\t" + 
                                         chromoPosStart + "\t" + 
                                         chromoPosEnd + "\t" + 
                                         readName + "\t" + 
                                         quality + "\t" + 
                                         strand);                
                    unmappedWriter.newLine();
                    readsOnContigsWithoutPos++;                    
                } else {
                    
                    // we have a contig position mapping for this contig. now, work out the 
                    // absolute position of this read on the pseudo-chromosome
                    chromoPosStart = contig.physicalMapPos + readStart;
                    chromoPosEnd = contig.physicalMapPos + readEnd;
                    
                    // write this read into the mapped output file
                    mappedWriter.write(contig.chromoNum + "\t" + 
                                       chromoPosStart + "\t" + 
                                       chromoPosEnd + "\t" + 
                                       readName + "\t" + 
                                       quality + "\t" + 
                                       strand);                
                    mappedWriter.newLine();
                    readsOnContigsWithPos++;
                } // end if do we have a map position for this contig
            } // end while more reads in the file
            // Not reached if an exception is thrown, so the streams stay open and output may be
            // cut short.
            reader.close();
            mappedWriter.close();
            unmappedWriter.close();
            
            System.out.println("\ndone");
            System.out.println("readsProcessed = " + formatter.format(readsProcessed));
            System.out.println("readsOnContigsWithPos = " + formatter.format(readsOnContigsWithPos));
            System.out.println("readsOnContigsWithoutPos = " + formatter.format(readsOnContigsWithoutPos));
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds a lookup from contig name to its map coordinates. The first line is skipped as a
     * header, and a repeated name keeps the last row.
     */
    private static HashMap<String,Contig> parseMapFile(File mapFile) {
        System.out.println("parsing map file");
        HashMap<String,Contig> lookup = new HashMap<String,Contig>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(mapFile));
            // advance past header line
            reader.readLine();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // expected columns: name, chromosome, genetic map pos, physical map pos, length
                String[] tokens = line.split("\t");
                // Contig is an inner class, so a throwaway outer instance is needed to create one.
                Contig contig = (new ConstructPseudoChromosomes()).new Contig();
                contig.name = tokens[0];
                contig.chromoNum = Integer.parseInt(tokens[1]);
                contig.geneticMapPos = Float.parseFloat(tokens[2]);
                contig.physicalMapPos = Integer.parseInt(tokens[3]); 
                contig.length = Integer.parseInt(tokens[4]);
                
                lookup.put(contig.name, contig);
            } // end while more lines in the file
            reader.close();
        } catch (Exception e) {
            // A bad row ends parsing at that point, but the contigs read so far are still
            // returned.
            e.printStackTrace();
        }
        return lookup;        
    }    
}
