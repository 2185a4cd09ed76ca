/*
 * Copies a FASTA file, cutting each entry name at its first space so that only the leading
 * identifier stays in the header, and counts how many names were cut. Entries are read into memory
 * through FastaParser and written back in the map's iteration order, each as a header line
 * followed by its sequence.
 */
package utils.fasta;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.LinkedHashMap;

/**
 * Reads a FASTA file, truncates entry names and outputs the modified FASTA.
 */
public class TruncateFASTAEntryNames {
	
	static final String USAGE = "java -Xmx1024m utils.fasta.TruncateFASTAEntryNames <FASTA file> <clean file>";
	
	public static void main(String[] args) {
		try {
			if (args.length != 2) {
				System.out.println("Incorrect number of arguments supplied. Usage: " +
						"java -Xmx1024m utils.fasta.TruncateFASTAEntryNames <FASTA file> <clean file>");
			}
			
			File fastaFile = new File(args[0]);
			System.out.println("parsing FASTA input file");
			LinkedHashMap<String, String> sequenceLookup = FastaParser.parseFile(fastaFile);
	

		      File cleanFile = new File(args[1]);
		      BufferedWriter writer = new BufferedWriter(new FileWriter(cleanFile));
		      
		      System.out.println("removing annotation");
		      int namesWithSpacesCount = 0;
		      
		      for (String sequenceName : sequenceLookup.keySet()) {
		    	  String sequence = sequenceLookup.get(sequenceName);
		    	  String name = sequenceName;

		    	  if (sequenceName.contains(" ")) {
		    		  
		    		  // The carriage return makes each progress message overwrite the previous one
		    		  // on the same console line.
		    		  System.out.print("\rtruncating sequence name " +  name);
		    		  
		    		  // truncate sequence name at the first space
		    		  String[] tokens = name.split(" ");
		    		  // For example, "contig7 length=500" becomes "contig7"; a name that begins
		    		  // with a space gives an empty first token and so an empty name.
		    		  name = tokens[0];
		    		  namesWithSpacesCount++;
		    		  
		    		 
		    	  } 
		    	  
		    	// Names without a space are written unchanged and are not counted.
		    	writer.write(">" + name);
				writer.newLine();
				writer.write(sequence);
				writer.newLine();
		    		   
		      
		      }
		      
		      // The leading newline moves past the line that the carriage-return progress output
		      // kept overwriting.
		      System.out.println("\nnumber of names with spaces found = " + namesWithSpacesCount);
		      
		      
		      writer.close();


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
