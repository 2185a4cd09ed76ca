/*
 * Reads a FASTQ file as four-line records and adds each read's length and each base's quality
 * score to the statistics inherited from SequenceStats. Scores come from subtracting offset from
 * each quality character, so offset must be set before parse is called, as runQA does.
 * Per-position means go into qualScoreStatsMap, and when requested, trimmed-length stats go into
 * readTrimStatsMap through VirtualReadTrimmer.
 */
package utils.ngs.qa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FastqSequenceStats extends SequenceStats
{
	
	/**
	 * Stays -1 until a FASTQ style sets it.
	 */
	public int offset = -1;

	@Override
	public void parse(File seqFile, File qualFile, boolean makeTrimmedPlot)
	{
		try
        {
            // opens file for first pass
            BufferedReader reader = new BufferedReader(new FileReader(seqFile));
            
            NumberFormat formatter = new DecimalFormat("###,###");// handles formatting of number display
            
            String line = null;
            
            int seqLength = 0;
            
            StringBuffer numericalScoresBuf;
            
            while((line = reader.readLine()) != null)
            {
            	if(line.startsWith("@")) // found sequence name line
                {
    				// Progress prints every 100 records, before the count is raised, and the
    				// carriage return rewrites the same console line.
    				if(sequenceCount % 100 == 0)
                    {
                        System.out.print("\rreading sequence " + formatter.format(sequenceCount));
                    }
    				
    				sequenceCount++;
    				
                	line = reader.readLine();
                	
                	seqLength = line.trim().length();
                	
                	// add sequence length to stats
                    addLengthtoMap(seqLength);
                    lengths.add(seqLength);
                    
                    line = reader.readLine();// skip repeat name line
                    
                	line = reader.readLine();
                	
                	numericalScoresBuf = new StringBuffer();
                	
                	for(int i = 0; i < line.length(); i++)
                	{
                		// With offset 33, '5' (53) gives 20; i is the 0-based position, so the
                		// position entries grow as longer reads appear.
                		int qual = line.charAt(i) - offset;

                		addQualtoMap(qual);
                		
                		addQualScoreStatsToMap(i);
                		
                		qualScoreStatsMap.get(i).addNewQualScore(qual);
                		
                		numericalScoresBuf.append(qual + " ");
                		
                	}
                	
                	if(makeTrimmedPlot)
                    {
                    	// The scores are passed as space-separated numbers, the same form the
                    	// FASTA qual parser builds.
                    	VirtualReadTrimmer.calcTrimmedLength(seqLength, numericalScoresBuf.toString(), readTrimStatsMap);
                    }
                }
            }
            
            reader.close();
            
            System.out.println();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
	}
}
