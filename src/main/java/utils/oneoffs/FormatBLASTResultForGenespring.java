/*
 * Converts a tabular BLAST result into a tab-separated table with one row per query. main requires
 * exactly two arguments, then reformatData parses the input through BLASTTableParser and writes
 * each query's name, its first hit's titles and three hit columns.
 */
package utils.oneoffs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;

import utils.blast.BLASTTableParser;
import utils.blast.xmlparser.BLASTHit;
import utils.blast.xmlparser.BLASTQuery;
import utils.blast.xmlparser.BLASTResult;

public class FormatBLASTResultForGenespring {

	static final String USAGE = "java utils.oneoffs.FormatBLASTResultForGenespring "
			+ "<inputFile> <outputFile>";
	
	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("ERROR: Incorrect number of arguments supplied. Correct usage:\n" + USAGE);
			// Exits before any file is opened, so no output file is created when the arguments are
			// wrong.
			System.exit(1);
		}

		try {
			File inputFile = new File(args[0]);
			File outputFile = new File(args[1]);
			reformatData(inputFile, outputFile);
			
			System.out.println("DONE");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes one line per query: the query name, the titles of the first hit and up to three hits
	 * with the identity percent of their first HSP.
	 */
	public static void reformatData(File inputFile, File outputFile) throws Exception {
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		BLASTResult blastResult = BLASTTableParser.parseBLASTOutputTable(inputFile, true);

		System.out.println("outputting result");
		for (BLASTQuery query : blastResult.blastQueries) {
			writer.write(query.name + "\t");
			String gene = query.blastHits.get(0).allTitles;
			writer.write(gene + "\t");
			 
			Iterator<BLASTHit> it = query.blastHits.iterator();
			// Always writes three tab-terminated cells, leaving them empty when there are fewer
			// hits, so every row has the same column count. For example, a query with one hit gets
			// "name | pct" followed by two bare tabs.
			for (int i = 0; i < 3; i++) {
				if (it.hasNext()) {
					BLASTHit hit = it.next();
					// Only the first HSP of each hit supplies the identity percent.
					writer.write(hit.name + " | " + hit.hspList.get(0).identityPercent);
					writer.write("\t");
				} else {
					writer.write("\t");
				}
			}
			writer.newLine();
		}
		
		writer.close();
	}
}
