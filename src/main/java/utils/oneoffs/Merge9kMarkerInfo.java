/*
 * Joins marker sequences, their mapping locations and a table of known SNPs into one tab-separated
 * report with a row per marker. mergeInfo loads the three inputs into the static lookups, then
 * walks the markers in file order. For each marker with locations, validateLocations flags every
 * location whose reference:position key exists among the known SNPs with matching alleles, and
 * analyseAndOutputMappingLocations writes the row through the shared writer. main must open the
 * writer and write the header before mergeInfo runs, and must close it afterwards to flush the
 * buffered output.
 */
package utils.oneoffs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import utils.entities.Allele;
import utils.entities.SNP;
import utils.entities.SNPSequence;
import utils.snps.SNPUtils;

public class Merge9kMarkerInfo {
	static final String USAGE = "java utils.oneoffs.Merge9kMarkerInfo <manifestsFile> <positionsFile> <excapSNPsFile> <outputfile>";
	/**
	 * Guards extra console tracing only; the report contents don't depend on it.
	 */
	static boolean debug = false;
	/**
	 * Opened in main and shared by every write method, so those methods can only run after main
	 * has set it.
	 */
	static BufferedWriter writer = null;
	static LinkedHashMap<String, SNPSequence> manifestLookup = null;
	static LinkedHashMap<String, SNP> excapSNPLookup =null;
	/**
	 * Maps a marker name to every location row for that marker, in file order; a marker absent
	 * here had no location rows.
	 */
	static LinkedHashMap<String, ArrayList<SNPSequence>> positionsLookup = null;
	
