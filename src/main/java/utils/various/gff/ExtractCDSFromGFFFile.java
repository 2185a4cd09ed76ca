package utils.various.gff;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedHashMap;

import utils.Utils;
import utils.fasta.FastaParser;

/*
 * Takes in a FASTA file of seqs (e.g. just contig sequences) and a GFF file, then extracts the CDS sequences
 * and outputs to an output FASTA file
 */

public class ExtractCDSFromGFFFile {

	static final String USAGE = "java -Xmx1024m utils.various.gff.ExtractCDSFromGFFFile <FASTA file with seqs> <GFF file with CDS info> <output file, FASTA> ";
	
	public static void main(String[] args) {
		try {
			// Usage is printed but execution goes on, so too few arguments throw later.
			if (args.length != 3) {
				System.out.println("Incorrect number of arguments supplied. Usage: java -Xmx1024m utils.various.gff.ExtractCDSFromGFFFile <FASTA file with seqs> <GFF file with CDS info> <output file, FASTA> ");
			}
			File fastaFile = new File(args[0]);
			File gffFile = new File(args[1]);
			File outputFile = new File(args[2]);
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
			// parse fasta file
			LinkedHashMap<String, String> sequences = FastaParser.parseFile(fastaFile);
			// loop over lines in the file, parsing gff output for CDS
			// for each CDS found, extract the corresponding subsequnce from the fasta sequences
			// and write these out in fasta format to the output file
			BufferedReader reader = new BufferedReader(new FileReader(gffFile));
			String line = null;
			int numCDSParsed = 0;
			while ((line = reader.readLine()) != null) {
				if (!line.startsWith("#")) {
					String[] tokens = line.split("\t");
					// Only CDS rows are extracted. tokens[2] must exist, so blank lines throw.
					if (tokens[2].equals("CDS")) {
						// Null if the contig is not in the FASTA, which makes substring throw.
						String parentSequence = sequences.get(tokens[0]);
						int start = Integer.parseInt(tokens[3])-1; // need to convert from 1-indexing to 0 indexing
						int end = Integer.parseInt(tokens[4])-1; // need to convert from 1-indexing to 0 indexing
						// The GFF end is inclusive, e.g. start 10, end 12 gives indices 9..11 and
						// substring(9, 12), three bases. Minus-strand CDS are written as the
						// reverse complement of the forward strand.
						String codingSequence = parentSequence.substring(start, end+1); // end index is non-inclusive
						if (tokens.length > 6 && tokens[6].equals("-")) {
							codingSequence = Utils.reverseComplementSequence(codingSequence);
						}
						// write header
						String header = tokens[0] + "_CDS_" + "s" + (start+1) + "_e" + (end+1); // switch to 1 indexing
						writer.write(">" + header);
						writer.newLine();
						// write out the coding sequence
						writer.write(codingSequence);
						writer.newLine();
						numCDSParsed++;
					}
				}
			}
			// The count is kept but never printed; this only ends the console line.
			System.out.println();
			reader.close();
			writer.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
