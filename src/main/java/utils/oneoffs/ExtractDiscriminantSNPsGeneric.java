/*
 * Prints the names of SNPs whose two alleles separate two user-chosen phenotype groups, with each
 * allele carried by at least minNumRepsPerGroup lines. main stores the two group symbols and the
 * threshold before parsePhenotypeData fills group1 and group2, which extract then reads while
 * grouping each SNP row's line names by allele. A group need not be fully covered: each allele's
 * lines must lie inside one group, and the other allele's lines inside the other group. Debug
 * output, on by default, goes to stderr.
 */
package utils.oneoffs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

public class ExtractDiscriminantSNPsGeneric {
	
	static final String USAGE = "java utils.oneoffs.ExtractDiscriminantSNPsGeneric <inputFile (.dat, transposed)> <phenotypeFile> <group1Symbol> <group2Symbol> <minNumRepsPerGroup>";
	
	static Set<String> group1 = new TreeSet<String>();
	static Set<String> group2 = new TreeSet<String>();
	
	static String group1Symbol = null;
	static String group2Symbol = null;
	
	static int minNumRepsPerGroup = -1;
	
	/**
	 * When true, group contents and per-SNP decisions go to stderr, while stdout holds only SNP
	 * names.
	 */
	static boolean debug = true;
	
	
	public static void main(String[] args){

		if(args.length != 5){
			System.out.println("ERROR: Incorrect number of arguments supplied. Correct usage is:\n\n"+USAGE);
			System.exit(1);
		}
		
		try{
			File inputFile = new File(args[0]);
			File phenotypeFile = new File(args[1]);
			
			group1Symbol = args[2];
			group2Symbol = args[3];
			
			minNumRepsPerGroup = Integer.parseInt(args[4]);
			
			parsePhenotypeData(phenotypeFile);
			extract(inputFile);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	private static void parsePhenotypeData(File phenotypeFile) throws IOException{
		
		System.err.println("parsePhenotypeData");
		
		BufferedReader reader = new BufferedReader(new FileReader(phenotypeFile));
		
		String line = null;
		
		// ignore first three lines
		for(int i=0; i < 3; i++)
			reader.readLine();
		
		// After three header lines, each line is read as a tab-separated line name and phenotype;
		// lines whose phenotype matches neither symbol are dropped.
		while((line = reader.readLine()) != null){
			
			String[] tokens = line.split("\t");
			
			String lineName = tokens[0];
			String phenotype = tokens[1];
			
			if(debug){
				System.err.println("lineName = " + lineName);
				System.err.println("phenotype = " + phenotype);
			}
			
			if(phenotype.equals(group1Symbol))
				group1.add(lineName);
			
			else if(phenotype.equals(group2Symbol))
				group2.add(lineName);
		}
		
		if(debug){
			System.err.println("group1Symbol = " + group1Symbol);
			System.err.println("group2Symbol = " + group2Symbol);
			
			System.err.println("# lines added to group1 = " + group1.size());
			System.err.println("# lines added to group2 = " + group2.size());
			
			System.err.println("group1 = " + group1);
			System.err.println("group2 = " + group2);
		}
		
		reader.close();
	}
	
	
	private static void extract(File inputFile) throws IOException{
		
		BufferedReader reader = new BufferedReader(new FileReader(inputFile));
		
		String line = null;
		
		String[] lineNames = reader.readLine().split("\t");

		while((line = reader.readLine()) != null){

			String[] tokens = null;
			String snpName = null;
			
			try{
				tokens = line.split("\t");
				snpName = tokens[0];
				
				if(debug)
					System.err.println("\n\n\nline = " + line);
				
				if(debug)
					System.err.println("snpName = " + snpName);
			}
			catch(ArrayIndexOutOfBoundsException e){
				
			}
			
			HashMap<String, TreeSet<String>> lookup = new HashMap<String, TreeSet<String>>();
			
			for(int i=1; i < tokens.length; i++){
				
				String allele = tokens[i];
				String sample = lineNames[i];
				
				// Missing calls are dropped per sample, so a SNP with some "-" entries can still
				// be reported from its remaining lines.
				if(allele.equals("-"))
					continue;
				
				if(debug)
					System.err.println(sample + "\t" + allele);
				
				TreeSet<String> samples = lookup.get(allele);
				
				if(samples == null){
					samples = new TreeSet<String>();
					lookup.put(allele, samples);
					
					if(debug)
						System.err.println("adding allele to lookup: " + allele);
				}
				
				samples.add(sample);
			}
			
			if(lookup.keySet().size() == 2){

				String[] alleles = new String[2];
				lookup.keySet().toArray(alleles);
				
				Set<String> set1 = lookup.get(alleles[0]);
				Set<String> set2 = lookup.get(alleles[1]);
				
				if(debug){
					System.err.println("set1 = " + set1);
					System.err.println("set2 = " + set2);
				}
				
				// Example: with a threshold of 2, set1 {L1,L2} and set2 {L3} fails because set2
				// has only one line.
				boolean enoughRepsPerGroup = set1.size() >= minNumRepsPerGroup &&
											 set2.size() >= minNumRepsPerGroup;
				
				// Example: with group1 {L1,L2} and group2 {L3,L4}, set1 {L1,L2} and set2 {L3}
				// match through the second clause. A line belonging to neither group makes
				// containsAll false for both pairings.
				boolean match = group2.containsAll(set1) && group1.containsAll(set2) ||
								group2.containsAll(set2) && group1.containsAll(set1);
				
				if(debug)
					System.err.println("match = " + match);

				if(match && enoughRepsPerGroup){
					System.out.println(snpName);
					if(debug)
						System.err.println("outputting this SNP ");
					continue;
				}
				
				if(debug)
					System.err.println("NOT outputting this SNP ");
			}
			else{
				// Rows left with one allele after dropping "-", or with three or more alleles, are
				// never printed.
				if(lookup.keySet().size() > 2){
					if(debug)
						System.err.println("found more than two alleles -- NOT outputting this SNP ");
					continue;
				}
				if(lookup.keySet().size() < 2){
					if(debug)
						System.err.println("found less than two alleles -- NOT outputting this SNP ");
				}
			}
		}
		
		reader.close();
	} // extract(...)
}
