/*
 * Copies a tab-separated table to a second file, skipping its header, and keeps only the first
 * line seen for each distinct value in the second column. Later lines that repeat that value are
 * dropped. The input and output paths are fixed, and every kept line is buffered in memory before
 * a single write at the end.
 */
package utils.various;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Hashtable;

public class DuffEntryRemover {
    
    public static void main(String args[])throws Exception{
        File inputFile = new File("E:\\SVNSandbox\\mapviewer\\data\\rice_TIGR6.txt");
        File outputFile = new File("E:\\SVNSandbox\\mapviewer\\data\\rice_TIGR6_cleaned.txt");
        
        Hashtable<String, String> lookup = new Hashtable<String, String>();
        StringBuffer riceHomologBuffer = new StringBuffer();
        //read through the rice homology table
        BufferedReader homologyReader = new BufferedReader(
                new FileReader(inputFile));
        // The header line is read and discarded, so it does not appear in the output.
        homologyReader.readLine();
        String line = homologyReader.readLine();
        System.out.println("parsing homology data....");
        int linesProcessed= 0;
        while(line != null){
            String tokens[] = line.split("\t");
            // tokens[1] needs at least one tab in the line; a line without one throws
            // ArrayIndexOutOfBoundsException, which main declares and does not catch. Example:
            // lines "a\tX", "b\tX", "c\tY" keep only the first and third.
            if(!lookup.containsKey(tokens[1])){
                lookup.put(tokens[1],line);
                riceHomologBuffer.append(line+"\n");
            }
            linesProcessed++;
            line = homologyReader.readLine();
            System.out.println(linesProcessed+" lines processed");
        }
        
        FileWriter fstream = new FileWriter(outputFile);
        BufferedWriter out = new BufferedWriter(fstream);
        out.write(riceHomologBuffer.toString());
        out.close();
    }

}
