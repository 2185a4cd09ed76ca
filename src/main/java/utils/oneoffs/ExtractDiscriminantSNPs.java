/*
 * Prints the names of SNPs whose two alleles split the lines exactly into producers and
 * non-producers. The phenotype file is read first to fill the two static sets. extract then walks
 * the transposed genotype table, grouping the line names of each SNP row by allele value and
 * comparing those groups with the sets. The call order in main matters because extract reads the
 * sets.
 */
package utils.oneoffs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

public class ExtractDiscriminantSNPs {
	
	static final String USAGE = "java utils.oneoffs.ExtractDiscriminantSNPs <inputFile (.dat, transposed)> <phenotypeFile>";
	
	static TreeSet<String> producers = new TreeSet<String>();
	static TreeSet<String> nonProducers = new TreeSet<String>();
	
	public static void main(String[] args){

		if(args.length != 2){
			System.out.println("ERROR: Incorrect number of arguments supplied. Correct usage is:\n\n"+USAGE);
			System.exit(1);
		}
		
		try{
			File inputFile = new File(args[0]);
			File phenotypeFile = new File(args[1]);
			
			parsePhenotypeData(phenotypeFile);
			extract(inputFile);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	private static void parsePhenotypeData(File inputFile) throws IOException{
		
		BufferedReader reader = new BufferedReader(new FileReader(inputFile));
		
		String line = null;
		
		// ignore first three lines
		for(int i=0; i < 3; i++)
			reader.readLine();
		
		while((line = reader.readLine()) != null){
			
			String[] tokens = line.split("\t");
			
			String lineName = tokens[0];
			String phenotype = tokens[1];
			
			// Phenotypes other than "P" or "N" leave the line in neither set.
			if(phenotype.equals("P"))
				producers.add(lineName);
			
			else if(phenotype.equals("N"))
				nonProducers.add(lineName);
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
			}
			catch(ArrayIndexOutOfBoundsException e){
				
			}
			
			HashMap<String, TreeSet<String>> lookup = new HashMap<String, TreeSet<String>>();
			
			for(int i=1; i < tokens.length; i++){
				
				String allele = tokens[i];
				String sample = lineNames[i];
				
				TreeSet<String> samples = lookup.get(allele);
				
				if(samples == null){
					samples = new TreeSet<String>();
					lookup.put(allele, samples);
				}
				
				samples.add(sample);
			}
			
			if(lookup.keySet().size() == 2){

				String[] alleles = new String[2];
				lookup.keySet().toArray(alleles);
				
				Set set1 = lookup.get(alleles[0]);
				Set set2 = lookup.get(alleles[1]);
				
				// HashMap key order is arbitrary, so both pairings are tested. Equality is exact,
				// so every line in the row must be phenotyped, and every phenotyped line must
				// appear in the row.
				boolean match = set1.equals(nonProducers) && set2.equals(producers) ||
								set2.equals(nonProducers) && set1.equals(producers);
				
				// "-" is counted as an allele value during grouping, so missing data forms its own
				// group and is rejected either here or by the size check.
				boolean allelesValid = !alleles[0].equals("-") && !alleles[1].equals("-");
				
				if(match && allelesValid){
					System.out.println(snpName);
					continue;
				}
			}
		}
		
		reader.close();

	} // extract(...)

}
