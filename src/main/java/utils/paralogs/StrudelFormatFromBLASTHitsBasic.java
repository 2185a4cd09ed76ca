/*
 * Builds a STRUDEL text file from BLAST hits and two gene map files. main parses the BLAST result
 * (XML when the path ends in "xml", tabular otherwise), plus a query and a subject map giving each
 * gene's chromosome and position. outputToFile goes through every hit of every query, keeps those
 * whose query and subject both have a mapped chromosome, and records them in static sorted feature
 * sets and a homology list. It then writes all query features, then all subject features, then all
 * homologies to the output path with ".strudel" appended. The static collections are filled only
 * inside outputToFile, so the writing helpers see data only after that loop.
 */
package utils.paralogs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import utils.blast.BLASTTableParser;
import utils.blast.xmlparser.BLASTHit;
import utils.blast.xmlparser.BLASTQuery;
import utils.blast.xmlparser.BLASTResult;
import utils.blast.xmlparser.BLAST_SAXParser;

/**
 * Converts a BLAST hit result to a single strudel format output file.
 * Takes all BLAST hits of each query.
 *
 */

public class StrudelFormatFromBLASTHitsBasic {

	static final String USAGE = "java utils.paralogs.StrudelFormatFromBLASTHitsBasic" +
			" <BLAST result, xml or txt> <query map file>" +
			" <subject map file> <outputFile, txt> <truncateSeqNames true|false>";
	
	static boolean debug = false;
	
	/**
	 * TreeSet ordering comes from MapObject.compareTo, so features are written sorted by
	 * chromosome, position and name, with each one appearing once.
	 */
	static TreeSet<MapObject> queryFeatures = new TreeSet<MapObject>();
	static TreeSet<MapObject> subjectFeatures = new TreeSet<MapObject>();
	/**
	 * Unlike the feature sets, this list keeps one entry per accepted hit, duplicates included, in
	 * hit order.
	 */
	static ArrayList<Homology> homologies = new ArrayList<Homology>();
	/**
	 * Writes e-values in short scientific form, e.g. 0.000123 becomes "1.2E-4".
	 */
	static DecimalFormat decimalFormat = new DecimalFormat("0.#E0");
	
	static final int FILETYPE_XML = 1;
	static final int FILETYPE_TXT = 2;
	
	public static void main (String[] args){
	
		try {
			if (args.length != 5){
				System.out.println("ERROR: incorrect number of args supplied." +
						" Correct usage: " + USAGE);
				System.exit(1);
			}

			String pathToBLASTFile = args[0];
			String pathToQueryMapFile = args[1];
			String pathToSubjectMapFile = args[2];
			String outputFilePath =  args[3];
			// Only "true", in any letter case, enables truncation; any other text means false.
			boolean truncateSeqNames = Boolean.parseBoolean(args[4]);
			
			// parse the BLAST output
			BLASTResult unfilteredBlastResult = parseBLASTOutput(pathToBLASTFile);
						
			// parse the map files
			HashMap<String, MapObject> queryMapObjects = parseMapFile(new File(pathToQueryMapFile));
			HashMap<String, MapObject> subjectMapObjects = parseMapFile(new File(pathToSubjectMapFile));
			
			// output to file
			outputToFile(outputFilePath, unfilteredBlastResult, queryMapObjects, 
					subjectMapObjects, truncateSeqNames);
			
		} catch (Exception e){
			e.printStackTrace();
		}

	}
	
	/**
	 * Maps each trimmed line to itself, so repeated gene names collapse to one key.
	 */
	private static HashMap<String, String> parseListOfUsableGenes(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		HashMap<String, String> lookup = new HashMap<String, String>();
		
		String line = null;
		while ((line = reader.readLine()) != null){
			String geneName = line.trim();
			lookup.put(geneName, geneName);
		}
		
		reader.close();
		return lookup;
	}
	

