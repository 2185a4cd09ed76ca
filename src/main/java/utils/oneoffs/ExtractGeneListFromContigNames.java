/*
 * Reads a two-column tab-separated file of contig and gene names. It groups every row by trimmed
 * contig name before any output, then prints one line per contig listing its gene names.
 */
package utils.oneoffs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import scri.commons.file.FileUtils;

public class ExtractGeneListFromContigNames {
	
	public static void main(String[] args){
		
		try{
			HashMap<String, ArrayList<String>> lookup = new HashMap<String, ArrayList<String>>();
			
			String fileContent = FileUtils.readFile(new File(args[0]));
			
			String[] lines = fileContent.split("\n");
			
			for(int i=0; i < lines.length; i++){
				
				String[] tokens = lines[i].split("\t");
				
				String contigName = tokens[0].trim();
				String geneName = tokens[1].trim();
				
				ArrayList<String> genesForContig = lookup.get(contigName);
				
				if(genesForContig == null){
					genesForContig = new ArrayList<String>();
					lookup.put(contigName, genesForContig);
				}
				
				genesForContig.add(geneName);
			}
			
			// Contig order follows HashMap iteration. Genes keep file order, including repeats,
			// since the lists are not deduplicated.
			for(String contigName : lookup.keySet()){
				
				ArrayList<String> genesForContig = lookup.get(contigName);
				
				System.out.print(contigName + "\t");
				
				for(String geneName : genesForContig){
					System.out.print(geneName);
					
					// A slash follows each gene unless indexOf places that name at the last index
					// of the list.
					if(genesForContig.indexOf(geneName) != genesForContig.size() - 1)
						System.out.print("/");
				}
				
				System.out.println();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

}
