package utils.snps.gff;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Program to convert GFF positions on full chromosome coordinates, to the
 * part1/2 coordinate system. Has a number of uses. e.g. if we have SNP positions
 * for full chromosomes and want to convert them to the part1/part2 format.
 *
 */
public class ConvertGFFPositionsToSplitGenomeCoords {

	static final String USAGE = "java utils.snps.gff.ConvertGFFPositionsToSplitGenomeCoords " +
			"<inputFile, GFF> <bedFile with offsets> <outputFile, GFF>";
	static boolean debug = false;
	static DecimalFormat formatter = new DecimalFormat("###,###");
	
	public static void main(String[] args) {
		
		if (args.length != 3) {
			System.out.println("ERROR: Incorrect number of arguments supplied. " +
					"Correct usage is:\n" + USAGE);
			System.exit(1);
		}
		
		try {
			
			// load files
			File inputFile = new File(args[0]);
			File bedFile = new File(args[1]);
			File outputFile = new File(args[2]);
			
			// parse BED file and get offsets
			HashMap<String, Integer> coordinateLookup = parseBEDFile(bedFile);
			
			// now process the input file, converting positions to new
			// coordinate system and writing to output file
			convert(inputFile, coordinateLookup, outputFile);
			
			System.out.println("\nDONE");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Rewrites each data line from full chromosome coordinates into the _part1/_part2 coordinates;
	 * comment lines, chrUn lines and lines on chromosomes without a part2 entry pass through
	 * unchanged.
	 */
	private static void convert(File inputFile,
			HashMap<String, Integer> coordinateLookup, File outputFile) throws IOException {
		
		System.out.println("converting coordinates");
		
		// load the output file
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		BufferedReader reader = new BufferedReader(new FileReader(inputFile));
		String line = null;
		int lineCount = 0;
		
		// read through input file line by line
		while ((line = reader.readLine()) != null) {
			
			lineCount++;
			if (lineCount % 10000 == 0) {
				System.out.print("\rprocessing line "+formatter.format(lineCount));
			}
			
			// if line is a comment, just copy it
			if (line.startsWith("#")) {
				writer.write(line);
				writer.newLine();
				continue;
			}

			// otherwise split into tokens and update the start and end position
			String tokens[] = line.split("\t");
			String oldChromo = null;
			int oldEndPos = -1;
			
			// read chromosome and original positions
			oldChromo = tokens[0];
			// Columns 4 and 5 of a GFF line hold start and end; a line with fewer than five
			// columns throws here and ends the run.
			int oldStartPos = Integer.parseInt(tokens[3]);
			oldEndPos = Integer.parseInt(tokens[4]);
			if (debug) {
				System.out.println("partChromo = "+oldChromo);
				System.out.println("start position = "+oldStartPos);
				System.out.println("end position = "+oldEndPos);
			}
			
			// don't try to convert contigs that don't have any coordinates
			// e.g. unknown positions, or chromosomes that were not split (no part2 entry)
			if (oldChromo.startsWith("chrUn") || !coordinateLookup.containsKey(oldChromo+"_part2")) {
				writer.write(line);
				writer.newLine();
				continue;
			}
			
			String newChromo = "";
			int newStartPos = oldStartPos;
			int newEndPos = oldEndPos;
			
			// read offset of part2 chromo from lookup
			int part2Offset = coordinateLookup.get(oldChromo+"_part2");
			
			// if in part2 range, update name and positions (offset subtracted)
			if (oldStartPos > part2Offset) {
				newStartPos = oldStartPos - part2Offset;
				newEndPos = oldEndPos - part2Offset;
				newChromo = oldChromo+"_part2";
			}
			// otherwise keep the same coords
			else {
				newChromo = oldChromo+"_part1";
			}
			
			// now reconstruct the tokens list with new positions
			tokens[0] = newChromo;
			tokens[3] = ""+newStartPos;
			tokens[4] = ""+newEndPos;
			
			// write new line to buffer
			StringBuilder builder = new StringBuilder();
			// Every token gets a trailing tab, so output lines end with one extra tab.
			for (int i=0; i<tokens.length; i++) {
				builder.append(tokens[i]+"\t");
			}
			writer.write(builder.toString());
			writer.newLine();
			
		}
		
		reader.close();
		writer.close();
		
	}

	/**
	 * Maps each part chromosome name to its start on the full chromosome, taken from the fifth
	 * column of the BED line; a later duplicate name overwrites the earlier one.
	 */
	private static HashMap<String, Integer> parseBEDFile(File bedFile) throws IOException {
		System.out.println("parsing BED file");
		
		System.out.println("list of chromosomes and offsets:");
		HashMap<String, Integer> coordinateLookup = new HashMap<String, Integer>();
		
		BufferedReader reader = new BufferedReader(new FileReader(bedFile));
		String line = null;
		
		while ((line = reader.readLine()) != null) {
			
			String[] tokens = line.split("\t");
			String partChromo = tokens[0].trim();
			int partChrStartOnFullChr = Integer.parseInt(tokens[4]);
			
			// store in lookup
			coordinateLookup.put(partChromo, partChrStartOnFullChr);
			
			System.out.println(partChromo+"\t"+partChrStartOnFullChr);
			
		}

		reader.close();
		
		return coordinateLookup;
		
	}
	
}
