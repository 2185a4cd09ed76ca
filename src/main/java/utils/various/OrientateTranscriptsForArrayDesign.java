/*
 * Writes transcripts to a FASTA file on the strand given by a protein file: args[0] is the
 * transcript FASTA, args[1] the protein file and args[2] the output. Strand signs from the protein
 * headers are collected into a map first. Each transcript is then looked up by its name up to the
 * first tab, and written unchanged for '+', reverse complemented for '-', and dropped otherwise.
 * Any exception ends the run with a stack trace.
 */
package utils.various;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import utils.Utils;
import utils.fasta.FastaParser;

public class OrientateTranscriptsForArrayDesign
{
	static final int ORIENTATION_FWD = 1;
	static final int ORIENTATION_REV = 2;

	public static void main(String[]args)
	{
		try
		{	
			File transcriptsFile = new File(args[0]);
			File proteinFile = new File(args[1]);
			File outputFile = new File(args[2]);
			
			
			LinkedHashMap<String,String> transcripts = FastaParser.parseFile(transcriptsFile, true);
		
			//now read through all protein sequences
			System.out.println("reading in proteins");
			HashMap<String, Integer> lookup = new HashMap<String, Integer>();
			BufferedReader reader = new BufferedReader(new FileReader(proteinFile));
			String line = null;
			while((line=reader.readLine())!=null)
			{
				if(line.startsWith(">"))
				{
					// A header holds a name and a strand sign separated by a tab, so '>tr7\t-'
					// maps tr7 to ORIENTATION_REV. A header with no tab has no tokens[1] and
					// throws.
					String[] tokens = line.split("\t");
					String transcriptName = tokens[0].substring(1);
					int orientation = -1;
					if(tokens[1].startsWith("+"))
						orientation = ORIENTATION_FWD;
					else if(tokens[1].startsWith("-"))
						orientation = ORIENTATION_REV;
					
					// A sign other than '+' or '-' stores -1, and a repeated name keeps only its
					// last value.
					lookup.put(transcriptName,orientation);
					
				}
			}
			
			System.out.println("outputting transcripts");
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
			//now output all transcripts, reverse complementing if rev orient
			for (Iterator<String> i = transcripts.keySet().iterator(); i.hasNext()  ;   )
			{
				String transcriptName = i.next();
				//grab the name without description
				String transcriptNameNoTabs = "";
				int index = transcriptName.indexOf("\t");
				// A tab at index 0 is not cut, so the whole key is then used as the name.
				if(index > 0)
					transcriptNameNoTabs = transcriptName.substring(0,transcriptName.indexOf("\t"));
				else
					transcriptNameNoTabs = transcriptName;
				
				// A transcript with no protein entry is treated like an unknown strand and written nowhere.
				Integer orientationValue = lookup.get(transcriptNameNoTabs);
				int orientation = orientationValue == null ? -1 : orientationValue;
				if(orientation == ORIENTATION_FWD)
				{
					//just output
					writer.write(">"+transcriptNameNoTabs+"\n"+transcripts.get(transcriptName)+"\n");
				}
				else if(orientation == ORIENTATION_REV)
				{
					//reverse complement
					writer.write(">"+transcriptNameNoTabs+"\n"+Utils.reverseComplementSequence(transcripts.get(transcriptName))+"\n");
				}
				
			}//end of for loop
			
			reader.close();
			writer.close();
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
