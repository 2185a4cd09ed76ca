/*
 * Reads a tab-separated file whose lines hold a name, a position and a depth, groups each run of
 * binSize consecutive lines into a bin, and writes one line per full bin giving the bin's middle
 * position and its mean depth. main checks that there are three arguments, parses the bin size and
 * passes both files to binData. binData streams the input once, collects values in two parallel
 * lists, and uses computeMean to average them. Lines left over after the last full bin produce no
 * output.
 */
package utils.ngs.bam;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class BAMCovBinning {
	
	static final String USAGE = "USAGE: java utils.ngs.bam.BAMCovBinning <input file, .txt> <output file, .txt> <bin size>";
	static boolean debug = false;

	public static void main(String[] args) {
		
		if (args.length != 3){
			System.out.println("ERROR: Wrong number of arguments supplied.");
			System.out.println(USAGE);
			System.exit(1);
		}

		try {
			File inputFile = new File(args[0]);
			File outputFile = new File(args[1]);
			int binSize = Integer.parseInt(args[2]);
			binData(inputFile, outputFile, binSize);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void binData(File inputFile, File outputFile, int binSize) throws Exception {
		
		System.err.println("parsing input file " + inputFile.getName());
		BufferedWriter writer = new BufferedWriter( new FileWriter( outputFile ));
		NumberFormat intFormatter = new DecimalFormat("###,###");
		int lineCount = 0;
		
		// Both lists hold only the current bin, kept index-aligned, and are cleared after each bin
		// is written.
		ArrayList<Integer> positions = new ArrayList<Integer>(binSize);
		ArrayList<Integer> depthValues = new ArrayList<Integer>(binSize);
		
		BufferedReader reader = new BufferedReader( new FileReader( inputFile ) );
		String line = null;
		
		while( (line = reader.readLine()) != null ){
			
			String[] tokens = line.split("\t");
			String chromo = tokens[0];
			int position = Integer.parseInt(tokens[1]);
			int depth = Integer.parseInt(tokens[2]);
			
			positions.add(position);
			depthValues.add(depth);
			lineCount++;
			
			if (lineCount % binSize == 0){
			
				float binMean = computeMean(depthValues);
				// For a bin of 100 this takes index 50, the 51st position; for a bin of 5 it takes
				// index 2, the exact middle.
				int medianPos = positions.get(positions.size()/2);
				
				writer.write(medianPos + "\t" + binMean + "\n");
				
				positions.clear();
				depthValues.clear();
			}
		}
		System.err.println("total # lines processed for this file: " + intFormatter.format(lineCount));
		reader.close();
		writer.close();
	}

	private static float computeMean(ArrayList<Integer> list) {
		
		int total = 0;
		for (Integer integer : list) {
			total += integer;
		}
		
		// The float division keeps the fraction, so depths 3 and 4 give 3.5. The list is never
		// empty here, because binData calls this right after an add.
		return ((float) total / (float) list.size());
	}

}
