package utils.various;

import java.io.File;
import java.util.Hashtable;

import scri.commons.file.FileUtils;

/**
 * maps a file of go id's to a set of catagories, counts the number of times
 * each catagory appears and writes the results to file.
 */
public class GO_ID_Analysis {
    
    public static void main(String args[]){
        
        try {
            
            System.out.println("parsing GO map");
            String goMapContent = FileUtils.readFile(new File(args[2]));
            String goMapEntries[] = goMapContent.split("\n");
            Hashtable<String,String> goMapLookup = new Hashtable<String,String>();
            Hashtable<String,Integer> goSlimCatsCounts = new Hashtable<String,Integer>();
            
            //parse the GO map
            for(int i = 0; i< goMapEntries.length;i++){
                String tokens [] = goMapEntries[i].split("\t");
                String goID = tokens[0].trim();
                String goslimCategory = null;
                // For a value like "a|b|c" only the part after the last "|" is kept, giving "c".
                if(tokens[1].contains("|")){
                     goslimCategory = tokens[1].substring(tokens[1].lastIndexOf("|")+1).trim();
                }else{
                    goslimCategory = tokens[1].trim();
                }
               
                goMapLookup.put(goID, goslimCategory);
            }

            System.out.println("========parsing GO IDs");
            //parse the go ids
            String fileContent = FileUtils.readFile(new File(args[0]));

            String goIDs [] = fileContent.split("\n");
            System.out.println("found "+goIDs.length+ " IDs");
            
            //do the counts
            System.out.println("doing counts");
            Integer goSlimCatsCount = null;
            for(int i = 0 ; i < goIDs.length; i++){
                goSlimCatsCount = null;//reset
                // An ID missing from the map yields null and is skipped, since Hashtable
                // does not accept a null key.
                String goSlimCategory = goMapLookup.get(goIDs[i].trim());
                if(goSlimCategory == null){
                    continue;
                }
                // Each occurrence counts, so an ID repeated three times adds three to its
                // category.
                if(goSlimCatsCounts.containsKey(goSlimCategory)){
                    goSlimCatsCount = goSlimCatsCounts.get(goSlimCategory);
                    goSlimCatsCount++;//increment
                }else{
                    goSlimCatsCount = 1;//first one
                }
                //add to hash table
                goSlimCatsCounts.put(goSlimCategory, goSlimCatsCount);
            }
            
            System.out.println("outputting categories to file");
            //output goslim cats and counts
            StringBuffer buf = new StringBuffer();
            // Hashtable key order is not defined, so the output order of categories may vary.
            for(String goSlimCategory : goSlimCatsCounts.keySet()){
                buf.append(goSlimCategory.trim());
                buf.append("\t");
                buf.append(goSlimCatsCounts.get(goSlimCategory));
                buf.append("\n");
            }
            
            FileUtils.writeFile(new File(args[1]), buf.toString());
            
            System.out.println("done");
            
        } catch (Exception e) {
           e.printStackTrace();
        }
        
    }
}
