/*
 * Writes a random subset of the reads in a FASTA file to a new file, taking args[0] as input,
 * args[1] as output and args[2] as the number of reads wanted. Reads are loaded through
 * FastaParser, then distinct random positions into the map's insertion order are drawn, and the
 * reads at those positions are written in the order they were drawn rather than in file order.
 */
package utils.fasta;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.Vector;

public class FastaFileRandomSampler
{
	public static void main(String[] args)
	{
		try
		{
			System.out.println("\nreading in reads file");
			LinkedHashMap<String, String> allReads = FastaParser.parseFile(new File(args[0]));
			
			// Requests beyond the number of reads are capped: asking for 10 from a file of 5 reads
			// writes all 5, shuffled.
			int numSeqs = Math.min(Integer.parseInt(args[2]), allReads.size());
			
			Random random = new Random();
			Vector<Integer> randVec = new Vector<Integer>();
			
			int count = 0;
			// Keeps drawing until numSeqs distinct indexes are found; numSeqs is capped at
			// the number of reads, so this loop always ends.
			while (count < numSeqs)
			{
				Integer pick = random.nextInt(allReads.keySet().size());
				if (randVec.contains(pick) == false)
				{
					randVec.add(pick);
					count++;
				}
			}
			System.out.println("random number list complete -- contains " + count + " sequences");
			
			// write out the random sequences
			FileWriter fw = new FileWriter(new File(args[1]), false);
			BufferedWriter bw = new BufferedWriter(fw);

			// Keys come out in the map's insertion order, so a drawn index picks the read at that
			// position in the input file.
			String[] keys = new String[0];
			keys = allReads.keySet().toArray(keys);
			System.out.println("keys.length = " + keys.length);
			
			for (Integer randNum : randVec)
			{
				String seqName = keys[randNum];
				String sequence = allReads.get(seqName);
				
				System.out.print("\routputting consensusSeq " + seqName);
				// Each sequence is written on a single line after its header, however it was
				// wrapped in the input.
				bw.write(">" + seqName + "\n" + sequence);
				bw.newLine();
			
			}
			bw.close();
			
			System.out.println("\ndone -- " + count + " sequences output to file");
		}
		catch(Exception e){e.printStackTrace();}
	}
}
