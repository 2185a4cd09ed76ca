/*
 * Reads a tab-separated GFF file into GFFEntry objects, skipping lines that start with '#'.
 * Besides returning the entries in file order, parse fills the instance fields: the entry list, a
 * per-seqID lookup that keeps contigs in order of first appearance, and lists of distinct feature
 * types and seqIDs. These fields are never reset, so a second parse on the same parser appends to
 * the first results.
 */
package utils.various.gff;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import utils.entities.GFFEntry;

public class GFFParser {

	static final String USAGE = "java -Xmx1024m utils.various.GFFParser <GFF file>  ";
	public LinkedList<GFFEntry> gffEntries = new LinkedList<GFFEntry>();
	public LinkedList<String> typeNames = new LinkedList<String>(); // distinct names found in the type field
	public LinkedList<String> seqIDs = new LinkedList<String>(); // contigs
	public LinkedHashMap<String, LinkedList<GFFEntry>> gffEntryLookup = new LinkedHashMap<String, LinkedList<GFFEntry>>(); // indexed by seqID
	static boolean debug = false;
	
	public static void main(String[] args) {
		try {
			if (args.length != 1) {
				System.out.println("Incorrect number of arguments supplied. Usage: java -Xmx1024m utils.various.GFFParser <GFF file>  ");
			}
			File gffFile = new File(args[0]);
			GFFParser gffParser = new GFFParser();
			gffParser.parse(gffFile);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public LinkedList<GFFEntry> parse(File gffFile) throws Exception {

		BufferedReader reader = new BufferedReader(new FileReader(gffFile));
		String line = null;
		int numFeaturesParsed = 0;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("#")) continue;
			else {
				if (debug) System.out.println(line);
				// parse the fields
				String[] tokens = line.split("\t");
				// NB: seqid is really the id for the chromosome or contig that the feature is found on.
				String seqID = tokens[0];
				if (debug) System.out.println("seqID in GFF parser = " + seqID);
				String source = tokens[1];
				String type = tokens[2];
				// A line with fewer than nine tab-separated fields, or a non-numeric start or end,
				// throws and ends parsing.
				int start = Integer.parseInt(tokens[3]);
				int end = Integer.parseInt(tokens[4]);
				String score = tokens[5];
				String strand = tokens[6];
				String phase = tokens[7];
				String attributes = tokens[8];
				GFFEntry gffEntry = new GFFEntry(seqID, source, type, start, end, score, strand, phase, attributes);
				gffEntries.add(gffEntry);
				LinkedList<GFFEntry> entriesForSeq = null;
				// The list is created on the first line for a seqID, so every later entry for that
				// contig goes into the same shared list.
				if (gffEntryLookup.keySet().contains(seqID)) {
					entriesForSeq = gffEntryLookup.get(seqID);
				}
				else {
					entriesForSeq = new LinkedList<GFFEntry>();
					gffEntryLookup.put(seqID, entriesForSeq);
				}
				entriesForSeq.add(gffEntry);
				// contains on a LinkedList is a linear scan, so each line costs time in proportion
				// to the number of distinct types and contigs seen so far.
				if (!typeNames.contains(type)) typeNames.add(type);
				if (!seqIDs.contains(seqID)) seqIDs.add(seqID);
				// take the gene ID from the gene_id attribute
				gffEntry.geneID = gffEntry.attributeLookup.get("gene_id");
				if (debug) System.out.println("gffEntry.geneID = " + gffEntry.geneID);
				numFeaturesParsed++;
				// The carriage return rewrites one console line every 1000 features; the println
				// after the loop ends that line.
				if (numFeaturesParsed%1000 == 0) System.out.print("\rnum Features Parsed in gff file = "  + numFeaturesParsed);
			}
		}
		System.out.println();
		reader.close();
		return gffEntries;
	}

}
