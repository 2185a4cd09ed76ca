/*
 * Prints, in sorted order, each line that occurs in every file named on the command line.
 * parseFiles must run first: it stores one map of distinct lines per file in the shared static
 * lookupList. findSharedLines then collects the union of all lines and prints those present in
 * every map. Progress messages go to stderr and results to stdout.
 */
package utils.various;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * finds lines that are the same for all files passed as arguments
 */
public class FindSharedLines {
   
   static final String USAGE ="java utils.various.FindSharedLines < file 1> < file 2> .... < file n>";
   
   /**
    * Holds one map per file, in argument order, each keyed and valued by the line itself.
    */
   static ArrayList<HashMap<String, String>> lookupList = new ArrayList<HashMap<String, String>>();
   
   public static void main(String args[]){
      
      if(args.length<2){
         System.err.println("ERROR: at least two files required as input.");
         System.exit(1);
      }
      
      try {

        parseFiles(args);
        findSharedLines();
        
      } catch (Exception e) {
         e.printStackTrace();
      }
      
   }
   
   private static void parseFiles(String args[])throws Exception{
      for(String fileName:args){
         File file = new File(fileName);
         BufferedReader reader = new BufferedReader(new FileReader(file));
         System.err.println("reading file " + file.getName());
         HashMap<String, String> lookup = new HashMap<String, String>();
         
         String line = null;
         
         while((line = reader.readLine()) != null){
            // Repeated lines within a file collapse to one key, so a line counts once per file.
            lookup.put(line,line);
         }
         
         lookupList.add(lookup);
         reader.close();
      }
      
      System.err.println(args.length+ " files parsed");
   }
   
   private static void findSharedLines(){
      // The TreeSet removes duplicates across files and orders the output by String natural order,
      // which is case-sensitive.
      TreeSet<String> unionList = new TreeSet<String>();
      
      for(HashMap<String,String> lookup : lookupList ){
         unionList.addAll(lookup.keySet());
      }
      
      for(String entry : unionList){
         boolean presentInAll = true;
         
         for(HashMap<String,String> lookup : lookupList ){
            // Values are the non-null lines themselves, so a null from get means the line is
            // absent from that file.
            if(lookup.get(entry) == null){
               presentInAll = false;
            }
         }
         
         if(presentInAll){
            System.out.println(entry);
         }
         
      }
   }
}
