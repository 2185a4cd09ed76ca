/*
 * Holds the queries parsed from BLAST XML output and turns them into console summaries or
 * tab-separated tables. Queries sit in an ordered list, with a name map kept in step only by
 * addBLASTQuery. Each query's hits and each hit's HSP list are walked in nested loops. The file
 * writers put a header first, then one row per HSP, or a short row for a query whose message is
 * "No hits found".
 */
package utils.blast.xmlparser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class BLASTResult
{
	/**
	 * Insertion order here sets the order of output rows. The SAX parser in this package adds to
	 * this list directly, so its queries never reach queryLookup.
	 */
	public LinkedList<BLASTQuery> blastQueries = new LinkedList<BLASTQuery>();
	/**
	 * Filled only by addBLASTQuery. A repeated name replaces the earlier entry, so lookup returns
	 * the last query added under that name.
	 */
	public HashMap<String, BLASTQuery> queryLookup = new HashMap<String, BLASTQuery>();
	
	/**
	 * Scientific notation with at most one fraction digit, e.g. 3.456E-10 is written as 3.5E-10.
	 * Only outputResultInTableFormat uses it; the other writers print eValue as it is.
	 */
	static DecimalFormat decimalFormat = new DecimalFormat("0.#E0");
	
	public void printShortSummary()
	{
		System.out.println("number of queries in BLASTResult object = " + blastQueries.size());
		// Sums hspList sizes over every hit of every query, e.g. two hits with 3 and 1 HSPs give
		// 4.
		int totalNumHSPs = 0;
		for(BLASTQuery query: blastQueries)
		{
			for(BLASTHit hit: query.blastHits)
			{
				totalNumHSPs += hit.hspList.size();
			}
		}
		System.out.println("total number of HSPs in BLASTResult object = " + totalNumHSPs);
	}
	
	public void printFullSummary()
	{
		System.out.println("\n\n\n===============RESULTS SUMMARY==================");
		for(BLASTQuery query: blastQueries)
		{
			System.out.println(		"\n\n=========query: " + query.name);
			for(BLASTHit hit: query.blastHits)
			{
				System.out.println(	"\n++++hit: " + hit.name);
				for(BLAST_HSP hsp: hit.hspList)
				{
					System.out.println("&&&HSP: " + hsp.hspNum);
					System.out.println("alignment length: " + hsp.alignLength);
					System.out.println("identityPercent: " + hsp.identityPercent);
					System.out.println("e-value: " + hsp.eValue);
					System.out.println("hsp.hitFrom: " + hsp.hitFrom);
					System.out.println("hsp.hitTo: " + hsp.hitTo);
				}
			}
		}
	}
	
	/**
	 * Sixteen column names, in the same order as the values outputTopHSPsInExtendedTableFormat
	 * writes on each row.
	 */
	public static void writeExtendedTableHeader(BufferedWriter writer) throws IOException
	{
//		#fields: qseqid sseqid pident length mismatch gapopen qstart qend sstart send evalue bitscore qlen slen qcovs qcovhsp
		
		writer.write(	"qseqid\tsseqid\tpident\tlength\tmismatch\tgapopen\tqstart\tqend\tsstart\tsend\tevalue\tbitscore\tqlen\tslen\tqcovs\tqcovhsp\n");
	}
	
	/**
	 * Twelve columns matching the rows of outputResultInTableFormat and
	 * outputTopHSPsInStandardTableFormat. The line ends with a tab before the newline, like each
	 * data row.
	 */
	public static void writeStandardTableHeader(BufferedWriter writer) throws IOException
	{
		writer.write(	" Query id"			+ "\t" +
						"Subject id"		+ "\t" +
						"% identity"		+ "\t" +
						"alignment length"	+ "\t" +
						"mismatches"		+ "\t" +
						"gap openings"		+ "\t" +
						"q. start"			+ "\t" +
						"q. end"			+ "\t" +
						"s. start"			+ "\t" +
						"s. end"			+ "\t" +
						"e-value"			+ "\t" +
						"bit score"			+ "\t" +
						"\n");	
	}
	
	/**
	 * Writes rows only, with no header, and leaves the writer open, so the caller must close it.
	 * Every query needs a non-null iterationMessage, since equals is called on it.
	 */
	public void outputResultInTableFormat(BufferedWriter writer) throws IOException
	{
		for(BLASTQuery query: blastQueries)
		{
			// A hitless query gets one three-field row of name, length and the message in place of
			// the HSP columns.
			if(query.iterationMessage.equals("No hits found"))
			{
				writer.write(query.name + "\t");
				writer.write(query.queryLength + "\t");
				writer.write("No hits found");
				writer.newLine();
				continue;
			}
			
			for(BLASTHit hit: query.blastHits)
			{
				for(BLAST_HSP hsp: hit.hspList)
				{
					writer.write(query.name + "\t");
					writer.write(hit.name + "\t");
					writer.write(hsp.identityPercent + "\t");
					writer.write(hsp.alignLength + "\t");
					writer.write(hsp.numMismatches + "\t");
					writer.write(hsp.numGapOpenings + "\t");
					writer.write(hsp.queryFrom + "\t");
					writer.write(hsp.queryTo + "\t");
					writer.write(hsp.hitFrom + "\t");
					writer.write(hsp.hitTo + "\t");
					// Only this writer shortens eValue through decimalFormat.
					writer.write("" + decimalFormat.format(hsp.eValue) + "\t");
					writer.write("" + hsp.bitScore + "\t");
					writer.newLine();
				}
			}
		}//for all queries
	}
	
	
	/**
	 * Writes every HSP of every hit under the extended header, not a subset. The last four columns
	 * add query length, hit length and the two coverage values. I/O failures are printed, not
	 * rethrown.
	 */
	public void outputTopHSPsInExtendedTableFormat(File outfile)
	{
		System.out.println("writing BLAST result to file in table format");
		BufferedWriter writer = null;
		try
		{
			writer = new BufferedWriter(new FileWriter(outfile));
			writeExtendedTableHeader(writer);
			for(BLASTQuery query: blastQueries)
			{
				if(query.iterationMessage.equals("No hits found"))
				{
					writer.write(query.name + "\t");
					writer.write(query.queryLength + "\t");
					writer.write("No hits found");
					writer.newLine();
					continue;
				}
				
				for(BLASTHit hit: query.blastHits)
				{
					for(BLAST_HSP hsp: hit.hspList)
					{
								writer.write(query.name + "\t");
								writer.write(hit.name + "\t");
								writer.write(hsp.identityPercent + "\t");
								writer.write(hsp.alignLength + "\t");
								writer.write(hsp.numMismatches + "\t");
								writer.write(hsp.numGapOpenings + "\t");
								writer.write(hsp.queryFrom + "\t");
								writer.write(hsp.queryTo + "\t");
								writer.write(hsp.hitFrom + "\t");
								writer.write(hsp.hitTo + "\t");
								writer.write(hsp.eValue + "\t");
								writer.write(hsp.bitScore + "\t");
								writer.write(query.queryLength + "\t");
								writer.write(hit.length + "\t");
								writer.write(hsp.queryCoverageTotal + "\t");
								writer.write(hsp.queryCoverageHSPOnly + "\t");
								writer.newLine();	
					}
				}
			}//for all queries
			writer.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}//outputTopHSPsInExtendedTableFormat
	
	
	/**
	 * Writes the same rows as outputResultInTableFormat, but eValue is unformatted. Opens, fills
	 * and closes its own writer, and prints failures rather than rethrowing them.
	 */
	public void outputTopHSPsInStandardTableFormat(File outfile)
	{
		System.out.println("writing BLAST result to file in table format");
		BufferedWriter writer = null;
		try
		{
			writer = new BufferedWriter(new FileWriter(outfile));
			writeStandardTableHeader(writer);
			for(BLASTQuery query: blastQueries)
			{
				if(query.iterationMessage.equals("No hits found"))
				{
					writer.write(query.name + "\t");
					writer.write(query.queryLength + "\t");
					writer.write("No hits found");
					writer.newLine();
					continue;
				}
				
				for(BLASTHit hit: query.blastHits)
				{
					for(BLAST_HSP hsp: hit.hspList)
					{
								writer.write(query.name + "\t");										//1
								writer.write(hit.name + "\t");											//2 
								writer.write( "" + hsp.identityPercent + "\t");							//3
								writer.write(hsp.alignLength + "\t");									//4
								writer.write(hsp.numMismatches + "\t");									//5
								writer.write(hsp.numGapOpenings + "\t");								//6
								writer.write(hsp.queryFrom + "\t");										//7
								writer.write(hsp.queryTo + "\t");										//8
								writer.write(hsp.hitFrom + "\t");										//9
								writer.write(hsp.hitTo + "\t");											//10
								writer.write( "" + hsp.eValue + "\t");									//11
								writer.write( "" + hsp.bitScore + "\t");								//12
								writer.newLine();	
					}
				}
			}//for all queries
			writer.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}//outputTopHSPsInStandardTableFormat
	
	
	
	/**
	 * Opens the file and writes the standard header, then hands the rows to
	 * outputResultInTableFormat before closing.
	 */
	public void outputResultAsTable(File outfile)
	{		
		System.out.println("writing BLAST result to file in table format");
		BufferedWriter writer = null;
		try
		{
			writer = new BufferedWriter(new FileWriter(outfile));
			writeStandardTableHeader(writer);
			outputResultInTableFormat(writer);
			writer.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Scans in list order and returns the first query with an equal name, or null when none
	 * matches. Unlike the map lookup, it also finds queries added straight to blastQueries.
	 */
	public BLASTQuery getBLASTQueryByName(String name)
	{
		BLASTQuery queryToReturn = null;
		if(this.blastQueries.size() > 0)
		{
			for(BLASTQuery query: this.blastQueries)
			{
				if(query.name.equals(name))
				{
					queryToReturn = query;
					break;
				}
			}
		}
		return queryToReturn;
	}
	
	public BLASTQuery getBLASTQueryFromLookup(String queryName)
	{
		return queryLookup.get(queryName);
	}
	
	public void addBLASTQuery(BLASTQuery blastQuery)
	{
		// Adding to both collections keeps the list and the map in step.
		this.blastQueries.add(blastQuery);
		this.queryLookup.put(blastQuery.name, blastQuery);
	}
	
} //class BLASTResult
