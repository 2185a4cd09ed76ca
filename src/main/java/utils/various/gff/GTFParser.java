/*
 * Reads a GTF file into a list of GTFEntry objects in file order, skipping lines that start with
 * '#'. parse is static and keeps no state between calls, so each call builds and returns a new
 * list; main only runs it on one file as a standalone check.
 */
package utils.various.gff;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.LinkedList;

import utils.entities.GTFEntry;

public class GTFParser {

	static final String USAGE = "java -Xmx1024m utils.various.gff.GTFParser <GTF file>  ";
		
	public static void main(String[] args) {
		try {
			if (args.length != 1) {
				System.out.println("Incorrect number of arguments supplied. Usage: java -Xmx1024m utils.various.gff.GTFParser <GTF file>  ");
			}
			File gtfFile = new File(args[0]);
			GTFParser gtfParser = new GTFParser();
			gtfParser.parse(gtfFile);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static LinkedList<GTFEntry> parse(File gtfFile) throws Exception {
		System.out.println("parsing GTF file");
		LinkedList<GTFEntry> gtfEntries = new LinkedList<GTFEntry>();
		BufferedReader reader = new BufferedReader(new FileReader(gtfFile));
		String line = null;
		int numFeaturesParsed = 0;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("#")) continue;
			else {
				// Printed before the line is parsed, so the count shows entries already finished;
				// the carriage return overwrites the same console line and the println after the
				// loop ends it.
				System.out.print("\rnum Features Parsed in gtf file = "  + numFeaturesParsed);
				// parse the fields
				String[] tokens = line.split("\t");
				// NB: seqid is really the id for the chromosome or contig that the feature is found on.
				String seqID = tokens[0];
				String source = tokens[1];
				String type = tokens[2];
				// Each non-comment line needs nine tab-separated fields and integer start and end
				// values, or an exception leaves parse.
				int start = Integer.parseInt(tokens[3]);
				int end = Integer.parseInt(tokens[4]);
				String score = tokens[5];
				String strand = tokens[6];
				String phase = tokens[7];
				String attributes = tokens[8];
				GTFEntry gtfEntry = new GTFEntry(seqID, source, type, start, end, score, strand, phase, attributes);
				gtfEntries.add(gtfEntry);
				numFeaturesParsed++;
			}
		}
		System.out.println();
		reader.close();
		return gtfEntries;
	}
}
