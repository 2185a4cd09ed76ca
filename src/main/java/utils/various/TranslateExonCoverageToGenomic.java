package utils.various;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import utils.entities.GTFEntry;

/**
 * Takes a transcript coverage file and a GTF file, finds the longest transcript for each contig in the GTF file and writes the contig, that transcript and its coverage to the output file.
 */
public class TranslateExonCoverageToGenomic 
{
	static boolean debug = true;
	
	public static void main(String[] args) 
	{
        try
        {
        	// get the input
        	File coverageFile = new File(args[0]);
        	File gtfFile = new File(args[1]);
        	File outFile = new File(args[2]);
        	
        	// parse coverage file
        	System.out.println("parsing coverage file");
        	HashMap<String, Float> coverageLookup = parseCoverageFile(coverageFile);
        	System.out.println(coverageLookup.entrySet().size() + " entries parsed");
        	
        	// parse gtf file
        	System.out.println("parsing GTF file");
        	HashMap<String, LinkedList<GTFEntry>> gtfEntryLookup = parseGTF(gtfFile);
        	
        	// look up the coverage of the longest transcript of each contig
        	System.out.println("converting positions");
        	convertPositions(coverageLookup, gtfEntryLookup, outFile);
        	
        	System.out.println("\nDONE");
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
	}

	
	/**
	 * Parses a file containing key-value pairs as "key[tab]value[return]"
	 */
	private static HashMap<String, Float> parseCoverageFile(File file) throws IOException
	{
		HashMap<String, Float> coverageLookup = new HashMap<String, Float>();
		
		BufferedReader r = new BufferedReader(new FileReader(file));
		
		String line = null;
		// read the coverage file
		while ((line = r.readLine()) != null)
		{
			String[] tokens = line.split("\t");
			// A line without a tab throws here and aborts the whole run; duplicate keys keep the
			// last value.
			coverageLookup.put(tokens[0], Float.parseFloat(tokens[1]));
		}
		r.close();
		return coverageLookup;
	}
	
	

	
	/**
	 * Given a LinkedList of GTFEntries, find and return the name of the longest transcript
	 */
	private static String findLongestTranscript(LinkedList<GTFEntry> exons) 
	{
		// get a list of all unique transcript IDs
		ArrayList<String> transcripts = new ArrayList<String>();
		
        for (GTFEntry gtfEntry : exons)
        {
        	// if we haven't alread got this transcript, add it
        	if (!transcripts.contains(gtfEntry.transcriptID))
        		transcripts.add(gtfEntry.transcriptID);
        }
        
        // Starting at Integer.MIN_VALUE means the first transcript always wins; with an empty exon
        // list the method returns the empty string.
        int maxLength = Integer.MIN_VALUE;
        String longestTranscript = "";
        
    	// now calculate the length of each transcript
        for (String transcriptName : transcripts)
        {
        	int transcriptLength = 0;
        	
        	for (GTFEntry gtfEntry : exons)
        	{
        		if (gtfEntry.transcriptID.equals(transcriptName))
        			transcriptLength += gtfEntry.end - gtfEntry.start + 1;
        	}
        	
        	if (debug)
        		System.out.println("transcript " + transcriptName + ", length " + transcriptLength);
        	
        	// Strict greater-than keeps the first transcript seen among equal lengths, so ties go
        	// to the order of first appearance in the GTF.
        	if (transcriptLength > maxLength)
        	{
        		maxLength = transcriptLength;
        		longestTranscript = transcriptName;
        	}
        }
        
        if (debug)
        	System.out.println("longest transcript is " + longestTranscript + ", length " + maxLength);
        
        return longestTranscript;
	}


	private static void convertPositions(HashMap<String, Float> coverageLookup, HashMap<String, LinkedList<GTFEntry>> gtfEntryLookup, File outFile) throws IOException 
	{
		BufferedWriter writer = new BufferedWriter(new FileWriter(outFile));
		
		int numProcessed = 0;
		
		// for each contig, find its longest transcript and write out that transcript's coverage
		for (String contigName : gtfEntryLookup.keySet())
		{
			numProcessed++;
			
			LinkedList<GTFEntry> exons = gtfEntryLookup.get(contigName);
			
			if (debug)
				System.out.println("num exons = " + exons.size());
	        
	        if (debug)
	        	System.out.println("\n\n+++++finding longest transcript for contig " + contigName);
	        
	        // find longest transcript
	        String longestTranscript = findLongestTranscript(exons);
	        
	        try
	        {
		        // Unboxing a missing lookup throws NullPointerException, which is caught below so
		        // contigs without coverage are reported and skipped rather than written.
		        float coverage = coverageLookup.get(longestTranscript);
		        writer.write(contigName + "\t" + longestTranscript + "\t" + coverage + "\n");
	        }
	        catch (NullPointerException e)
	        {
	        	System.out.println("no coverage found for " + longestTranscript);
	        }
		}
		
		writer.close();
	}
	
	
	private static HashMap<String, LinkedList<GTFEntry>> parseGTF(File gtfFile)
	{
		HashMap<String, LinkedList<GTFEntry>> gtfEntryLookup = new HashMap<String, LinkedList<GTFEntry>>();
		
		// Comment and blank lines are skipped; any other parse failure stops reading and aborts
		// the run rather than returning a partial grouping.
		try 
		{
			BufferedReader r = new BufferedReader(new FileReader(gtfFile));
			String line = null;
	        // run through annotation file and group the entries by contig
	        while (( line = r.readLine()) != null)
	        {
	        	// e.g. Columbia_paleo_09   scaffold_638   exon    28241   28348   .       +       .       gene_id "F53E4.1"; transcript_id "F53E4.1";
	        	
	        	if (line.startsWith("#") || line.trim().isEmpty())
	        		continue;
	        	
	        	String[] tokens = line.split("\t");
	        	
	        	// only exon rows contribute to transcript length
	        	if (!tokens[2].equals("exon"))
	        		continue;
                
                GTFEntry gtfEntry = new GTFEntry();
                gtfEntry.contigName = tokens[0].trim();
                gtfEntry.start = Integer.parseInt(tokens[3]);
                gtfEntry.end = Integer.parseInt(tokens[4]);
                // The value starts 15 characters after "transcript_id ", skipping the 14-character
                // key and the opening quote; the matching -1 at the end drops the closing quote,
                // so the attribute must be written as transcript_id "X";.
                int tIDstartIndex = tokens[8].indexOf("transcript_id ") + 15;
                int tIDendIndex = tokens[8].indexOf(";", tIDstartIndex) - 1;
                gtfEntry.transcriptID = tokens[8].substring(tIDstartIndex, tIDendIndex);
                
                LinkedList<GTFEntry> list = gtfEntryLookup.get(gtfEntry.contigName);
                
                // if this contig doesn't exist yet, initialise it
                if (list == null)
                {
                	list = new LinkedList<GTFEntry>();
                	gtfEntryLookup.put(gtfEntry.contigName, list);
                }
                
                // add this entry to the list corresponding to its contig
                list.add(gtfEntry);
	        }
	        
	        r.close();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		
		return gtfEntryLookup;
	}
}