	public static void main(String[] args) {
		if(args.length != 4){
			System.out.println("\nERROR: incorrect number of args supplied. Correct usage is: \n\n"+USAGE);
			System.exit(1);
		}
		try {
			File manifestsFile = new File(args[0]);
			File positionsFile = new File(args[1]);
			File excapSNPsFile = new File(args[2]);			
			File outputFile = new File(args[3]);
			
			writer = new BufferedWriter(new FileWriter(outputFile));
			writeHeader();

			mergeInfo(manifestsFile, positionsFile, excapSNPsFile);
			
			writer.close();

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	private static void mergeInfo(File manifestsFile, File positionsFile, File excapSNPsFile) throws IOException {
		//parse the manifests
		System.out.println("parsing SNPs");
		manifestLookup = parseManifests(manifestsFile);
		System.out.println("parsing excap SNPs");
		parseExcapSNPS(excapSNPsFile);
		System.out.println("parse the positions file");
		parsePositionsFile(positionsFile);

		// LinkedHashMap keeps manifest file order, so report rows follow the manifests file; a
		// marker with no location rows gets a two-column no BLAST hit row instead.
		for (String manifestName : manifestLookup.keySet()) {
			if(debug) {
				System.out.println("\nmanifestName = "+manifestName);
			}
			ArrayList<SNPSequence> mappingLocations = positionsLookup.get(manifestName);
			if(mappingLocations == null) {
				writer.write(manifestName+"	no BLAST hit\n");
				continue;
			}
			
			analyseAndOutputMappingLocations(manifestName, mappingLocations);
		}
		
		System.out.println("DONE");
		
	}


	/*
	-if no locations had validated SNPs, just output all locations
	-if some locations had validated SNPS, then prune the locations list to include validated SNPs only
	 */
	private static void analyseAndOutputMappingLocations(String manifestName, ArrayList<SNPSequence> mappingLocations) throws IOException {
		SNPSequence manifest = manifestLookup.get(manifestName);
		// This call must come before any writing, because it sets isValidated on the manifest and
		// on each location, and the columns below read those flags.
		ArrayList<SNPSequence> finalLocations = validateLocations(manifest, mappingLocations);
		
		//marker name
		writer.write(manifestName+"\t");
		//validated?
		writer.write(manifest.isValidated+"\t");
		//#initial locations
		writer.write(mappingLocations.size()+"	");
		//# final location
		writer.write(finalLocations.size()+"	");
		//initial chromosome:position
		for( SNPSequence snpSequence : mappingLocations) {
			writer.write(snpSequence.referenceSeqName+":"+snpSequence.snpPosition);
			if(snpSequence.isValidated) {
				writer.write("(validated)");	
			}
			else {
				writer.write("(unvalidated)");
			}
			// A separator follows each entry whose indexOf position isn't the last index, so three
			// locations give a|b|c and a single location gives no separator.
			if(mappingLocations.size() >1) {
				if(mappingLocations.indexOf(snpSequence) != mappingLocations.size()-1) {
					writer.write("|");
				}
			}
		}
		writer.write("	");
		//final chromosome:position
		for( SNPSequence snpSequence : finalLocations) {
			writer.write(snpSequence.referenceSeqName+":"+snpSequence.snpPosition);
			if(snpSequence.isValidated) {
				writer.write("(validated)");	
			}
			else {
				writer.write("(unvalidated)");
			}
			if(finalLocations.size() >1) {
				if(finalLocations.indexOf(snpSequence) != finalLocations.size()-1) {
					writer.write("|");
				}
			}
		}
		writer.write("	");
		//SnpEff annotation
		for( SNPSequence snpSequence : finalLocations) {	
			// Only validated locations contribute an annotation, so this column stays empty for a
			// marker with no validated location; in the mixed case the list already holds only
			// validated entries.
			if(snpSequence.isValidated) {
				writer.write(snpSequence.annotationString);
				if(finalLocations.size() >1) {
					if(finalLocations.indexOf(snpSequence) != finalLocations.size()-1) {
						writer.write(";");
					}
				}	
			}
		}
		writer.newLine();
	}


	private static ArrayList<SNPSequence> validateLocations(SNPSequence manifest, ArrayList<SNPSequence> mappingLocations) {
		if(debug) {
			System.out.println("validateLocations");
		}
		int valCount = 0;
		int unvalCount = 0;
		for (SNPSequence snpSequence : mappingLocations) {
			// Built in the same reference:position form as the keys made in parseExcapSNPS; for
			// example, chr1 at 1500 gives chr1:1500.
			String compoundName = snpSequence.referenceSeqName+":"+snpSequence.snpPosition;
			SNP equivalentSNP = excapSNPLookup.get(compoundName);
			if(debug) {
				System.out.println("compoundName = "+compoundName);
				System.out.println("equivalentSNP = "+equivalentSNP);
				System.out.println("snpSequence.isReverseComplemented = "+snpSequence.isReverseComplemented);
			}
			// A location with no known SNP is counted as unvalidated without comparing alleles.
			if(equivalentSNP == null) {
				snpSequence.isValidated = false;
				unvalCount++;
				continue;
			}
			boolean match = doPolymorphismsMatch(snpSequence.getPolymorphism(), equivalentSNP.getPolymorphism(), snpSequence.isReverseComplemented);
			// A location whose alleles don't match is marked unvalidated and counted.
			if(match) {
				snpSequence.isValidated = true;
				valCount ++;
				snpSequence.annotationString = equivalentSNP.snpEffAnotationString;
			}
			else {
				snpSequence.isValidated = false;
				unvalCount++;
			}
		}
		//annotate manifest
		manifest.isValidated = valCount >=1;
		
		//prune list of validated SNPs if there is a mix
		boolean isMixOfValAndUnval = valCount >=1 && unvalCount >= 1; 
		// Only a mix is pruned: with 2 matched and 1 unmatched location, the 2 matched ones are
		// returned, while all-matched or all-unmatched lists come back unchanged. The debug trace
		// below runs only in the unpruned case.
		if(isMixOfValAndUnval) {
			ArrayList<SNPSequence> prunedLocationList = new ArrayList<SNPSequence>();
			for (SNPSequence snpSequence : mappingLocations) {
				if(snpSequence.isValidated) {
					prunedLocationList.add(snpSequence);
				}
			}
			return prunedLocationList;
		}
		if(debug) {
			System.out.println("isMixOfValAndUnval = "+isMixOfValAndUnval);
			System.out.println("(valCount >=1) = "+(valCount >=1));
			System.out.println("(unvalCount >=1) = "+(unvalCount >=1));
		}
		return mappingLocations;
	}


	/**
	 * Splits each polymorphism into its first character and everything from index 2, so A/G gives
	 * A and G. It then requires both alleles of the first string to appear among those of the
	 * second, in either order: A/G matches G/A, and A/A also matches A/G. When the first string is
	 * flagged as reverse complemented, its alleles pass through SNPUtils.reverseComplementSequence
	 * before the comparison. A string shorter than two characters makes substring throw.
	 */
	public static boolean doPolymorphismsMatch(String polymorphism1, String polymorphism2, boolean pm1IsReverseComplement) {
		boolean match = false;
		String allele1_1 = polymorphism1.substring(0,1);
		String allele1_2 = polymorphism1.substring(2);
		String allele2_1 = polymorphism2.substring(0,1);
		String allele2_2 = polymorphism2.substring(2);

		if(pm1IsReverseComplement) {
			String allele1_1_rc = SNPUtils.reverseComplementSequence(allele1_1);
			String allele1_2_rc = SNPUtils.reverseComplementSequence(allele1_2);
			match =  
					(allele1_1_rc.equals(allele2_1) || allele1_1_rc.equals(allele2_2)) &&
					(allele1_2_rc.equals(allele2_1) || allele1_2_rc.equals(allele2_2));
		}
		else {
			match =  
					(allele1_1.equals(allele2_1) || allele1_1.equals(allele2_2)) &&
					(allele1_2.equals(allele2_1) || allele1_2.equals(allele2_2));
		}
		if(debug) {
			System.out.println("doPolymorphismsMatch");
			System.out.println("pm1IsReverseComplement = "+pm1IsReverseComplement);
			System.out.println(allele1_1);
			System.out.println(allele1_2);
			System.out.println(allele2_1);
			System.out.println(allele2_2);
			System.out.println("match = "+match);
		}
		return match;
	}


	/**
	 * Skips one header line, then reads these columns: marker name, reference name, position, an
	 * allele pair split like A/G, a reverse-complement flag and an indel flag.
	 * Boolean.parseBoolean gives true only for the text true in any letter case, so any other flag
	 * text reads as false. Rows that share a marker name are collected into one list in file
	 * order.
	 */
	private static void parsePositionsFile(File posFile)  throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(posFile));
		positionsLookup = new LinkedHashMap<String, ArrayList<SNPSequence>>();

		//ignore header
		reader.readLine();
		
		String line = null;
		while( (line = reader.readLine()) != null) {
			SNPSequence snpSequence = new SNPSequence();
			String[] tokens = line.split("\t");
			snpSequence.name = tokens[0];
			snpSequence.referenceSeqName = tokens[1];
			snpSequence.snpPosition = Integer.parseInt(tokens[2]);
			snpSequence.snpAllele1 = tokens[3].substring(0,1);
			snpSequence.snpAllele2 = tokens[3].substring(2);
			snpSequence.isReverseComplemented = Boolean.parseBoolean(tokens[4]);
			snpSequence.containsIndels = Boolean.parseBoolean(tokens[5]);
			
			ArrayList<SNPSequence> mappingLocations = positionsLookup.get(snpSequence.name);
			if(mappingLocations == null){
				mappingLocations = new ArrayList<SNPSequence>();
				positionsLookup.put(snpSequence.name, mappingLocations);
			}
			mappingLocations.add(snpSequence);
		}
		
		reader.close();
	}	
	
