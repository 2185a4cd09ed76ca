package utils.snps.filtering;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ExtractAlleleCountsFromGigaBayesOutput {
	
	static final String usage = "USAGE: java utils.snps.filtering.ExtractAlleleCountsFromGigaBayesOutput <SNP file in gff format > <output file>";
	
	public static void main (String args []) {
	
		try {
			if (args.length != 2) {
				System.out.println(usage);
				return;
			} 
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
			int numSampleSNPAlleleCombinations = 0;
			int numCleanHomoZygotes = 0;
			int numHets = 0;
			
			// output header for file
			writeHeader(writer);
						
			// read in SNPS from GFF file
			while (	(line = reader.readLine()) != null) {
				snpsParsed++;
				System.out.print ("\rtotal lines read " + snpsParsed);
							
				// READ IN SNP FROM FILE
				
				String [] tokens = line.split("\t");
				
				// Column 9 of the GFF line, index 8, holds the attribute string; a line with fewer
				// than nine tab-separated fields throws here and ends the run.
				String genoTypeInfo = tokens[8].trim();
				
				// parse genotype info from INFO field of gff file
				String samples[] = getGenotypes(genoTypeInfo); 
				String alleleCounts[] = getAlleleCounts(genoTypeInfo);
				
				
				for(int i=0; i<alleleCounts.length; i++) {
					String sampleName = samples[i].substring(0, samples[i].indexOf(":"));
					// The reference pseudo-sample is skipped and produces no output row.
					if (sampleName.equals(".MosaikReference")) {
						continue;
					}
					// Drops the "name:" prefix, leaving alleles joined by "&", each written as
					// base, then counts between "|" characters.
					alleleCounts[i] = alleleCounts[i].substring(alleleCounts[i].indexOf(":") + 1);
					String alleles [] = alleleCounts[i].split("&");
					
					// A sample listing a single allele gets a second one with count 0.
					int numAlleles[] = new int[Math.max(alleles.length, 2)];
					for (int j = 0; j < alleles.length; j++ ) {
						numSampleSNPAlleleCombinations++;
						
						// get total count for this allele
						int alleleCount = countAlleles(alleles[j]);
						numAlleles[j] = alleleCount;
						
						Character c = alleles[j].charAt(0);
					}
					
					boolean homozygous = true;
					float ratio = calculateAlleleCountRatio (numAlleles);
					
					// Only the first two alleles decide heterozygosity.
					if (numAlleles[0] != 0 && numAlleles[1] != 0) {
						homozygous = false;
						numHets++;
					} else {
						numCleanHomoZygotes++;
					}
					
					// output counts per sample and other simple SNP stats to file on disk
					writer.write(tokens[0] + "\t");
					writer.write(tokens[3] + "\t");
					writer.write(sampleName + "\t");
		
					for (int j=0; j<numAlleles.length; j++) {
						// One base/count pair is written per allele, at least two, so rows with more
						// than two alleles have more columns than the header.
						writer.write((j < alleles.length ? "" + alleles[j].charAt(0) : "") + "\t");
						writer.write(numAlleles[j] + "\t");
					}
					
					writer.write((numAlleles[0] + numAlleles[1])+ "\t"); // total count
					writer.write("" + ratio + "\t");
					writer.write("" + homozygous);
					
					writer.newLine();
				}
			}
				
								
			// close reader/writer
			reader.close();
			writer.close();
			
			System.out.println();
			System.out.println("\n\n============DONE");
			System.out.println("snpsParsed = " + snpsParsed);
			System.out.println("numCleanHomoZygotes = " + numCleanHomoZygotes);
			System.out.println("numHets = " + numHets);
			System.out.println("numSampleSNPAlleleCombinations = " + numSampleSNPAlleleCombinations);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	

	/**
	 * The "name:genotype" entries of the individualGenotypes attribute; entries are matched to
	 * allele-count entries by position, so both lists must list samples in the same order.
	 */
	static String[] getGenotypes(String genoTypeInfo) {
		return genoTypeInfo.substring(genoTypeInfo.indexOf("individualGenotypes=")+20, genoTypeInfo.indexOf(";individualGenotypeProbabilities")).split(",");
	}

	/**
	 * The entries of the individualAlleleCounts attribute; 23 is the length of
	 * "individualAlleleCounts=", so this takes everything after the key to the end of the
	 * attribute string.
	 */
	static String[] getAlleleCounts(String genoTypeInfo) {
		return genoTypeInfo.substring(genoTypeInfo.indexOf("individualAlleleCounts=") + 23).split(",");
	}

	private static void writeHeader(BufferedWriter writer) throws IOException {
	
		writer.write("reference sequence" + "\t");
		writer.write("SNP position" + "\t");
		writer.write("sample name" + "\t");
		
		writer.write("allele 1" + "\t");
		writer.write("allele 1 count" + "\t");
		writer.write("allele 2" + "\t");
		writer.write("allele 2 count" + "\t");
		writer.write("total" + "\t");
		writer.write("ratio" + "\t");
		
		writer.write("homozygous");
		writer.newLine();
		
	}

	
	/**
	 * Returns the smaller of the first two counts over their sum, in 0 to 0.5; for example 3 and 7
	 * give 0.3. Equal counts take the second branch, giving 0.5; both zero gives NaN.
	 */
	static float calculateAlleleCountRatio(int[] numAlleles) {

		float ratio = -1;
		int total = numAlleles[0] + numAlleles[1];
		if(numAlleles[0] < numAlleles[1]) {
			//count for first allele is smaller, calculate ratio with first allele as numerator
			ratio = ((float)numAlleles[0]) / ((float)total);
		} else {
			// count for 2nd allele is smaller or equal 
			ratio = ((float)numAlleles[1]) / ((float)total);
		}
		

		return ratio;
	}

	/**
	 * Reads the integer between the first two "|" characters; for "A|12|..." this returns 12.
	 * Fewer than two pipes or a non-number throws.
	 */
	static int countAlleles(String alleleCountsStr) {

		int indexFirstPipeChar = alleleCountsStr.indexOf("|");
		
		int indexSecondPipeChar = alleleCountsStr.indexOf("|", indexFirstPipeChar+1);
		
		String countStr = alleleCountsStr.substring(indexFirstPipeChar+1, indexSecondPipeChar);
		
		int numAlleles = Integer.parseInt(countStr); 
				
		return numAlleles ;
	}

	
	
}
