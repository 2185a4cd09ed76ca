/*
 * Cuts every FASTQ read down to its first trimLength bases and drops reads too short to reach that
 * length. main stores the length in a static field that parse relies on. parse reads four lines
 * per "@" header, truncates the sequence and quality lines separately, and writes the record only
 * when the sequence could be cut.
 */
package utils.ngs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FastqReadTrimmer {

	static String usageStr = "Usage: java utils.ngs.FastqReadTrimmer <inputFile> <outputFile> <trimLength> ";
	static int trimLength = -1;
	static NumberFormat formatter = new DecimalFormat("###,###");
	
	
	public static void main(String[] args) {
		
		if(args.length != 3) {
			System.out.println(usageStr);		
			return;
		}
		
		trimLength = Integer.parseInt(args[2]);
		
		parse(new File(args[0]), new File(args[1]));
	}
	
	public static void parse(File inputFile, File outputFile) {
		
		try {
			
			BufferedReader reader = new BufferedReader(new FileReader(inputFile));
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
			
			int sequenceCount = 0;
			int numReadsTrimmed = 0;
			int numReadsShorterThanTrimLength = 0;
			
			String line = null;
			
			
			System.out.println("length trimming reads");
			
			while((line=reader.readLine()) != null) {
				if(line.startsWith("@")) {
					sequenceCount++;
					
					String sequenceHeader = line;
					line = reader.readLine();
					String sequence = line;
					
					line = reader.readLine();
					String qualHeader = line;
					line = reader.readLine();
					String qualScores = line;
					
					// Only reads strictly longer than trimLength count as trimmed: with trimLength
					// 50, a 76-base read is counted and cut to 50, a 50-base read is written
					// unchanged and uncounted, and a 40-base read is discarded.
					if(sequence.length() > trimLength) {
						numReadsTrimmed++;
					}
					
					sequence = trimFromEnd(sequence, trimLength);
					qualScores = trimFromEnd(qualScores, trimLength);
					
					// Whether the record is kept depends on the sequence line alone.
					if(sequence != null) {
						writer.write(sequenceHeader); writer.newLine();
						writer.write(sequence); writer.newLine();
						writer.write(qualHeader); writer.newLine();
						writer.write(qualScores); writer.newLine();
					}
					else {
						numReadsShorterThanTrimLength++;
						// discard
					}				
				}
			}
			
			System.out.println("done");
			System.out.println("total num seqs processed = " + sequenceCount);
			System.out.println("numReadsTrimmed = " + numReadsTrimmed);
			System.out.println("numReadsShorterThanTrimLength (discarded) = " + numReadsShorterThanTrimLength);
			reader.close();
			writer.close();

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private static String trimFromEnd(String string, int trimLength) {
		
		String trimmedRead = null;
		try {
			// substring throws when trimLength exceeds the length or is negative, and the catch
			// turns that into null, which parse reads as a discard.
			trimmedRead = string.substring(0, trimLength);
		}
		catch (StringIndexOutOfBoundsException e) {
			return trimmedRead;
		}
		
		return trimmedRead;
	}

}
