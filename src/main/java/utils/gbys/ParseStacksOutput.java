package utils.gbys;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

/*
 * This class is a front end class for calling the other classes (ParseCStacksOutput and ParseUStacksOutput) 
 * to parse the output from a Stacks analysis.
 * 
 * It creates a SAM file that matches the consensus stacks (loci) with the individual reads, so that
 * other tools can be used to get the consensus sequence and do other analyses.
 * 
 * Running this class should do the consolidation of reads per consensus stacks (tags) into one SAM file.
 * 
 * To run this you must have these files
 * 1. sample names file
 * 2. a folder of stacks unique tags files for each sample (samplename.tags.tsv)
 * 3. consensus tags file (batch_1.catalog.tags.tsv)
 * 
 * This class parses all the files in a tags file directory, so it's fairly easy to run if you have a directory listing
 * of all the tags files.
 */
public class ParseStacksOutput {
    static final String USAGE = "USAGE: java -Xmx1024m utils.gbys.ParseStacksOutput <sampleIDsFile> <consensusStacksFile> <fastaOutputFile> <samFile> <sampleTagsFileDir>";


    public static void main(String[] args) {
        
        // Exits with status 1 rather than indexing missing arguments.
        if (args.length != 5) {
            System.out.println(USAGE);
            System.exit(1);
        }
        
        try {
            HashMap<Integer,StacksSample> samplesLookup = new HashMap<Integer,StacksSample>();

            System.out.println("reading in sample IDs and names");
            File sampleIDsFile = new File(args[0]);
            ParseSampleNamesFile.parseSampleNamesFile(sampleIDsFile,samplesLookup);
            
            System.out.println("parsing the consensus stacks tags file");
            File consensusStacksFile = new File(args[1]);
            File fastaOutputFile = new File(args[2]);
            // This must run after the sample names are loaded and before the tags files, because
            // tags parsing reads the stack ID mapping filled here.
            ParseCStacksOutput.parseConsensusStacksFile(consensusStacksFile, fastaOutputFile, samplesLookup);
            
            System.out.println("\nparsing all the tags files from individual samples ");
            File samFile = new File(args[3]);
            String sampleTagsFileDir = args[4];
            parseAllSampleTagsFiles(samFile, sampleTagsFileDir, samplesLookup);
            
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

                
    /*
     * Parses all the tag files in a single directory. It assumes
     * that any file that has the word 'tags' in its name and is
     * not a 'batch' file is a samples stacks tag file
     */
    private static void parseAllSampleTagsFiles(File samFile, String sampleTagsFileDirPath, HashMap<Integer,StacksSample> samplesLookup) throws IOException {
        // All samples are written to one SAM file, in directory listing order, which listFiles
        // does not guarantee to be sorted.
        BufferedWriter samWriter = new BufferedWriter(new FileWriter(samFile));
        File sampleTagsFilesDir = new File(sampleTagsFileDirPath);
        // listFiles returns null when the path is not a directory, so the loop below then throws
        // NullPointerException.
        File[] files = sampleTagsFilesDir.listFiles();
        for (int i =0; i < files.length; i++) {
            String fileName = files[i].getName();
            // Any file with "tags" anywhere in its name is parsed as a sample tags file. Names
            // containing "batch", such as the catalog file, are skipped.
            if (fileName.contains("tags") && !fileName.contains("batch")) {
                System.out.println("\nprocessing sample tags file " + fileName);
                ParseUStacksOutput.parseSampleTagsFile(files[i],samWriter,samplesLookup);
            }
            
        }
        samWriter.close();
    }
    
    
}
