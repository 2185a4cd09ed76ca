/*
 * Rewrites a FASTA file so that each entry whose name starts with "chr", except one named exactly
 * "chrUn", is cut into two halves, which are written as separate entries with "_part1" and
 * "_part2" appended to the name. All other entries are copied unchanged. main checks for exactly
 * two arguments and passes both files to splitPseudomolecules. That method reads the whole input
 * into memory through FastaParser and writes entries in the map's iteration order.
 */
package utils.fasta;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;

public class SplitPseudomolecules {
	
	static final String USAGE = "java -Xmx10g utils.fasta.SplitPseudomolecules <infile> <outfile>"; 

	public static void main(String[] args) {
	
		
		if (args.length != 2) {
			System.out.println("ERROR: Incorrect number of args supplied. Usage: java -Xmx10g utils.fasta.SplitPseudomolecules <infile> <outfile>");
			System.exit(1);
		}
		
		File inputFile = new File(args[0]);
		File outputFile = new File(args[1]);
		
		

		try {
			splitPseudomolecules(inputFile, outputFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private static void splitPseudomolecules(File inputFile, File outputFile) throws IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		
		// parse sequences from input FASTA file
		LinkedHashMap<String, String> seqs = FastaParser.parseFile(inputFile, true);
		
		for (String sequenceName :  seqs.keySet()) {
			String sequence = seqs.get(sequenceName);
			int seqLength = sequence.length();
			System.out.println("\nlength of " + sequenceName + ": " +  seqLength);
			// "chrUn" and any name not starting with "chr" (for example "scaffold_12") stay whole;
			// a name such as "chr3" is split.
			if (sequenceName.equals("chrUn") || !sequenceName.startsWith("chr")) {
				// just output as-is
				writer.write(">" + sequenceName);
				writer.newLine();
				writer.write(sequence);
				writer.newLine();
			}
			else {
				// split sequences into two
				int part1Length = (seqLength / 2);
				System.out.println("length of first half : " + part1Length);
				
				// Integer division rounds the first half down, so an odd length gives the extra
				// base to part 2: a length of 7 gives halves of 3 and 4.
				int part2Length = (seqLength - part1Length);
				System.out.println("length of 2nd half : " + part2Length);
				
				String part1Seq = sequence.substring(0, part1Length);
				// Both substrings meet at part1Length, so part1Seq followed by part2Seq is exactly
				// the original sequence.
				String part2Seq = sequence.substring(part1Length);
				
				// truncate long names at the first space
				if (sequenceName.length() > 5 && sequenceName.contains(" ")) {
					// Only split entries have their names cut, and only when the name is longer
					// than 5 characters: "chr1 assembled" becomes "chr1", while "chr 1" keeps its
					// space.
					sequenceName = sequenceName.substring(0, sequenceName.indexOf(" "));
				}
				
				// part 1
				writer.write(">" + sequenceName + "_part1");
				writer.newLine();
				writer.write(part1Seq);
				writer.newLine();
				
				// part 2
				writer.write(">" + sequenceName + "_part2");
				writer.newLine();
				writer.write(part2Seq);
				writer.newLine();
			}
		}
		
		
		// The writer is buffered, so the output is complete only once this close has flushed it.
		writer.close();
	}
	

}
