/*
 * Copies a GTF file, keeping only records tied to the transcripts listed one per line in a lookup
 * file. The GTF is parsed into entries first, and then the lookup fills two static maps, one by
 * transcript name and one by gene prefix. subset then walks the entries in their parsed order and
 * writes each kept one through its toString. Gene records are matched on gene ID, while transcript
 * and exon records are matched on transcript ID.
 */
package utils.transcriptomics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

import utils.entities.GTFEntry;
import utils.various.gff.GTFParser;

public class ExtractSubsetFromGTF {
	
	static final String USAGE = "java utils.transcriptomics.ExtractSubsetFromGTF <GTF input file> <lookupFile> <GTF output file>";
	/**
	 * Transcript name to gene prefix. Only key presence is checked when filtering.
	 */
	private static HashMap<String,String> transcriptLookup = new HashMap<String,String>();
	/**
	 * Gene prefix to the last transcript read with that prefix. Repeats overwrite each other,
	 * which is harmless because only presence is checked.
	 */
	private static HashMap<String,String> geneLookup = new HashMap<String,String>(); 

	public static void main(String[] args) {
		
		if (args.length != 3) {
			System.out.println(USAGE);
			return;
		}
		
		try {
			
			System.out.println("utils.transcriptomics.ExtractSubsetFromGTF");
			
			//Read in the GTF file
			File gtfFile = new File(args[0]);
			LinkedList<GTFEntry> gtfEntries = GTFParser.parse(gtfFile);
			
			File lookupFile = new File(args[1]);
			// This must run before subset, because with empty maps no entry would pass the filter.
			parseLookupFile(lookupFile);

			File outputFile = new File(args[2]);
			subset(gtfFile,outputFile,gtfEntries);
			
			System.out.println("done");
			
		} catch (Exception x) {
			x.printStackTrace();
		}

	}

	private static void subset(File gtfFile,
			File outputFile, LinkedList<GTFEntry> gtfEntries) throws IOException {
		
		System.out.println("subset GTF file");

		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		
		for (GTFEntry gtfEntry : gtfEntries) {
			
			// Any other record type, such as a CDS line, fails both tests and is always dropped.
			boolean isGene = gtfEntry.type.equals("gene") && geneLookup.get(gtfEntry.geneID) != null;
			
			boolean isTranscriptOrExon = (gtfEntry.type.equals("transcript") || gtfEntry.type.equals("exon")) && transcriptLookup.get(gtfEntry.transcriptID) != null;
			
			if (!isGene && !isTranscriptOrExon) {
				continue;
			}
			
			writer.write(gtfEntry.toString());
			writer.newLine();
			
		}
		
		writer.close();
		
	}

	private static void parseLookupFile(File lookupFile) throws IOException {

		System.out.println("parsing lookup file " + lookupFile.getName());
		
		BufferedReader reader = new BufferedReader(new FileReader(lookupFile));
		String line = null;
		
		int count = 0;
		
		while ((line = reader.readLine()) != null) {
			
			String transcriptName = line.trim();
			if (transcriptName.isEmpty()) {
				continue;
			}
			// The gene name is everything before the first dot; a name without a dot is used whole,
			// and blank lines are skipped.
			int dotIndex = transcriptName.indexOf(".");
			// For example, "T5.1" gives gene "T5" and "T5" gives "T5". A GTF gene ID must equal
			// this prefix for its gene line to be kept.
			String geneName = dotIndex < 0 ? transcriptName : transcriptName.substring(0,dotIndex);
			
			transcriptLookup.put(transcriptName, geneName);
			geneLookup.put(geneName, transcriptName);	
			
			count++;
			// The carriage return redraws the count on one console line. The println after the
			// loop ends that line.
			System.out.print("\rlines read: " + count);
			
		}
		
		reader.close();
		
		System.out.println();
		
	}

}
