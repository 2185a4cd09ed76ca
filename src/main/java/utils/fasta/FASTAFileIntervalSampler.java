/*
 * Writes every interval-th record of a FASTA file to a new file; with an interval of 1000, records
 * 1000, 2000 and so on are written. main reads the input line by line and collects each record's
 * lines with their line breaks, so chosen records keep their original wrapping. getSequenceHash
 * and countSeqs work on a whole file held in one string and are not called by main.
 */
package utils.fasta;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

/**
 * samples the FASTA file at a "N" interval, e.g. every 1000 sequences.
 * 
 */
public class FASTAFileIntervalSampler {

	private final static int ntLimit = 245;
	/**
	 * Set from the third argument before the loop; it is the divisor in the sampling test, so it
	 * must be positive.
	 */
	private static int interval;

	public static void main(String args[]){

		try{

			String usage = "Incorrect number of arguments. " +
					"Syntax: java utils.fasta.FASTAFileIntervalSampler [inputFile] [outputFile] [interval]";

			if(args.length != 3){
				System.out.println(usage);
				return;
			}

			File fastaFile = new File(args[0]);
			File outFile = new File(args[1]);
			interval = Integer.parseInt(args[2]);

			BufferedReader reader = new BufferedReader(new FileReader(fastaFile));
			FileWriter fstream = new FileWriter(outFile);
			BufferedWriter out = new BufferedWriter(fstream);

			String seqName = "";
			StringBuffer sequenceBuf = null;
			int ntCount = 0;
			int seqCountOut = 0;
			int seqCount = 0;

			System.out.println("iterating over sequences");

			String line = reader.readLine();
			while(line != null){
				if(line.startsWith(">")){
					// The whole header after ">" is kept, spaces included.
					seqName = line.substring(1);
					sequenceBuf = new StringBuffer();   
					ntCount = 0;
					
					seqCount++;
					System.out.print("\rprocessing consensusSeq " + seqCount);
					
					line = reader.readLine();
					// Stops at the next header or at end of file and leaves that header in line
					// for the outer loop.
					while(line != null && !line.startsWith(">")){
						sequenceBuf.append(line + "\n");
						ntCount += line.length();
						line = reader.readLine();
					}
					
					// seqCount starts at 1, so the first record written is number interval; record
					// 1 is written only when the interval is 1.
					if(seqCount % interval == 0){
						seqCountOut++;
						out.write(">" + seqName + "\n" + sequenceBuf.toString());
					}
				}
				else{
					// Lines before the first header are skipped.
					line = reader.readLine();
				}
			}


			System.out.println("\nseqCount total = " + seqCount);
			System.out.println("seqCount output = " + seqCountOut);

			out.close();

		}
		catch(IOException e){
			e.printStackTrace();
		}

	}

	private static Hashtable<String, String> getSequenceHash(String fileContent){

		Hashtable<String, String> hash = new Hashtable<String, String>();

		int ntCount = 0;
		String seqName = "";
		StringBuffer sequence = new StringBuffer();
		String[] lines = fileContent.split("\n");

		for(int i=0; i < lines.length; i++){
			if(lines[i].startsWith(">")){

				seqName = lines[i].substring(1);
				System.out.print("processing consensusSeq " + seqName);

				if(ntCount != 0){ hash.put(seqName, sequence.toString()); }
				ntCount = 0;
			}
			else{
				ntCount += lines[i].length();  sequence.append(lines[i]); 
			}
			System.out.println("ntCount = " + ntCount);
		}

		hash.put(seqName, sequence.toString());

		System.out.println("total number of sequences processed = " + hash.keySet().size());

		return hash;

	}


	/**
	 * Counts every '>' character in the text as the number of records; a '>' inside a header line
	 * would also be counted.
	 */
	private static int countSeqs(String fileContent){

		return fileContent.replaceAll("[^>]","").length();

	}



}
