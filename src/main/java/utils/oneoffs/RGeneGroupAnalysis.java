package utils.oneoffs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import utils.entities.Gene;
import utils.entities.GeneGroup;

/*
This is a one-off tool to analyse per-sample coverage of a known set of R gene groups.
A group fails for a sample when the coverage of every gene in the group lies between lowerCoverageCutoff
and upperCoverageCutoff; otherwise all genes of the group are written to that sample's file.
*/
public class RGeneGroupAnalysis {
	static final String USAGE = "java utils.oneoffs.RGeneGroupAnalysis <groupsFile> <coverageFile> <>groupPhenotypeOutputFile";
	static boolean debug = false;
	static HashMap<String, GeneGroup> groupLookup = new HashMap<String, GeneGroup>();
	static LinkedHashMap<String, HashMap<String, Float>> coverageLookup = new LinkedHashMap<String, HashMap<String, Float>>();
	/**
	 * A raw Set, so its iterator is cast to Iterator<String> unchecked.
	 */
	static Set samples = new HashSet<String>();
	static HashMap<String, BufferedWriter> sampleFileWriterLookup = new HashMap<String, BufferedWriter>();
	
	/**
	 * The fail range is inclusive at both ends: coverage from 95 to 99.9999 counts, while 100 or
	 * below 95 does not.
	 */
	static float lowerCoverageCutoff = 95.0000f;
	static float upperCoverageCutoff = 99.9999f;
	

	public static void main(String[] args) {
		
		try {
			if (args.length != 3) {
				System.out.println("Error: incorrect number of arguments supplied. Correct usage: ");
				System.out.println(USAGE);
				System.exit(1); 
			}
			File groupsFile = new File(args[0]);
			File coverageFile= new File(args[1]);
			File failedGroupsFile = new File(args[2]);
			
			parseGroupsFile(groupsFile);
			parseCoverageFile(coverageFile);
			// Writers are created per sample only after parsing the coverage file, which is what
			// fills samples.
			setupSampleFileWriters();
			analyseGroups(failedGroupsFile);
			
			
			closeSampleFileWriters();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	private static void setupSampleFileWriters() throws IOException {
		Iterator<String> it = samples.iterator();
		while (it.hasNext()) {
			String sample = it.next();
			File sampleFile = null;
			File sampleDir = new File(sample);
			if(!sampleDir.exists()){
				// The result of mkdir is ignored; if it fails, opening the file writer below
				// throws.
				sampleDir.mkdir();
			}
			sampleFile = new File(sample+"/"+sample+".genesPassed.txt");
			BufferedWriter writer = new BufferedWriter(new FileWriter(sampleFile));
			sampleFileWriterLookup.put(sample, writer);
		}
	}

	private static void closeSampleFileWriters() throws IOException {
		for (BufferedWriter writer : sampleFileWriterLookup.values()) {
			writer.close();
		}	
	}

	private static void analyseGroups(File failedGroupsFile) throws IOException {
		System.err.println("analyse the groups");
		BufferedWriter failedGroupFileWriter = new BufferedWriter(new FileWriter(failedGroupsFile));
		for (GeneGroup geneGroup : groupLookup.values()) {
			Iterator<String> it = samples.iterator();
			while (it.hasNext()) {
				String sample = it.next();
				//get the file writer for this sample
				BufferedWriter sampleFileWriter = sampleFileWriterLookup.get(sample);
				//count the genes of this group whose coverage is in the fail range
				int numGenesInFailRange = 0;
				float coverage = -1;
				//for each gene in this group, figure out if this sample has an average coverage in the fail range for all genes
				for (Gene gene : geneGroup.genes) {
					// This is null for a gene missing from the coverage header; such a gene is
					// skipped and does not count as in the fail range.
					HashMap<String, Float> coverages = coverageLookup.get(gene.name);
					if (coverages == null) {
						continue;
					}
					for (String sampleFromCollection : coverages.keySet()) {
						if(sample.equals(sampleFromCollection)) {
							coverage = coverages.get(sample);
							if(coverage >= lowerCoverageCutoff && coverage <= upperCoverageCutoff) {
								numGenesInFailRange ++;
							}
						}
					}
				}
				//if this group will fail, then write to the failed groups file
				if(numGenesInFailRange == geneGroup.genes.size()) {
					if(debug) {
						System.err.println("FAIL "+sample +" - "+geneGroup.name);
					}
					failedGroupFileWriter.write("FAIL "+sample +" - "+geneGroup.name+"\n");
				}
				//otherwise write out all genes in the group to that sample's file
				else {
					for (Gene gene : geneGroup.genes) {
						sampleFileWriter.write(gene.name+"\n");
					}
				}
			}
		}
		failedGroupFileWriter.close();
	}
	
	
	private static HashMap<String, GeneGroup> parseGroupsFile(File phenoypeFile) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(phenoypeFile));
		String line = null;
		while( (line = reader.readLine()) != null) {
			String[] tokens = line.split("\t");
			String geneStr= tokens[0];
			String groupStr= tokens[1];
			GeneGroup geneGroup = groupLookup.get(groupStr);
			if( geneGroup == null ) {
				geneGroup = new GeneGroup();
				geneGroup.name=groupStr;
				groupLookup.put(groupStr, geneGroup);
			}
			Gene gene = new Gene();
			gene.name=geneStr;
			geneGroup.genes.add(gene);

		}
		reader.close();
		
		if(debug){
			System.err.println(groupLookup.size()+" gene groups parsed");
		}
		return groupLookup;
	}
	
	
	/**
	 * The header is "<label>\tgene1\tgene2..." and each row is "<sample>\tcov1\tcov2..."; the
	 * column order is matched by LinkedHashMap insertion order.
	 */
	private static void parseCoverageFile(File coverageFile) throws IOException {
		System.err.println("parse coverage file");
		BufferedReader reader = new BufferedReader(new FileReader(coverageFile));
		String headerLine = reader.readLine();
		String[] headerTokens = headerLine.split("\t");
		//initialise the map for each gene
		for (int i = 1; i<headerTokens.length;i++) {
			String geneName= headerTokens[i];
			// Duplicate gene names in the header collapse into one key, which would shift the
			// column mapping below.
			coverageLookup.put(geneName, new HashMap<String, Float>());
		}
		String line = null;
		
		while( (line = reader.readLine()) != null) {
			String[] tokens = line.split("\t");
			String sampleName = tokens[0].trim();
			samples.add(sampleName);
			//for each gene, pull out the coverage from the line
			int count = 1;
			for (String geneName : coverageLookup.keySet()) {
				HashMap<String, Float> lookup = coverageLookup.get(geneName);
				// A row with fewer columns than the header throws ArrayIndexOutOfBoundsException.
				float coveragePct = Float.parseFloat(tokens[count]);
				lookup.put(sampleName, coveragePct);
				count++;
			}
		}
		reader.close();
		
	}

}
