package utils.gbys;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

/*
 * This class parses the output from the cstacks program.
 * 
 * It reads the cstacks tags file, records for each sample which consensus stack
 * each of its stacks belongs to, and writes the consensus stacks in FASTA format.
 * 
 */
public class ParseCStacksOutput {
    
    /**
     * Each catalog line maps its member sample stacks to one consensus stack ID. samplesLookup
     * must already hold every sample named here, or get returns null and put throws. The
     * StacksSample entries are filled in place for the later tags-file pass.
     */
    public static void parseConsensusStacksFile(File file, File fastaOutputFile, HashMap<Integer,StacksSample> samplesLookup) throws IOException {
        BufferedReader consensusStacksReader = new BufferedReader(new FileReader(file));
        BufferedWriter fastaWriter = new BufferedWriter(new FileWriter(fastaOutputFile));
        String consensusLine = null;
        int lineCount = 0;
        NumberFormat formatter = new DecimalFormat("###,###");
        
        while ((consensusLine = consensusStacksReader.readLine()) != null) {
            lineCount++;
            if (lineCount % 100000 == 0) System.out.print("\rlines read: " + formatter.format(lineCount));
            String[] tokens = consensusLine.split("\t");
            
            // get consensus stack ID
            int consensusStackID = Integer.parseInt(tokens[2]);
            
            // get consensus sequence
            String consensusSeq = tokens[8];
            
            // get Seq IDs
            String seqIdsStr = tokens[7];
            // Column 8 holds comma-separated sampleID_stackID pairs. For example, "3_17,5_2" maps
            // stack 17 of sample 3 and stack 2 of sample 5.
            String[] ids = seqIdsStr.split(",");
            for (int i =0; i < ids.length; i++) {
                String[] values = ids[i].split("_");
                int sampleID = Integer.parseInt(values[0]);
                int sampleStackID = Integer.parseInt(values[1]);
                StacksSample sample = samplesLookup.get(sampleID);
                sample.stackIDLookup.put(sampleStackID, consensusStackID);
                
            }
            
            // write to FASTA
            fastaWriter.write(">stack" + consensusStackID);
            fastaWriter.newLine();
            fastaWriter.write(consensusSeq);
            fastaWriter.newLine();
            
        }
        consensusStacksReader.close();
        fastaWriter.close();
    }
    
    
}
