/*
 * Copies from a FASTA file only the records whose total sequence length is above the threshold
 * given as the third argument. main reads line by line, sums the line lengths of each record and
 * keeps the lines with their breaks, so kept records are written with their original wrapping.
 * getSequenceHash and countSeqs work on whole-file text and are not called by main.
 */
package utils.fasta;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

public class FASTAFileShortener {

	/**
	 * Stays -1 until main sets it from the third argument.
	 */
	static int ntLimit = -1;

	public static void main(String args[]){

		try{

			File fastaFile = new File(args[0]);
			File outFile = new File(args[1]);
			// Example: a limit of 100 drops records of exactly 100 bases and keeps records of 101
			// or more, because the test below is strictly greater.
			ntLimit = Integer.parseInt(args[2]);
			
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
					seqName = line.substring(1);
					sequenceBuf = new StringBuffer();   
					ntCount = 0;
					
					seqCount++;
					System.out.print("\rprocessing consensusSeq " + seqCount);
					
					line = reader.readLine();
					while(line != null && !line.startsWith(">")){
						sequenceBuf.append(line + "\n");
						// Line lengths exclude the line terminator, so ntCount counts bases,
						// although any whitespace inside a line still counts.
						ntCount += line.length();
						line = reader.readLine();
					}
					
					// only sequences longer than the limit are written out
					if(ntCount > ntLimit){
						seqCountOut++;
						// The header is rebuilt from seqName, which holds the whole original
						// header after ">".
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
