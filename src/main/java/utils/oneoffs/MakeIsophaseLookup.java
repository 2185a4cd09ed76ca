/*
 * Builds a per-read table from a transcript-to-reads file and prints it to standard output, one
 * tab-separated row per read with its sequence length and the transcript it belongs to. main fills
 * the shared read-length map from the FASTQ before parsing the input file, and that order is
 * required because parseInput looks up every read in that map.
 */
package utils.oneoffs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class MakeIsophaseLookup {
	static final String USAGE = "java utils.oneoffs.MakeIsophaseLookup <input file>  <fastqFile>";
	static HashMap<String, Integer> sequenceLengthLookup = new HashMap<String, Integer>();
	
	public static void main(String[] args) {
	
		try {
			if (args.length != 2) {
				System.out.println("Error: incorrect number of arguments supplied. Correct usage: ");
				System.out.println(USAGE);
				System.exit(1); 
			}
			File inputFile = new File(args[0]);
			File fastqFile = new File(args[1]);
			parseFASTQ(fastqFile);
			parseInput(inputFile);

		} 
		catch(Exception e) {
			e.printStackTrace();
		}

	}
	
	private static void parseInput(File inputFile) throws IOException {
		System.out.println("id\tlength\tis_fl\tstat\tpbid");
		BufferedReader reader = new BufferedReader(new FileReader(inputFile));
		String line = null;
		while( (line = reader.readLine()) != null) {
			
			String[] tokens = line.split("\t");
			String transcriptName = tokens[0];
			String reads = tokens[1];
			String[] readnames = reads.split(",");
			for (String readName : readnames) {
				// A read name missing from the FASTQ yields a null Integer here, and unboxing it
				// throws; main catches and prints the exception.
				int readLength = sequenceLengthLookup.get(readName);
				System.out.println(readName+" 	"+readLength+" 	Y	unique	"+transcriptName);
			}
		}
		reader.close();
	}


	private static void parseFASTQ(File fastqFile) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(fastqFile));
		String line = null;
		int sequenceCount = 0;
		while( (line = reader.readLine()) != null) {
			
			// Each record is taken as four lines: after a header, the next three lines are
			// consumed here, so a quality line starting with @ is never mistaken for a header.
			if(line.startsWith("@")){
				++sequenceCount;
				System.err.print("\r"+"reading sequence " + sequenceCount);
				//metadata
				String sequenceName = line.substring(1);
				line = reader.readLine();
				//sequence
				String sequence = line;
				line = reader.readLine();
				//quality header
				String qualHeader = line;
				line = reader.readLine();
				//quality scores
				String qualScores = line;

				sequenceLengthLookup.put(sequenceName, sequence.length());
			}
		}
		reader.close();		
	}

	
}
