/*
 * Parses a BLAST XML report with BLAST_SAXParser and writes one GFF-style line per HSP into a file
 * named after the XML file plus .gff. The layout matches the table converter: query name up to its
 * first space, source custom code, type from the argument or hit name, HSP query start and end,
 * three dots, then a Name= attribute or a dot.
 */
package utils.blast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.LinkedList;

import utils.blast.xmlparser.BLASTHit;
import utils.blast.xmlparser.BLASTQuery;
import utils.blast.xmlparser.BLASTResult;
import utils.blast.xmlparser.BLAST_HSP;
import utils.blast.xmlparser.BLAST_SAXParser;

public class ConvertBLASTOutputXMLToGFF {

	
	static final String USAGE = "java -Xmx1024m utils.blast.ConvertBLASTOutputXMLToGFF <xml File> <optional: feature type>";
	
	public static void main(String[] args) {
		try {
			if (	args.length < 1 ||  args.length > 2) {
				System.out.println("Incorrect number of arguments supplied." +
						" Usage: java -Xmx1024m utils.blast.ConvertBLASTOutputXMLToGFF <xml File> <optional: feature type>");
			}
			File xmlFile = new File(args[0]);
			BLAST_SAXParser parser = new BLAST_SAXParser();
			System.out.println("parsing file " + xmlFile.getAbsolutePath());
			BLASTResult blastResult = parser.parseBLASTOutputXML(parser, xmlFile.getAbsolutePath());
			File gffFile = new File(xmlFile.getName() + ".gff");
			BufferedWriter writer = new BufferedWriter(new FileWriter(gffFile));
			String type = null;
			if (args.length == 2) {
				type = args[1];
			}
			int totalHSPCount = 0;
			for (BLASTQuery query : blastResult.blastQueries) {
				// Queries with any non-empty iteration message are skipped whole, so none of their
				// hits reach the output.
				if (!query.iterationMessage.equals("")) {
					continue;
				}
				LinkedList<BLASTHit> hits = query.blastHits;
				for (BLASTHit hit : hits) {
					// A hit with several HSPs yields several lines sharing the same name and type,
					// one per aligned query range.
					for (BLAST_HSP hsp : hit.hspList) {
						totalHSPCount++;
						String queryName = query.name;
						int spaceIndexQueryName = queryName.indexOf(" ");
						if (spaceIndexQueryName != -1) {
							writer.write(queryName.substring(0, spaceIndexQueryName) + "\t"); 
						} else {
							writer.write(queryName + "\t");
						}
						writer.write("custom code\t");
						if (type == null) { 
							int spaceIndexHitName = hit.name.indexOf(" ");
							if (spaceIndexHitName != -1) {
								writer.write(hit.name.substring(0, hit.name.indexOf(" ")) + "\t");  
							} else {
								writer.write(hit.name + "\t");  
							}
						} else {
							writer.write(type + "\t"); 
						}
								  	
						// Coordinates come from the query side of the HSP, so features are placed
						// on the query sequences.
						writer.write(hsp.queryFrom + "\t"); 
						writer.write(hsp.queryTo + "\t");  
						writer.write(".\t.\t.\t");
					
					if (type != null) {
						int spaceIndexHitName = hit.name.indexOf(" ");
						if (spaceIndexHitName != -1) {
							writer.write("Name=" + hit.name.substring(0, hit.name.indexOf(" ")) + "\t");  
						} else {
							writer.write("Name=" + hit.name + "\t");  
						}
					} else {
						writer.write(".");
					}
					writer.newLine();
					// Progress updates after every HSP, unlike the table converter's 10,000-line
					// interval.
					System.out.print("\rtotalHSPCount = " + totalHSPCount);
					}
				}
			}
			System.out.println();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