	/**
	 * Parses BLAST output: XML if the path ends in "xml", tabular otherwise.
	 * 
	 * @param inputFilePath
	 * @return the parsed BLAST result
	 * @throws IOException
	 * @throws ParseException
	 */
	private static BLASTResult parseBLASTOutput(String inputFilePath) 
	throws IOException, ParseException {

		int fileType = -1;
		// The check is case-sensitive and needs no dot, so "hits.XML" is parsed as a table.
		if (inputFilePath.endsWith("xml")) {fileType = FILETYPE_XML;}
		else {fileType = FILETYPE_TXT;};

		System.out.println("parsing BLAST result");
		
		BLASTResult blastResult = null;
		
		if (fileType == FILETYPE_XML){
			BLAST_SAXParser parser = new BLAST_SAXParser();
			blastResult = parser.parseBLASTOutputXML(parser, inputFilePath);
		} else {
			blastResult = BLASTTableParser.parseBLASTOutputTable(new File(inputFilePath), 
					false);	
		}
		
		System.out.println("done parsing raw BLAST result");
		blastResult.printShortSummary();
		return blastResult;
	}
	
	private static void writeHomologiesToFile(BufferedWriter writer) 
	throws IOException {
		
		for (Homology homology : homologies){
			MapObject queryMapObject = homology.queryFeature;
			MapObject subjectMapObject = homology.subjectFeature;
			
			writer.write("homolog\t");
			writer.write(queryMapObject.genomeName + "\t");
			writer.write(queryMapObject.name + "\t");
			writer.write(subjectMapObject.genomeName + "\t");
			writer.write(subjectMapObject.name + "\t");
			// Every field, the last included, is followed by a tab, so each line ends with a tab.
			writer.write("" + decimalFormat.format(homology.eValue) + "\t");
			writer.newLine();
		}
	}
	
	/**
	 * Writes query and subject gene positions and homologies to file in
	 * STRUDEL format.
	 *
	 * @param outputFilePath
	 * @param filteredHits
	 * @param queryMapObjects
	 * @param subjectMapObjects
	 * @param truncateSeqNames 
	 * @throws IOException
	 */
	private static void outputToFile(String outputFilePath, BLASTResult filteredHits,
			HashMap<String, MapObject> queryMapObjects,
			HashMap<String, MapObject> subjectMapObjects,
			boolean truncateSeqNames) 
	throws IOException {

		System.out.println("outputting all data to file\n");
		// The output name is the given path plus ".strudel", e.g. "out" becomes "out.strudel".
		File outputFileStrudelFormat = new File(outputFilePath + ".strudel");
		
		BufferedWriter strudelWriter = new BufferedWriter(new FileWriter(
				outputFileStrudelFormat));
		
		if (debug) System.out.println("filteredHits.blastQueries.size() = " 
				+ filteredHits.blastQueries.size());
		// for each query
		for (BLASTQuery query : filteredHits.blastQueries){
			if (debug) System.out.println("\n+++query = " + query.name);

			// if there are actual hits
			if (!query.iterationMessage.equals("No hits found") && query.blastHits.size() != 0){
				
				// for all hits
				for (BLASTHit hit : query.blastHits){
					
					MapObject queryMapObject = queryMapObjects.get(query.name);
					MapObject subjectMapObject = null;
					
					String truncatedHitName = hit.name;
					int dotIndex = hit.name.indexOf(".");
					
					if (!truncateSeqNames){
						subjectMapObject = subjectMapObjects.get(hit.name);
					} else {
						// Truncation cuts the hit name at its first dot, e.g. "gene12.1" is looked
						// up as "gene12".
						truncatedHitName = hit.name.substring(0, dotIndex);
						subjectMapObject = subjectMapObjects.get(truncatedHitName);
					}
					
					// Both names must have map entries; otherwise the hit is reported and skipped.
					if (queryMapObject == null){
						System.out.println("ERROR: no map entry for query " + query.name);
						continue; 
					} else if (subjectMapObject == null){
						System.out.println("ERROR: no map entry for subject " + truncatedHitName);
						continue; 
					}
					
					// don't add object if chromosome not set
					if (queryMapObject.chromosome == -1) {
						if (debug) System.out.println("no map position for query");
						continue; 
					} else if (subjectMapObject.chromosome == -1) { 
						if (debug) System.out.println("no map position for subject");
						continue; 
					}
					
					// add objects to sets
					// if not already added
					boolean queryAdded = queryFeatures.add(queryMapObject);
					if (debug) System.out.println("queryAdded = " + queryAdded);
					
					boolean subjectAdded = subjectFeatures.add(subjectMapObject);
					if (debug) System.out.println("subjectAdded = " + subjectAdded);
					
					// add hits to homology list
					Homology homology = new Homology();
					
					homology.queryFeature = queryMapObject;
					homology.subjectFeature = subjectMapObject;
					// Only the first HSP's e-value is recorded for each hit.
					homology.eValue = hit.hspList.get(0).eValue;
					
					boolean homologyAdded = homologies.add(homology);
					if (debug) System.out.println("homologyAdded = " + homologyAdded);
				}
			} else {
				if (debug) System.out.println("No hits found");
				continue; 
			}
		}
		
		// print out query features
		System.out.println("outputting " + queryFeatures.size() + " query features");
		// Writing order is fixed: query features, then subject features, then homologies.
		writeFeatureSetToFile(queryFeatures, strudelWriter);

		// print out subject features
		System.out.println("outputting " + subjectFeatures.size() + " subject features");
		writeFeatureSetToFile(subjectFeatures, strudelWriter);

		// print out homologies
		System.out.println("outputting " + homologies.size() + " homologs");
		writeHomologiesToFile(strudelWriter);
		
		strudelWriter.close();
	}

