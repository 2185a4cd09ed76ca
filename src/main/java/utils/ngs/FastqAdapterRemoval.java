/*
 * Splits a FASTQ file in two by an exact adapter match. Each four-line record whose sequence line
 * contains the adapter string goes whole to a .seqsWithAdapter.fastq file, and every other record
 * goes to .adapterFreeSeqs.fastq, both beside the input. Records are found by lines starting with
 * @. The next three lines are then consumed as sequence, plus header and qualities, so the scan
 * resumes at the following record.
 */
package utils.ngs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * splits a FASTQ file into reads that contain the adapter
 * and reads that are free of it
 */
public class FastqAdapterRemoval {

	static String usageStr = "Usage: java utils.ngs.FastqAdapterRemoval <inputfile> <adapter1>";
	
	
	public static void main(String[] args) {
		
		if(args.length != 2)
		{
			System.out.println(usageStr);
			System.exit(1);
		}
		
		// parse is public and can also be called directly with a file and an adapter string.
		parse(new File(args[0]), args[1]);
	}
	
	public static void parse(File seqFile, String adapter1)
	{
		try{
			
			BufferedReader reader = new BufferedReader(new FileReader(seqFile));
			// Outputs sit next to the input, named from its file name before the first dot.
			String baseName = seqFile.getAbsoluteFile().getParent() + File.separator + seqFile.getName().substring(0,seqFile.getName().indexOf("."));
			BufferedWriter adapterWriter = new BufferedWriter(new FileWriter(new File(baseName + ".seqsWithAdapter.fastq")));
			BufferedWriter nonAdapterWriter = new BufferedWriter(new FileWriter(new File(baseName + ".adapterFreeSeqs.fastq")));
			
			int sequenceCount = 0;
			int adapterSeqs = 0;
			
			String line = null;
			
			System.out.println("parsing file....");
			while((line = reader.readLine()) != null)
			{
				if(line.startsWith("@"))
				{
					sequenceCount++;
					
					String sequenceHeader = line;
					line = reader.readLine();
					String sequence = line;
					boolean contaminated = false;
					
					// This is a case-sensitive substring test anywhere in the sequence, so partial
					// adapters or adapters with mismatches at read ends do not count.
					if(line.contains(adapter1))
					{
						contaminated = true;
					}
					
					// get the read quality header
					line = reader.readLine();
					String qualHeader = line;
					line = reader.readLine();
					String qualScores = line;
					
					if(contaminated)
					{
						adapterWriter.write(sequenceHeader + "\n");
						adapterWriter.write(sequence + "\n");
						adapterWriter.write(qualHeader + "\n");
						adapterWriter.write(qualScores + "\n");
						// Only adapter reads update the running count on the console, each update
						// overwriting the previous one.
						adapterSeqs++;
						System.out.print("\rseqs with adapter = " + adapterSeqs);
						continue;
					}
					else
					{
						nonAdapterWriter.write(sequenceHeader + "\n");
						nonAdapterWriter.write(sequence + "\n");
						nonAdapterWriter.write(qualHeader + "\n");
						nonAdapterWriter.write(qualScores + "\n");
					}
					
				}// end if line.startswith @
			}
			
			System.out.println();
			System.out.println("+++++++done++++++");
			// The adapter-free count is the total processed minus this figure.
			System.out.println("# sequences with adapter = " + adapterSeqs);
			System.out.println("total num seqs processed = " + sequenceCount);
			
			reader.close();
			adapterWriter.close();
			nonAdapterWriter.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
