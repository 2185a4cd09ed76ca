/*
 * Removes self-hits from a tab-separated BLAST table by copying only lines whose first two columns
 * differ, then reports how many lines were read and how many were kept.
 */
package utils.blast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FilterSelfSimilarityBLASTTable {

	static final String USAGE = "java utils.blast.FilterSelfSimilarityBLASTTable <infile> <outfile>";

	public static void main(String[] args) {
		// A wrong argument count exits with status 1 before any file is opened.
		if ( args.length != 2 ) {
			System.out
					.println("Error: incorrect number of arguments. Correct usage: java utils.blast.FilterSelfSimilarityBLASTTable"
							+ " <infile> <outfile>");
			System.exit(1);
		}
		try {
			File inputFile = new File(args[0]);
			BufferedReader reader = new BufferedReader(new FileReader(
					inputFile));
			File outputFile = new File(args[1]);
			BufferedWriter writer = new BufferedWriter(
					new FileWriter(outputFile));
			//filter
			System.out.println("filtering BLAST table for hits to other sequences in set");
			int lineCount = 0;
			int linesOutput = 0;
			String line = null;
			NumberFormat formatter = new DecimalFormat("###,###");
			while ((line = reader.readLine()) != null) {
				lineCount++;
				// Progress prints every 10,000 lines on one overwritten console line.
				if (lineCount % 10000 == 0) {
					System.out.print("\rlines read: "
							+ formatter.format(lineCount));
				}
				String[] tokens = line.split("\t");
				// The comparison is exact and case-sensitive with no trimming, so a name and the
				// same name with a trailing space count as different.
				if (!tokens[0].equals(tokens[1])) {
					writer.write(line + "\n");
					linesOutput++;
				}
			}
			System.out.println();
			System.out.println("done");
			System.out.println("lines read: " + formatter.format(lineCount));
			System.out.println("lines output to file = "
					+ linesOutput);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
