/*
 * Scans a FASTA file's header lines and counts distinct names and repeated ones. It prints a
 * running count for each new name and prints each repeat as it is found. A name is everything
 * after ">", spaces included.
 */
package utils.fasta;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

public class DuplicateEntryChecker {

    /**
     * Counts distinct and repeated header names.
     */
    public static void main(String args[]) throws Exception{

        File inputFile = new File(args[0]);

        // Vector.contains is a linear scan, so each check costs time in proportion to the number
        // of distinct names seen so far.
        Vector<String> lookup = new Vector<String>();

        BufferedReader homologyReader =  new BufferedReader(new FileReader(inputFile));

        String str = homologyReader.readLine();

        System.out.println("parsing  data....");
        
        int numDuplicates = 0;
        int numReads = 0;

        while(str != null){

            if(str.startsWith(">")){

                String name = str.substring(1);

                if(! lookup.contains(name)){
                    lookup.add(name);
                    numReads++;
                    System.out.println("adding read " + numReads);
                }
                else{
                    System.out.println("duplicate entry found: " + name);
                    // Each extra occurrence counts, so a name seen three times adds one read and
                    // two duplicates.
                    numDuplicates++;
                }


            }

            str = homologyReader.readLine();
        }

        System.out.println("+++++++++++++++DONE+++++++++++++++");

        System.out.println("numDuplicates = " + numDuplicates);
        System.out.println("numReads = " + numReads);



    }


}
