/*
 * Joins two tab-separated files. For each search term taken from a chosen column of the query
 * file, writes the term and the whole trimmed lookup line whose chosen column equals it, or "no
 * hit". main reads every term into a list, loads the lookup file into a map, then walks the terms
 * in file order. There is one output line per query line, so repeated queries give repeated
 * output.
 */
package utils.various;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedList;

public class Extractor {
    
    static final String USAGE = "java utils.various.Extractor < file with query terms>" +
            " <lookup file> <output file> " +
            "<column number with query name in lookup file, zero based> " +
            "<column number with query name in search term file, zero based>";

   /**
    * Groups thousands for the progress counter, e.g. 1234567 becomes "1,234,567".
    */
   static NumberFormat formatter = new DecimalFormat("###,###");

   public static void main(String[] args) {
        // Exactly five arguments are required; anything else exits with status 1 before any file
        // is opened.
        if (args.length != 5) {
            System.err.println("Error: incorrect number of arguments supplied. Usage: " + USAGE);
            System.exit(1);
        }

        try {
            File termsForExtractionFile = new File(args[0]);
            File lookupFile = new File(args[1]);
            File outputFile = new File(args[2]);
            // The output file is created and truncated before the inputs are parsed, so it exists
            // even if reading them fails later.
            BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
            // Column numbers are zero-based; a non-numeric argument throws NumberFormatException,
            // which the catch below reports.
            int searchTermColNumLookupFile = Integer.parseInt(args[3]);
            int searchTermColNumSearchTermFile = Integer.parseInt(args[4]);
            LinkedList<String> queryNames = readSearchTermFile(termsForExtractionFile,searchTermColNumSearchTermFile);
            HashMap<String, String> lookup = readLookupFile(lookupFile, searchTermColNumLookupFile);
            System.out.println("checking lookup data for each search term");
            for(String queryName:queryNames){

                // Matching is exact and case-sensitive; neither the term nor the lookup key is
                // trimmed, so they must agree character for character.
                String hit = lookup.get(queryName);

                if(hit != null){

                    // hit is the full lookup line, so the key column appears a second time in the
                    // output row.
                    writer.write(queryName+"\t"+hit+"\n");

                }else{

                    writer.write(queryName+"\t"+"no hit"+"\n");

                }

            }
            writer.close();
            System.out.println("done");
      }catch (Exception e) {
            e.printStackTrace();
      }
   }

   /**
    * parses the lookup file into a hash map
    * @param file
    * @param numberOfColWithSearchTerm
    * @return
    * @throws java.io.IOException
    */
   private static HashMap<String, String> readLookupFile(
           File file,
           int numberOfColWithSearchTerm) throws IOException{
      HashMap<String,String> map = new HashMap<String,String>();
      System.out.println("parsing file " + file.getName());
      BufferedReader reader = new BufferedReader(
              new FileReader(file));
      String line = null;
      int count = 0;
      while ((line = reader.readLine()) != null) {
           String tokens[] = line.split("\t");
           // A line with too few fields throws ArrayIndexOutOfBoundsException and ends the run.
           // split also drops trailing empty fields, so "a\tb\t\t" yields only two tokens.
           String key = tokens[numberOfColWithSearchTerm];
           String value = line.trim();
           // put replaces any earlier entry, so for a repeated key the last matching line in the
           // file wins.
           map.put(key, value);
           count ++;
           // The leading "\r" returns to the start of the console line, so the count overwrites
           // itself; the println after the loop ends that line.
           System.out.print("\rlines read: " + formatter.format(count));
      }

      reader.close();
      System.out.println();
      return map;
   }
   
   
   /**
    * reads the search terms from file
    * @param file
    * @param searchTermColNumSearchTermFile
    * @return
    * @throws java.io.IOException
    */

   private static LinkedList<String> readSearchTermFile(
           File file,
           int searchTermColNumSearchTermFile) throws IOException{
      LinkedList<String> searchTerms = new LinkedList<String>();
      System.out.println("parsing file " + file.getName());
      BufferedReader reader = new BufferedReader(
              new FileReader(file));
      String line = null;
      int count = 0;
      while ((line = reader.readLine()) != null) {
           String tokens[] = line.split("\t");
           // A query line with too few fields throws ArrayIndexOutOfBoundsException before any
           // output row is written.
           String searchTerm = tokens[searchTermColNumSearchTermFile];
           searchTerms.add(searchTerm);
           count ++;
           System.out.print("\rlines read: " + formatter.format(count));
      }

      reader.close();
      System.out.println();
      return searchTerms;
   }

}
