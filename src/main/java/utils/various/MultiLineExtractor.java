/*
 * Joins query terms to a tab-separated lookup file, keeping every lookup line per key. main reads
 * terms from a chosen column of the query file and groups all lookup lines by the value in a
 * chosen column. Then, in query order, it writes one "term TAB line" row per matching lookup line,
 * or a single "term TAB no hit" row.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class MultiLineExtractor {
    static final String USAGE = "java utils.various.MultiLineExtractor < file with query terms>" +
            " <lookup file> <output file> " +
            "<column number with query name in lookup file, zero based> " +
            "<column number with query name in search term file, zero based>";

    /**
     * Groups thousands for the progress counter, e.g. 12345 becomes "12,345".
     */
    static NumberFormat formatter = new DecimalFormat("###,###");

    public static void main(String[] args) {
       // Exactly five arguments are required; otherwise the program exits with status 1 before
       // touching any file.
       if (args.length != 5) {
           System.err.println("Error: incorrect number of arguments supplied. Usage: " + USAGE);
           System.exit(1);
       }

       try {
           File termsForExtractionFile = new File(args[0]);
           File lookupFile = new File(args[1]);
           File outputFile = new File(args[2]);
           // The output file is created and truncated before parsing, so it exists even if reading
           // the inputs fails.
           BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
           int searchTermColNumLookupFile = Integer.parseInt(args[3]);
           int searchTermColNumSearchTermFile = Integer.parseInt(args[4]);
           LinkedList<String> queryNames = readSearchTermFile(termsForExtractionFile,searchTermColNumSearchTermFile);
           HashMap<String, ArrayList<String>> lookup = readLookupFile(lookupFile, searchTermColNumLookupFile);
           System.out.println("checking lookup data for each search term");

           for(String queryName:queryNames){

              // Lookup is exact and case-sensitive; neither the query term nor the lookup key is
              // trimmed.
              ArrayList<String> hitList = lookup.get(queryName);

              if(hitList != null){

                  // Lines come out in lookup-file order. Example: lookup lines "k\t1" and "k\t2"
                  // with query "k" give "k\tk\t1" then "k\tk\t2".
                  for (String hit: hitList) {

                    writer.write(queryName+"\t"+hit+"\n");
                    
                  }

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
    private static HashMap<String, ArrayList<String>> readLookupFile(
           File file,
           int numberOfColWithSearchTerm) throws IOException{
      HashMap<String,ArrayList<String>> map = new HashMap<String,ArrayList<String>>();
      System.out.println("parsing file " + file.getName());
      BufferedReader reader = new BufferedReader(
              new FileReader(file));
      String line = null;
      int count = 0;
      while ((line = reader.readLine()) != null) {
           String tokens[] = line.split("\t");
           // A line with too few fields throws ArrayIndexOutOfBoundsException and ends the run;
           // split drops trailing empty fields before indexing.
           String key = tokens[numberOfColWithSearchTerm];
           String value = line.trim();
           // The list is created on a key's first occurrence and stored in the map before adding,
           // so later lines with that key append to the same list.
           ArrayList<String> list = map.get(key);
           if(list == null){
               list = new ArrayList<String>();
               map.put(key,list);
           }
           
           // The stored value is the whole trimmed line, so the key column reappears in each
           // output row.
           list.add(value);
           
           count ++;
           // The "\r" rewrites the counter in place on one console line; the println after the
           // loop ends it.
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
           // A query line with too few fields throws ArrayIndexOutOfBoundsException. Repeated
           // terms are all kept, so their output rows repeat.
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
