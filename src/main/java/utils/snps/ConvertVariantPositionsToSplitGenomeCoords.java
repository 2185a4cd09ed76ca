package utils.snps;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 
 * Script to convert SNP variant coordinate system from full genome coordinates to split genome coordinates.
 * 
 */
public class ConvertVariantPositionsToSplitGenomeCoords {

	static final String USAGE = "java utils.snps.ConvertVariantPositionsToSplitGenomeCoords <inputFile> <offsetFile> <outputFile>";

	static boolean debug = false;

	static DecimalFormat formatter = new DecimalFormat("###,###");

	static int fileFormat;
	static int FILEFORMAT_VCF = 1;
	static int FILEFORMAT_GFF = 2;
	static int FILEFORMAT_BED = 3;

	public static void main(String[] args) {

		if(args.length != 3) {
			System.out.println("ERROR: Incorrect number of arguments supplied. Correct usage is:\n"
					+ "java utils.snps.ConvertVariantPositionsToSplitGenomeCoords <inputFile> <offsetFile> <outputFile>");
			System.exit(1);
		}

		try {

			// get file to input to be converted
			File inputFile = new File(args[0]);

			// get bed file with offsets
			File bedFile = new File(args[1]);

			// create output file
			File outputFile = new File(args[2]);

			// parse BED file and read corresponding coordinates into a lookup table
			HashMap<String,Integer> coordinateLookup = parseOffsetFile(bedFile);

			// determine which format input is in
			String extension = inputFile.getName().substring(inputFile.getName().lastIndexOf("."));
			System.out.println("input file extension = " + extension);

			if(extension.equals(".vcf")) {
				fileFormat = FILEFORMAT_VCF;
				System.out.println("file format is .vcf");
			}
			else if(extension.equals(".gff")) {
				fileFormat = FILEFORMAT_GFF;
				System.out.println("file format is .gff");
			}
			else if(extension.equals(".bed")) {
				fileFormat = FILEFORMAT_BED;
				System.out.println("file format is .bed");
			}

			// convert coordinates
			convert(inputFile, coordinateLookup, outputFile);

			System.out.println("\nDONE");

		} catch(Exception e) {
			e.printStackTrace();
		}		
	}

	private static void convert(File inputFile, HashMap<String,Integer> coordinateLookup, File outputFile) throws IOException {

		System.out.println("converting coordinates");

		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		BufferedReader reader = new BufferedReader(new FileReader(inputFile));

		String line=null;
		int lineCount = 0;
		while((line = reader.readLine() ) != null) {

			lineCount ++;

			if(lineCount % 10000 == 0) {
				System.out.print("\rprocessing line " + formatter.format(lineCount));
			}

			if(line.startsWith("#") || line.startsWith("SNP name")) {
				// just copy directly to file
				writer.write(line);
				writer.newLine();
				continue;
			}		

			String[] tokens = line.split("\t");

			String oldChromo = null;
			int oldStartPos = -1;
			int oldEndPos = -1;

			// figure out based on file format where to find data we need
			if(fileFormat == FILEFORMAT_VCF) {
				oldChromo = tokens[0];
				oldStartPos = Integer.parseInt(tokens[1]);
			}
			else if(fileFormat == FILEFORMAT_GFF) {
				oldChromo = tokens[0];
				oldStartPos = Integer.parseInt(tokens[3]);
				oldEndPos = Integer.parseInt(tokens[4]);
			}
			else if(fileFormat == FILEFORMAT_BED) {
				oldChromo = tokens[0];
				oldStartPos = Integer.parseInt(tokens[1]);
				oldEndPos = Integer.parseInt(tokens[2]);

			}

			if (debug) {
				System.out.println("oldChromo = " + oldChromo);
				System.out.println("position = " + oldStartPos);				
			}

			// leave unplaced chromo coords as they are
			if(oldChromo.startsWith("chrUn")) {
				//  just write out the line as it is and continue
				writer.write(line);
				writer.newLine();
				continue;
			}

			// compare position with the part 2 offset from the bed file to find the part, and subtract the offset for part 2
			String newChromo = "";

			int newStartPos = oldStartPos;
			int newEndPos = oldEndPos;

			// Keys are built as "<chromo>_part2", so input names must be full chromosome names
			// with no part suffix.
			int offset = coordinateLookup.get(oldChromo + "_part2");
			// Only the start decides the part, and a start equal to the offset stays in part 1.
			// Example: offset 1000 and start 1500 give part 2 at 500. A span crossing the offset
			// goes to part 1 unchanged.
			if(oldStartPos > offset) {
				// position is in part2
				newStartPos = oldStartPos - offset;
				newChromo = oldChromo + "_part2";
				if(fileFormat == FILEFORMAT_GFF || fileFormat == FILEFORMAT_BED) {
					// also need to offset for other coordinate
					newEndPos = oldEndPos - offset;		
				}
			}
			else {
				// position is in part 1, offsetting for part 1 is 0 
				newChromo = oldChromo + "_part1";  	
			}

			if(fileFormat == FILEFORMAT_VCF) {
				tokens[0] = newChromo;
				tokens[1] = ""+newStartPos;
			}
			else if(fileFormat == FILEFORMAT_GFF) {
				tokens[0] = newChromo;
				tokens[3] = ""+newStartPos;
				tokens[4] = ""+newEndPos;
			}
			else if(fileFormat == FILEFORMAT_BED) {
				tokens[0] = newChromo;
				tokens[1] = ""+newStartPos;
				tokens[2] = ""+newEndPos;
			}

			StringBuilder builder = new StringBuilder();
			// Each token is followed by a tab, so output lines end in a trailing tab before the
			// newline.
			for(int i=0; i<tokens.length; i++) {
				builder.append(tokens[i] + "\t"); 
			}

			writer.write(builder.toString());
			writer.newLine();
		}

		reader.close();
		writer.close();
	}


	private static HashMap<String, Integer> parseOffsetFile(File offsetFile) throws IOException {

		System.out.println("parsing offset file");

		System.out.println("list of chromosomes and offsets:");

		// key is "chrX_part2" value is offset from X_part1
		HashMap<String,Integer> coordinateLookup = new HashMap<String,Integer>();

		BufferedReader reader = new BufferedReader(new FileReader(offsetFile));
		String line = null;
		while((line = reader.readLine()) != null) {

			String[] tokens = line.split("\t");

			String partChromo = tokens[0].trim();

			int partChrStartOnFullChr = Integer.parseInt(tokens[4]);

			// add offset to map
			coordinateLookup.put(partChromo, partChrStartOnFullChr);

			System.out.println(partChromo + "\t" + partChrStartOnFullChr);
		}

		reader.close();

		return coordinateLookup;
	}
}
