package utils.snps;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import scri.commons.file.FileUtils;

/**
 * Program to remove certain SNPs from a manifest file. SNPs to remove are identified based on the reference sequence name
 * and are listed in a separate file.
 */
public class RemoveSNPsFromManifestFile {
    
    /**
     * The first argument lists reference sequence names to drop; the second is the manifest, with
     * the reference name in the third tab column. Output always goes to cleanedFile.txt in the
     * working directory.
     */
    public static void main(String[] args) {
        
        try {
            ArrayList<String> refSeqList = new ArrayList<String>();
            // Splitting on a newline leaves a carriage return on Windows line endings, which trim
            // removes.
            String[] seqNames = FileUtils.readFile(new File(args[0])).split("\n");
            
            for (int i = 0;  i < seqNames.length;  i++) {
                refSeqList.add(seqNames[i].trim());
            }
            
            BufferedReader reader = new BufferedReader(new FileReader(new File(args[1])));
            BufferedWriter writer = new BufferedWriter(new FileWriter("cleanedFile.txt"));
            
            String line = null;
            
            while ((line = reader.readLine()) != null) {
                String[] tokens = line.split("\t");
                if (tokens.length < 3) {
                    writer.write(line + "\n");
                    continue;
                }
                String refSeqName = tokens[2].trim();
                
                // ArrayList.contains is a linear scan, so the cost grows with the list size times
                // the number of manifest lines.
                if (!refSeqList.contains(refSeqName)) {
                    writer.write(line + "\n");
                }
                else {
                    // removed SNPs leave an empty line in place
                    writer.write("\n");
                }
            }
            
            reader.close();
            writer.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
