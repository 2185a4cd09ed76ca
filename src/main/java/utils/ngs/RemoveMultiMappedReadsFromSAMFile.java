/*
 * Copies a SAM file but keeps only the first line seen for each read name, taken from the first
 * tab-separated column, and drops every header line starting with "@". Names seen so far stay in
 * an in-memory map for the whole run, and output keeps input order.
 */
package utils.ngs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;

public class RemoveMultiMappedReadsFromSAMFile {

	static final String usageStr = "USAGE: java utils.ngs.RemoveMultiMappedReadsFromSAMFile <input SAM file> <output SAM file>";
	
	/**
	 * Drops all but the first occurrence of any read that appears more than once.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println(usageStr);
			System.exit(1);
		}

		try {
			BufferedReader samFileReader = new BufferedReader(new FileReader(new File(args[0])));
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(args[1])));
			HashMap<String,String> readNameLookup = new HashMap<String,String>();

			String previousContigName = "";
			
			System.out.println("reading SAM file");
			String line = null;
			int lineCount = 0;
			int multimappedReadCount = 0;
			while ((line = samFileReader.readLine()) != null) {
				lineCount++;
				if (line.startsWith("@")) continue;

				// Column 0 holds the read name and column 2 the contig; a line with fewer than
				// three fields throws here, which ends the loop through the catch below.
				String[] tokens = line.split("\t");
				String readName = tokens[0].trim();
				String contigName = tokens[2].trim();
				
				System.out.println("\nread: " + readName);
				
				if (! previousContigName.equals("") && ! previousContigName.equals(contigName) ) {
					System.out.println("ERROR: reads come from different contigs.");
					System.exit(1);
				}

				// Only the name is compared, so when paired mates share a name, the second mate's
				// line is skipped as a repeat.
				if ( readNameLookup.get(readName) == null){
					readNameLookup.put(readName, readName);
					writer.write(line+"\n");
					System.out.println("new -- outputting");
				}
				else {
					System.out.println("exists -- skipping");
				}					
			}
			
			System.out.println();
			System.out.println("done");
			samFileReader.close();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
