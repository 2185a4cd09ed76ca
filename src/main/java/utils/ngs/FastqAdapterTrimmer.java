/*
 * Scans four-line FASTQ records for two adapter strings. A record whose sequence contains either
 * adapter is copied unchanged to a .seqsWithAdapter.txt file and then trimmed. Every record,
 * trimmed or not, goes to .adapterTrimmedReads.txt, and both files sit beside the input. Trimming
 * cuts the adapter's length from the start or the end of both the sequence and the quality string,
 * so the two stay the same length.
 */
package utils.ngs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * filters out sequences with a certain adapter
 * and trims out certain adapter sequences that
 * may be present
 * 
 *
 */
public class FastqAdapterTrimmer {

	static String usageStr = "Usage: java utils.ngs.FastqAdapterTrimmer <inputfile> <adapter1> <adapter2>";
	
	
	public static void main(String[] args) {
		
		if(args.length != 3)
		{
			System.out.println(usageStr);
			return;
		}
		
		parse(new File(args[0]), args[1], args[2]);
	}
	
	public static void parse(File seqFile, String adapter1, String adapter2)
	{
		try{
			
			BufferedReader reader = new BufferedReader(new FileReader(seqFile));
			String baseName = seqFile.getAbsoluteFile().getParent() + File.separator + seqFile.getName().substring(0,seqFile.getName().indexOf("."));
			BufferedWriter adapterWriter = new BufferedWriter(new FileWriter(new File(baseName + ".seqsWithAdapter.txt")));
			BufferedWriter nonAdapterWriter = new BufferedWriter(new FileWriter(new File(baseName + ".adapterTrimmedReads.txt")));
			
			int sequenceCount = 0;
			int adapter1Seqs = 0;
			int adapter2Seqs = 0;
			
			NumberFormat formatter = new DecimalFormat("###,###");
			
			String line = null;
			
			System.out.println("parsing file....");
			while((line = reader.readLine()) != null)
			{
				if(line.startsWith("@"))
				{
					sequenceCount++;
					
					// Progress prints every 100,000 records, formatted with thousands separators.
					if((sequenceCount % 100000) == 0)
					{
						System.out.print("\rprocessing sequence " + (formatter.format(sequenceCount)));
					}
					
					String sequenceHeader = line;
					line = reader.readLine();
					String sequence = line;
					boolean contaminated = false;
					
					if(sequence.contains(adapter1) || sequence.contains(adapter2))
					{
						contaminated = true;
					}
					
					
					// get the read quality header
					line = reader.readLine();
					String qualHeader = line;
					line = reader.readLine();
					String qualScores = line;
					
					// The untrimmed record is saved before any cutting.
					if(contaminated)
					{
						
						// write to adapter file
						adapterWriter.write(sequenceHeader + "\n");
						adapterWriter.write(sequence + "\n");
						adapterWriter.write(qualHeader + "\n");
						adapterWriter.write(qualScores + "\n");
						
						// perform trimming to write to non-adapter file
						int trimLength = 0;
						// adapter1 is trimmed at most once, and only when it sits at the very
						// start or end; one found only in the middle is counted but left in place.
						// For example, adapter ACGT on ACGTTTGG gives TTGG, and the first four
						// quality characters are dropped too.
						if(sequence.contains(adapter1))
						{
							adapter1Seqs++;
							trimLength = adapter1.length();
							if(sequence.startsWith(adapter1))
							{
								sequence = trimFromStart(sequence, trimLength);
								qualScores = trimFromStart(qualScores, trimLength);
							}
							else if(sequence.endsWith(adapter1))
							{
								sequence = trimFromEnd(sequence, trimLength);
								qualScores = trimFromEnd(qualScores, trimLength);
							}
						}
						// The adapter2 test runs on the sequence already trimmed of adapter1, so a
						// read can have both adapters removed, one from each end. A read counts
						// under both tallies only if each adapter is still present when it is
						// tested.
						if(sequence.contains(adapter2))
						{
							adapter2Seqs++;
							trimLength = adapter2.length();
							if(sequence.startsWith(adapter2))
							{
								sequence = trimFromStart(sequence, trimLength);
								qualScores = trimFromStart(qualScores, trimLength);
							}
							else if(sequence.endsWith(adapter2))
							{
								sequence = trimFromEnd(sequence, trimLength);
								qualScores = trimFromEnd(qualScores, trimLength);
							}
						}
						
					}// end if contaminated
					
					// This runs for every record, so this file holds all reads, trimmed or not.
					nonAdapterWriter.write(sequenceHeader + "\n");
					nonAdapterWriter.write(sequence + "\n");
					nonAdapterWriter.write(qualHeader + "\n");
					nonAdapterWriter.write(qualScores + "\n");
					
				}// end if line.startswith @
			}
			
			System.out.println();
			System.out.println("+++++++done++++++");
			System.out.println("adapter1Seqs = " + adapter1Seqs);
			System.out.println("adapter2Seqs = " + adapter2Seqs);
			System.out.println("total num seqs processed = " + sequenceCount);
			
			reader.close();
			nonAdapterWriter.close();
			adapterWriter.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Drops the first trimLength characters; a trimLength longer than the string throws an
	 * exception.
	 */
	private static String trimFromStart(String string, int trimLength) {
		return string.substring(trimLength);
	}
	
	/**
	 * Keeps all but the last trimLength characters.
	 */
	private static String trimFromEnd(String string, int trimLength)
	{
		return string.substring(0, string.length() - trimLength);
	}

}
