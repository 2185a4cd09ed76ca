/*
 * Writes a sub-range of one named sequence to its own FASTA file in the working directory; the
 * header and the file name are built from the sequence name and the two limits.
 */
package utils.fasta;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.LinkedHashMap;

public class ExtractSequenceIntervalFromFasta {

	static final String USAGE = "" +
			"java utils.fasta.ExtractSequenceIntervalFromFasta <input file, FASTA> <sequence name> <truncateNameAtSpaceChar true|false> <lowerLimit> <upperLimit>";
	
	
	
	public static void main(String[] args) {
		
		if(args.length != 5){
			System.out.println("Error: incorrect number of arguments. USAGE: " + USAGE);
			System.exit(1);
		}
		
		try {
			
			System.out.println("utils.fasta.ExtractSequenceIntervalFromFasta");

			System.out.println("reading in sequences");
			
			File inputFile = new File(args[0]);
			String seqName = args[1];
			boolean truncateNameAtSpaceChar = Boolean.parseBoolean(args[2]);
			// Both limits are zero-based offsets into the stored sequence.
			int lowerLimit = Integer.parseInt(args[3]);
			int upperLimit = Integer.parseInt(args[4]);
			

			LinkedHashMap<String, String> allSeqs = FastaParser.parseFile(inputFile, truncateNameAtSpaceChar);
			
			// An unknown name gives null here; the substring call then throws, and the catch block
			// prints the exception.
			String sequence = allSeqs.get(seqName);
			
			// upper limit is inclusive
			String subsequence = sequence.substring(lowerLimit, upperLimit+1);
			
			// Example: name chr1 with limits 10 and 19 takes the ten characters at offsets 10 to
			// 19 and writes header chr1_10-19 to chr1_10-19.fasta.
			String subseqName = seqName + "_" + lowerLimit + "-" + upperLimit;
			
			String fileName = subseqName + ".fasta";
			File outputFile = new File(fileName);
			
			BufferedWriter writer = new BufferedWriter( new FileWriter(outputFile));
			writer.write(">" + subseqName + "\n" + subsequence + "\n" );
			writer.close();
			
			System.out.println("DONE");
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		
	}
	
	
}
