/*
 * For each non-header line of the tab-separated file given as the first argument, prints the first
 * two columns. It then prints the number of distinct HORVU gene IDs found in the eighth column and
 * a comma-separated list of them.
 */
package utils.oneoffs;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import scri.commons.file.FileUtils;

public class ExtractGeneIDsFromSnpEffVCFAnnotation {
	
	public static void main(String[] args){
		
		try{
			String fileContent = FileUtils.readFile(new File(args[0]));
			
			String[] lines = fileContent.split("\n");
			
			for(int i=0; i < lines.length; i++){
				
				if(lines[i].startsWith("#"))
					continue;
				
				String[] tokens = lines[i].split("\t");
				
				String chromo = tokens[0];
				String pos = tokens[1];
				
				// Together with the tab printed before the count, this leaves an empty column
				// between the position and the count.
				System.out.print(chromo + "\t" + pos + "\t");
				
				String info = tokens[7];
				
				// Matches "HORVU" plus the eleven characters of a gene ID, e.g. HORVU1Hr1G000010
				String patternString = "HORVU...........";
				
				Pattern pattern = Pattern.compile(patternString);
				
				Matcher matcher = pattern.matcher(info);
				
				// Using a map collapses repeated IDs; listing order follows HashMap iteration, not
				// position in the info field.
				HashMap<String, String> lookup = new HashMap<String, String>();
				
				while (matcher.find()) {
					String match = info.substring(matcher.start(), matcher.end());
					lookup.put(match, match);
				}
				
				System.out.print("\t" + lookup.keySet().size() + "\t");
				
				int count = 0;
				
				for(String key : lookup.keySet()){
					count++;
					
					System.out.print(key);
					
					if(count < lookup.keySet().size())
						System.out.print(",");
				}
				
				System.out.println();
			}
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

}
