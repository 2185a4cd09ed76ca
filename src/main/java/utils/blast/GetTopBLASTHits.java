package utils.blast;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import utils.blast.xmlparser.BLASTHit;
import utils.blast.xmlparser.BLASTQuery;
import utils.blast.xmlparser.BLASTResult;
import utils.blast.xmlparser.BLAST_SAXParser;

/**
 * This class reads in a BLAST result in XML or table format and extracts the specified number of top hits for all queries.
 *
 */

public class GetTopBLASTHits {

	static final String USAGE = "java -Xmx4g utils.blast.GetTopBLASTHits <inputFile, xml or txt> <outputFile, txt> <input & output extended table format true|false> <# top hits to output> <# top hits to exclude>" ;
	static final int FILETYPE_XML = 1;
	static final int FILETYPE_TXT = 2;
	static boolean debug = false;

	public static void main(String[] args){
		
		try{
			
			//check args
			if(args.length!=5){
				System.out.println(USAGE);
			}
			
			//parse args
			String inputFilePath = args[0];
			String outputFilePath = args[1];
			// The same flag controls whether the input table is read and the output is written in
			// the extended format.
			boolean outputExtendedTableFormat = Boolean.parseBoolean(args[2]);
			int numTopHits = Integer.parseInt(args[3]);
			int numTopHitsToExclude = Integer.parseInt(args[4]);
			
			System.out.println("extracting top BLAST hits");
			System.out.println("numTopHits = " + numTopHits);
			System.out.println("numTopHitsToExclude = " + numTopHitsToExclude);
			
			//load input file
			BLASTResult blastResultTopHitsOnly = extractTopBLASTHits(inputFilePath, numTopHits, numTopHitsToExclude, outputExtendedTableFormat);
			
			//write output
			System.out.println("\noutputting results to file");
			if(outputExtendedTableFormat){
				blastResultTopHitsOnly.outputTopHSPsInExtendedTableFormat(new File(outputFilePath));
			}else{
				blastResultTopHitsOnly.outputTopHSPsInStandardTableFormat(new File(outputFilePath));			
			}
			
			System.out.println("done");			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Read in a BLAST result and, for each query with hits, extract up to
	 * numTopHits hits, skipping the first numTopHitsToExclude hits.
	 * @param inputFilePath BLAST result, XML if the path ends in "xml", table otherwise
	 * @param numTopHits number of hits to keep per query
	 * @param numTopHitsToExclude number of leading hits to skip per query
	 * @param outputExtendedTableFormat whether the input table is in extended format
	 * @return a result containing only the extracted hits
	 * @throws IOException 
	 * @throws ParseException 
	 */
	public static BLASTResult extractTopBLASTHits(String inputFilePath, int numTopHits, int numTopHitsToExclude, boolean outputExtendedTableFormat) throws IOException, ParseException{
	
		//instantiate top hits data structure
		BLASTResult blastResultTopHitsOnly = new BLASTResult();
		
		//determine file type from file extension
		int fileType = -1;
		// Any path that does not end in "xml" is parsed as a table, whatever its actual extension.
		if(inputFilePath.endsWith("xml")){
			fileType = FILETYPE_XML;
		}else{ //text is the default
			fileType = FILETYPE_TXT;
		}
		
		System.out.println("parsing BLAST result");
		BLASTResult unfilteredBlastResult = null;
		if(fileType==FILETYPE_XML){
			BLAST_SAXParser parser = new BLAST_SAXParser();
			unfilteredBlastResult = parser.parseBLASTOutputXML(parser, inputFilePath);
		}else{
			unfilteredBlastResult = BLASTTableParser.parseBLASTOutputTable(new File(inputFilePath), outputExtendedTableFormat);
		}
		System.out.println("done parsing raw BLAST result");
		unfilteredBlastResult.printShortSummary();
		
		//now process the BLAST results, extracting top hits
		System.out.println("filtering raw BLAST result");		
		
		System.out.println("\nextracting top hits");
		int count = 0;
		for(BLASTQuery query: unfilteredBlastResult.blastQueries){
			count++;
			//inner loop over each blast hit for this query
			//all BLAST hits in list are already sorted by hit E value			
			if(debug) System.out.println("\n=====query = " + query.name);
			// Queries without hits are dropped entirely rather than kept as empty queries.
			if(query.blastHits.size()>0){
				
				//create new query to include top hit(s)				
				BLASTQuery newQuery = new BLASTQuery();
				newQuery.name = query.name;
				newQuery.queryLength = query.queryLength;
				
				blastResultTopHitsOnly.blastQueries.add(newQuery);
				if(debug) System.out.println("adding query " + newQuery.name);
				// Keeps hits at positions numTopHitsToExclude through
				// numTopHitsToExclude+numTopHits-1. For example, exclude 1 and top 2 keeps the
				// second and third hits. A query with no more than numTopHitsToExclude hits is
				// still added, with an empty hit list.
				for(int i = 0; i < numTopHits; i++){
					
					int index = i + numTopHitsToExclude;
					if((index+1)> query.blastHits.size()){
						break;//if no hits for this index, quit the loop
					}
					//add hits to current query
					BLASTHit topHit = query.blastHits.get(index);
					newQuery.blastHits.add(topHit);
					if(debug) System.out.println("adding hit "  + topHit.name);
				}
			}
		}
		// This counts queries added, not hits.
		System.out.println("\n# top hits extracted = " + blastResultTopHitsOnly.blastQueries.size());
		
		return blastResultTopHitsOnly;
			
		
	}	
	

}
