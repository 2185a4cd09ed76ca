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
 * Script to convert variant calls in an input file from the Chromosome parts split genome to full
 * genome coordinates for use with genome reference that does not split chromosomes.
 * 
 */
public class ConvertVariantPositionsToFullGenomeCoords {

	static final String USAGE = "java utils.snps.ConvertVariantPositionsToFullGenomeCoords <inputFile> <bedFile with chromosome sizes> <outputFile>";

	static int fileFormat;
	static int FILEFORMAT_VCF = 1;
	static int FILEFORMAT_TXT = 2;
	static int FILEFORMAT_BED = 3; 
	static int FILEFORMAT_GTF = 4;
	static int FILEFORMAT_BEDPE = 5;

	static boolean debug = false;

	static DecimalFormat formatter = new DecimalFormat("###,###");

	public static void main(String[] args) {

		if(args.length != 3) {
			System.out.println("ERROR: Incorrect number of arguments supplied. Correct usage is:\n"
					+ "java utils.snps.ConvertVariantPositionsToFullGenomeCoords <inputFile> <bedFile with chromosome sizes> <outputFile>");
			System.exit(1);
		}

		try {

			// get file to input to be converted
			File inputFile = new File(args[0]);

			// get bed file with offsets
			File bedFile = new File(args[1]);

			// create output file
			File outputFile = new File(args[2]);			

			// determine which format input is in
			String extension = inputFile.getName().substring(inputFile.getName().lastIndexOf("."));
			System.out.println("input file extension = " + extension);

			if(extension.equals(".txt")) {
				fileFormat = FILEFORMAT_TXT;
				System.out.println("file format is .txt");
			}
			else if(extension.equals(".vcf")) {
				fileFormat = FILEFORMAT_VCF;
				System.out.println("file format is .vcf");
			}
			else if(extension.equals(".bed")) {
				fileFormat = FILEFORMAT_BED; 
				System.out.println("file format is .bed");
			}
			else if(extension.equals(".gtf")) {
				fileFormat = FILEFORMAT_GTF;
				System.out.println("file format is .gtf"); 
			}
			else if(extension.equals(".bedpe")) {
				fileFormat = FILEFORMAT_BEDPE;
				System.out.println("file format is .bedpe"); 
			}

			// parse BED file and read corresponding coordinates into a lookup table
			HashMap<String,Integer> coordinateLookup = parseOffsetLookupFile(bedFile);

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

			if (debug) { System.out.println("line = " + line); }

			// Header and comment lines pass through unchanged and are not counted as data.
			if(line.startsWith("#") || line.startsWith("SNP name")) {
				// just copy directly to file
				writer.write(line);
				writer.newLine();
				continue;
			}		

			// The line is trimmed before splitting, so leading and trailing tabs, and any empty
			// fields they hold, are not kept in the output.
			String[] tokens = line.trim().split("\t");

			String partChromo = null;
			int startPos = -1;
			int endPos = -1;

			// only used for BEDPE
			String partChromoB = null;
			int startPosB = -1;
			int endPosB = -1;

			// figure out based on file format where to find data we need
			if(fileFormat == FILEFORMAT_TXT) {
				partChromo = tokens[1];
				startPos = Integer.parseInt(tokens[2]);
			}
			else if(fileFormat == FILEFORMAT_VCF) {
				partChromo = tokens[0];
				startPos = Integer.parseInt(tokens[1]);		
			}
			else if(fileFormat == FILEFORMAT_BED) {
				// A BED line with an empty first field is written as two tabs, so the output keeps
				// one line per input line.
				if(tokens[0] == null || tokens[0].equals("")) {
					writer.write("\t\t");
					writer.newLine();
					continue;
				}
				partChromo = tokens[0];
				startPos = Integer.parseInt(tokens[1]);
				endPos = Integer.parseInt(tokens[2]);
			}
			else if(fileFormat == FILEFORMAT_GTF) {
				partChromo = tokens[0];
				startPos = Integer.parseInt(tokens[3]);
				endPos = Integer.parseInt(tokens[4]);
			}
			else if(fileFormat == FILEFORMAT_BEDPE) {
				partChromo = tokens[0];
				startPos = Integer.parseInt(tokens[1]);
				endPos = Integer.parseInt(tokens[2]);
				partChromoB = tokens[3];
				startPosB = Integer.parseInt(tokens[4]);
				endPosB = Integer.parseInt(tokens[5]);

				// if either partChromo A or B is unplaced, skip the line
				if(partChromo.startsWith("chrUn") || partChromoB.startsWith("chrUn")) {
					// Pairs touching an unplaced contig are dropped completely instead of being
					// copied.
					continue;
				}
			}

			if (debug) {
				System.out.println("partChromo = " + partChromo);
				System.out.println("position = " + startPos);
				System.out.println("endPos = " + endPos);

				System.out.println("partChromoB = " + partChromoB);
				System.out.println("startPosB = " + startPosB);
				System.out.println("endPosB = " + endPosB);
			}


			// leave unplaced chromo coords as they are
			if(partChromo.startsWith("chrUn") || !partChromo.startsWith("chr")) {
				//  just write out the line as it is and continue
				writer.write(line);
				writer.newLine();
				continue;
			}


			// full chromosome name is the part before "_", the part number is read from the name
			String newChromo = partChromo.substring(0, partChromo.indexOf("_"));
			// This reads the part digit at fixed index 10, which fits names such as "chr1A_part2":
			// "chr1A" is five characters and "_part" five more. Names of any other length read the
			// wrong character or throw.
			int chromoPart = Integer.parseInt(Character.toString(partChromo.charAt(10)));

			int newStartPos = startPos;
			int newEndPos = endPos;

			// for chrB in BEDPE
			String newChromoB = null;
			int chromoPartB = -1;
			int newStartPosB = -1;
			int newEndPosB = -1;
			if(fileFormat == FILEFORMAT_BEDPE) {
				// for chrB in BEDPE
				newChromoB = partChromoB.substring(0, partChromoB.indexOf("_"));
				chromoPartB = Integer.parseInt(Character.toString(partChromoB.charAt(10)));

				newStartPosB = startPosB;
				newEndPosB = endPosB;
			}

			// only add offset to values from part 2
			if(chromoPart == 2) {
				// A part-2 name missing from the lookup unboxes null and throws.
				newStartPos = startPos + coordinateLookup.get(partChromo);
				// TXT and VCF have no end column, and endPos stays -1 for them.
				if(fileFormat == FILEFORMAT_BED || fileFormat == FILEFORMAT_GTF || fileFormat == FILEFORMAT_BEDPE) {
					newEndPos = endPos + coordinateLookup.get(partChromo);
				}
			}

			if(fileFormat == FILEFORMAT_BEDPE) {
				// this is chrom B
				if(chromoPartB == 2) {
					newStartPosB = startPosB + coordinateLookup.get(partChromoB);
					newEndPosB = endPosB + coordinateLookup.get(partChromoB);
				}		
			}
			
			if(fileFormat == FILEFORMAT_TXT) {
				tokens[1] = newChromo;
				tokens[2] = ""+newStartPos;
			}
			else if(fileFormat == FILEFORMAT_VCF){
				tokens[0] = newChromo;
				tokens[1] = ""+newStartPos;
			}
			else if(fileFormat == FILEFORMAT_BED) {
				tokens[0] = newChromo;
				tokens[1] = ""+newStartPos;
				tokens[2] = ""+newEndPos;
			}
			else if(fileFormat == FILEFORMAT_GTF) {
				tokens[0] = newChromo;
				tokens[3] = ""+newStartPos;
				tokens[4] = ""+newEndPos;
			}
			else if(fileFormat == FILEFORMAT_BEDPE) {
				tokens[0] = newChromo;
				tokens[1] = ""+newStartPos;
				tokens[2] = ""+newEndPos;
				
				tokens[3] = newChromoB;
				tokens[4] = ""+newStartPosB;
				tokens[5] = ""+newEndPosB;
			}

			StringBuilder builder = new StringBuilder();
			// The last token ends with "\n" rather than a tab, so no newLine call follows.
			for(int i=0; i<tokens.length; i++) {
				if(i < tokens.length -1) {
					builder.append(tokens[i] + "\t"); 
				}	
				else {
					builder.append(tokens[i] + "\n");
				}
			}

			writer.write(builder.toString());
		}

		reader.close();
		writer.close();
	}


	/**
	 * Maps the trimmed column 0 (part name, e.g. "chrX_part2") to the column 4 integer, that
	 * part's start on the full chromosome. A repeated name keeps the last value, and every line
	 * must have at least five columns.
	 */
	private static HashMap<String, Integer> parseOffsetLookupFile(File offsetFile) throws IOException {

		System.out.println("parsing offset lookup file");

		System.out.println("list of chromosomes and offsets:");

		// key is "chrX_part2"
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
