/*
 * Reads a GigaBayes GFF file line by line and sums each base's read counts over all samples except
 * .MosaikReference. It then copies the line unchanged to the output when the smaller of the two
 * base totals, as a percentage of their sum, is above the cutoff. Progress and per-SNP counts go
 * to standard output. A line with more than two bases throws out of filterFile, and main prints
 * the stack trace.
 */
package utils.snps.filtering;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Removes SNPs whose minor allele percentage is not above a cutoff
 */

public class FilterGigaBayesOutput {

	static final String usage = "USAGE: java utils.snps.FilterGigaBayesOutput <SNP file in gff format > <output file> <percentCutOff>";
	/**
	 * Whole-number percentage set by main before filterFile runs; for example, 10 keeps a SNP only
	 * when its minor allele makes up more than 10% of the counted reads.
	 */
	static int percentCutOff = 0;
	
	public static void main (String args []) {
	
		try {
			// Arguments beyond the third are ignored.
			if (args.length <  3) {
				System.out.println(usage);
				return;
			} 
			percentCutOff = Integer.parseInt(args[2]);
			File f = new File (args[0]);
			filterFile(f, new File (args[1]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private static void filterFile(File f, File fileOutput) throws Exception {
					
		try {
			// create table writer
			BufferedWriter writer = new BufferedWriter (new FileWriter (fileOutput));
			
			// create table reader from file
			BufferedReader reader = new BufferedReader (new FileReader (f));
			String line = null;
			int snpsParsed = 0;
			int snpsOutput = 0;
			
			// read in SNPS from GFF file
			while (	(line = reader.readLine()) != null) {
				
				System.out.println("\n\n\n###################NEW SNP############");
				
				snpsParsed++;
							
				// READ IN SNP FROM FILE
				
				String [] tokens = line.split("\t");
				
				System.out.println("ref seq " + tokens[0] + ", position " + tokens[3]);
				
				
				String genoTypeInfo = tokens[8].trim();

				
				// parse genotype info from INFO field of gff file
				String alleleInfo = genoTypeInfo.substring(genoTypeInfo.indexOf("individualGenotypes=")+20, genoTypeInfo.indexOf(";individualGenotypeProbabilities"));			
				
				// Entries here and in alleleCounts are paired by index, so both attributes must
				// list the samples in the same order.
				String samples[] = alleleInfo.split(","); 
				
				// 23 is the length of "individualAlleleCounts=", so everything after the key to
				// the end of the attribute string is taken.
				String alleleCountsStr = genoTypeInfo.substring(genoTypeInfo.indexOf("individualAlleleCounts=") + 23);	
				String alleleCounts[] = alleleCountsStr.split(",");
				
				// Totals per base across the samples of this one SNP; a fresh table is built for
				// every line.
				Hashtable<Character, Integer> alleleLookup = new Hashtable<Character, Integer>();
				for(int i=0; i<alleleCounts.length; i++) {
					String sampleName = samples[i].substring(0, samples[i].indexOf(":"));
					if (sampleName.equals(".MosaikReference")) {
						continue;
					}
					// Drops the sample name; the rest holds one &-separated entry per base, whose
					// first character is the base and whose count lies between the first two |
					// characters.
					alleleCounts[i] = alleleCounts[i].substring(alleleCounts[i].indexOf(":") + 1);
					String alleles [] = alleleCounts[i].split("&");
					for (int j = 0; j < alleles.length; j++ ) {
						
						// get total count for this allele
						int alleleCount = countAlleles(alleles[j]);
						Character allele = alleles[j].charAt(0);
						
						// store total for allele or create new allele entry in lookup
						if (alleleLookup.get(allele) != null) {
							alleleLookup.put(allele, alleleLookup.get(allele) + alleleCount);
						} else {
							alleleLookup.put(allele, alleleCount);
						}
					}
				}
				
				// With only one observed base the minor allele count is 0, below any cutoff.
				if (alleleLookup.keySet().size() == 1) {
					System.out.println("SNP below threshold");
					continue;
				}
				// Three or more bases throw, leaving unread lines unprocessed; main catches the
				// exception and prints it.
				if (alleleLookup.keySet().size() != 2) {
					throw new Exception("ERROR: more than two alleles in lookup");
				}
				
				Object alleles [] = alleleLookup.keySet().toArray();
					
				int minorAlleleCount;
				int majorAlleleCount;
				Character minorAllele;
				Character majorAllele;
				// Equal totals fall to the else branch, so the first key in the Hashtable's
				// iteration order is taken as minor and the percentage is 50.
				if (alleleLookup.get(alleles[0]) > alleleLookup.get(alleles[1])) {

					minorAllele = (Character) alleles[1];
					majorAllele = (Character) alleles[0];					
					
				} else {
					minorAllele = (Character) alleles[0];
					majorAllele = (Character) alleles[1];															
				}
				
				minorAlleleCount = alleleLookup.get(minorAllele);
				majorAlleleCount = alleleLookup.get(majorAllele);
					
				int total = minorAlleleCount + majorAlleleCount;
					
				// Example: minor 10 and major 30 give 10 / 40 * 100 = 25.0, which passes a cutoff
				// of 20 but not 25, since the test below is strict.
				float percentage = ((float) minorAlleleCount) / ((float) total) * 100;
				
				System.out.println("minorAlleleCount = " + minorAlleleCount);
				System.out.println("majorAlleleCount = " + majorAlleleCount);
				System.out.println("percentage = " + percentage);
					
				if(percentage > percentCutOff){				
					System.out.println("outputting SNP");
					// The input line is written as read, so the output keeps the GFF format of the
					// input.
					writer.write(line);
					writer.newLine();
					snpsOutput++;
				} else {
					System.out.println("SNP below threshold");	
				}
				
			}
				
								
			// close reader/writer
			reader.close();
			writer.close();
			
			System.out.println();
			System.out.println("\n\n============DONE");
			System.out.println("snpsParsed = " + snpsParsed);
			System.out.println("snpsOutput = " + snpsOutput);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reads the number between the first and second | of an entry; for "A|12|", the pipes are at 1
	 * and 4, so substring(2, 4) gives "12".
	 */
	private static int countAlleles(String alleleCountsStr) {

		int indexFirstPipeChar = alleleCountsStr.indexOf("|");
		
		int indexSecondPipeChar = alleleCountsStr.indexOf("|", indexFirstPipeChar+1);
		
		String countStr = alleleCountsStr.substring(indexFirstPipeChar+1, indexSecondPipeChar);
		
		int numAlleles = Integer.parseInt(countStr); 
				
		return numAlleles ;
	}

	
	
}
