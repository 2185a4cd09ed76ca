package utils.various.bed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Converts genome positions for alignments in BED format to a split genome, where each chromosome is split into two parts at a given offset
 */
public class ConvertBEDPositionsToSplitGenomeCoords 
{
	static final String USAGE = "java " + ConvertBEDPositionsToSplitGenomeCoords.class.getCanonicalName() + " <inputFile> <offsetsFile> <outputFile>";
	static boolean debug = true;
	static DecimalFormat formatter = new DecimalFormat("###,###");
	
	public static void main(String[] args) 
	{
		if (args.length != 3)
		{
			System.out.println("ERROR: Incorrect number of arguments supplied. Correct usage is:\n"+USAGE);
			System.exit(1);
		}
		
        try
        {
        	// get the input
        	File inputFile = new File(args[0]);
        	File offsetsFile = new File(args[1]);
        	File outputFile = new File(args[2]);
        	
        	// parse the offsets file
        	HashMap<String,Integer> coordinateLookup = parseOffsetsFile(offsetsFile);
        	
        	// convert positions on full chromosomes to positions in split chromosomes
        	convert(inputFile, coordinateLookup, outputFile);
        	
        	System.out.println("\nDONE");
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
	}

	
	private static void convert(File inputFile, HashMap<String, Integer> coordinateLookup, File outputFile) throws IOException 
	{
		System.out.println("converting coordinates");
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		BufferedReader reader = new BufferedReader(new FileReader(inputFile));
		String line = null;
		int lineCount = 0;
		while ((line = reader.readLine()) != null)
		{
			lineCount++;
			if (lineCount % 10000 == 0)
				System.out.print("\rprocessing line " + formatter.format(lineCount));
			
			// line format: chr1	14361	14829	chr1:14361-14829	chr1	chr10	-	chr1	15068	alt	0
			String[] tokens = line.split("\t");
			
			String chromosome = null;
			int start = -1;
			int end = -1;
			
			// extract info
			chromosome = tokens[0];
			start = Integer.parseInt(tokens[1]);
			end = Integer.parseInt(tokens[2]);
			
			// determine which coordinate space the coordinates are in
			int chromoPart = -1;
			// A chromosome absent from the offsets file unboxes null and throws, ending the
			// conversion.
			int offset = coordinateLookup.get(chromosome);
			// Only the start decides the part, so a feature with start below the offset but end
			// beyond it stays in part 1 with its end past the split.
			if (start < offset)
				chromoPart = 1;
			else
				chromoPart = 2;

			// convert ID
			String newChromo = chromosome + "_part" + chromoPart;
			// convert coordinates
			int newStart = start;
			int newEnd = end;
			if (chromoPart == 2)
			{
				// Part 2 positions are shifted by the offset; with offset 233348175, start
				// 233348200 becomes 25.
				newStart = start - coordinateLookup.get(chromosome);
				newEnd = end - coordinateLookup.get(chromosome);
			}
			
			// replace the old info with the new info
			tokens[0] = newChromo;
			tokens[1] = "" + newStart;
			tokens[2] = "" + newEnd;
			
			// join the tokens back together
			StringBuilder builder = new StringBuilder();
			
			for (int i = 0; i < tokens.length; i++)
			{
				// Every token, including the last, is followed by a tab, so output lines carry a
				// trailing tab.
				builder.append(tokens[i]+"\t");
			}
			
			// write the modified line to the output file
			writer.write(builder.toString());
			writer.newLine();
		}
		
		reader.close();
		writer.close();
	}


	/**
	 * Parses a tab-delimited text files that contains info on contig start/end coordinates on full chromosomes, e.g.
	 *	chr1	233348175	loc:1	1AS0001	233348176	466696350	+
	 *	chr1	233348175	loc:2	1AS0002 1	3692	+
	 *	chr1	233348175	loc:3	1AS0003	3693	3896	+
	 *	chr1	233348175	loc:4	1AS0005	3897	12834	+
	 */
	private static HashMap<String, Integer> parseOffsetsFile(File offsetsFile) throws IOException 
	{
		System.out.println("parsing offsets file");
		
		System.out.println("list of chromosomes and offsets:");
		
		HashMap<String, Integer> coordinateLookup = new HashMap<String, Integer>();
		BufferedReader reader = new BufferedReader(new FileReader(offsetsFile));
		String line = null;
		while ((line = reader.readLine()) != null)
		{
			String[] tokens = line.split("\t");
			// Keys are the chromosome in the first column and values the split offset in the
			// second, the same on every line of that chromosome.
			String chromosome = tokens[0].trim();
			int partChrStartOnFullChr = Integer.parseInt(tokens[1]);
			coordinateLookup.put(chromosome, partChrStartOnFullChr);
			System.out.println(chromosome + "\t" + partChrStartOnFullChr);
		}
		
		reader.close();
		return coordinateLookup;
	}
}
