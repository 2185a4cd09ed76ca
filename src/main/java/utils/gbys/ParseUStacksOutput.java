package utils.gbys;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import utils.entities.SAMFileEntry;

/*
 * This is the class that parses the output from Stacks ustacks program.
 * I have placed all the code that parses a stacks formatted file into a SAM file format for easier downstream 
 * analyses (e.g., get consensus sequence once they're all mapped back to the consensus stack, or other analysis
 * using some of the requirements from SAM format like quality scores and seq seqLength). 
 */
public class ParseUStacksOutput {

    
    // a standalone run has no catalogue: its reads are placed on the sample's own stacks
    static boolean standalone = false;

    /**
     * Standalone run for one sample. The args are the sample names file, the SAM output and the
     * tags file.
     */
    public static void main(String[] args) {
        
        try {
            standalone = true;
            HashMap<Integer,StacksSample> samplesLookup = new HashMap<Integer,StacksSample>();
            
            ParseSampleNamesFile.parseSampleNamesFile(new File(args[0]),samplesLookup);
            BufferedWriter samWriter = new BufferedWriter(new FileWriter(new File(args[1])));
            parseSampleTagsFile(new File(args[2]), samWriter, samplesLookup);
            samWriter.close();
            standalone = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    
    public static void parseSampleTagsFile(File tagsFile, BufferedWriter samWriter, HashMap<Integer,StacksSample> samplesLookup) throws IOException {
        System.out.println("parsing ustacks output");
        BufferedReader sampleTagsReader = new BufferedReader(new FileReader(tagsFile));
        // This first line supplies the sample ID and is then processed in the loop like any other
        // line.
        String line = sampleTagsReader.readLine(); // the sample ID is taken from the first line
        String[] tokens = line.split("\t");
        int sampleID = Integer.parseInt(tokens[1].trim());
        StacksSample sample = samplesLookup.get(sampleID);
        System.out.println("sample = " + sample.name);
        
        boolean proceed = true;
        int consensusStackCount = 0;
        int numStacksPassed = 0;
        while (line != null) {
            tokens = line.split("\t");
            
            // A consensus row sets proceed for the primary rows that follow it. When column 11 or
            // 12 equals "1", those reads are skipped until the next consensus row.
            if (tokens[5].equals("consensus")) {
                if (consensusStackCount % 1000 == 0) System.out.print("\rparsing consensus stack " + consensusStackCount);
                consensusStackCount++;
                if (tokens[10].equals("1") || tokens[11].equals("1")) {
                    proceed = false;
                } else {
                    proceed = true;
                    numStacksPassed++;
                }
                
            } else if (tokens[5].equals("primary") && tokens[6].equals("0") && proceed) {
                parsePrimaryEntry(line,sample,samWriter);
            }
            line = sampleTagsReader.readLine();
        }
        System.out.println();
        System.out.println("numStacksPassed = " + numStacksPassed);
        sampleTagsReader.close();
    }
    
    private static void parsePrimaryEntry(String line, StacksSample sample, BufferedWriter samWriter) throws IOException {
        String[] tokens = line.split("\t");
        SAMFileEntry samFileEntry = new SAMFileEntry();

        int sampleStackID = Integer.parseInt(tokens[2]);
        int consensusStackID = -1;
        try {
            // Unboxing a null from the lookup throws NullPointerException, so reads whose stack
            // has no consensus mapping are dropped here.
            consensusStackID = standalone ? sampleStackID : sample.stackIDLookup.get(sampleStackID);
        } catch (NullPointerException e) {
            return;
        }
        // stuff from the stacks primary line 
        samFileEntry.qname = tokens[7];
        samFileEntry.flag = 0;
        samFileEntry.rname = "stack" + consensusStackID;
        // Each read is placed at position 1 of its consensus stack with a full-length match CIGAR,
        // so a 90-base read gives "90M".
        samFileEntry.pos = 1;
        samFileEntry.mapq = 0;
        samFileEntry.cigar = tokens[8].length() + "M";
        samFileEntry.rnext = "*";
        samFileEntry.pnext = 0;
        samFileEntry.tlen = 0;
        samFileEntry.seq = tokens[8];
        
        // make some quality scores
        StringBuilder qScores = new StringBuilder();
        // Every base gets the constant quality 'T', because the tags lines carry no qualities.
        for(int i=0; i < samFileEntry.seq.length(); i++) qScores.append("T");
        samFileEntry.qual = qScores.toString();
        
        samFileEntry.writeSAMFileEntry(samWriter);


    }
    

}
