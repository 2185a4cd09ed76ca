/*
 * Copies a VCF to a new file, keeping every header line and only those data lines where the sample
 * genotypes agree with per-gene resistance calls. main opens the output writer, then
 * parsePhenotypeFile fills phenotypeLookup from a coverage table, and then filterSNPs streams the
 * VCF. filterSNPs uses the #CHROM header to name the sample columns and the lookup to judge each
 * sample. The static fields carry the writer, the lookup and the header between these calls, so
 * the phenotype file must be parsed before filtering starts.
 */
package utils.oneoffs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Filter_dRenseqVCF {

	

	/**
	 * When true, each gene assignment and each SNP decision, with its per-category sample counts,
	 * is printed to standard output.
	 */
	static boolean debug = false;
	/**
	 * Opened in main and closed by filterSNPs once the whole VCF has been read.
	 */
	static BufferedWriter vcfEmitter = null;
	
	static final String USAGE = "java utils.oneoffs.Filter_dRenseqVCF <input, VCF format> <output, VCF format> <phenotype file, TAB format>";
	
	
	static LinkedHashMap<String, HashMap<String, String>> phenotypeLookup = new LinkedHashMap<String, HashMap<String,String>>(); // <geneName, <SAMPLE_NAME, phenotype (R or S)>>
	
	/**
	 * Filled from the #CHROM line; index i names the sample in column i of each data line, so that
	 * line must come before any data line.
	 */
	static String[] vcfHeaderTokens = null;
	
	
	
	public static void main(String[] args) {

		try{

			if(args.length != 3){
				System.out.println("Error: incorrect number of arguments supplied. Correct usage: ");
				System.out.println(USAGE);
				System.exit(1);
			}
			
			File inputVCF = new File(args[0]);
			File outputVCF = new File(args[1]);
			File phenoypeFile = new File(args[2]);
			
			
			vcfEmitter = new BufferedWriter(new FileWriter(outputVCF));
			
			// parse the phenotype file:
			parsePhenotypeFile(phenoypeFile);						
			filterSNPs(inputVCF);
			
			
		}catch(Exception e){
			e.printStackTrace();
		}	

	}
	
	
	/**
	 * Reads a tab table whose header row lists gene names after the first column and whose other
	 * rows give a sample name followed by one coverage percentage per gene. Exactly 100 gives R
	 * and any other value gives S; for example the row "s1 100 99.5" under the header "x geneA
	 * geneB" records s1 as R for geneA and S for geneB.
	 */
	private static void parsePhenotypeFile(File phenoypeFile) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(phenoypeFile));
		
		String headerLine = reader.readLine();
		String[] headerTokens = headerLine.split("\t");
		
		// LinkedHashMap keeps insertion order, so iterating keySet below walks the genes in column
		// order and count stays aligned with the token index.
		for(int i = 1; i < headerTokens.length; i++){
			String geneName = headerTokens[i];
			phenotypeLookup.put(geneName, new HashMap<String, String>());
		}
		
		
		String line = null;
		while((line = reader.readLine()) != null){
			String[] tokens = line.split("\t");
			
			String sampleName = tokens[0].trim();
			int count = 1;
			for(String geneName: phenotypeLookup.keySet()){
				 HashMap<String, String> lookup = phenotypeLookup.get(geneName);
				float coveragePct = Float.parseFloat(tokens[count]);
				String phenotype = null;
				if(coveragePct == 100f){
					phenotype = "R";
				}else{
					phenotype = "S";
				}
				lookup.put(sampleName, phenotype);
				count++;
				
				if(debug){
					System.out.println("adding phenotype " + phenotype + " for sample " + sampleName + " to gene " + geneName);
				}
			}
		}
		
		reader.close();
		
	}


	/**
	 * Streams the VCF line by line. A data line is copied only if it is a single-base, single-alt
	 * SNP, every genotyped sample has its expected zygosity, and at least one resistant HET sample
	 * and one susceptible HOM_ALT sample are present.
	 */
	@SuppressWarnings("unused")
	private static void filterSNPs(File infile) throws IOException {
		int numVariantsPassed = 0;
		
		BufferedReader reader = new BufferedReader(new FileReader(infile));
		
		String line = null;
		while((line = reader.readLine()) != null){
			
			// write out any comment lines:
			if(line.startsWith("#") && ! line.startsWith("#CHROM")){
				vcfEmitter.write(line + "\n");
				continue;
			}
			
			if(line.startsWith("#CHROM")){
				vcfHeaderTokens = line.split("\t");
				vcfEmitter.write(line + "\n");
				continue;
			}
			String[] snpLineTokens = line.split("\t");
			
			if(debug){
				System.out.println("\n\n====================================================");
				System.out.println("SNP at pos " + snpLineTokens[1] + " on refSeq " + snpLineTokens[0]);
				System.out.println("====================================================");
			}
			
			
			// skip complex SNPs - e.g. more than one alt allele on this line:
			boolean biallelicSNP = true;
			String altAllele = snpLineTokens[4];
			// Any ref or alt longer than one base also fails, so indels and MNPs are dropped along
			// with multiallelic sites.
			if(altAllele.contains(",") || altAllele.length() > 1 || snpLineTokens[3].length() > 1){
				biallelicSNP = false;
			}
			
			boolean passGenotypes = true;
			boolean resLineFound = false;
			boolean susLineFound = false;
			
			// The CHROM column is used as the gene name, so each chromosome is expected to be a
			// gene column of the phenotype file, and each sample a row of it.
			String geneName = snpLineTokens[0];
			
			HashMap<String, Integer> countLookup = new HashMap<>();
			countLookup.put("RES_HOM_REF", 0);
			countLookup.put("RES_HOM_ALT", 0);			
			countLookup.put("RES_HET", 0);
			countLookup.put("SUS_HOM_REF", 0);
			countLookup.put("SUS_HOM_ALT", 0);
			countLookup.put("SUS_HET", 0);			
			countLookup.put("NO DATA", 0);
			
			
			if(debug){
				System.out.println("parsing sample columns");
			}
			
			for(int i = 9; i < snpLineTokens.length; i++){				
				String sampleName = vcfHeaderTokens[i];
				
				if(debug){
					System.out.println("\nsampleName = " + sampleName);
				}
				
				String genotype = null;
				// Takes the text before the first colon. With no colon, indexOf returns -1,
				// substring throws, and genotype stays null, which is counted as NO DATA.
				try{
					genotype = snpLineTokens[i].substring(0, snpLineTokens[i].indexOf(":"));
				}catch(StringIndexOutOfBoundsException e){
					// no genotype field for this sample
				}
										
				String zygosity = "";
				// A genotype with both 0 and 1 is HET, only 0 is HOM_REF, and only 1 is HOM_ALT.
				// One with neither, such as "./.", leaves zygosity empty, so it fails either
				// phenotype check without raising any count.
				if(genotype != null){
					
					if(genotype.contains("0") && genotype.contains("1")){
						zygosity = "HET";
					}else if(genotype.contains("0") && !genotype.contains("1")){
						zygosity = "HOM_REF";
					}else if(!genotype.contains("0") && genotype.contains("1")){
						zygosity = "HOM_ALT";
					}				
					String phenotype = phenotypeLookup.get(geneName).get(sampleName);
					
					if(debug){
						System.out.println("genotype = " + genotype);
						System.out.println("phenotype = " + phenotype);
						System.out.println("zygosity = " + zygosity);
					}
					
					
					// A single mismatching sample clears passGenotypes for the whole line, while
					// one matching sample is enough to set resLineFound or susLineFound.
					if(phenotype.equals("R")){
						// ensure that the genotype is HET
						if(! zygosity.equals("HET")){
							passGenotypes = false;
							if(debug){
								System.out.println("setting pass to false");
							}
							if(zygosity.equals("HOM_ALT")){
								countLookup.put("RES_HOM_ALT", countLookup.get("RES_HOM_ALT")+1);
							}else if(zygosity.equals("HOM_REF")){
								countLookup.put("RES_HOM_REF", countLookup.get("RES_HOM_REF")+1);
							}
						}else{
							resLineFound = true;
							if(debug){
								System.out.println("found a suitable resistant line");
							}
							countLookup.put("RES_HET", countLookup.get("RES_HET")+1);
						}
					}else{
						//phenotype is susceptible; ensure that the genotype is HOM_ALT						
						if(! zygosity.equals("HOM_ALT")){
							passGenotypes = false;
							if(debug){
								System.out.println("setting pass to false");
							}
							
							if(zygosity.equals("HET")){
								countLookup.put("SUS_HET", countLookup.get("SUS_HET")+1);
							}else if(zygosity.equals("HOM_REF")){
								countLookup.put("SUS_HOM_REF", countLookup.get("SUS_HOM_REF")+1);
							}
							
						}else{
							susLineFound = true;
							if(debug){
								System.out.println("found a suitable susceptible line");
							}
							countLookup.put("SUS_HOM_ALT", countLookup.get("SUS_HOM_ALT")+1);
						}
					}
				}else{
					if(debug){
						System.out.println("no genotype data available");
					}
					countLookup.put("NO DATA", countLookup.get("NO DATA")+1);
				}

			}
			
			// only output the line to the VCF file if it passed all filter criteria
			if(passGenotypes && resLineFound && susLineFound && biallelicSNP){
				numVariantsPassed++;
				vcfEmitter.write(line + "\n");
				
				if(debug){
					System.out.println("\nSNP passed -- outputting to VCF file");
				}
			}else{
				if(debug){
					System.out.println("\nSNP FAILED FILTERS");
					System.out.println("resLineFound = " + resLineFound);
					System.out.println("susLineFound = " + susLineFound);
					System.out.println("passGenotypes = " + passGenotypes);
					System.out.println("biallelicSNP = " + biallelicSNP);
					
					System.out.print("CATEGORIES = ");
					// The category counts feed only this debug output and never change the
					// decision.
					for(String category: countLookup.keySet()){
						System.out.print(category + ":" + countLookup.get(category) + ";");
					}
					System.out.println();
				}
			}
		}
		
		
		System.out.println("numVariantsPassed = " + numVariantsPassed);
		
		// The writer is closed here, so filterSNPs can run only once per process.
		vcfEmitter.close();
		reader.close();
		
	}

}
