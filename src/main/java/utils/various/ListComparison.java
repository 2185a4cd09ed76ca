/*
 * Compares two files as sets of trimmed lines. It reports each set's size, whether either set
 * contains the other, the count of shared lines, and the count and percent of each file's lines
 * missing from the other. It then writes the shared lines and each file's exclusive lines to three
 * files in the working directory. Output names come from each input name up to its first dot.
 */
package utils.various;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListComparison {

    static final String USAGE = "invalid number of arguments\nUSAGE: java utils.various.ListComparison <list1> <list2>";

    public static void main(String args[]) {
        try {

            if (args.length != 2) {
                System.out.println("invalid number of arguments\nUSAGE: java utils.various.ListComparison <list1> <list2>");
                return;
            }

            File infile1 = new File(args[0]);
            File infile2 = new File(args[1]);
            // The basename is the text before the first dot, e.g. "genes.v2.txt" gives "genes". A
            // name without a dot makes indexOf return -1, and substring throws into the catch
            // below.
            String infile1Basename = infile1.getName().substring(0, infile1.getName().indexOf("."));
            String infile2Basename = infile2.getName().substring(0, infile2.getName().indexOf("."));
            System.out.println("########comparing files " + infile1.getName() + " and " + infile2.getName());
            BufferedReader reader1 = new BufferedReader(new FileReader(infile1));
            BufferedReader reader2 = new BufferedReader(new FileReader(infile2));

            HashMap<String, String> list1 = new HashMap<String, String>();
            HashMap<String, String> list2 = new HashMap<String, String>();
            
            System.out.println("parsing file 1");

            String lineFile1 = null;
            while ((lineFile1 = reader1.readLine()) != null) {
                // The HashMap acts as a set keyed by the trimmed line; repeats are ignored, and a
                // blank line becomes the key "" and counts as an element.
                if(list1.get(lineFile1.trim()) == null){
                    list1.put(lineFile1.trim(),"");
                }
            }
            
            System.out.println("parsing file 2");

            String lineFile2 = null;
            while ((lineFile2 = reader2.readLine()) != null) {
                if(list2.get(lineFile2.trim()) == null){
                    list2.put(lineFile2.trim(),"");
                }
            }
            
            System.out.println("number of elements in "+infile1.getName()+" = "+list1.size());
            System.out.println("number of elements in "+infile2.getName()+" = "+list2.size());
            System.out.println(infile1.getName()+" contains all of "+infile2.getName()+" = "+list1.keySet().containsAll(list2.keySet()));
            System.out.println(infile2.getName()+" contains all of "+infile1.getName()+" = "+list2.keySet().containsAll(list1.keySet()));
            
            // Copying one key set into a list and calling retainAll yields the intersection. The
            // order follows HashMap iteration, so the written files are unsorted.
            List<String> commonElements = new ArrayList(list2.keySet());
            commonElements.retainAll(list1.keySet());
            System.out.println("number of elements common to both files = "+commonElements.size());
            int numUniqueToFile1 = list1.size()-commonElements.size();
            // Float division means an empty file gives 0/0 = NaN instead of throwing.
            float pctUniqueToFile1 = ((float)numUniqueToFile1/(float)list1.size())*100;
            int numUniqueToFile2 = list2.size()-commonElements.size();
            float pctUniqueToFile2 = ((float)numUniqueToFile2/(float)list2.size())*100;
            // "#.#" keeps at most one decimal and drops a zero fraction, e.g. 33.333 prints "33.3"
            // and 60.0 prints "60".
            DecimalFormat formatter = new DecimalFormat("#.#");
            System.out.println("number of elements unique to "+infile1.getName()+"  = "+numUniqueToFile1+" ("+formatter.format(pctUniqueToFile1)+"% of this file's elements)");
            System.out.println("number of elements unique to "+infile2.getName()+"  = "+numUniqueToFile2+" ("+formatter.format(pctUniqueToFile2)+"% of this file's elements)");
            System.out.println("outputting common and exclusive elements to file");
            // Inputs "a.txt" and "b.txt" give "a_b.commonElements.txt". If both basenames are
            // equal, the two exclusive files share one name and the second write replaces the
            // first.
            outputToFile(commonElements, infile1Basename+"_"+infile2Basename+".commonElements.txt");
            //elements exclusive to infile1
            List<String> list1ExclusiveElements = new ArrayList(list1.keySet());
            // removeAll works on a copy, so list1 and list2 stay intact for computing the second
            // exclusive list.
            list1ExclusiveElements.removeAll(list2.keySet());
            outputToFile(list1ExclusiveElements, infile1Basename+".exclusiveElements.txt");
            //elements exclusive to infile2
            List<String> list2ExclusiveElements = new ArrayList(list2.keySet());
            list2ExclusiveElements.removeAll(list1.keySet());
            outputToFile(list2ExclusiveElements, infile2Basename+".exclusiveElements.txt");
            
            reader1.close();
            reader2.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static void outputToFile (List<String> list, String fileName)throws IOException{
        File file = new File(fileName);
        // FileWriter replaces any existing file of that name; each element is written on its own
        // line.
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        for (String string : list) {
            writer.write(string + "\n");
        }
        writer.close();
    }
}
