/*
 * Reads a transposed genotype table and prints to stdout the name of each SNP that passes two
 * checks. The first line holds line names, and each later line holds a SNP name followed by one
 * allele per line. A row is skipped if it contains "-" anywhere. Otherwise its alleles are grouped
 * by value, and the SNP is printed only when exactly two distinct values occur and the third and
 * fourth columns differ. Diagnostics go to stderr when debug is set.
 */
package utils.oneoffs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

public class DiscriminantSNPsSMCA {
	
	static final String USAGE = "java utils.oneoffs.DiscriminantSNPsSMCA <inputFile (.dat, transposed)> ";
	
	static Set<String> group1 = new TreeSet<String>();
	static Set<String> group2 = new TreeSet<String>();
	
	static String group1Symbol = null;
	static String group2Symbol = null;
	
	static int minNumRepsPerGroup = -1;
	
	static boolean debug = false;
	
	
	public static void main(String[] args){

		try{
			File inputFile = new File(args[0]);
			
			extract(inputFile);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	private static void extract(File inputFile) throws IOException{
		
		BufferedReader reader = new BufferedReader(new FileReader(inputFile));
		
		String line = null;
		
		// Column i of every later row is paired with lineNames[i], so rows are expected to have no
		// more columns than this header line.
		String[] lineNames = reader.readLine().split("\t"); // 1st line
		
		while((line = reader.readLine()) != null){

			String[] tokens = null;
			String snpName = null;
			
			try{
				tokens = line.split("\t"); // columns in this line, in order, are allele values for each of the lines
				snpName = tokens[0]; // 1st token is name of SNP
				
				if(debug)
					System.err.println("\n\n\nline = " + line);
				
				if(debug)
					System.err.println("snpName = " + snpName);
			}
			catch(ArrayIndexOutOfBoundsException e){
				
			}
			
			if(line.contains("-")){
				if(debug)
					System.err.println("missing data - NOT outputting this SNP ");
				continue;
			}

			HashMap<String, TreeSet<String>> lookup = new HashMap<String, TreeSet<String>>(); // allele value -> set of line names having that value at this SNP
			
			for(int i=1; i < tokens.length; i++){
				
				String allele = tokens[i];
				String sample = lineNames[i]; // line name
				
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
				
				// Only columns 2 and 3 are compared. With header "snp A B C", the row "s1 G G T"
				// has two alleles and G differs from T, so it is printed; "s1 G T T" gives T and T
				// and is not printed.
				boolean match = tokens[2].equals(tokens[3]);
				
				if(!match){
					System.out.println(snpName);
					if(debug)
						System.err.println("outputting this SNP ");
					continue;
				}
				
				else{
					if(debug)
						System.err.println("alleles don't differ -- NOT outputting this SNP ");
					continue;
				}
			}
			else{
				if(debug)
					System.err.println("fewer or more than two alleles found -- NOT outputting this SNP ");
			}
		}
		
		reader.close();

	} // extract(...)

}
