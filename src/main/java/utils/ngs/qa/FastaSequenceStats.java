package utils.ngs.qa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FastaSequenceStats extends SequenceStats
{
	
	/**
	 * Reads the FASTA file, then, when NextGenQA.runQualityAnalysis is true, the matching qual
	 * file in a second pass.
	 */
	@Override
	public void parse(File seqFile, File qualFile, boolean makeTrimmedPlot)
	{
		try
        {
           // opens file for first pass

           BufferedReader sequenceReader = new BufferedReader(new FileReader(seqFile));

           NumberFormat formatter = new DecimalFormat("###,###"); // formats number display in stdout
           
           // opens qual file if applicable

           BufferedReader qualReader = null;

           // Quality parsing depends on a global flag, not on whether qualFile is null.
           if(NextGenQA.runQualityAnalysis)
           {
               qualReader = new BufferedReader(new FileReader(qualFile));
           }

           // parses sequence file

           StringBuffer sequenceBuf = null;

           int seqLength = 0;
           
           System.out.println("parsing sequences file");
           String seqLine = sequenceReader.readLine();

           while(seqLine != null) // handles each entry
           {
               // A line before the first '>' is skipped so the loop always advances.
               if(!seqLine.startsWith(">"))
               {
                   seqLine = sequenceReader.readLine();
               }
               else // found sequence name line
               {
                   if(sequenceCount % 1000 == 0)
                   {
                       System.out.print("\rreading sequence " + formatter.format(sequenceCount));
                   }

                   // reinitialize
                   sequenceBuf = new StringBuffer();

                   seqLength = 0;

                   sequenceCount++;

                   // process subsequent lines until the next name line is reached -- this reads the sequence lines
                   seqLine = sequenceReader.readLine();

                   while((seqLine != null) && (!seqLine.startsWith(">")))
                   {
                       // Every line keeps its newline in the buffer, but seqLength counts only
                       // sequence characters.
                       sequenceBuf.append(seqLine + "\n"); // add line

                       seqLength += seqLine.length(); // add length of line to overall length

                       seqLine = sequenceReader.readLine(); // read next line
                   }

                   // add sequence length to stats
                   addLengthtoMap(seqLength);

                   lengths.add(seqLength);
               }
           }

           sequenceReader.close();

           System.out.println();

           // parses qual file

           if(qualReader != null)
           {

               System.out.println("parsing qual file");

               // The counter restarts so the progress line counts qual entries from zero.
               sequenceCount = 0;

               String qualLine = qualReader.readLine();

               while(qualLine != null)
               {
                   // As with the sequence file, a line other than '>' at this point is skipped.
                   if(!qualLine.startsWith(">"))
                   {
                       qualLine = qualReader.readLine();
                   }
                   else // found qual name line
                   {
                       if(sequenceCount % 10000 == 0)
                       {
                           System.out.print("\rreading sequence " + sequenceCount);
                       }

                       sequenceCount++;

                       // reinitialize
                       StringBuffer qualBuf = new StringBuffer();

                       // process subsequent lines until the next name line is reached -- this reads the quality score lines
                       qualLine = qualReader.readLine();

                       while((qualLine != null) && (!qualLine.startsWith(">")))
                       {
                           // Lines are trimmed and joined with single spaces so split(" ") gives
                           // one token per score.
                           qualBuf.append(qualLine.trim() + " "); // add line

                           qualLine = qualReader.readLine(); // read next line
                       }

                       // split into individual numeric scores - these need to go into stats
                       String qualStr = qualBuf.toString().trim();
                       String[] tokens = qualStr.isEmpty() ? new String[0] : qualStr.split("\\s+");

                       for(int i = 0; i < tokens.length; i++)
                       {
                           // Blank qual lines leave no empty tokens, since the scores are split
                           // on runs of whitespace.
                           int qual = Integer.parseInt(tokens[i]);
                           addQualtoMap(qual);
                           quals.add(qual);
                           // Position i is zero based; the per-position stats are created on
                           // demand before they are updated.
                           addQualScoreStatsToMap(i);

                           // accumulate mean value for i qualscore
                           qualScoreStatsMap.get(i).addNewQualScore(qual);
                       }

                       // calculate trimmed length

                       if(makeTrimmedPlot)
                       {
                           // One score per base, so the score count is this entry's length.
                           VirtualReadTrimmer.calcTrimmedLength(tokens.length, qualBuf.toString(), readTrimStatsMap);
                       }
                   }

               }

               qualReader.close();
           }

           
           System.out.println();
       }
       catch(Exception e)
       {
           // a read error fails the run, so no stats are made from part of the file
           throw new RuntimeException(e);
       }
	}
}
