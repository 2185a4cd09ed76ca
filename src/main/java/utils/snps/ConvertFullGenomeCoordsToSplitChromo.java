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
 * Script to convert a features file with full genome coordinates to a features file 
 * that uses chromosome parts from a split genome.
 * 
 */
public class ConvertFullGenomeCoordsToSplitChromo {

	static final String USAGE = "java utils.snps.ConvertFullGenomeCoordsToSplitChromo <inputFile> <bedFile> <outputFile>";

	static boolean debug = false;

	static DecimalFormat formatter = new DecimalFormat("###,###");

	public static void main(String[] args) {

		if(args.length != 3) {
			System.out.println("ERROR: Incorrect number of arguments supplied. Correct usage is:\n"
					+ "java utils.snps.ConvertFullGenomeCoordsToSplitChromo <inputFile> <bedFile> <outputFile>");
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
			HashMap<String,Integer> coordinateLookup = parseBEDFile(bedFile);

			// convert coordinates
			convert(inputFile, coordinateLookup, outputFile);

			System.out.println("\nDONE");

		} catch(Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Each line is split on tabs; column 0 is the chromosome name and columns 3 and 4 are start
	 * and end, as in GFF/GTF. Lines with fewer than five columns throw and abort the whole run.
	 */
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

			String[] tokens = line.split("\t");

			String partChromo = tokens[0];
			int start = Integer.parseInt(tokens[3]);
			int end = Integer.parseInt(tokens[4]);

			if (debug) {
				System.out.println("partChromo = " + partChromo);
				System.out.println("start = " + start);
				System.out.println("end = " + end);
			}


			// Unplaced contigs and chromosomes without a part2 row are not split, so their lines
			// are copied unchanged.
			if(partChromo.startsWith("chrUn") || !coordinateLookup.containsKey(partChromo + "_part2")) {
				//  just write out the line as it is and continue
				writer.write(line);
				writer.newLine();
				continue;
			}
			
			// -1 means that the feature spans both chromosome parts
			int chromoPart = -1;
			int offset = coordinateLookup.get(partChromo + "_part2");
			// A feature is in part 1 only if both ends lie before the offset. Example: with offset
			// 100, start 40 and end 90 stay in part 1 unchanged.
			if(start < offset && end < offset) {
				// position is in part 1
				chromoPart = 1;
			}
			else if(start >= offset && end > offset) {
				// position is in part 2
				chromoPart = 2;
			}
			else {			
				// A feature crossing the offset keeps chromoPart -1, so it is written as
				// "<chromo>_part-1" with its original coordinates.
				System.out.println("\nfound split feature:\n " + line + "\n");
			}


			String newChromo = partChromo + "_part" + chromoPart;

			if(chromoPart == 2) {
				// we need to subtract the offset to get coords relative to part2
				int newStart = start - offset;
				int newEnd = end - offset;
				tokens[3] = "" + newStart;
				tokens[4] = "" + newEnd;
			}

			tokens[0] = newChromo;

			StringBuilder builder = new StringBuilder();
			// Every token, including the last, is followed by a tab, so output lines end in a
			// trailing tab.
			for(int i=0; i<tokens.length; i++) {
				builder.append(tokens[i] + "\t"); 
			}

			writer.write(builder.toString());
			writer.newLine();
		}

		reader.close();
		writer.close();
	}


	/**
	 * Builds a map from the trimmed column 0 to the integer in column 4, the start of that part on
	 * the full chromosome. A repeated name keeps the last value, and every line must have at least
	 * five columns.
	 */
	private static HashMap<String, Integer> parseBEDFile(File bedFile) throws IOException {

		System.out.println("parsing BED file");

		System.out.println("list of chromosomes and offsets:");

		// key is "chrX_part2" value is offset from X_part1
		HashMap<String,Integer> coordinateLookup = new HashMap<String,Integer>();

		BufferedReader reader = new BufferedReader(new FileReader(bedFile));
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
