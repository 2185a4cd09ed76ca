package utils.blast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;

import utils.blast.xmlparser.BLASTHit;
import utils.blast.xmlparser.BLASTQuery;
import utils.blast.xmlparser.BLASTResult;
import utils.blast.xmlparser.BLAST_HSP;

/**
 * This class sorts through BLAST output, looking for any SNPs 
 * that have multiple BLAST HSPs, across all hits of the query,
 * with the same (integer) bit score.
 * 
 * These SNPs will be rejected from the output unique mapping file.
 * This step is meant to make sure that the SNPs are uniquely mappable 
 * to only one contig in the assembly.  Any SNP with ambiguous 
 * mappings will be rejected from the final file
 * of unique SNPs with BLAST mappings, and written to a file 
 * of failed SNPs containing those SNPs with ambiguous mappings. 
 * It will use the whole BLASTQuery, all possible hits and HSPs 
 * for this query, for determining the uniqueness of the mappings.
 *
 */
 public class RemoveNonUniqueBLASTHits{

	 static final String USAGE = "java utils.blast.RemoveNonUniqueBLASTHits <blastTableFile> <outputFile>";
	 static boolean debug = false;

	public static void main(String[] args) {

		if(args.length!=2){
			System.out.println("ERROR: Incorrect number of arguments supplied. Correct usage:" +
					"\n" + USAGE);
			System.exit(1);
		}
		File blastTableFile = new File(args[0]);
		File outputFile = new File(args[1]);

		try{
			filter(blastTableFile, outputFile);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}


	private static void filter(File blastTableFile, File outputFile)
			throws ParseException, IOException {

		int numFailedQueries = 0;

		//get the output file
		BufferedWriter passedSNPsWriter = new BufferedWriter(new FileWriter(outputFile));

		//get the output file for SNPs rejected:
    	File rejectedSNPsFile = new File(outputFile.getName() + ".failed");
    	BufferedWriter failedSNPsWriter = new BufferedWriter(new FileWriter(rejectedSNPsFile));

		//parse the input BLAST table
    	System.out.println("parsing BLAST table");
		BLASTResult blastResult = BLASTTableParser.parseBLASTOutputTable(blastTableFile, true);

		//filter out the SNPs with ambiguous mappings
		System.out.println("filtering out ambiguously mappable queries");

		for(BLASTQuery query:blastResult.blastQueries){

			if(debug) System.out.println("\n\n===========================================");
			if(debug) System.out.println("processing query " + query.name);

    		//if the bit score is the same for multiple HSPs, then reject

    		//lookup of HSPs, key = HSP bit score, value = blast HSP
    		HashMap<Integer, BLAST_HSP> bitscoreLookup = new HashMap<Integer, BLAST_HSP>();
    		boolean pass = true;
    		for(BLASTHit hit:query.blastHits){
    			if(debug) System.out.println("\n+++++processing hit " + hit.name);		
    			for(BLAST_HSP hsp:hit.hspList){
    				if(debug) System.out.println("\n&&&&&processing HSP " + hsp.toString());					
    				//get the score for this hsp
    				Integer key = new Integer((int)hsp.bitScore);
    				BLAST_HSP retrievedHSP = bitscoreLookup.get(key);
    				if(debug) System.out.println("hsp.bitScore = " + key);
    				if(debug) System.out.println("retrievedHSP = " + retrievedHSP);
    				// Any two HSPs with the same integer score fail the query, even when those
    				// scores are low and unrelated to the top hit.
    				if(retrievedHSP!=null){
    					//an alignment of same score present, so the SNP will be thrown out
    					pass = false;
    				}else{
    					//add the alignment to the lookup
    					if(debug) System.out.println("adding key " + key);					
    					bitscoreLookup.put(key, hsp);
    				}
    			}
    		}

    		if(debug) System.out.println("PASS = " + pass);

    		if(pass){
    			//write out the single mapping
    			query.outputSingleHSPToFileTabFormat(passedSNPsWriter, query.blastHits.getFirst().hspList.getFirst());
    		}else{//ambiguous mappings found
    			//write out the whole query
    			query.outputWholeQueryToFileTabFormat(failedSNPsWriter);
    			numFailedQueries++;
    		}
    	}

		System.out.println("DONE");
		System.out.println("number of queries processed = " + blastResult.blastQueries.size());
		System.out.println("number of queries failed = " + numFailedQueries);
		System.out.println("number of queries passed = " + (blastResult.blastQueries.size() - numFailedQueries));

		passedSNPsWriter.close();
		failedSNPsWriter.close();

	}

}
