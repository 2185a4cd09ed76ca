/*
 * Reads the file named by the first argument and prints a shortened marker name for each line
 * starting with BK, BOPA or SCRI. Lines with any other prefix are skipped.
 */
package utils.oneoffs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class SplitNames {

    
    public static void main (String[] args) {
        
        try {
            
            BufferedReader reader = new BufferedReader( new FileReader( new File(args[0])) );
            
            String line = null;
            while ((line = reader.readLine()) != null) {
                
                String snpName = null;
                
                if (line.startsWith("BK") || line.startsWith("BOPA")) {
                    // A BK or BOPA line without "-0_" gives indexOf -1, so substring throws and
                    // the rest of the file is not read.
                    snpName = line.substring(0, line.indexOf("-0_"));
                } else if (line.startsWith("SCRI")) {
                    // For example, "SCRI_RS_1-x" prints "SCRI_RS_1".
                    snpName = line.substring(0, line.indexOf("-"));
                } else {
                    continue;
                }            
                System.out.println(snpName);
                
            }            
            
            reader.close();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
}
