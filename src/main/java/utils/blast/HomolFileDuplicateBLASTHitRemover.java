package utils.blast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;

/**
 * This script removes or cleans up duplicate BLAST hits in SOBA homology data files,
 * based on e value. If a hit is already present with a lower e-value, it is not added.
 *
 */
public class HomolFileDuplicateBLASTHitRemover{

	/**
	 * The third argument decides whether hits that tie the first-seen best e-value are all kept.
	 */
	public static void main(String[] args) throws Exception{

		File homolFile = new File(args[0]);
		File cleanedFile = new File(args[1]);
		boolean keepAllEqualHits = Boolean.parseBoolean(args[2]);
	   	//now store the homology data for this organism in a lookup table
    	//key = geneModelName, value = string with entire homology line
    	//if new entry has better e value, overwrite older entry
    	HashMap<String, String> lookup = new HashMap<String, String>();
    	StringBuffer cleanedHomologsBuf = new StringBuffer();
    	BufferedReader homologyReader = new BufferedReader(new FileReader(homolFile));
    	// The header line is dropped and is not written to the output.
    	homologyReader.readLine(); //toss the header
    	String line = homologyReader.readLine();
    	System.out.println("parsing homology data....");
    	int linesProcessed = 0;
    	while(line!=null){
    		String[] tokens = line.split("\t");
    		String featName = tokens[0].trim();
    		// Lines with an empty first field are ignored and never reach the output.
    		if(!(featName == null || featName.equals(""))){
    			System.out.println("+++++found feature: " + featName);
    			if(!lookup.containsKey(featName)){
    				System.out.println("new feature -- add to lookup");
    				lookup.put(featName, line);
    			}else{
    				System.out.println("feature already present in lookup");
    				//compare e values
    				//if new evalue is better (less), overwrite old entry
    				//if equal, keep the hit only if keepAllEqualHits is set to true
    				//tokens[2] contains e value
    				double eValueNew = Double.parseDouble(tokens[2].trim());
    				//old
    				String existingEntry = lookup.get(featName);
    				double eValueExisting = Double.parseDouble(existingEntry.split("\n")[0].split("\t")[2].trim());
    				System.out.println("evalues (old, new): " + eValueExisting + "," + eValueNew);
    				// A smaller e-value replaces the stored line. A larger one is discarded.
    				if(eValueNew < eValueExisting){
    					//if new is less, overwrite with this entry
    					System.out.println("overwriting current entry");
    					lookup.put(featName, line);
    				}else if((eValueNew == eValueExisting) && keepAllEqualHits){
    					lookup.put(featName, existingEntry + "\n" + line);
    					System.out.println("keeping both hits");
    				}
    			}
    		}
    		linesProcessed++;
    		line = homologyReader.readLine();
    	}
    	//append best hit data (including kept equal hits) to the buffer
    	for(String entry: lookup.keySet()){
    		cleanedHomologsBuf.append(lookup.get(entry) + "\n");
    	}
    	System.out.println("#############writing clean data to file");
		FileWriter fstream = new FileWriter(cleanedFile);
	    BufferedWriter out = new BufferedWriter(fstream);
		out.write(cleanedHomologsBuf.toString());
		out.close();
	}

}
