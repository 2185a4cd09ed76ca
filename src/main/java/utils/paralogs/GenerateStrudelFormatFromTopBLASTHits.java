/*
 * Reads a BLAST result (XML when the path ends in "xml", tabular otherwise) and keeps only the
 * hits and HSPs that pass fixed filters. It then joins each surviving hit with chromosome and
 * position entries from a query map file and a subject map file, and writes two outputs: a
 * tab-separated table and a ".strudel" file of feature and homolog lines. main loads the
 * usable-gene list and the FASTA sequences into static fields before anything else, because
 * passAllFilters and writeTableFormatOutput read them. outputToFile fills the static
 * queryFeatures, subjectFeatures and homologies collections while it writes table rows, and writes
 * the strudel file from them afterwards.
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
import java.util.LinkedHashMap;
import java.util.TreeSet;

import utils.blast.BLASTTableParser;
import utils.blast.xmlparser.BLASTHit;
import utils.blast.xmlparser.BLASTQuery;
import utils.blast.xmlparser.BLASTResult;
import utils.blast.xmlparser.BLAST_HSP;
import utils.blast.xmlparser.BLAST_SAXParser;
import utils.fasta.FastaParser;

public class GenerateStrudelFormatFromTopBLASTHits {
	
	/**
	 * Seven arguments in this order; main reads args[0] to args[6] by position.
	 */
	static final String USAGE = 
		"java -Xmx4g utils.paralogs.GenerateStrudelFormatFromTopBLASTHits <BLAST result, xml or txt> <query map file> <subject map file> <outputFile, txt> <truncateSeqNames true|false> < file with usable genes> <FASTA file with query/subject sequences>";
	
	static boolean debug = false;

	
	/**
	 * A TreeSet ordered by MapObject.compareTo, so a feature matched by several hits is written
	 * only once, sorted by chromosome and then position.
	 */
	static TreeSet<MapObject> queryFeatures = new TreeSet<MapObject>();
	static TreeSet<MapObject> subjectFeatures = new TreeSet<MapObject>();
	/**
	 * A list, so it keeps one entry per accepted hit, including repeated feature pairs.
	 */
	static  ArrayList<Homology> homologies = new ArrayList<Homology>();
	
	/**
	 * Keeps one integer digit and at most one fraction digit, e.g. 1.234E-50 is written as
	 * "1.2E-50".
	 */
	static DecimalFormat decimalFormat = new DecimalFormat("0.#E0");

	final static int FILETYPE_XML = 1;
	final static int FILETYPE_TXT = 2;
	/**
	 * Keys and values are the same trimmed gene name; only the presence of a key is tested.
	 */
	static HashMap<String,String> usableGenesLookup = null;
	/**
	 * Keyed by sequence name; writeTableFormatOutput reads sequence lengths from it.
	 */
	static LinkedHashMap<String,String> fastaSequences = null;
	
	public static void main(String[] args) {
	
		try {
			
			if(args.length != 7){
				System.out.println("ERROR: incorrect number of args supplied. Correct usage: "+USAGE);
			}
			
			String pathToBLASTFile = args[0];
			String pathToQueryMapFile = args[1];
			String pathToSubjectMapFile = args[2];
			String outputFilePath = args[3];
			// Boolean.parseBoolean gives true only for "true" in any letter case; any other text
			// gives false.
			boolean truncateSeqNames = Boolean.parseBoolean(args[4]);
			File listOfUsableGenesFile = new File(args[5]);
			File fastaFile = new File(args[6]);
			
			// Must run before filterBLASTResult, because passAllFilters looks up names in this
			// map.
			usableGenesLookup = parseListOfUsableGenes(listOfUsableGenesFile);
			fastaSequences = FastaParser.parseFile(fastaFile,true);
			
			BLASTResult unfilteredBlastResult = parseBLASTOutput(pathToBLASTFile);
			BLASTResult filteredBlastResult = filterBLASTResult(unfilteredBlastResult);

			// The genome name on each map object comes from the map file's name, so the two map
			// files give the two genome names.
			HashMap<String, MapObject> queryMapObjects = parseMapFile(new File(pathToQueryMapFile));
			HashMap<String, MapObject> subjectMapObjects = parseMapFile(new File(pathToSubjectMapFile));
			
			outputToFile(outputFilePath, filteredBlastResult, queryMapObjects, subjectMapObjects,truncateSeqNames);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each line becomes one key after trimming; a blank line adds an empty-string key.
	 */
	private static HashMap<String, String> parseListOfUsableGenes(File file) throws IOException {

		BufferedReader reader = new BufferedReader(new FileReader(file));
		HashMap<String, String> lookup = new HashMap<String,String>();
		
		String line = null;
		while((line = reader.readLine()) != null){
			String geneName = line.trim();
			lookup.put(geneName, geneName);
		}
		reader.close();
		
		return lookup;
	}

	private static BLASTResult filterBLASTResult(BLASTResult unfilteredBlastResult) {

		System.out.println("filtering raw BLAST result");
		
		BLASTResult filteredBlastResult = GenerateStrudelFormatFromTopBLASTHits.filterAllHits(unfilteredBlastResult);
		
		System.out.println("done filtering raw BLAST result");
		
		if (debug)
			filteredBlastResult.printFullSummary();
		else
			filteredBlastResult.printShortSummary();

		return filteredBlastResult;
		
	}

	/**
	 * The parser is chosen by the path suffix only, and endsWith is case-sensitive, so "hits.XML"
	 * is read as a table.
	 */
	private static BLASTResult parseBLASTOutput(String inputFilePath)
			throws IOException, ParseException {

		int fileType = -1;
		if (inputFilePath.endsWith("xml")) {
			fileType = FILETYPE_XML;
		} else {
			fileType = FILETYPE_TXT;
		}
		
		System.out.println("parsing BLAST result");

		BLASTResult blastResult = null;
		if (fileType == FILETYPE_XML) {
			BLAST_SAXParser parser = new BLAST_SAXParser();
			blastResult = parser
					.parseBLASTOutputXML(parser, inputFilePath);
		} else {
			blastResult = BLASTTableParser.parseBLASTOutputTable(new File(
					inputFilePath), false);
		}

		System.out.println("done parsing raw BLAST result");		
		blastResult.printShortSummary();

		return blastResult;
	}

	private static void writeHomologiesToFile(BufferedWriter writer) throws IOException {
		
		// Writes one homolog line per accepted hit, in the order the hits were accepted, with a
		// trailing tab after the e-value.
		for (Homology homology : homologies) {
			MapObject queryMapObject = homology.queryFeature;
			MapObject subjectMapObject = homology.subjectFeature;
		
			writer.write("homolog\t");
			writer.write(queryMapObject.genomeName+"\t");
			writer.write(queryMapObject.name+"\t");
			writer.write(subjectMapObject.genomeName+"\t");
			writer.write(subjectMapObject.name+"\t");
			writer.write(decimalFormat.format(homology.eValue)+"\t");
			writer.newLine();
		}
	}
	
	private static void writeTableFormatOutput(BufferedWriter writer, BLASTHit hit, BLASTQuery query, MapObject queryMapObject, MapObject subjectMapObject) throws IOException {
		
		// Only the first HSP is written; after filtering this is the first HSP of the original hit
		// that passed.
		BLAST_HSP topHSP = hit.hspList.get(0);
		
		writer.write(query.name+"\t");
		writer.write(hit.name+"\t");
		writer.write(""+topHSP.identityPercent+"\t");
		writer.write(topHSP.alignLength+"\t");
		writer.write(topHSP.numMismatches+"\t");
		writer.write(topHSP.numGapOpenings+"\t");
		writer.write(topHSP.queryFrom+"\t");
		writer.write(topHSP.queryTo+"\t");
		writer.write(topHSP.hitFrom+"\t");
		writer.write(topHSP.hitTo+"\t");
		writer.write(decimalFormat.format(topHSP.eValue)+"\t");
		writer.write(""+topHSP.bitScore+"\t");
		
		writer.write(queryMapObject.name+"\t");
		writer.write(queryMapObject.chromosome+"\t");
		writer.write(queryMapObject.mapPosition+"\t");
		
		writer.write(subjectMapObject.name+"\t");
		writer.write(subjectMapObject.chromosome+"\t");
		writer.write(subjectMapObject.mapPosition+"\t");
		
		// The query length is looked up by the full query name, and the subject length by the hit
		// name up to its first space.
		int queryLength = fastaSequences.get(query.name).length();
		int subjectLength = fastaSequences.get(hit.name.split(" ")[0]).length();
		writer.write(queryLength+"\t");
		writer.write(subjectLength+"\t");
		
		// The alignment length is taken as a percentage of each sequence length, e.g. an alignment
		// of 450 over a 900-residue query gives 50.0.
		float pctQueryAligned = ((float)topHSP.alignLength/(float)queryLength)*100;
		float pctSubjectAligned = ((float)topHSP.alignLength/(float)subjectLength)*100;
		writer.write(pctQueryAligned+"\t");
		writer.write(pctSubjectAligned+"\t");
		
		writer.newLine();
		
	}
	
	private static void outputToFile(String outputFilePath,
			BLASTResult filteredHits,
			HashMap<String, MapObject> queryMapObjects,
			HashMap<String, MapObject> subjectMapObjects, boolean truncateSeqNames) throws IOException {
		
		System.out.println("outputting all data to file\n");
		// Both outputs share the given path as a prefix, with ".txt" for the table and ".strudel"
		// for the strudel file.
		File outputFileTableFormat = new File(outputFilePath+".txt");
		File outputFileStrudelFormat = new File(outputFilePath+".strudel");
		BufferedWriter tableWriter = new BufferedWriter(new FileWriter(outputFileTableFormat));
		BufferedWriter strudelWriter = new BufferedWriter(new FileWriter(outputFileStrudelFormat));
		
		tableWriter.write("query name\thit name\tidentity percent\talignment length\t# mismatches\t# gap openings\tquery from\tquery to\thit from\thit To\te-value\tbit score\tquery name\tquery chromosome\tquery map position\tsubject name\tsubject chromosome\tsubject map position\tquery length\tsubject length\t% query aligned\t%subject aligned\n");
		
		if(debug){
			System.out.println("filteredHits.blastQueries.size() = "+filteredHits.blastQueries.size());
		}
		
		for(BLASTQuery query : filteredHits.blastQueries){
			if(debug){
				System.out.println("\n+++query = "+query.name);
			}
			// Skips queries that have no hits.
			if(query.iterationMessage.equals("No hits found") || query.blastHits.size() == 0){
				if(debug){
					System.out.println("No hits found");
				}
				continue;
			}
			else{
				for(BLASTHit hit : query.blastHits){
					MapObject queryMapObject = queryMapObjects.get(query.name);
					MapObject subjectMapObject = null;
					
					String truncatedHitName = hit.name;
					// When truncation is on, the hit name is cut at its first dot before the map
					// lookup, e.g. "gene1.2" becomes "gene1".
					int dotIndex = hit.name.indexOf(".");
					if(!truncateSeqNames)
						subjectMapObject = subjectMapObjects.get(hit.name);
					else{
						truncatedHitName = hit.name.substring(0,dotIndex);
						subjectMapObject = subjectMapObjects.get(truncatedHitName); 
					}
					
					if(queryMapObject == null){
						System.out.println("ERROR: no map entry for query "+query.name);
						continue;
					}
					if(subjectMapObject == null){
						System.out.println("ERROR: no map entry for subject "+truncatedHitName);
						continue;
					}
					
					// A chromosome of -1 means the map line had no chromosome column or a
					// non-numeric one; such features go to neither output.
					if(queryMapObject.chromosome == -1){
						if(debug){
							System.out.println("no map position for query");
						}
						continue;
					}
					if(subjectMapObject.chromosome == -1){
						if(debug){
							System.out.println("no map position for subject");
						}
						continue;
					}
					
					// add returns false when a feature that compares as equal is already in the
					// set; the homology below is recorded either way.
					boolean queryAdded = queryFeatures.add(queryMapObject);
					if(debug){
						System.out.println("queryAdded = "+queryAdded);
					}
					boolean subjectAdded = subjectFeatures.add(subjectMapObject);
					if(debug){
						System.out.println("subjectAdded = "+subjectAdded);
					}
						
					Homology homology = new Homology();
					homology.queryFeature = queryMapObject;
					homology.subjectFeature = subjectMapObject;
					// The e-value comes from the hit's first surviving HSP, matching the one
					// written to the table.
					homology.eValue = hit.hspList.get(0).eValue;
					boolean homologyAdded = homologies.add(homology);
					if(debug){
						System.out.println("homologyAdded = "+homologyAdded);
					}
					
					writeTableFormatOutput(tableWriter, hit, query, queryMapObject, subjectMapObject);
					
				}
			}
			
		}
		
		System.out.println("outputting "+queryFeatures.size()+" query features");
		
		// Writing order in the strudel file: all query features, then all subject features, then
		// all homologs.
		writeFeatureSetToFile(queryFeatures, strudelWriter);
		
		System.out.println("outputting "+subjectFeatures.size()+" subject features");
		writeFeatureSetToFile(subjectFeatures, strudelWriter);
		
		System.out.println("outputting "+homologies.size()+" homologs");
		writeHomologiesToFile(strudelWriter);
		
		tableWriter.close();
		strudelWriter.close();
	}

	/**
	 * Each feature line holds "feature", the genome, chromosome, name, the fixed type "gene" and
	 * the position, with a trailing tab.
	 */
	private static void writeFeatureSetToFile(TreeSet<MapObject> features,
			BufferedWriter writer) throws IOException {
		
		for (MapObject mapObject : features) {
			writer.write("feature\t");
			writer.write(mapObject.genomeName+"\t"); 
			writer.write(mapObject.chromosome+"\t"); 
			writer.write(mapObject.name+"\t"); 
			writer.write("gene\t"); 
			writer.write(mapObject.mapPosition+"\t"); 
			writer.newLine();
		}
		
	}

	private static HashMap<String, MapObject> parseMapFile(File file) throws IOException {
		
		HashMap<String, MapObject> mapObjects = new HashMap<String,MapObject>();
		
		// The genome name is the file name up to its first dot, e.g. "barley.map" gives "barley".
		String genomeName = file.getName().substring(0,file.getName().indexOf("."));				

		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line = null;
		while((line = reader.readLine()) != null){
			
			// Column 0 is the feature name, column 1 the chromosome and column 2 the map position.
			String[] tokens = line.split("\t");
			
			MapObject mapObject = new MapObject();
			mapObject.name = tokens[0].trim();
			mapObject.genomeName = genomeName;
			
			// A line with only a name keeps chromosome -1 and position 0.
			if(tokens.length > 1){
				try{
					// A non-numeric chromosome leaves the default of -1, but the position is still
					// parsed.
					mapObject.chromosome = Integer.parseInt(tokens[1].trim());
				}catch(NumberFormatException nfe){
					//ignore
				}
				mapObject.mapPosition = Integer.parseInt(tokens[2].trim());
			}
			
			// A later line with the same name replaces the earlier entry.
			mapObjects.put(mapObject.name, mapObject);
		}
		reader.close();
		
		return mapObjects;
	}

	/**
	 * One feature from a map file: its name, the genome taken from the file name, its chromosome
	 * (-1 when unknown) and its position.
	 */
	static class MapObject implements Comparable<MapObject>{
		String name;
		String genomeName;
		int chromosome = -1;
		int mapPosition;
		
		// orders by chromosome, then map position; only same-named objects compare as equal
		public int compareTo(MapObject o) {
			// Features at the same chromosome and position are ordered by name, so two features
			// only match in the TreeSet if their name, chromosome and position are all equal.
			if(chromosome < o.chromosome || (chromosome == o.chromosome && mapPosition < o.mapPosition)){
				return -1;
			}
			else if(chromosome > o.chromosome || mapPosition > o.mapPosition){
				return 1;
			}
			else{
				return name.compareTo(o.name);
			}
		}
		
	}
	
	/**
	 * The nested type used for strudel homolog lines; inside this class it takes the place of the
	 * top-level Homology in the same package.
	 */
	static class Homology{
		MapObject queryFeature;
		MapObject subjectFeature;
		Number eValue;
	}
	
	/**
	 * Returns a new hit that holds only the passing HSPs, or null. A hit is rejected outright when
	 * it matches its own query, or when a name starting with "MLOC" is missing from the
	 * usable-gene list.
	 */
	public static BLASTHit passAllFilters(BLASTHit hit, BLASTQuery query){
		
		BLASTHit filteredHit = new BLASTHit();
		filteredHit.name = hit.name;
		
		if(debug)
			System.out.println("&&&&&&&&testing Hit "+hit.name);
		
		if(query.name.equals(hit.name)){
			if(debug)
				System.out.println("fail -- hit to self");
			return null;
		}
		
		if(query.name.startsWith("MLOC")){
			// The gene key is the name up to its first dot, so every name with that prefix is
			// looked up without its suffix.
			String queryGene = query.name.substring(0,query.name.indexOf("."));
			if(usableGenesLookup.get(queryGene) == null){
				if(debug)
					System.out.println("fail -- query is overlapping gene");
				return null;	
			}
		}
		if(hit.name.startsWith("MLOC")){
			String hitGene = hit.name.substring(0,hit.name.indexOf("."));
			if(usableGenesLookup.get(hitGene) == null){
				if(debug)
					System.out.println("fail -- hit is overlapping gene");
				return null;	
			}
		}

		for (BLAST_HSP hsp : hit.hspList) {
			
			// indexOf returns the first equal element and is used only for debug output.
			int hspNumber = hit.hspList.indexOf(hsp);
			if(debug){
				System.out.println("####hspNumber = "+hspNumber);
			}
			
			boolean pass = true;
			// An HSP is kept only if none of the three rules fires; e.g. alignLength 400 with
			// bitScore 250 fails the third rule, while alignLength 600, bitScore 350 and 98%
			// identity passes.
			if(hsp.bitScore > 8000f){
				pass = false;
				if(debug)
					System.out.println("fail -- bitscore > 8000");
			}
			if(hsp.identityPercent == 100f && hsp.alignLength > 200){
				pass = false;
				if(debug)
					System.out.println("fail -- 100% id and align length > 200");
			}
			if(hsp.alignLength < 500 && hsp.bitScore < 300f ){
				pass = false;
				if(debug)
				System.out.println("fail -- align length < 500 && bitscore < 300");
			}
			
			if(debug)
				System.out.println("pass = "+pass);
			
			if(pass){
				filteredHit.hspList.add(hsp);
			}
		}
		
		// A hit with no HSP left is dropped as a whole.
		if(filteredHit.hspList.size() == 0){
			return null;
		}
		else
			return filteredHit;
	}
	
	/**
	 * Builds a new result in the original query order, copying only each query's name and its
	 * surviving hits.
	 */
	public static BLASTResult filterAllHits(BLASTResult unfilteredResult){
		
		BLASTResult filteredResult = new BLASTResult();
		
		int count = 0;
		for (BLASTQuery query : unfilteredResult.blastQueries) {
			count++;
			if(debug)
			System.out.println("\n====================query "+query.name);
			BLASTQuery newQuery = new BLASTQuery();
			newQuery.name = query.name;
			if(query.blastHits.size() > 0){
				for (BLASTHit hit : query.blastHits) {
					BLASTHit filteredHit = passAllFilters(hit, query);
					if(filteredHit != null){
						newQuery.blastHits.add(filteredHit);
						if(debug)
						System.out.println("adding hit "+hit.name);
					}
					else{
						if(debug)
						System.out.println("NOT adding hit "+hit.name);
					}
				}
			}
			// Queries left with no hits are dropped, so every query in the result has at least one
			// hit.
			if(newQuery.blastHits.size() > 0){
				filteredResult.blastQueries.add(newQuery);
				if(debug)
				System.out.println("adding query "+newQuery.name);
			}
			else{
				if(debug)
				System.out.println("NOT adding query "+newQuery.name);
			}
		}
		
		return filteredResult;
	}
}
