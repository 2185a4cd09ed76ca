/*
 * Copies a tab-separated table to a new file, keeping the lines whose number in a chosen 0-based
 * column passes an inclusive threshold test. With "lt", values at or below the threshold are kept;
 * with "gt", values at or above it. An optional first header line and every line starting with #
 * are copied without testing.
 */
package utils.snps.filtering;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FilterSNPTableByValues {
	
	static final String USAGE = "java utils.snps.filtering.FilterSNPTableByValues <infile> <outfile> <threshold> <0-based index of column to filter by> <comparison operator  gt | lt > <hasHeader true|false>";
	
	public static void main (String args[]) {

		if (args.length != 6) {
			System.out.println(USAGE);
		}
		
		System.out.println("filtering table");
		try {
			File inputFile = new File (args[0]);
			BufferedReader reader = new BufferedReader (new FileReader (inputFile));
			File outputFile = new File (args[1]);
			BufferedWriter writer = new BufferedWriter (new FileWriter (outputFile));
			
			// Any operator other than lt or gt matches no data line, so only header and # lines
			// reach the output.
			double threshold = Double.parseDouble(args[2]);
			int columnIndex = Integer.parseInt(args[3]);
			String comparisonOperator = args [4];
			boolean hasHeader = Boolean.parseBoolean(args[5]);
			
			int lineCount = 0;
			int linesOutput = 0;
			String line = null;
			NumberFormat formatter = new DecimalFormat("###,###");
			
			if (hasHeader) {
				String header = reader.readLine();
				writer.write(header);
				writer.newLine();
			}
			
			
			while((line = reader.readLine()) != null) {
				lineCount++;
				
				// Progress is printed every 10,000 lines, and the carriage return makes each
				// update overwrite the last.
				if (lineCount % 10000 == 0) {
					System.out.print("\rlines read: " + formatter.format(lineCount));
				}
				
				if(line.startsWith("#")) {
					writer.write(line + "\n");
					continue;
				}
				
				String[] tokens = line.split("\t");
				double value = Double.parseDouble(tokens[columnIndex]);
				
				// Example: with threshold 5 and lt, values 4 and 5 are kept and 6 is dropped.
				if ((comparisonOperator.equals("lt") && value <= threshold)
						|| (comparisonOperator.equals("gt") && value >= threshold)) {
					writer.write(line + "\n");
					linesOutput++;
				}
				
			}
			
			System.out.println("done");
			System.out.println("lines read = " + formatter.format(lineCount));
			System.out.println("lines output to file = " + linesOutput);
			
			writer.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

}
