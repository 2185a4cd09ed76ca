/*
 * Reads a text BLAST report line by line, keeps only the first hit listed for each query with all
 * of that hit's HSP scores, and writes one tab separated row per HSP. parseHTML fills the static
 * topHitList, handing each hit header to extractHit, which hands each score line to processHSP;
 * outputBLASTHits reads that list, so it must run after parsing.
 */
package utils.blast.xmlparser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedList;

/**
 * A class that parses HTML BLAST results. Returns the top results of the search as a
 * list of <the top hits> to file. Does not parse the raw BLAST XML output
 *
 */
public class BLASTParser {

	static LinkedList<BLASTHit> topHitList = new LinkedList<BLASTHit>();

	static final String USAGE = "java utils.blast.BLASTParser <BLAST result file in HTML format> <output file> <use full query name rather than portion to first space char: true | false>";

	static boolean useFullQueryName = true;

	public static void main(String args[]){
		if(args.length != 3){
			System.out.println(USAGE);
		}
		if(args[2].trim().equals("false"))
			useFullQueryName = false;
		File blastResultFile = new File(args[0].trim());
		parseHTML(blastResultFile);
		File outputFile = new File(args[1].trim());
		outputBLASTHits(outputFile);
	}

	static void parseHTML(File htmlFile){
		try{
			int linesRead=0;
			int queryNumber = 0;
			int numNoHits = 0;
			BufferedReader blastoutputReader = new BufferedReader(new FileReader(htmlFile));
			String line = blastoutputReader.readLine();
			linesRead++;
			while(line != null){
				String queryName = null;
				String queryLengthStr = null;
				if(line.contains("Query=")){
					queryNumber++;
					System.out.print("\rquery " + queryNumber);
					//first space after the start of the query name
					int spaceIndex = line.indexOf(" ", line.indexOf(" ")+1);
					// With full names off, the name runs from after the first space to the second,
					// so "Query= seq1 some text" gives "seq1"; with no second space the rest of
					// the line is used.
					if(spaceIndex != -1 && !useFullQueryName)
						queryName = line.substring(line.indexOf(" ")+1, spaceIndex).trim();
					else
						queryName = line.substring(line.indexOf(" ")).trim();
					// The query length is taken from the first later line that contains "letters",
					// between "(" and the first space after it.
					line = blastoutputReader.readLine().trim();
					while(!line.contains("letters")){
						line = blastoutputReader.readLine().trim();
					}
					// A line such as "(470 letters)" gives "470": the text from after "(" to the
					// next space.
					queryLengthStr = line.substring(line.indexOf("(")+1, line.indexOf(" ", line.indexOf("(")));
					BLASTHit topHit = new BLASTHit();
					topHitList.add(topHit);
					topHit.queryName = queryName;
					topHit.queryLength = Integer.parseInt(queryLengthStr);
					// Only the first ">" header is extracted, so each query yields at most one
					// hit.
					boolean firstTopHitProcessed = false;
					//read lines until ">" found or <HTML> found i.e. end of blast output
					while(line != null && !line.startsWith("<HTML>") && !firstTopHitProcessed){
						line = blastoutputReader.readLine();
						linesRead++;
						if(line != null){
							if(line.startsWith(">")){
								extractHit(line, blastoutputReader, topHit);
								firstTopHitProcessed = true;
							}
							// Such a query keeps a BLASTHit named "no hits" with no HSPs, so it
							// writes no rows.
							if(line.contains("No hits found")){
								topHit.name = "no hits";
								numNoHits++;
								break;
							}
						}
					}
				}
				line = blastoutputReader.readLine(); linesRead++;
			}
			blastoutputReader.close();
			System.out.println("numNoHits = " + numNoHits);
		}
		catch(Exception e){e.printStackTrace();}
	}