	/**
	 * Treats every line as data, with no header skip: reference name, position, reference allele,
	 * alternate allele and annotation. Each SNP is keyed reference:position, so a later line at
	 * the same position replaces the earlier one.
	 */
	private static void parseExcapSNPS(File excapSNPsFile)  throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(excapSNPsFile));
		excapSNPLookup = new LinkedHashMap<String, SNP>();

		String line = null;
		while( (line = reader.readLine()) != null) {
			SNP snp = new SNP();
			String[] tokens = line.split("\t");
			snp.refSeqName = tokens[0];
			snp.position = Integer.parseInt(tokens[1]);
			snp.refSeqAllele = new Allele(tokens[2]);
			snp.alternateAllele = new Allele(tokens[3]);
			snp.snpEffAnotationString = tokens[4];
			snp.name = snp.refSeqName+":"+snp.position;
			excapSNPLookup.put(snp.name, snp);
		}
		
		reader.close();
	}	

	/**
	 * The column order here must match the order written in analyseAndOutputMappingLocations;
	 * every header cell, including the last, ends with a tab.
	 */
	private static void writeHeader() throws IOException {
		//marker name
		writer.write("marker name	");
		//isValidated
		writer.write("validated with excap SNPs?	");
		//# initial locations
		writer.write("# initial locations	");
		//# pruned locations
		writer.write("# pruned locations	");
		//initial chromosome:position
		writer.write("initial chromosome:position	");
		//final chromosome:position
		writer.write("final chromosome:position	");
		//SnpEff annotation
		writer.write("SnpEff annotation	");
		writer.newLine();
	}


	/**
	 * Each line gives a marker name and a raw sequence; a repeated name replaces the earlier
	 * SNPSequence but keeps the iteration position the name first had, as LinkedHashMap does.
	 */
	private static LinkedHashMap<String, SNPSequence> parseManifests(File infile) throws IOException {
		
		BufferedReader reader = new BufferedReader(new FileReader(infile));
		LinkedHashMap<String, SNPSequence> manifestLookup = new LinkedHashMap<String, SNPSequence>();
		String line = null;
		while( (line = reader.readLine()) != null) {
			String[] tokens = line.split("\t");

			String snpName = tokens[0];
			String rawSeq = tokens[1];
			SNPSequence snpSequence = new SNPSequence(snpName, rawSeq);
			manifestLookup.put(snpName, snpSequence);			
		}
		
		reader.close();
		
		return manifestLookup;	
	}

}
