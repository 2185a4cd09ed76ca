package utils.snps.validation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Simple parser for reading a file of sample names and returning them in an ArrayList.
 */
public class SampleFileParser {

	/**
	 * Returns one name per line, trimmed, in file order. A blank line becomes an empty name. If
	 * reading fails, the error is printed and the names read so far are returned.
	 */
	public static ArrayList<String> parseSampleNamesFile(File file){
		System.out.println("parsing file with sample names");
		ArrayList<String> sampleNames = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line = null;
			while ((line = reader.readLine()) != null){
				sampleNames.add(line.trim());  
			}
			System.out.println("number of samples found = " + sampleNames.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sampleNames;
	}
	
}
