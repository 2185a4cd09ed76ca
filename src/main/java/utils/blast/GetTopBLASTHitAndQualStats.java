package utils.blast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * This class gets the top BLAST hit info from BLAST results in HTML format, and will also output some BLAST hit quality stats.
 * It is more limited in function than the other BLAST-related tools in this package, and requires human-readable BLAST input file.
 *
 */
  public class GetTopBLASTHitAndQualStats{

	 static final String USAGE = "Usage: java utils.blast.GetTopBLASTHitAndQualStats <blastresult in HTML> <output file> <number of top hits to extract>";

	/**
	 * Scans the HTML report query by query and records up to the requested number of hits per
	 * contig. Each hit line is followed by its query length, target length, bit score, e-value,
	 * match length and identity percentage.
	 */
	public static void main(String[] args) {
		  
		   String line = null;
		   
		   try{
			  
			  // A wrong argument count only prints the usage. Execution continues and fails on the
			  // first missing argument.
			  if(args.length!=3){
				  System.out.println(USAGE);
			  }
			   
			  //read blast results file, get top hit name plus quality stats
			  File blastResultFile = new File(args[0].trim()); 
			  System.out.println("=================================================================");
		      System.out.println("utils.blast.GetTopBLASTHitAndQualStats");
		      System.out.println("parsing BLAST results file  " + blastResultFile.getName() );
		      
		      //instantiate the output writer
		      File outFile = new File(args[1].trim());
	          BufferedWriter writer = new BufferedWriter(new FileWriter(outFile));
		      
		      int numTopHits = Integer.parseInt(args[2]);
		      System.out.println("extracting top " + numTopHits + " BLAST hits");
			  
			  HashMap<String, LinkedList<String>> contigLookup = new HashMap<String, LinkedList<String>>();
			   
			  int linesRead = 0;
		      int contigsFound = 0;
			  int queryNumber = 0;
			 		   
			  BufferedReader blastoutputReader = new BufferedReader(new FileReader(blastResultFile));
			  
			  line = blastoutputReader.readLine(); //get first line
			  linesRead ++;
			  
			  //Fasta.Query=c-03546-p-l-0005-contig-00026 isotig00049,  /len=1552
			 
			  //while not end of file
			  while(line!=null){
				 
				//if part of results for one single query....
				String contigName = null;
				String queryLength = null;
				if(line.contains("Query=")){				
					queryNumber++;
					System.out.print("\rquery " + queryNumber);
					// Takes the contig name as the text between the first and second spaces of the
					// "Query=" line, or everything after the first space when there is no second
					// space.
					int spaceIndex = line.indexOf(" ", line.indexOf(" ") + 1);
					if (spaceIndex != -1){
						contigName = line.substring(line.indexOf(" "), spaceIndex).trim();
					} else {				
						contigName = line.substring(line.indexOf(" ")).trim();
					};								
					line = blastoutputReader.readLine().trim();
					//Length=869 (843 letters)
					while(!line.contains("letters")){
						line = blastoutputReader.readLine().trim();
					}
					// The query length is read from inside the parentheses, e.g. "Length=869 (843
					// letters)" gives "843". The value ends at the first space after the
					// opening parenthesis.
					queryLength = line.substring(line.indexOf("(") + 1, line.indexOf(" ", line.indexOf("(")));
					
					int hitsExtracted = 0;
					//if results found
					while( line!=null && ( !line.startsWith("<HTML>") ) && hitsExtracted < numTopHits){
						
						line = blastoutputReader.readLine();
						linesRead++;
						
						if(line!=null){						
						
							//get the current list of top hits for this query
							//create if necessary
							LinkedList<String> tophits = contigLookup.get(contigName); 
							// The entry is created before any hit is seen, so a query that reaches
							// "<HTML>" without a hit line still appears in contigsFound, with an
							// empty list.
							if(tophits==null){
								tophits = new LinkedList<String>();
								contigLookup.put(contigName, tophits);
								contigsFound++;				  
						    }
							
							if(line.startsWith(">")){//if line with start of hit.....
								// extractHit reads ahead on the same reader, so on return the
								// stream sits past that hit's identities line.
								String topHitStr = extractHit(line, blastoutputReader, queryLength);
								if(topHitStr != null){
									tophits.add(topHitStr);
								}
								
								//iterate top hit counter
								hitsExtracted++;
							}
							
							if(line.contains("No hits found")){
		
								// No hits found
								tophits.add("no hits");							
								break;				
							}
						}
					}
				}
				
				line = blastoutputReader.readLine();
				linesRead ++;
					  
			}
		
		    blastoutputReader.close();
			  
		   //write data to file
		   System.out.println();
		   writer.write("contig name\ttop hit\tquery length\ttarget length\tbit score\te-Value\tmatch Length\tidentities %\n" );
		   System.out.println("outputting hits to file");
		   for(String contig: contigLookup.keySet()){
			   for(String topHit: contigLookup.get(contig)){
				   writer.write(contig + "\t");
				   writer.write(topHit);
				   writer.newLine();
			   }
		   }
		     
		   writer.close();
		   System.out.println("contigsFound = " + contigsFound);
		   // A repeated query name reuses the same map entry, so contigsFound falls below
		   // queryNumber. That difference is the only duplicate check.
		   if(contigsFound != queryNumber){
			   System.out.println("===================================================================================");
			   System.out.println("ERROR: duplicate query names found -- \nBLAST input contained non-unique sequence names!");
			   System.out.println("===================================================================================");
		   }
			  
		   
			   
		   }catch(Exception ex){
			   System.out.println("problem on line: " + line);
			   ex.printStackTrace();
		   }
	 }
	 
	/**
	 * Parses one hit block and returns the tab-joined hit name and statistics, or null if any line
	 * does not match the expected layout.
	 */
	private static String extractHit(String line, BufferedReader blastoutputReader, String queryLength){
		String topHitStr = null;
		try{		
			StringBuilder topHit = new StringBuilder();
			
	        //take the hit name text following the link tag
			topHit.append(line.substring(line.indexOf("</a>")+4));
			
			//read in the next lines that contain the hit name, adding the accumulated name string
			line = blastoutputReader.readLine();
			while(!line.contains("Length = ")){
				topHit.append(line);
				line = blastoutputReader.readLine();
			}
			
			// Length = 61
			String topHitLength = line.substring(line.indexOf("=")+2);
			
			//skip to the line that has alignment score etc. and get those values
			line = blastoutputReader.readLine();
						
			//Score = 334 bits (856),  Expect = 7e-90
			line = blastoutputReader.readLine();

			int firstEqualSignIndex = line.indexOf("=");
			String score = line.substring(firstEqualSignIndex+2,line.indexOf(","));
			// The e-value starts two characters after the second '=', e.g. "Expect = 7e-90" gives
			// "7e-90".
			int secondEqualSignIndex = line.indexOf("=", firstEqualSignIndex+1)+2;
			String eValue = line.substring(secondEqualSignIndex);
			// An e-value printed without a mantissa, such as "e-100", gets a leading "1" so that
			// it stays numeric.
			if(eValue.startsWith("e")){
				eValue = "1" + eValue;
			}
			//Identities = 168/211 (79%)
			line = blastoutputReader.readLine();
			// From "Identities = 168/211 (79%)" this gives a match length of "211 " (the space is
			// kept) and an identity of "79".
			String matchLength = line.substring(line.indexOf("/")+1, line.indexOf("("));
			String identitiesPercent = line.substring(line.indexOf("(")+1, line.indexOf("%"));					
			
			topHitStr = topHit.toString();
			// The hit name may span several lines. Line breaks and runs of spaces are folded to
			// single spaces so the name fits in one tab-separated column.
			topHitStr = topHitStr.replaceAll("\n", " ");
			topHitStr = topHitStr.replaceAll("[ ]+", " "); //replace multiple consecutive spaces in name with single space
			topHitStr = topHitStr + "\t" + queryLength + "\t" +  topHitLength + "\t" + score + "\t" + eValue + "\t" + matchLength + "\t" + identitiesPercent;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return topHitStr;
	 	
	 }

}
