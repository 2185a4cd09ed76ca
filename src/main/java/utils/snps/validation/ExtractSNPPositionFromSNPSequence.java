/*
 * Reads a tab-separated file of name and sequence pairs into a map of SNPSequence objects keyed by
 * each object's name field, where a repeated name keeps the last line. On an exception the stack
 * trace is printed and the map is returned as filled so far, or null if the file could not be
 * opened.
 */
package utils.snps.validation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

import utils.entities.SNPSequence;

public class ExtractSNPPositionFromSNPSequence 
{
	public static HashMap<String, SNPSequence> extractSNPSeqsFromFile(File snpFile)
	{
		System.out.println("extractSNPSeqsFromFile");
		
		HashMap<String, SNPSequence> snpSeqLookup = null;  
		
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(snpFile));

			snpSeqLookup = new HashMap<String, SNPSequence>();
			
			String line = null;
			
			while((line = reader.readLine()) != null)
			{
				// A line with fewer than two tab fields throws an index exception, which stops the
				// read at that line.
				String[] tokens = line.split("\t");
				
				String snpName = tokens[0];
				String snpSequence = tokens[1];
				
				SNPSequence sequence = new SNPSequence(snpName, snpSequence);
								
				snpSeqLookup.put(sequence.name, sequence);
			}
			
			reader.close();
			
			System.out.println("extractSNPSeqsFromFile complete");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return snpSeqLookup;
	}
}
