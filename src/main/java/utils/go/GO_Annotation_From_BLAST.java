/*
 * Transfers GO annotations from one species to query genes through their best BLAST hit, then
 * writes a per-gene table and a GMT file. main runs four static steps in a fixed order.
 * parseGOAnnotationFile fills goGeneLookup and goAnnotations, and parseBLASTOutput maps each query
 * to its hit's gene name in homologLookup. outputGOTermsAgainstGenes writes the table and, as a
 * side effect, fills targetGeneLists. That is why outputGMTFile, which only reads targetGeneLists,
 * must run after it.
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

import utils.blast.BLASTTableParser;
import utils.blast.xmlparser.BLASTHit;
import utils.blast.xmlparser.BLASTQuery;
import utils.blast.xmlparser.BLASTResult;
import utils.entities.Gene;

public class GO_Annotation_From_BLAST {
	
	final static String USAGE = "java utils.go.GO_Annotation_From_BLAST <GO annotation file> <BLAST output> <output prefix> <species>";
	/**
	 * Gene name in the annotated species to its Gene; entries are created only through getGene.
	 */
	static HashMap<String, Gene> goGeneLookup = new HashMap<String, Gene>();		
	static HashMap<String, String> goAnnotations = new HashMap<String, String>();		// GO-term identifier to description
	static HashMap<String, TreeSet<String>> goGeneLists = new HashMap<String, TreeSet<String>>();
	/**
	 * GO ID to the renamed query IDs (BART form) inherited from their hits; filled only while the
	 * table is written.
	 */
	static HashMap<String, TreeSet<String>> targetGeneLists = new HashMap<String, TreeSet<String>>();
	/**
	 * Query name to the gene name of its first BLAST hit; a repeated query name overwrites the
	 * earlier entry.
	 */
	static HashMap<String, String> homologLookup = new HashMap<String, String>();
	static BLASTResult blastResult = null;
	static int transcriptCount = 0, geneCount = 0;
	static String geneIDRegex, transcriptIDRegex;
	static boolean debug = true;
	static String species = null;

	public static void main(String[] args) {
		if (args.length != 4) {
			System.err.println("ERROR: incorrect number of arguments supplied. Usage:\n" + USAGE);
			System.exit(1);
		}
		File inputFileAnno = new File(args[0]);
		File blastOutput = new File(args[1]);
		// Both outputs share the prefix, e.g. "out" gives out.txt and out.gmt.
		File outputFile = new File(args[2] + ".txt");
		File gmtFile = new File(args[2] + ".gmt");
		// Chooses the column layout in parseGOAnnotationFile; only "AT" and "OS" are recognised.
		species = args[3];

		try {
			parseGOAnnotationFile(inputFileAnno);		
			parseBLASTOutput(blastOutput);
			outputGOTermsAgainstGenes(outputFile);
			outputGMTFile(gmtFile);
			System.out.println("done -- processed " + geneCount + " genes");
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/** Maps each query to the gene name of its best BLAST hit **/
	private static void parseBLASTOutput(File blastOutput) throws Exception {
		System.out.println("parse BLAST output");
		blastResult = BLASTTableParser.parseBLASTOutputTable(blastOutput, true);
		for (BLASTQuery query: blastResult.blastQueries) {
			// The first hit is taken as the best one; get(0) throws if a query has no hits.
			BLASTHit hit = query.blastHits.get(0);
			// Strips the transcript suffix ("GENE1.2" becomes "GENE1") so the name matches
			// goGeneLookup keys, which were trimmed the same way.
			if (hit.name.contains(".")) {
				hit.name = transcriptnameToGeneName(hit.name);
			}
			homologLookup.put(query.name, hit.name);
		}
	}


	private static void outputGMTFile(File gmtFile) throws IOException {
		System.out.println("output GMT file");
		BufferedWriter writer = new BufferedWriter( new FileWriter(gmtFile) );
		// Terms come out in HashMap order, while genes within a line are sorted by the TreeSet.
		for (String goID: targetGeneLists.keySet()) {
			writer.write(goID + "\t");
			writer.write(goAnnotations.get(goID) + "\t");
			TreeSet<String> geneList = targetGeneLists.get(goID);
			for (String geneName: geneList) {
				writer.write(geneName + "\t");
			}
			writer.newLine();
		}
		writer.close();
	}


	private static void outputGOTermsAgainstGenes(File outputFile) throws IOException {
		System.out.println("output GO terms versus genes");
		BufferedWriter writer = new BufferedWriter( new FileWriter(outputFile) );
		writer.write("gene" + "\t" + "geneWithAnnotation_" + species + "\t" + "annotation_" + species + "\t" + "GO_IDs_" + species + "\t" + "GO_terms_" + species + "\n");
		for (String targetGeneName: homologLookup.keySet()) {
			String annotatedGeneName = homologLookup.get(targetGeneName);
			Gene annotatedGene = goGeneLookup.get(annotatedGeneName);
			// The BLAST lookup needs the original query name, so it happens before the name is
			// rewritten; the rewritten ID is what gets written and collected.
			BLASTQuery query = blastResult.getBLASTQueryFromLookup(targetGeneName);
			targetGeneName = mstrToBartID(targetGeneName);
			writer.write(targetGeneName + "\t");
			writer.write(annotatedGeneName + "\t");
			BLASTHit hit = query.blastHits.get(0);
			String funcDesc = hit.allTitles;
			writer.write(funcDesc + "\t");
			// Queries whose hit has no GO entry still get a row, ending after the description, and
			// add nothing to the GMT file.
			if (annotatedGene == null) {
				writer.write("no GO annotation available\n");
				continue;
			}
			// Both loops iterate the same unmodified map, so the ID column and the term column
			// list terms in the same order.
			for(String goID: annotatedGene.goAnnotations.keySet()){
				writer.write(goID + ";");
				TreeSet<String> geneList = targetGeneLists.get(goID);
				if (geneList == null) {
					geneList = new TreeSet<String>();
					targetGeneLists.put(goID, geneList);
				}
				geneList.add(targetGeneName);
			}
			writer.write("\t");
			for(String goID: annotatedGene.goAnnotations.keySet()){
				writer.write(annotatedGene.goAnnotations.get(goID) + ";");
			}
			writer.write("\n");
		}
		writer.close();
	}

	private static void parseGOAnnotationFile(File inputFileGO) throws IOException {
		System.out.println("parse GO annotations");
		BufferedReader reader = new BufferedReader(new FileReader(inputFileGO));
		String line = null;
		while ((line = reader.readLine()) != null) {
			// Lines starting with "!" are comment lines in the annotation file.
			if (line.startsWith("!"))  continue;
			String[] tokens = line.split("\t");
			String geneName = tokens[0];
			String goID = null, goDescription = null;
			// For any other species, goID and goDescription stay null and are stored under a null
			// key.
			if (species.equals("AT")) {
				goID = tokens[5];
				goDescription = tokens[4];
			} else if (species.equals("OS")) {
				goID = tokens[1];
				goDescription = tokens[3];
			}
			if (geneName.contains(".")) {
				geneName = transcriptnameToGeneName(geneName);
			}
			Gene gene = getGene(geneName);
			gene.goAnnotations.put(goID, goDescription);
			// Shared ID-to-description map; the last description read for an ID wins.
			goAnnotations.put(goID, goDescription);

			TreeSet<String> geneList = goGeneLists.get(goID);
			if (geneList == null) {
				geneList = new TreeSet<String>();
				goGeneLists.put(goID, geneList);
			}
			geneList.add(gene.name);
		}
		reader.close();	
	}

	/** Get a Gene, create if necessary **/
	private static Gene getGene(String geneName) {
		Gene gene = goGeneLookup.get(geneName);
		if(gene == null){
			gene = new Gene();
			gene.name = geneName;
			goGeneLookup.put(geneName, gene);
			// Counts distinct annotated genes; main reports this total.
			geneCount++;
		}
		return gene;
	}
	
	private static String transcriptnameToGeneName(String transcriptName) {
		// Cuts at the first period, so "A.B.C" becomes "A".
		return transcriptName.substring(0, transcriptName.indexOf("."));
	}

	/** Turns the number between the first and second period of a transcript name into a zero-padded BART1_0-p gene ID **/
	private static String mstrToBartID(String stringtieTranscriptName) {
		// Example: "X.42.1" gives geneNumber "42", padded to "00042", returning "BART1_0-p00042".
		// A name with fewer than two periods makes substring throw.
		int indexFirstPeriod = stringtieTranscriptName.indexOf(".");
		int indexSecondPeriod = stringtieTranscriptName.indexOf(".", indexFirstPeriod + 1);
		String geneNumber = stringtieTranscriptName.substring(indexFirstPeriod + 1, indexSecondPeriod);
		String geneNumberLeftPadded = leftPad(geneNumber, 5);
		String bartGenePadded = "BART1_0-p" + geneNumberLeftPadded;
		return bartGenePadded;
		
	}
	private static String leftPad(String number, int numDigits) {
		StringBuilder sb = new StringBuilder();
		// Numbers already numDigits long or longer are returned unchanged, never truncated.
		for (int i = number.length(); i < numDigits; i++) {
			sb.append("0");
		}
		sb.append(number);
		return sb.toString();
	}

}
