/*
 * Copies lines of a tab-separated table whose chosen numeric column passes an inclusive threshold
 * test, and keeps lines ending with No hits found unconditionally. The arguments give input,
 * output, threshold, zero-based column, lt or gt, and whether a header line is dropped.
 */
package utils.blast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FilterBLASTTable {

	static final String USAGE = "java utils.blast.FilterBLASTTable "
			+ "<infile> <outfile> " +
			"<threshold> <0-based index of column to filter by> " +
			"<comparison operator  gt (or equal) | lt (or equal)> <hasHeader true|false>";

	public static void main(String[] args) {
		if ( args.length != 6 ) {
			System.out
					.println("Error: wrong number of arguments supplied." +
							" Usage: java utils.blast.FilterBLASTTable <infile> " +
							"<outfile> " +
							"<threshold> " +
							"<0-based index of column to filter by> " +
							"<comparison operator  gt (or equal) | lt (or equal)> " +
							"<hasHeader true|false>");
		}
		try { 
			File inputFile = new File(args[0]);
			BufferedReader reader = new BufferedReader(new FileReader(
					inputFile));
			File outputFile = new File(args[1]);
			BufferedWriter writer = new BufferedWriter(
					new FileWriter(outputFile));
			double threshold = Double.parseDouble(args[2]);
			int columnIndex = Integer.parseInt(args[3]);
			String comparisonOperator = args[4];
			boolean hasHeader = Boolean.parseBoolean(args[5]);
			int lineCount = 0;
			int linesOutput = 0;
			String line = null;
			NumberFormat formatter = new DecimalFormat("###,###");
			// The header is consumed and is never copied to the output or counted in lineCount.
			if (hasHeader) {
				//skip the first line of the file
				reader.readLine();
			}
			while ((line = reader.readLine()) != null) {
				lineCount++;
				if (lineCount % 10000 == 0) {
					System.out.print("\rlines read: "
							+ formatter.format(lineCount));
				}
				// These lines are kept before any split or parse, so their columns are never read.
				if (line.endsWith("No hits found")) {
					//write out the "transcript has no BLAST hits" line
					writer.write(line + "\n");
					linesOutput++;
				} else {
					String[] tokens = line.split("\t");
					// A missing or non-numeric field throws here and ends the loop in the catch
					// block.
					double value = Double.parseDouble(tokens[columnIndex]);
					// Both tests include equality: with lt and threshold 1e-5, the values 1e-5 and
					// 3e-8 pass and 2e-4 fails; any operator other than lt or gt passes nothing.
					if ((comparisonOperator.equals("lt") && value <= threshold) 
							|| (comparisonOperator.equals("gt") && value >= threshold)) {
							writer.write(line + "\n");
							linesOutput++;
					}
				}
			}
			System.out.println();
			System.out.println("done");
			System.out.println("lines output to file = "
					+ formatter.format(linesOutput));
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
