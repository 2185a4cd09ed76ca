/*
 * Merges two tab-separated contig maps, each line giving contig name, chromosome and position,
 * into one output file with a line per distinct contig name. main reads its arguments as the first
 * map, the second map and the output file. mergeFiles builds a name lookup for each input and
 * picks one record per name, and outputContigs writes those records.
 */
package utils.oneoffs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import scri.commons.file.FileUtils;

/* Given 2 contig maps, an older one and a newer one based on mapping popseq contigs to a genome, merge them.
 * Where a contig is in both, the popseq version is kept.
 */ 
public class MergeContigMaps {

	/**
	 * There is no argument count check; with fewer than three arguments the array access throws
	 * inside the try, and only the stack trace is printed.
	 */
	public static void main(String[] args) {
		try {
			MergeContigMaps mergeContigMaps = new MergeContigMaps();
			File mipsFile = new File(args[0]);
			File popseqFile = new File(args[1]);
			File outputFile = new File(args[2]);
			
			ArrayList<Contig> mergedContigs = mergeContigMaps.mergeFiles(mipsFile, popseqFile);
			
			mergeContigMaps.outputContigs(mergedContigs, outputFile);
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void outputContigs(ArrayList<Contig> mergedContigs, File outputFile) throws IOException {
		System.out.println("outputting contigs");
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		for (Contig contig : mergedContigs) {
			writer.write(contig.name+"	"+contig.chromo+"	"+contig.pos+"\n");
		}
		writer.close();
		
	}

	private ArrayList<Contig> mergeFiles(File mipsFile, File popseqFile) throws IOException {
		System.out.println("merging files");
		HashSet<String> mergedContigNames = new HashSet<String>();
		ArrayList<Contig> finalContigs = new ArrayList<Contig>();
		String mipsContent = FileUtils.readFile(mipsFile);
		String popseqContent = FileUtils.readFile(popseqFile);
		
		HashMap<String,Contig> mipsLookup = makeLookup(mipsContent);
		HashMap<String,Contig> popseqLookup = makeLookup(popseqContent);
		
		System.out.println("merging lists of contigs");
		mergedContigNames.addAll(mipsLookup.keySet());
		mergedContigNames.addAll(popseqLookup.keySet());
		System.out.println("mipsLookup.keySet().size() = "+mipsLookup.keySet().size());
		System.out.println("popseqLookup.keySet().size() = "+popseqLookup.keySet().size());
		System.out.println("size of merged list = "+mergedContigNames.size());
		
		// Output order follows HashSet iteration, not the order of either input file.
		for (String contigName : mergedContigNames) {
			Contig mipsVersion = mipsLookup.get(contigName);
			Contig popseqVersion = popseqLookup.get(contigName);
			if(popseqVersion != null) {
				finalContigs.add(popseqVersion);
			}
			else if(popseqVersion == null && mipsVersion != null) {
				finalContigs.add(mipsVersion);
			}
		}
		return finalContigs;
	}

	private HashMap<String, Contig> makeLookup(String fileContent) {
		HashMap<String, Contig> lookup = new HashMap<String, Contig>();
		// A trailing newline adds no empty line because split drops trailing empty strings, but a
		// blank line in the middle has fewer than three fields and makes the token access throw.
		// The trims below remove a carriage return left on the last field, and a name repeated
		// within one file keeps its last line.
		String[] lines = fileContent.split("\n");
		for (int i = 0; i<lines.length; i++) {
			String[] tokens = lines[i].split("\t");
			Contig contig = new Contig();
			contig.name = tokens[0].trim();
			contig.chromo = tokens[1].trim();
			contig.pos = tokens[2].trim();
			lookup.put(contig.name, contig);
		}
		return lookup;
	}
	
	/**
	 * An inner, non-static class, so instances need a MergeContigMaps instance, as makeLookup
	 * provides; position is kept as trimmed text and never parsed.
	 */
	class Contig {
		String name;
		String chromo;
		String pos;
	}
	

}
