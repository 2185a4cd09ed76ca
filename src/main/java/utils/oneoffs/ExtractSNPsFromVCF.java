package utils.oneoffs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ExtractSNPsFromVCF {

	/**
	 * Prints the header lines of the VCF given as args[0] and its SNP records, those whose REF and
	 * every ALT allele are single bases; indels and MNPs are left out.
	 */
	public static void main(String[] args) {
		try {
			File searchTermFile = new File(args[0]);
			BufferedReader reader = new BufferedReader(new FileReader(searchTermFile));
			String line = null;
			while ((line = reader.readLine()) != null) {
				String[] tokens = line.split("\t");
				if (line.startsWith("#") || tokens[3].matches("[ACGTN]") && tokens[4].matches("[ACGTN](,[ACGTN])*"))
					System.out.println(line);
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
