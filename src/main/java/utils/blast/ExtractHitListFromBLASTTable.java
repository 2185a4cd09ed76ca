/*
 * Copies, unchanged, those lines of a tab-separated BLAST table whose query column (0) or subject
 * column (1), chosen by the third argument, matches a name listed one per line in a names file.
 */
package utils.blast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public class ExtractHitListFromBLASTTable {

	static final String USAGE = "Invalid argument count. USAGE: java utils.blast.ExtractHitListFromBLASTTable"
			+ " <contigNamesFile> <blastTable> <contigNamesAreQuery true|false> <outfile>";
	
	public static void main(String[] args) {
		try {
			if ( args.length != 4 ) {
				System.out.println(USAGE);
			}
			File contigNamesFile = new File(args[0]);
			File blastTable = new File(args[1]);
			// Boolean.parseBoolean yields true only for true in any letter case; anything else
			// selects the subject column.
			boolean contigNamesAreQuery = Boolean.parseBoolean(args[2]);
			File outfile = new File(args[3]);
			ArrayList<String> contigNames = new ArrayList<String>();
			BufferedWriter writer = new BufferedWriter(new FileWriter(outfile));
			BufferedReader contigsReader = new BufferedReader(new FileReader(contigNamesFile));
			String contigFileLine = null;
			while ((contigFileLine = contigsReader.readLine()) != null) {
				// Names are trimmed, as are the extracted columns below, so stray spaces on either
				// side do not block a match.
				contigNames.add(contigFileLine.trim());
			}
			BufferedReader blastReader = new BufferedReader(new FileReader(blastTable));
			String blastFileLine = null;
			int lineCount = 0;
			while ((blastFileLine = blastReader.readLine()) != null) {
				lineCount++;
				System.out.print("\rline " + lineCount);
				String[] tokens = blastFileLine.split("\t");
				String extractedContigName = null;
				if (contigNamesAreQuery) {
					extractedContigName = tokens[0].trim();
				} else {
					extractedContigName = tokens[1].trim();
				}
				// The list lookup is a linear scan, so each table line costs time proportional to
				// the number of names.
				if (contigNames.contains(extractedContigName)) {
					writer.write(blastFileLine);
					writer.newLine();
				}
			}
			writer.close();
			contigsReader.close();
			blastReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 

	}

}