	private static void writeFeatureSetToFile(TreeSet<MapObject> features,
			BufferedWriter writer) throws IOException {
		
		for (MapObject mapObject : features){
			writer.write("feature\t");
			writer.write(mapObject.genomeName + "\t");
			writer.write(mapObject.chromosome + "\t");
			writer.write(mapObject.name + "\t");
			writer.write("gene\t");
			writer.write(mapObject.mapPosition + "\t");
			writer.newLine();
		}
	}
	
	private static HashMap<String, MapObject> parseMapFile(File file) throws IOException {
		HashMap<String, MapObject> mapObjects = new HashMap<String, MapObject>();
		// The genome name is the map file's name up to its first dot, e.g. "genomeA.txt" gives
		// "genomeA".
		String genomeName = file.getName().substring(0, file.getName().indexOf("."));
		
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line = null;
		
		while ((line = reader.readLine()) != null){
			String [] tokens = line.split("\t");
			MapObject mapObject = new MapObject();
			mapObject.name = tokens[0].trim();
			mapObject.genomeName = genomeName;

			// With more than one column, the second column is the chromosome and the third the
			// position; a name-only line keeps chromosome -1 and position 0, so its gene is never
			// output.
			if (tokens.length > 1){
				try {
					mapObject.chromosome = Integer.parseInt(tokens[1].trim());
				} catch (NumberFormatException e){
					// just leave the chromosome at -1 (unmapped)
				}
				mapObject.mapPosition = Integer.parseInt(tokens[2].trim());
			}
			
			// A repeated gene name replaces the earlier entry.
			mapObjects.put(mapObject.name, mapObject);
		}
		
		reader.close();
		return mapObjects;
	}

	static class MapObject implements Comparable<MapObject>{
		
		String name;
		String genomeName;
		/**
		 * -1 marks an unmapped gene and is the value outputToFile checks before adding a feature.
		 */
		int chromosome = -1;
		int mapPosition;

		/**
		 * Orders by chromosome, then position, then name. Objects at the same chromosome and
		 * position with equal names compare as 0, so TreeSet keeps only one of them.
		 */
		@Override
		public int compareTo(MapObject o) {
			if (chromosome < o.chromosome || (chromosome == o.chromosome &&
					(mapPosition < o.mapPosition || (mapPosition == o.mapPosition &&
					name.compareTo(o.name) < 0)))){
				return -1;
			} else if (chromosome == o.chromosome && mapPosition == o.mapPosition &&
					name.equals(o.name)) {
				return 0;
			} else {
			return 1;
			}
		}
	}
	
	/** 
	 * Maintains relationship between query and subject
	 */
	static class Homology {
		MapObject queryFeature;
		MapObject subjectFeature;
		/**
		 * Holds the first HSP's e-value, later formatted by decimalFormat.
		 */
		Number eValue;
	}
}
