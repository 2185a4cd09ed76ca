/*
 * Copies a FASTQ file, prefixing each read name with a sample name taken from the input file name.
 * parse treats every line starting with "@" as a header and reads the next three lines as
 * sequence, "+" line and quality line. It rewrites the two name lines and writes all four out;
 * other lines between records are dropped.
 */
package utils.ngs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FastqReadNamePrefixer {
	
	final static String USAGE = "Usage: java utils.ngs.FastqReadNamePrefixer <inputFile>  <outputFile>";
	
	static int numReadsTrimmed = 0;
	static NumberFormat formatter = new DecimalFormat("###,###");
	static String sampleName = null;
	
	public static void main(String[] args) {
		
		if(args.length < 2) {
			System.out.println("Error: incorrect number of arguments used. " + USAGE);		
			System.exit(1);
		}
		
		File inputFile = new File(args[0]);
		File outputFile = new File(args[1]);
		// Takes everything before the first dot, so "liver.R1.fastq" gives "liver"; a file name
		// without a dot makes substring throw before any processing.
		sampleName = inputFile.getName().substring(0,inputFile.getName().indexOf("."));
		
		parse(inputFile, outputFile);
	}


	public static void parse(File inputFile, File outputFile) {
		
		try {
			BufferedReader reader = new BufferedReader(new FileReader(inputFile));
	    	System.out.println("processing file " + inputFile.getName());
	    	
	    	BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
	    	String line = null;
	    	
	    	int sequenceCount = 0;
	    
	    	while((line=reader.readLine()) != null) {
	    		if(line.startsWith("@")) {   					
					
    				sequenceCount++;
    				// Progress is reprinted on one console line via carriage return every 100
    				// records.
    				if(sequenceCount % 100 == 0) {
    					System.out.print("" + "\rreading sequence " + formatter.format(sequenceCount));
    				}
    				
    				String seqHeader = line;
    				String sequence = reader.readLine();
    				String qualHeader = reader.readLine();
    				String qualScores = reader.readLine();
    				
    				// substring(1) drops the "@" so the prefix sits right after it: "@read7"
    				// becomes "@liver_read7".
    				seqHeader = "@" + sampleName + "_" + seqHeader.substring(1);
    				// The "+" line is prefixed too, so a "+" line that repeated the name still
    				// matches the header; a bare "+" line is left as it is.
    				if(qualHeader.length() > 1) {
    					qualHeader = "+" + sampleName + "_" + qualHeader.substring(1);
    				}
    				
    				writer.write(seqHeader + "\n");
    				writer.write(sequence + "\n");
    				writer.write(qualHeader + "\n");
    				writer.write(qualScores + "\n");
	    		}
	    	}		
			
			System.out.println();	
			System.out.println("total num reads processed =  " + sequenceCount);
			reader.close();
			writer.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
