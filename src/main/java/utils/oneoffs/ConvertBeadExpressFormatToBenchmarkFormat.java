package utils.oneoffs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

/**
 * Converts long-format rows (SNP, sample, allele1, allele2) into one row per sample. Marker names
 * go to a separate header file.
 */
public class ConvertBeadExpressFormatToBenchmarkFormat {
	
	static final String USAGE = "java utils.oneoffs.ConvertBeadExpressFormatToBenchmarkFormat <lookupFile> <inputFile> <outputFile> <headerFile>";
	static boolean debug = false;

	public static void main(String[] args) {
		
		System.out.println("utils.oneoffs.ConvertBeadExpressFormatToBenchmarkFormat");
		if (args.length != 4) {
			System.out.println("ERROR: Incorrect number of arguments supplied. Correct usage is:\n java utils.oneoffs.ConvertBeadExpressFormatToBenchmarkFormat <lookupFile> <inputFile> <outputFile> <headerFile>");
			System.exit(1);
		}
		
		try {
			File lookupFile = new File(args[0]);
			File inputFile = new File(args[1]);
			File outputFile = new File(args[2]);
			File headerFile = new File(args[3]);
		
			HashMap<String,String> sampleNameLookup = parseSampleNameLookup(lookupFile);
			convertFormat(inputFile, outputFile, headerFile, sampleNameLookup);
			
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
			// Key is column 2 (the sample ID), value is column 1 (the cultivar name).
			sampleNameLookup.put(tokens[2], tokens[1]);
		}
		reader.close();
		return sampleNameLookup;
	}
	
	private static void convertFormat(File inputFile, 
			                          File outputFile, 
			                          File headerFile,
			                          HashMap<String,String> sampleNameLookup) 
					throws IOException {
		System.out.println("parsing and converting input file");
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		BufferedWriter headerWriter = new BufferedWriter(new FileWriter(headerFile));
		BufferedReader reader = new BufferedReader(new FileReader(inputFile));
		String line = null;
		// Marker names are written only while handling the first sample. This assumes every sample
		// lists the same markers in the same order.
		boolean headerWritten = false;
		String currentSampleID = null;
		String previousSampleID = null;
		
		// start to process data rows
		
		if (!headerWritten) {
			// blank header cell above the sample name column
			headerWriter.write(" \t");
		}
		int sampleCount = 0;
			
		// skip over 10 lines of col headings
		for (int i = 0; i < 10; i++) {
			reader.readLine();		
		}
		
		line = reader.readLine();
		// set previous sample id to empty so we can track when we have found the
		// start of a new sample
		previousSampleID = "";
		// Rows for one sample must be contiguous. If a sample appears again later, it gets a
		// second output row.
		while (line != null) {
			String[] tokens = line.split("\t");
			currentSampleID = tokens[1];
			
			if (debug) {
				System.out.println("line = " + line);
				System.out.println("previousSampleID = " + previousSampleID);
				System.out.println("currentSampleID = " + currentSampleID);
			}
			
			if (!currentSampleID.equals(previousSampleID)) {
				
				if (debug) {
					System.out.println("\n================\nfound new sampleID = " + currentSampleID);
				}
				previousSampleID = currentSampleID;
				sampleCount++;
				
				// we have just started processing a new sample, so write its id to the outfile
				String cultivarName = sampleNameLookup.get(currentSampleID);
				// An ID missing from the lookup is written as "null".
				writer.write(cultivarName + "\t");
				
				// track no of markers processed per sample
				int markerCount = 0; 

				// Reads all rows for this sample. It exits either at end of file or when the
				// sample ID changes, leaving line on the next sample's first row for the outer
				// loop.
				while (line != null) {
					
					tokens = line.split("\t");
					String snpName = tokens[0];
					currentSampleID = tokens[1];
					
					if (currentSampleID.equals(previousSampleID)) {
						String allele1 = tokens[2];
						String allele2 = tokens[3];
						String genotype = formatGenotype(allele1, allele2);
						writer.write(genotype + "\t");
						if (!headerWritten) {
							headerWriter.write(snpName + "\t");
						}
						
						if (debug) {
							System.out.println("line = " + line);
							System.out.println("previousSampleID = " + previousSampleID);
							System.out.println("currentSampleID = " + currentSampleID);
						}						
					} else {
						// found the start of a new sample's data.
						break;
					}					
					// read the next line for some early termination checking
					line = reader.readLine();	
					// keep track of no. markers processed
					markerCount++;
				} // end while more markers for this sample
				
				if (debug) {
					System.out.println("\ndone with sample " + previousSampleID);
					System.out.println("# markers processed = " + markerCount);
				} // end if debugging this code
				
				writer.newLine();
				if (!headerWritten) {
					headerWriter.newLine();
				}
				headerWritten = true;
			} // end if start of a new sample
		} // end while more lines in this file
		
		System.out.println("processed " + sampleCount + " samples");
		reader.close();
		writer.close();
		headerWriter.close();
	}
	
	/**
	 * Identical alleles collapse to one, e.g. A,A gives "A" and A,G gives "A/G".
	 */
	private static String formatGenotype(String allele1, String allele2) {
		String genotype = "";
		if (allele1.equals(allele2)) {
			genotype = allele1;
		} else {
			genotype = allele1 + "/" + allele2;
		}
		return genotype;
	}
}
