/*
 * Converts a genotype table to the benchmark layout, renaming sample IDs through a lookup file and
 * rewriting each marker call. main builds the lookup with parseSampleNameLookup, then hands it to
 * convertFormat, which streams the input row by row. Each cell after the first goes through
 * formatGenotype; an empty cell becomes "--". Any exception from either stage is caught in main
 * and printed, leaving the output file as far as it got.
 */
package utils.oneoffs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

public class ConvertAltBeadExpressFormatToBenchmarkFormat {
	
	static final String USAGE = "java utils.oneoffs.ConvertAltBeadExpressFormatToBenchmarkFormat <lookupFile> <inputFile> <outputFile>";
	/**
	 * When true, each input line and each raw genotype is echoed to standard output.
	 */
	static boolean debug = false;

	public static void main(String[] args) {
		
		System.out.println("utils.oneoffs.ConvertAltBeadExpressFormatToBenchmarkFormat");
		if (args.length != 3) {
			System.out.println("ERROR: Incorrect number of arguments supplied. Correct usage is:\n java utils.oneoffs.ConvertAltBeadExpressFormatToBenchmarkFormat <lookupFile> <inputFile> <outputFile>");
			System.exit(1);
		}
		
		try {
			File lookupFile = new File(args[0]);
			File inputFile = new File(args[1]);
			File outputFile = new File(args[2]);
		
			HashMap<String,String> sampleNameLookup = parseSampleNameLookup(lookupFile);
			convertFormat(inputFile, outputFile, sampleNameLookup);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static HashMap<String, String> parseSampleNameLookup(File lookupFile) throws IOException {
		
		System.out.println("parsing sample name lookup");
		HashMap<String,String> sampleNameLookup = new HashMap<String,String>();
		BufferedReader reader = new BufferedReader(new FileReader(lookupFile));
		String line = null;
		while ((line = reader.readLine()) != null) {
			String[] tokens = line.split("\t");
			// Keys are the third tab column and values the second. A later line with the same key
			// overwrites the earlier one. A line with fewer than three columns throws and stops
			// the run.
			sampleNameLookup.put(tokens[2], tokens[1]);
		}
		reader.close();
		return sampleNameLookup;
	}
	
	private static void convertFormat(File inputFile, 
			                          File outputFile, 
			                          HashMap<String,String> sampleNameLookup) 
					throws IOException {
		System.out.println("parsing and converting input file");
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		BufferedReader reader = new BufferedReader(new FileReader(inputFile));
		
		// pass header row straight through
		String header = reader.readLine();
		writer.write(header);
		writer.newLine();
		
		String line = null;
		while ((line = reader.readLine()) != null) {			
			
			// The -1 limit keeps trailing empty cells, so missing calls at the end of a row still
			// become "--" and the columns stay aligned.
			String[] tokens = line.split("\t", -1);
			
			// write sample ID
			try {
				String currentSampleID = tokens[0];
				// An ID absent from the lookup gives null, which concatenation writes as the text
				// "null".
				String cultivarName = sampleNameLookup.get(currentSampleID);
				writer.write(cultivarName + "\t");
			}catch (ArrayIndexOutOfBoundsException e) {
			}
			// process markers in this line
			for (int i = 1; i < tokens.length; i++) {
				if (!tokens[i].equals("")) {
					// Every cell, including the last, is followed by a tab before the newline.
					writer.write(formatGenotype(tokens[i]) + "\t");
				} else {
					// missing genotype coded as --
					writer.write("--" + "\t");
				} // end if no allele call recorded for this marker
			} // end for each token in this row of data i.e each marker
			
			writer.newLine();
			
			if (debug) {
				System.out.println("line = " + line);
			} // end if running debug code
		} // end while more lines in this file
		
		reader.close();
		writer.close();
	}
	
	private static String formatGenotype(String oldGenotype) {
		String newGenotype = "";
		if (debug) {
			System.out.println("oldGenotype = " + oldGenotype);
		} // end if running debug code
		
		if (oldGenotype.length() == 1) {
			// single character call is passed through unchanged
			newGenotype = oldGenotype;
		} else {
			// work out what the genotypes are
			char allele1 = oldGenotype.charAt(0);
			char allele2 = oldGenotype.charAt(1);			
			// Only the first two characters count: "AA" gives "A", and "AG" or "AGT" gives "A/G".
			if (allele1 == allele2) {
				newGenotype = Character.toString(allele1);
			} else {
				newGenotype = Character.toString(allele1) 
						       + "/" + 
							   Character.toString(allele2);
			}
		}
		return newGenotype;
	}
}
