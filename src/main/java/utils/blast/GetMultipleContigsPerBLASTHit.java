/*
 * Groups contig names by the BLAST hit they matched: reads a two-column tab table of contig and
 * hit description from the first argument and writes one line per hit to the second. Each output
 * line holds the hit name, the contig count and the contigs in reading order, while hit lines
 * follow HashMap order, which is unspecified.
 */
package utils.blast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * For each BLAST hit in the input file, get all of the contigs that corresponded to that hit.
 *
 */
public class GetMultipleContigsPerBLASTHit {

    public static void main(String[] args){
        // Declared outside the try so the error handler can print the line that failed.
        String line = null;
        int hitCount = 0;
        
        int lineCount = 0;
        try{

            //read in the table of contigs to hits, store in hashmap
            BufferedReader reader = new BufferedReader(new FileReader(new File(args[0])));

            HashMap<String, LinkedList<String>> hitnameLookup = new HashMap<String, LinkedList<String>>();

            reader.readLine(); // toss the header
            while((line = reader.readLine())!=null){
            	lineCount++;
                String[] tokens = line.split("\t");
                // Rows without exactly two fields, and rows whose hit is "no hits", are skipped.
                if(tokens.length == 2){
                    String contigName = tokens[0].trim();
                    
                    if(tokens[1].trim().equals("no hits"))
                    	continue;

                    //extract the hit name
                    String hitName = null;
                    try{
                        hitName = tokens[1];
                        if(hitName != null)
                            hitName = tokens[1].substring(1, tokens[1].indexOf(" "));
                    }catch(StringIndexOutOfBoundsException e){
                    }
                    
                    if(hitnameLookup.containsKey(hitName)){
                        hitnameLookup.get(hitName).add(contigName);
                    }else{
                    	// Prints before the increment, so the first new hit shows as 0.
                    	System.out.print("\rprocessing hit " + hitCount);
                        LinkedList<String> list = new LinkedList<String>();
                        list.add(contigName);
                        hitnameLookup.put(hitName, list);
                        hitCount++;
                    }
                }
            }

            //write out data
            BufferedWriter writer = new BufferedWriter(new FileWriter(new File(args[1])));
            for(String hitName:hitnameLookup.keySet()){
                LinkedList<String> list = hitnameLookup.get(hitName);
                writer.write(hitName + "\t" + list.size() + "\t");
                for(String contig:list){
                    writer.write(contig + "\t");
                }
                writer.write("\n");
            }
            writer.close();


            reader.close();


        }catch(Exception e){
        	// lineCount excludes the header, so the file line is one more than printed.
        	System.out.println("\n\nError on line " + lineCount);
        	System.out.println("line = " + line);
            e.printStackTrace();
        }
    }

}