	private static String extractHit(String line, BufferedReader blastoutputReader, BLASTHit topHit){
		String topHitStr = null;
		try{
			StringBuilder topHitName = new StringBuilder();
			// The name is the text after the 4-character "</a>" tag plus any lines before the
			// "Length = " line.
			topHitName.append(line.substring(line.indexOf("</a>")+4));
			line = blastoutputReader.readLine();
			while(!line.contains("Length = ")){
				topHitName.append(line);
				line = blastoutputReader.readLine();
			}
			topHit.name = topHitName.toString();
			// "Length = 1500" gives 1500: parsing starts two characters after "=", past the space.
			topHit.length = Integer.parseInt(line.substring(line.indexOf("=")+2));
			line = blastoutputReader.readLine();
			// The loop reads until the next ">" header, the "<HTML>" of the next query or the end of
			// the file.
			while(line != null && !line.startsWith(">") && !line.startsWith("<HTML>")){
				line = blastoutputReader.readLine();
				// Reading stops at the next header, an "<HTML>" line or end of file; that stopping
				// line is consumed here and is not seen by parseHTML.
				if(line != null && line.startsWith(" Score"))
					processHSP(line, blastoutputReader, topHit);
			}
		}catch(Exception e){e.printStackTrace();}
		return topHitStr;
	}

	private static void processHSP(String line, BufferedReader blastoutputReader, BLASTHit topHit){
		//***** process the following:
		/**
		 *  Score = 1484 bits (748), Expect = 0.0, Sum P(10) = 0.0
Identities = 402/470 (85%), Positives = 402/470 (85%), Strand = Plus / Minus
		 *
		*/
		try{
			BLAST_HSP hsp = new BLAST_HSP();
			topHit.hspList.add(hsp);
			// For the sample above, the bit score runs from two after the first "=" to " bits",
			// giving "1484"; the e-value runs from two after the second "=" to the next comma,
			// giving "0.0".
			int firstEqualSignIndex = line.indexOf("=");
			String bitScoreStr = line.substring(firstEqualSignIndex + 2, line.indexOf(" bits")).trim();
			//bit score is always followed by an expect
			int secondEqualSignIndex = line.indexOf("=", firstEqualSignIndex+1) + 2;
			String eValueStr = line.substring(secondEqualSignIndex).split(",")[0].trim();
			// An e-value printed as "e-150" becomes "1e-150" so Double.parseDouble accepts it.
			if(eValueStr.startsWith("e"))
				eValueStr = "1" + eValueStr;
			line = blastoutputReader.readLine();
			// "402/470 (85%)" gives alignment length 470 and identity 85, since the first "/" and
			// "(" on the line belong to Identities.
			String hspLengthStr = line.substring(line.indexOf("/")+1, line.indexOf("(")).trim();
			String identitiesPercentStr = line.substring(line.indexOf("(")+1, line.indexOf("%")).trim();
			hsp.alignLength = Integer.parseInt(hspLengthStr);
			hsp.bitScore = Float.parseFloat(bitScoreStr);
			hsp.identityPercent = Float.parseFloat(identitiesPercentStr);
			hsp.eValue = Double.parseDouble(eValueStr);
			hsp.hspNum = topHit.hspList.indexOf(hsp)+1;
		}
		catch(Exception e){
			e.printStackTrace();
			System.out.println("last line read = \n" + line);
			// A malformed score or identities line ends the whole program with status 1.
			System.exit(1);
		}
	}

	private static void outputBLASTHits(File outputFile){
		try{
			System.out.println("outputting data -- num tophits = " + topHitList.size());
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
			writer.write("query name" + "\t" + "top hit" + "\t" + "query length" + "\t" +
					"hit length" + "\t" + "bit score" + "\t" + "e-Value" + "\t" + "match length" + "\t" +
			"identities%" + "\t" + "HSP identifier" + "\n");
			for(BLASTHit topHit : topHitList){
				for(BLAST_HSP hsp : topHit.hspList){
					writer.write(topHit.queryName + "\t" + topHit.name + "\t" + topHit.queryLength + "\t" + topHit.length + "\t" + hsp.bitScore + "\t" + hsp.eValue + "\t" + hsp.alignLength + "\t" + hsp.identityPercent + "\t" + hsp.hspNum + "\n");
				}
			}
			writer.close();
			System.out.println("DONE");
		}
		catch(Exception e){e.printStackTrace();}
	}
}
