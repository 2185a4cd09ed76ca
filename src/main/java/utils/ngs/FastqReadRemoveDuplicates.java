/*
 * Writes each FASTQ record whose sequence line has not been seen before, so only the first record
 * carrying a given sequence survives, along with its header and qualities. parse reads four lines
 * per "@" header, keys a HashMap on the exact sequence string and counts repeats in it. The number
 * of map keys is the unique count reported.
 */
package utils.ngs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

public class FastqReadRemoveDuplicates {

	static String usageStr = "Usage: java utils.ngs.FastqReadRemoveDuplicates <inputFile> <outputFile> ";
	static NumberFormat formatter = new DecimalFormat("###,###");
	
	
	public static void main(String[] args) {
		
		if(args.length != 2) {
			System.out.println(usageStr);		
			return;
		}
		
		parse(new File(args[0]), new File(args[1]));
	}
	
	public static void parse(File inputFile, File outputFile) {
		
		try {
			
			BufferedReader reader = new BufferedReader(new FileReader(inputFile));
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
			
			// Holds every distinct sequence for the whole run, so memory grows with the number of
			// unique reads; the values count occurrences, but only the keys feed the report.
			HashMap<String, Integer> lookup = new HashMap<String, Integer>();
			
			int sequenceCount = 0;			
			String line = null;
			
			
			System.out.println("removing duplicate reads");
			
			while((line=reader.readLine()) != null) {
				if(line.startsWith("@")) {
					sequenceCount++;
					if(sequenceCount % 1000 == 0) System.out.print("" + "\rreading sequence " + formatter.format(sequenceCount));
					
					String sequenceHeader = line;
					line = reader.readLine();
					String sequence = line;
					
					line = reader.readLine();
					String qualHeader = line;
					line = reader.readLine();
					String qualScores = line;
					
					// Comparison is exact and case-sensitive: reads differing by one base are kept
					// as separate records, while reads differing only in quality or header are
					// treated as duplicates.
					if(lookup.get(sequence) == null) {
						lookup.put(sequence, 1);
						writer.write(sequenceHeader); writer.newLine();
						writer.write(sequence); writer.newLine();
						writer.write(qualHeader); writer.newLine();
						writer.write(qualScores); writer.newLine();
					}
					else {
						// duplicate
						lookup.put(sequence, lookup.get(sequence)+1);
					}	
				}
			}
			
			System.out.println("done");
			System.out.println("total num seqs processed = " + sequenceCount);
			System.out.println("num unique seqs output = " + lookup.keySet().size());
			
			reader.close();
			writer.close();

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the first trimLength characters, or null when the string is shorter than trimLength
	 * or trimLength is negative.
	 */
	private static String trimFromEnd(String string, int trimLength) {
		
		String trimmedRead = null;
		try {
			trimmedRead = string.substring(0, trimLength);
		}
		catch (StringIndexOutOfBoundsException e) {
			return trimmedRead;
		}
		
		return trimmedRead;
	}

}
