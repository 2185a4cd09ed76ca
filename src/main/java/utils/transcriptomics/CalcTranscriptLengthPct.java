/*
 * Reads a FASTA index, where each line holds a transcript name and its length in the first two
 * tab-separated columns, and prints, for every transcript, its length as a percentage of its
 * gene's longest transcript. parseFAI must run first, because it fills the static gene map that
 * calcTranscriptLengths then walks. Transcripts are grouped under a gene taken from the name
 * prefix. Genes come out in hash-map order; within a gene, transcripts come out longest first.
 */
package utils.transcriptomics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.TreeSet;

public class CalcTranscriptLengthPct {
	
	/**
	 * Gene name to gene. parseFAI fills it and calcTranscriptLengths only reads it.
	 */
	static HashMap<String,Gene> genes = new HashMap<String,Gene>();
	/**
	 * Gene and Transcript are inner classes and need an enclosing instance to be created. main
	 * must assign this before parseFAI uses it.
	 */
	static CalcTranscriptLengthPct calcTranscriptLengthPct = null;
	static final String USAGE = "java -Xmx10g utils.transcriptomics.CalcTranscriptLengthPct <.fai file>";
	
	public static void main(String[] args) {

		if (args.length != 1) {
			System.out.println("ERROR: Wrong number of arguments supplied. Usage:\n" + USAGE);
			return;
		}

		calcTranscriptLengthPct = new CalcTranscriptLengthPct();

		File faiFile = new File(args[0]);
		
		try {
			parseFAI(faiFile);
			calcTranscriptLengths();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	private static void calcTranscriptLengths() {
		
		// Output columns: gene, transcript, maxLength, thisLength, pctMax
		
		for (Gene gene : genes.values()) {
			// Each gene is created only while adding a transcript, so the set is never empty. Its
			// descending order makes first() the longest transcript.
			Transcript longestTranscript = gene.transcripts.first();
			int maxLength = longestTranscript.length;
			for (Transcript tr : gene.transcripts) {
				System.out.print(gene.name + "\t");
				System.out.print(tr.name + "\t");
				// Float division: a 500-long transcript against a 2000 maximum gives 25.0, and the
				// longest itself gives 100.0.
				float pctLength = (float) tr.length/ (float) maxLength *(float) 100;
				System.out.print(maxLength + "\t");
				System.out.print(tr.length + "\t");				
				System.out.print(pctLength + "\t");
				System.out.println();
			}
		}
		
	}


	private static void parseFAI(File faiFile) throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader(faiFile));
		String line = null;
		
		while ((line = reader.readLine()) != null) {

			String[] tokens = line.split("\t");
			
			String transcriptName = tokens[0];
			// The gene is the text before the first dot, so "G1.2" and "G1.3" both fall under
			// "G1".
			String geneName = tokens[0].substring(0,tokens[0].indexOf("."));
			int length = Integer.parseInt(tokens[1]);
	
			// First, make sure the parent gene is in the lookup
			Gene gene = genes.get(geneName);
			
			if (gene == null) {
				gene = calcTranscriptLengthPct.new Gene();
				gene.name = geneName;
				genes.put(geneName,gene);
			}
			
			Transcript transcript = calcTranscriptLengthPct.new Transcript();
			transcript.length = length;
			transcript.name = transcriptName;
			gene.transcripts.add(transcript);
			
		}
		
		reader.close();
		
	}
	
	class Gene {
		public String name;
		/**
		 * Ordered by Transcript.compareTo, so two transcripts with the same length and the same
		 * name are stored once.
		 */
		public TreeSet<Transcript> transcripts = new TreeSet<Transcript>();
	}
	
	class Transcript implements Comparable<Transcript> {
		public int length;
		public boolean isLongestTranscript = false;
		public String name;
		
		// Longest first; ties broken by name so equal-length transcripts are all kept
		@Override
		public int compareTo(Transcript compTrans) {
			// The comparison is inverted, so larger lengths sort before smaller ones.
			if (this.length < compTrans.length) return 1;
			if (this.length > compTrans.length) return -1;
			return this.name.compareTo(compTrans.name);
		}
	}

}
