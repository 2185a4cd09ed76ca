/*
 * Reads a tabular BLAST result and a FASTA file, then walks each query, its hits and each hit's
 * HSPs in parser order, labelling every HSP FWD or REV. When a REV HSP directly follows a FWD HSP
 * on the same hit, the pair is printed as one tab-separated row under the header, with the query's
 * sequence looked up by name in the FASTA map. previousHSP is reset for every hit, so pairs never
 * span hits.
 */
package utils.issr;

import java.io.File;
import java.util.LinkedHashMap;

import utils.blast.BLASTTableParser;
import utils.blast.xmlparser.BLASTHit;
import utils.blast.xmlparser.BLASTQuery;
import utils.blast.xmlparser.BLASTResult;
import utils.blast.xmlparser.BLAST_HSP;
import utils.fasta.FastaParser;

/**
 * This parses BLAST output table and looks for potential ISSR primer location pairs on the same sequence. 
 * The algorithm determines if two HSPs are in opposite orientatons to each other and then calculates the distance between.
 */
public class ISSRPrimerAnalysis 
{
	static final String USAGE = "java  utils.issr.ISSRPrimerAnalysis <blast table> <fastaFile> <analysis type BLAST | FASTA>";
	static boolean debug = false;
	
	public static void main(String[] args) 
	{
		if (args.length != 3)
		{
			System.out.println("Error: incorrect number of args supplied. Usage: " + USAGE);
			
			System.exit(1);
		}
		
		try 
		{
			File blastFile = new File(args[0]);
			
			File fastaFile = new File(args[1]);
			
			String analysisType = args[2];
			
			BLASTResult blastResult = BLASTTableParser.parseBLASTOutputTable(blastFile, false);
			
			LinkedHashMap<String, String> sequences = FastaParser.parseFile(fastaFile);
			
			//print formatted output
			System.out.println("query"
					+ "\t" + "query sequence"
					+ "\t" + "hit name"
					+ "\t" + "HSP1 alignLength"
					+ "\t" + "HSP1 ID %"
					+ "\t" + "HSP1 hitFrom"
					+ "\t" + "HSP1 hitTo"
					+ "\t" + "HSP1 orientation"
					+ "\t" + "HSP2 alignLength"
					+ "\t" + "HSP2 ID %"
					+ "\t" + "HSP2 hitFrom"
					+ "\t" + "HSP2 hitTo"
					+ "\t" + "HSP2 orientation"
					+ "\t" + "distance");
			
			for (BLASTQuery query : blastResult.blastQueries)
			{
				if (debug)
				{
					System.out.println("==================== query = " + query.name);
				}
				
				for (BLASTHit hit : query.blastHits)
				{
					if (debug)
						System.out.println("+++++++++ hit = " + hit.name);
					
					// Only adjacent HSPs are compared, so FWD, FWD, REV yields one pair, made of
					// the second FWD and the REV.
					BLAST_HSP previousHSP = null;
					boolean isFWD;
					
					for (BLAST_HSP hsp : hit.hspList)
					{
						if (debug)
								System.out.println("\n&&& HSP from " + hsp.hitFrom + " to " + hsp.hitTo);
						
						// Default for an analysis type that is neither BLAST nor FASTA: every HSP
						// is then FWD and no pair is printed.
						isFWD = true;
						
						if (analysisType.equals("BLAST"))
						{
							// For BLAST, hitFrom 500 and hitTo 200 give REV; for FASTA the query
							// coordinates decide instead, and equal coordinates count as REV in
							// both modes.
							isFWD = hsp.hitFrom < hsp.hitTo;
						}
						else if (analysisType.equals("FASTA"))
						{
							isFWD = hsp.queryFrom < hsp.queryTo;
						}
						
						if (isFWD)
						{
							hsp.orientation = "FWD";
						}
						else
						{
							hsp.orientation = "REV";
						}
						
						if (debug)
							System.out.println("hsp.orientation = " + hsp.orientation);
						
						if (previousHSP != null && hsp.orientation.equals("REV") & previousHSP.orientation.equals("FWD"))
						{
							// Measured start to start on the hit: a FWD HSP at hitFrom 100 and a
							// REV HSP at hitFrom 450 give 350; it is negative if the REV HSP
							// starts earlier.
							int distance = hsp.hitFrom - previousHSP.hitFrom;
							
							if (debug)
								System.out.println("potential primer location pair - distance = " + distance);
							
							System.out.println(query.name
									+ "\t" + sequences.get(query.name)
									+ "\t" + hit.name
									+ "\t" + previousHSP.alignLength
									+ "\t" + previousHSP.identityPercent
									+ "\t" + previousHSP.hitFrom
									+ "\t" + previousHSP.hitTo
									+ "\t" + previousHSP.orientation
									+ "\t" + hsp.alignLength
									+ "\t" + hsp.identityPercent
									+ "\t" + hsp.hitFrom
									+ "\t" + hsp.hitTo
									+ "\t" + hsp.orientation
									+ "\t" + distance
									);
						}
						
						previousHSP = hsp;
					}
				}
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


}
