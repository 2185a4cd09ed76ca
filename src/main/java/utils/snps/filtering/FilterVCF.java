/*
 * Prints to standard output the header lines of a VCF file and the records whose INFO value for a
 * named key passes a less-than or greater-than test against a threshold. The INFO values are read
 * through SNPUtils.parseInfoString.
 */
package utils.snps.filtering;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

import utils.entities.VCFEntry;
import utils.snps.SNPUtils;

public class FilterVCF {
	
	static final String USAGE = "java utils.snps.filtering.FilterVCF <input file, VCF format> <variable to filter by> <comparison operator -- lt or gt> <threshold>";

	public static void main(String[] args) {
		
		if(args.length != 4) {
			System.out.println("ERROR: Incorrect number of arguments supplied. Correct usage: "+USAGE);
			// Exits with status 1 before any file is opened.
			System.exit(1);
		}
		
		try {
			File inputFile = new File(args[0]);
			BufferedReader reader = new BufferedReader(new FileReader(inputFile));
			
			String variableName = args[1];
			String comparisonOperator = args [2];
			float threshold = Float.parseFloat(args[3]);
			
			String line = null;
			
			while((line = reader.readLine()) != null) {
				// Meta-information and column header lines are echoed without filtering.
				if (line.startsWith("#")) {
					System.out.println(line);
					continue;
				}
				VCFEntry vcfEntry = new VCFEntry();
				String[] tokens = line.split("\t");
				vcfEntry.info = tokens[7].trim(); //INFO field is 8th column
				
				HashMap <String,String> infoMap = SNPUtils.parseInfoString(vcfEntry);
				// The value is parsed as a decimal, and records lacking the key are not output.
				// Comparisons are strict.
				String rawValue = infoMap.get(variableName);
				if (rawValue == null) {
					continue;
				}
				// A non-numeric value throws NumberFormatException, which the catch below prints,
				// ending the run.
				float value = Float.parseFloat(rawValue);
				
				// Example: with gt and threshold 30, a value of 30 is dropped and 30.5 is printed;
				// any operator other than lt or gt prints no records.
				boolean pass = (comparisonOperator.equals("lt") && value < threshold)
						|| (comparisonOperator.equals("gt") && value > threshold);
				
				if (pass) {
					System.out.println(line);
				}
			}
			
			reader.close(); 
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
