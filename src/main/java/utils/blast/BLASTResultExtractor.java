/*
 * For each name in a list file, prints that name followed by its tab-separated BLAST result line,
 * or the name alone when there is no result. Result lines are keyed by their first column, with an
 * optional cut at the first '/'. Names are printed in the list's order.
 */
package utils.blast;

import java.io.File;
import java.util.HashMap;

import scri.commons.file.FileUtils;

/**
 *
 * extracts results for a given list of query names from a BLAST result from outfmt 6
 *
 */
public class BLASTResultExtractor {

    static final String USAGE =
            "java utils.blast.BLASTResultExtractor " +
                    "< file with query names for results lookup> " +
                    "< file with BLAST results in tabular format> " +
                    "<query names contain '/' chars true|false>" ;

    public static void main(String[] args) {
        if(args.length!=3){
            System.out.println("\nError: incorrect number of arguments supplied. Usage: "+USAGE);
            System.exit(1);
        }
        try{
            // Boolean.parseBoolean is true only for "true" in any case; any other text turns slash
            // trimming off.
            final boolean queryNamesContainSlashes = Boolean.parseBoolean(args[2]) ;
            String extractList = FileUtils.readFile(new File(args[0])) ;
            String result = FileUtils.readFile(new File(args[1])) ;
            //create lookup
            HashMap<String, String> lookup = new HashMap<String, String>() ;
            String[] results = result.split("\n");
            for(String r:results){
                String[] tokens = r.split("\t") ;
                String queryName = tokens[0].trim() ;
                // A query name such as "read7/1" is cut to "read7" so it can match plain names in
                // the list.
                if(queryNamesContainSlashes){
                    int indexOfSlash = queryName.indexOf("/") ;
                    if(indexOfSlash != -1)
                        queryName = queryName.substring(0,indexOfSlash) ;
                }

                // A later line for the same query replaces the earlier one, so only the last
                // result line per query is kept.
                lookup.put(queryName, r) ;
            }
            //output BLAST results for the list of query names given
            String[] queryNames = extractList.split("\n");
            for(String queryName:queryNames){
                // List names are trimmed before the lookup but printed untrimmed.
                result = lookup.get(queryName.trim()) ;
                if(result != null)
                    System.out.println(queryName+"\t"+result.trim()) ;
                else
                    System.out.println(queryName) ;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
