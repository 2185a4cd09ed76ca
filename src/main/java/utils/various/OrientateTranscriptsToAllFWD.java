package utils.various;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;

import utils.Utils;
import utils.entities.ORF;
import utils.fasta.FastaParser;
import utils.snps.SNPEffectPredictor;

/**
 * takes a fasta file as input, orientates transcripts to fwd
 * append "_RCD" to the reverse ones
 * append "_FWD" to the fwd ones
 * 
 */
public class OrientateTranscriptsToAllFWD
{
	/**
	 * Uses the longest ORF's frame to decide which transcripts to reverse complement, tagging
	 * output names "_RCD" or "_FWD".
	 */
	private static boolean debug = false;
	
	static final int ORIENTATION_FWD = 1;
	static final int ORIENTATION_REV = 2;
	static final String USAGE = "java -Xmx2g utils.various.OrientateTranscriptsToAllFWD <transcriptsFile> <outputFile>";

	public static void main(String[]args)
	{
		if(args.length != 2)
		{
			System.out.println("\nERROR: Incorrect number of arguments supplied. Usage: "+USAGE);
			System.exit(1);
		}
		
		try
		{	
			File transcriptsFile = new File(args[0]);
			File outputFile = new File(args[1]);
			
			
			System.out.println("reading in transcripts");
			LinkedHashMap<String,String> transcripts = FastaParser.parseFile(transcriptsFile, true);
		
			System.out.println("outputting transcripts");
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
			
			//now predict all orientations, reverse complementing if rev orient
			int fwdCount = 0;
			int revCount = 0;
			int totalCount = 0;
			for (Iterator<String> i = transcripts.keySet().iterator(); i.hasNext()  ;   )
			{
				String transcriptName = i.next();
				if(debug)System.out.println("======transcriptName = " + transcriptName);
				System.out.print("\rtotalCount = " + totalCount);
				// Treats the longest ORF as the true reading direction; any frame whose name
				// starts with "REVERSE" flips the sequence.
				ORF longestORF = SNPEffectPredictor.runSinglePrediction
						(transcripts.get(transcriptName),transcriptName,true);
				
				if(debug)System.out.println("frame = "+longestORF.frame.name());
				
				// Every other frame, including unexpected ones, and no ORF at all count as forward.
				if(longestORF != null && longestORF.frame.name().startsWith("REVERSE"))
				{
					//reverse complement
					writer.write(">"+transcriptName+"_RCD\n"+Utils.reverseComplementSequence(transcripts.get(transcriptName))+"\n");
					revCount++;
				}
				else
				{
					//just output
					writer.write(">"+transcriptName+"_FWD\n"+transcripts.get(transcriptName)+"\n");
					fwdCount++;
				}
				
				totalCount++;
			}//end of for loop
			
			
			System.out.println("\nDONE");
			// Counts the map's keys, so duplicate FASTA names already merged by the parser are
			// counted once.
			System.out.println("# transcripts processed = " + transcripts.keySet().size());
			System.out.println("fwdCount = " + fwdCount);
			System.out.println("revCount = " + revCount);
			
			writer.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
