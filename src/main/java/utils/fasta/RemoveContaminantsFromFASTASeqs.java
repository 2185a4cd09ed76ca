/*
 * Masks contaminant regions in FASTA sequences using a BLAST XML result. For each query with hits,
 * every HSP's query span is replaced by Ns in the stored sequence, and the sequence is written out
 * unless some HSP covered half or more of it. Sequences are loaded by FastaParser with names cut
 * at the first space, and each BLAST query name is looked up in that map. The output holds only
 * sequences that appear as BLAST queries, in the BLAST result's order.
 */
package utils.fasta;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import utils.blast.xmlparser.BLASTHit;
import utils.blast.xmlparser.BLASTQuery;
import utils.blast.xmlparser.BLASTResult;
import utils.blast.xmlparser.BLAST_HSP;
import utils.blast.xmlparser.BLAST_SAXParser;

public class RemoveContaminantsFromFASTASeqs
{

	static final String USAGE = "java -Xmx1024m utils.fasta.RemoveContaminantsFromFASTASeqs <FASTA file> <clean file> <BLAST result, XML>";

	/**
	 * Masks regions of the FASTA sequences hit in the BLAST result with Ns;
	 * queries without hits are written out unchanged
	 */
	public static void main(String[] args)
	{
		try
		{
			
			if (args.length != 3)
				System.out.println("Incorrect number of arguments supplied. Usage: "+ USAGE);
	
			File fastaFile = new File(args[0]);
			File cleanedFile = new File(args[1]);
			File blastResultXML = new File(args[2]);
			
			BufferedWriter writer = new BufferedWriter(new FileWriter(cleanedFile));

			System.out.println("parsing FASTA file");
			LinkedHashMap<String, String> sequenceLookup = FastaParser.parseFile(fastaFile, true);
			
			System.out.println("parsing BLAST result");
			BLAST_SAXParser parser = new BLAST_SAXParser();
			BLASTResult blastResult = parser.parseBLASTOutputXML(parser, blastResultXML.getAbsolutePath());
			int totalHSPCount = 0;
			
			for(BLASTQuery query : blastResult.blastQueries)
			{
				
				if(query.iterationMessage.equals(""))
				{
					LinkedList<BLASTHit> hits = query.blastHits;
					// Each HSP masks the sequence further; it is written once after all of them,
					// unless one HSP covered half or more of it.
					boolean discard = false;
					for(BLASTHit hit : hits)
					{
						for(BLAST_HSP hsp : hit.hspList)
						{
							// mask out the sequence segment here
								
							System.out.println("\n=======contamination found for query " + query.name + " -- hit name: " + hit.name);
							System.out.println("start " + hsp.queryFrom + ", end " + hsp.queryTo);
							// HSP coordinates are 1-based and inclusive, so a span from 21 to 30
							// has length 10.
							int length = hsp.queryTo - hsp.queryFrom + 1;
							System.out.println("length of contaminated region is " + length);
							String mask = getNs(length);
							
							System.out.println("looking up query " + query.name);
							// The sequence is read from the map on each HSP, so a later HSP starts
							// from the sequence already masked by earlier ones.
							String oldSequence = sequenceLookup.get(query.name);
							
							// The start case is checked before the end case, so an HSP covering
							// the whole sequence takes the start branch.
							boolean seqStartOnlyContaminated = (hsp.queryFrom == 1);
							boolean seqEndOnlyContaminated = (hsp.queryTo == oldSequence.length());
							
							String keepMe1 = null;
							String keepMe2 = null;
							
							String newSeq = null;
							if(seqStartOnlyContaminated)
							{
								System.out.println("contamination at start only - keeping region from " + hsp.queryTo + " to end");
								// substring(queryTo) drops the first queryTo characters, which
								// form the span when it starts at 1; with queryTo 10 on 100 bases,
								// 10 Ns plus 90 kept bases give 100 again.
								keepMe1 = oldSequence.substring(hsp.queryTo);
								newSeq = mask + keepMe1;
							}
							else if(seqEndOnlyContaminated)
							{
								System.out.println("contamination at end only - keeping region from 0 to " + (hsp.queryFrom-1));
								// The first queryFrom-1 characters precede the span; a span from
								// 91 to 100 keeps 90 bases followed by 10 Ns.
								keepMe1 = oldSequence.substring(0, hsp.queryFrom-1);
								newSeq = keepMe1 + mask;
							}
							else // contamination is in the middle
							{
								System.out.println("contamination in the middle");
								System.out.println("keeping one region from " + hsp.queryTo + " to end");
								keepMe1 = oldSequence.substring(hsp.queryTo);
								System.out.println("keeping one region from 0 to " + (hsp.queryFrom-1));
								// A span from 21 to 30 on 100 bases keeps 20 leading and 70
								// trailing bases around 10 Ns, so the length is preserved.
								keepMe2 = oldSequence.substring(0, hsp.queryFrom-1);
								newSeq = keepMe2 + mask + keepMe1;
							}														
							// Converts the 1-based inclusive span to a 0-based substring, printed
							// for comparison with the mask.
							String contaminatedSeq = oldSequence.substring(hsp.queryFrom-1, hsp.queryTo);
							
							System.out.println("length of mask = " + mask.length());
							System.out.println("length of contaminatedSeq = " + contaminatedSeq.length());
							System.out.println("length of retained sequence = " + keepMe1.length());
							System.out.println("length of original sequence = " + oldSequence.length());
							System.out.println("length of masked sequence = " + newSeq.length());
							
							System.out.println("original sequence = \n" + oldSequence);
							System.out.println("contaminated sequence = \n" + contaminatedSeq);
							System.out.println("retained sequence = \n" + keepMe1);
							if(keepMe2 != null)
								System.out.println("retained sequence 2 = \n" + keepMe2);
							System.out.println("masked sequence = \n" + newSeq);
							
							// Share of the current sequence covered by this one HSP, so 10 Ns on
							// 100 bases gives 10.0; spans from separate HSPs are not summed.
							float percentContaminated = ((float)mask.length() / oldSequence.length()) * 100;
									
							System.out.println("percentContaminated = " + percentContaminated);
							
							// check percent contamination
							// if >= 50%, output nothing.
							// otherwise, output the masked sequence.
							
							if(percentContaminated < 50)
							{
								System.out.println("outputting sequence");
								// Storing the masked sequence lets the next HSP and the final
								// write build on it.
								sequenceLookup.put(query.name, newSeq);
							}
							else
							{
								System.out.println("discarding sequence");
								// Once set, the flag stays set for this query, so its sequence is
								// not written even if later HSPs are small.
								discard = true;
							}
							totalHSPCount++;
							
						} // end iteration over HSPs
					} // end iteration over hits					
					if(!discard)
					{
						// dump sequence to file
						writer.write(">" + query.name);
						writer.newLine();
						writer.write(sequenceLookup.get(query.name));
						writer.newLine();
					}
				}
				else
				{
					String oldSequence = sequenceLookup.get(query.name);
					writer.write(">" + query.name);
					writer.newLine();
					writer.write(oldSequence);
					writer.newLine();
				}
					
				} // end iteration over queries
			
			System.out.println("\nDONE -- number of contaminant hits = " + totalHSPCount);
			writer.close();
			
		}catch(Exception e){e.printStackTrace();}
	}

	
	/**
	 * Builds a run of N characters of the given length; zero or a negative number gives an empty
	 * string.
	 */
	private static String getNs(int number)
	{
		StringBuilder nString = new StringBuilder();
		for(int i=0; i<number; i++)
		{
			nString.append("N");
		}
		return nString.toString();
	}
}
