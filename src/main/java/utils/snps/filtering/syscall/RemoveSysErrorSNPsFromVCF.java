/*
 * Splits a VCF into two files: records whose contig and position appear in a systematic-error list
 * go to the error-SNP output, and all others go to the filtered output. Header lines beginning
 * with # are copied to both. The error list is parsed first into a per-contig lookup, which
 * filterVCF then consults for each record.
 */
package utils.snps.filtering.syscall;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.TreeMap;

public class RemoveSysErrorSNPsFromVCF {

	static final String USAGE = "java utils.snps.filtering.syscall.RemoveSysErrorSNPsFromVCF <input, VCF> <errorsFile, TXT> <output, VCF> <error SNPs, VCF>";
	
	public static void main(String[] args) {
		/* confirm cmd-line args */
		if (args.length != 4) {
			System.out.println("Error: incorrect number of arguments supplied. Usage: " + USAGE);
			System.exit(1);
		} 
		
		try {
			File vcfFile = new File (args[0]);
			File errorsFile = new File (args[1]);
			File filteredOutFileVCF = new File (args[2]); 
			File errorSNPsOutFileVCF = new File (args[3]); 

			// If the errors file cannot be read, parseSysErrorsFile prints the trace and returns
			// whatever it collected, possibly nothing, so every SNP then lands in the filtered
			// output.
			TreeMap<String, TreeMap<Integer, Integer>> refseqLookup = parseSysErrorsFile (errorsFile);
			filterVCF (vcfFile, filteredOutFileVCF, errorSNPsOutFileVCF, refseqLookup);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void filterVCF (File vcfFile, File filteredOutFileVCF, File errorSNPsOutFileVCF, TreeMap<String, TreeMap<Integer, Integer>> refseqLookup) throws IOException {
		System.out.println ("filtering SNPs");
		BufferedReader reader = new BufferedReader (new FileReader (vcfFile));
		BufferedWriter filteredVCFWriter = new BufferedWriter (new FileWriter (filteredOutFileVCF));
		BufferedWriter errorVCFWriter = new BufferedWriter (new FileWriter (errorSNPsOutFileVCF));
		
		int totalNumSNPs = 0;
		int numSNPsForOutput = 0;
		
		String line = null;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("#")) {
				filteredVCFWriter.write(line+"\n");
				errorVCFWriter.write(line+"\n");
			} else {
				totalNumSNPs++;
				String[] tokens = line.split ("\t");
				String refseq = tokens[0].trim();
				// Column 1 is the contig and column 2 the position; a line with fewer columns
				// throws and ends the run in main's catch.
				int snpPos = Integer.parseInt (tokens[1]);
			
				TreeMap<Integer, Integer> snpLookup = refseqLookup.get(refseq);
				
				if (snpLookup != null) {
					Integer hit = snpLookup.get(snpPos);
					
					if (hit == null) {
						filteredVCFWriter.write(line+ "\n");
						numSNPsForOutput++;
					} else {
						errorVCFWriter.write(line+ "\n");	
					}	
				} else {
					filteredVCFWriter.write(line+ "\n");
					numSNPsForOutput++;
				}
			}
		} 

		filteredVCFWriter.close();
		errorVCFWriter.close();
		reader.close();
		
		System.out.println ("totalNumSNPs = " + totalNumSNPs);
		System.out.println ("numSNPsForOutput = " + numSNPsForOutput);
	}

	private static TreeMap<String, TreeMap<Integer, Integer>> parseSysErrorsFile(File errorsFile) {
		System.out.println ("parsing sys errors file");
		TreeMap<String, TreeMap<Integer, Integer>> refseqLookup = new TreeMap<String, TreeMap<Integer, Integer>>();
		
		int count = 0;
		
		try {
			BufferedReader reader = new BufferedReader (new FileReader (errorsFile));
			
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Header rows starting with id pred are skipped; every other line must hold
				// contig:position followed by a space, so chr2:1500 x gives contig chr2 and
				// position 1500.
				if (line.startsWith("id pred")!=false) {
					// skip header line
				} else {
					// get refseq
					String refseq = line.substring (0, line.indexOf(":"));
					
					// get SNP position
					int snpPosition = Integer.parseInt (line.substring(line.indexOf(":")+1, line.indexOf(" ")));
					
					TreeMap<Integer, Integer> snpLookup = refseqLookup.get (refseq);

					/* check if already an entry */
					if (snpLookup == null) {
						// The first position seen for a contig creates its inner map.
						snpLookup = new TreeMap<Integer, Integer>();
						refseqLookup.put(refseq, snpLookup);	
					} 
					
					// Only the key is looked up; the value repeats it, and a repeated position
					// overwrites its entry even though count still goes up for each line.
					snpLookup.put(snpPosition, snpPosition);
					count++;
				}
			}

			reader.close();
			
			System.out.println ("added " + count + " sys. error SNPs to lookup");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return refseqLookup;
	}
	
}
