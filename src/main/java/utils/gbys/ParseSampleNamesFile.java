package utils.gbys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/*
 * This class parses the sampled names file. Each of the single samples that go into the ustacks program
 * are assigned an integer so that there can be a match up later between the stacks ID in a sample and the 
 * consensus stack ID
 * 
 */
public class ParseSampleNamesFile {
    
    
    
    /*
     * This method parses the sample names file and adds the samples names as values 
     * to the sample names hashmap using the numerical sampleID as the key    
     */
    public static void parseSampleNamesFile(File file, HashMap<Integer,StacksSample> samplesLookup) throws IOException {
        System.out.println("parsing sample names file");
        BufferedReader sampleNamesReader = new BufferedReader(new FileReader(file));
        String line = null;
        while ((line = sampleNamesReader.readLine()) != null) {
            StacksSample stacksSample = new StacksSample();
            String[] tokens = line.split("\t");
            stacksSample.ID = Integer.parseInt(tokens[0]);
            stacksSample.name = tokens[1].trim();
            // Lines are tab-separated, with an integer ID then a name, and a line with fewer than
            // two columns throws. A repeated ID replaces the earlier sample.
            samplesLookup.put(stacksSample.ID, stacksSample);
            
        }
        sampleNamesReader.close();
    }
}
