/*
 * Collects GO terms and a description per gene from two tab-separated tables and writes them as a
 * gene table and a GMT file. main reads the GO table first: parseGOFile creates genes, records
 * their transcripts and builds per-term gene sets. parseDEFile then sets each gene's description,
 * and reFormatData and outputGMTFile write out the shared static maps. Gene and transcript IDs are
 * cut from the first column with regexes given on the command line, so rows naming different
 * transcripts of one gene merge into one Gene.
 */
package utils.go;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utils.entities.Gene;
import utils.entities.Transcript;

public class ParsePannzerOutput {
	
	final static String USAGE = "java utils.go.ParsePannzerOutput <GO inputFile> <DE inputFile> <output prefix> <gene ID regex> <transcript ID regex>";
	static HashMap<String, Gene> geneLookup = new HashMap<String, Gene>();		
	static HashMap<String, String> goAnnotations = new HashMap<String, String>();		// GO-term identifier to description
	static HashMap<String, TreeSet<String>> goGeneLists = new HashMap<String, TreeSet<String>>();
	
	static int transcriptCount = 0, geneCount = 0;
	/**
	 * Each regex is applied with find, so only its first match in the first column is used.
	 */
	static String geneIDRegex, transcriptIDRegex;

	
	/**
	 * Regexes for the gene and transcript IDs are taken from the command line
	 * and used to extract those IDs from the first column of the input files.
	 */
	public static void main(String[] args) {
		if (args.length != 5) {
			System.err.println("ERROR: incorrect number of arguments supplied. Usage:\n" + USAGE);
			System.exit(1);
		}
		File inputFileGO = new File(args[0]);
		File inputFileDE = new File(args[1]);
		File outputFile = new File(args[2] + ".txt");
		File gmtFile = new File(args[2] + ".gmt");
		geneIDRegex = args[3];
		transcriptIDRegex = args[4];

		try {
			parseGOFile(inputFileGO);
			parseDEFile(inputFileDE);
			reFormatData(outputFile);
			outputGMTFile(gmtFile);
			System.out.println("processed " + geneCount + " genes corresponding to " + transcriptCount + " transcripts");
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	private static void outputGMTFile(File gmtFile) throws IOException {
		BufferedWriter writer = new BufferedWriter( new FileWriter(gmtFile) );
		for (String goID: goGeneLists.keySet()) {
			writer.write(goID + "\t");
			writer.write(goAnnotations.get(goID) + "\t");
			TreeSet<String> geneList = goGeneLists.get(goID);
			for (String geneName: geneList) {
				writer.write(geneName + "\t");
			}
			writer.newLine();
		}
		writer.close();
	}

	private static void reFormatData(File outputFile) throws IOException {
		BufferedWriter writer = new BufferedWriter( new FileWriter(outputFile) );
		// Genes are written in HashMap order, one row each.
		for (Gene gene: geneLookup.values()) {
			writer.write(gene.name + "\t");
			// Genes seen only in the GO file have no description; the empty column keeps later
			// columns aligned.
			if (gene.annotation == null) {
				writer.write("\t");
			} else {
				writer.write(gene.annotation + "\t");
			}
			for(String goID: gene.goAnnotations.keySet()){
				writer.write(goID + ";");
			}
			writer.write("\t");
			for(String goID: gene.goAnnotations.keySet()){
				writer.write(gene.goAnnotations.get(goID) + ";");
			}
			writer.write("\n");
		}
		writer.close();
	}

	private static void parseGOFile(File inputFileGO) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(inputFileGO));
		String line = null;
		// The first line is dropped unconditionally, whatever it contains.
		reader.readLine();			// skip the header
		while ((line = reader.readLine()) != null) {
			String[] tokens = line.split("\t");
			String geneID = tokens[0];
			Gene gene = getGene(geneID);
			
			// The third column holds the bare GO number, padded to seven digits: "8150" becomes
			// "GO:0008150".
			String goID = "GO:" + leftPad(tokens[2], 7);
			String goDescription = tokens[3];
			gene.goAnnotations.put(goID, goDescription);
			goAnnotations.put(goID, goDescription);

			TreeSet<String> geneList = goGeneLists.get(goID);
			if (geneList == null) {
				geneList = new TreeSet<String>();
				goGeneLists.put(goID, geneList);
			}
			geneList.add(gene.name);

			// The transcript regex runs on the full first column, not on the gene name.
			String transcriptName = getTranscriptID(geneID);
			Transcript transcript = gene.transcripts.get(transcriptName);
			if(transcript == null){
				transcript = new Transcript();
				transcript.name = transcriptName;
				gene.transcripts.put(transcriptName, transcript);
				// Counts distinct transcript names per gene; the same name under two genes is
				// counted twice.
				transcriptCount++;
			}
		}
		reader.close();	
	}

	private static String getTranscriptID(String str) {
		Pattern p = Pattern.compile(transcriptIDRegex);
		Matcher m = p.matcher(str);
		// The result of find is not checked; without a match, m.start() throws
		// IllegalStateException.
		m.find();
		String transcriptName = str.substring(m.start(), m.end());
		return transcriptName;
	}
	
	/** Get a Gene, create if necessary **/
	private static Gene getGene(String geneID) {
		Pattern p = Pattern.compile(geneIDRegex);
		Matcher m = p.matcher(geneID);
		m.find();
		// Several transcript IDs that share this match collapse onto one Gene.
		String geneName = geneID.substring(m.start(), m.end());
		Gene gene = geneLookup.get(geneName);
		if(gene == null){
			gene = new Gene();
			gene.name = geneName;
			geneLookup.put(geneName, gene);
			geneCount++;
		}
		return gene;
	}
	
	private static void parseDEFile(File inputFileDE) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(inputFileDE));
		String line = null;
		reader.readLine();			// skip header
		while ((line = reader.readLine()) != null) {
			String[] tokens = line.split("\t");
			String geneID = tokens[0];
			// IDs absent from the GO file create new genes here, which are later written with
			// empty GO columns.
			Gene gene = getGene(geneID);
			// The ninth column is the description; a later row for the same gene overwrites it.
			gene.annotation = tokens[8];
		}
		reader.close();	
	}
	
	private static String leftPad(String number, int numDigits) {
		StringBuilder sb = new StringBuilder();
		for (int i = number.length(); i < numDigits; i++) {
			sb.append("0");
		}
		sb.append(number);
		return sb.toString();
	}

}
