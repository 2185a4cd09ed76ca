/*
 * Parses a tab-separated mapping file named by the first argument into a Hashtable from the
 * trimmed first column to the trimmed second column.
 */
package utils.various;

import java.io.File;
import java.util.Hashtable;

import scri.commons.file.FileUtils;

public class GO_Annotation {
    
    public static void main(String args[]){
        
        try {
            
            System.out.println("parsing GO map");
            String goMapContent = FileUtils.readFile(new File(args[0]));
            // Splitting on "\n" leaves any "\r" at line ends, but the trims below remove it. A
            // line without a tab makes tokens[1] throw, which stops parsing at the catch.
            String goMapEntries[] = goMapContent.split("\n");
            Hashtable<String,String> goMapLookup = new Hashtable<String,String>();
            
            for(int i = 0; i< goMapEntries.length;i++){
                String tokens [] = goMapEntries[i].split("\t");
                String goID = tokens[0].trim();
                String goslimCategory = tokens[1].trim();
                // A repeated ID replaces its earlier category.
                goMapLookup.put(goID, goslimCategory);
            }
                     
        } catch (Exception e) {
           e.printStackTrace();
        }
        
    }
}
