/*
 * Reads removal IDs, one trimmed entry per line, then scans the data file after skipping its
 * header. Each line is either buffered for cleaned.txt or echoed and counted as a duff entry.
 * Lines too short to test are reported and dropped. The buffer is written once after all lines are
 * read. All three file names are resolved against the working directory.
 */
package utils.various;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Vector;

/**
 * removes entries from a homology table whose third or fifth column
 * appears in a list of entries to remove
 *
 */
public class DuplicateEntryRemover {
 
    public static void main(String args[])  {
        
        try {
            File removeFile = new File("remove.txt");
            File dataFile = new File("BarleyRiceBrachySingleLineFormat.txt");
            File outputFile = new File("cleaned.txt");
            Vector<String> removalLookup = new Vector<String>();
            StringBuffer outputBuffer = new StringBuffer();
            
            BufferedReader removeReader = new BufferedReader(
                    new FileReader(removeFile));
            String removeLine = null;
            while((removeLine = removeReader.readLine()) != null){
                // Only the removal IDs are trimmed; the data columns are compared as split, so a
                // padded column will not match.
                removalLookup.add(removeLine.trim());
            }
            BufferedReader dataReader = new BufferedReader(
                    new FileReader(dataFile));
            // The header line is skipped and never copied to the output.
            dataReader.readLine();
            String line = dataReader.readLine();
            System.out.println("reading data....");
            int linesProcessed= 0;
            int duffEntries = 0;
            while(line != null){
                String tokens[] = line.split("\t");
                
                try {
                    // Vector.contains scans the whole list, so each data line costs time in
                    // proportion to the removal list. Because of the short-circuit, a three-column
                    // line whose third field matches is removed without touching tokens[4].
                    if(!(removalLookup.contains(tokens[2]) || removalLookup.contains(tokens[4]))){
                        outputBuffer.append(line+"\n");
                    }else{
                        System.out.println("duff entry found: "+line);
                        duffEntries++;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                   // A line with fewer than five fields whose third field does not match ends up
                   // here; it is neither written nor counted in duffEntries.
                   System.out.println("ArrayIndexOutOfBoundsException in line : "+line);
                }
                
                linesProcessed++;
                line = dataReader.readLine();
            }
            System.out.println(linesProcessed+ " lines processed");
            System.out.println("duffEntries = "+duffEntries);
            FileWriter fstream = new FileWriter(outputFile);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(outputBuffer.toString());
            out.close();
        } catch (Exception e) {
           // Any I/O failure, including a missing input file, lands here, and the output file may
           // then not be written.
           e.printStackTrace();
        }
   
    }    
}
