package utils.blast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import utils.blast.xmlparser.BLASTHit;
import utils.blast.xmlparser.BLASTQuery;
import utils.blast.xmlparser.BLASTResult;

/**
 * This program performs reciprocal BLAST analysis.
 * The input files are two BLAST results, in table format.
 * The output file is a text file with results of the paired analysis.
 *
 */

public class ReciprocalBLASTAnalysis{
	
	static boolean debug = false;
	
	public static void main(String[] args){
		
		try{
			
			File blastFile1 = new File(args[0]);
			File blastFile2 = new File(args[1]);
			
			File outputFile = new File(args[2]);
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
			//write header line
			writer.write("query name\thit name\treciprocal hit name\treciprocal match\n");
			
			//parse both blast files
			BLASTResult blastResult1 = BLASTTableParser.parseBLASTOutputTable(blastFile1, false);
			BLASTResult blastResult2 = BLASTTableParser.parseBLASTOutputTable(blastFile2, false);
			
			compareResults(blastResult1, blastResult2, writer);
			
			writer.close();				
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	

	/**
	 * Writes one row per hit in the first result, recording whether the top hit of that hit's
	 * query in the second result is the original query.
	 */
	private static void compareResults(BLASTResult blastResult1, BLASTResult blastResult2,
			BufferedWriter writer) throws IOException {
		
		for(BLASTQuery query: blastResult1.blastQueries){				
			for(BLASTHit hit: query.blastHits){
				//get the reciprocal query in blastResult2
				BLASTQuery reciprocalQuery = blastResult2.getBLASTQueryByName(hit.name);
				//get the first hit for this reciprocal query, which is the top hit; a hit with no rows in blastResult2 has none
				String reciprocalHitName = "no hits";
				if(reciprocalQuery != null)
					reciprocalHitName = reciprocalQuery.blastHits.get(0).name;
				boolean reciprocalMatch = query.name.equals(reciprocalHitName);			
				if(debug) System.out.println("\n=====processing query " + query.name + " from blastResult1");
				if(debug) System.out.println("hit for this is " + hit.name);
				if(debug) System.out.println("reciprocalQuery in blastResult2 = " + reciprocalQuery.name);
				if(debug) System.out.println("reciprocalHitName = " + reciprocalHitName);
				if(debug) System.out.println("reciprocalMatch = " + reciprocalMatch);
				writer.write(query.name + "\t" + hit.name + "\t" + reciprocalHitName + "\t" + reciprocalMatch + "\n");
			}		
		}		
	}

}
