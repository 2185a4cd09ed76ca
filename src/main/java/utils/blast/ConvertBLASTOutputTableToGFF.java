/*
 * Turns each line of a tab-separated BLAST table into one nine-column GFF-style line, in a file
 * named after the input plus .gff in the working directory. The query name up to its first space
 * becomes the sequence column, the source is the fixed word BLAST, columns 6 and 7 become start
 * and end, and score, strand and phase are dots.
 */
package utils.blast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class ConvertBLASTOutputTableToGFF {

	
	static final String USAGE = "java utils.blast.ConvertBLASTOutputTableToGFF <table file in .txt format> <optional: feature type>";
	
	public static void main(String[] args) {
		try {
			if (	args.length < 1 ||  args.length > 2) {
				System.out.println("Incorrect number of arguments supplied." +
						" Usage: java utils.blast.ConvertBLASTOutputTableToGFF <table file in .txt format> <optional: feature type>");
			}
			File blastOutputFile = new File(args[0]);
			BufferedReader reader = new BufferedReader(new FileReader(blastOutputFile));
			System.out.println("parsing file " + blastOutputFile.getAbsolutePath());
			File gffFile = new File(blastOutputFile.getName() + ".gff");
			BufferedWriter writer = new BufferedWriter(new FileWriter(gffFile));
			// When a feature type is given it fills the type column and the hit name moves to a
			// Name= attribute; otherwise the hit name, cut at its first space, is the type and the
			// attribute column is a dot.
			String type = null;
			if (args.length == 2) {
				type = args[1];
			}
			int totalHSPCount = 0;
			String line = null;
			while ((line = reader.readLine()) != null) {
				totalHSPCount++;
				String[] tokens = line.split("\t");
					String queryName = tokens[0];
					int spaceIndexQueryName = queryName.indexOf(" ");
					if (spaceIndexQueryName != -1) {
						writer.write(queryName.substring(0, spaceIndexQueryName) + "\t"); 
					} else {
						writer.write(queryName + "\t");
					}
					writer.write("BLAST\t");
					String hitName = tokens[1];
					if (type == null) { 
						int spaceIndexHitName = hitName.indexOf(" ");
						if (spaceIndexHitName != -1) {
							writer.write(hitName.substring(0, hitName.indexOf(" ")) + "\t");  
						} else {
							writer.write(hitName + "\t");  
						}
					} else {
						writer.write(type + "\t"); 
					}
							  	
					// Zero-based columns 6 and 7 hold the query start and end in standard tabular
					// BLAST output.
					String queryFrom = tokens[6];
					String queryTo = tokens[7];
					writer.write(queryFrom + "\t"); 
					writer.write(queryTo + "\t");  
					writer.write(".\t.\t.\t");
				
				if (type != null) {
					int spaceIndexHitName = hitName.indexOf(" ");
					if (spaceIndexHitName != -1) {
						writer.write("Name=" + hitName.substring(0, hitName.indexOf(" ")) + "\t");  
					} else {
						writer.write("Name=" + hitName + "\t");  
					}
				} else {
					writer.write(".");
				}
				writer.newLine();
				// Progress is shown every 10,000 lines, overwriting one console line via the
				// carriage return.
				if (totalHSPCount % 10000 == 0) {
					System.out.print("\rtotalHSPCount = " + totalHSPCount);
				}
			}
			System.out.println();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
