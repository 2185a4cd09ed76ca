/*
 * Reads four-line FASTQ records and writes each read's sequence to one FASTA file and its
 * qualities to another, under the same header name. The qualities are turned into space-separated
 * Phred numbers. Reads shorter than the minimum length are still counted but are written to
 * neither file.
 */
package utils.ngs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Converts a FASTQ file to FASTA sequence and quality files
 *
 */
public class ConvertFastqToFasta {

	static final String USAGE =  "Usage: java utils.ngs.ConvertFastqToFasta <fastq input file> <seqs fasta output file> <quals fasta output file> <minimum read length>";
	
	public static void main(String[] args) {

		try{
			
			if(args.length != 4)
			{
				System.out.println(USAGE);
			}
			
			BufferedReader reader = new BufferedReader(new FileReader(new File(args[0])));
			BufferedWriter fastaWriter = new BufferedWriter(new FileWriter(new File(args[1])));
			BufferedWriter qualWriter = new BufferedWriter(new FileWriter(new File(args[2])));
			
			int minReadLength = Integer.parseInt(args[3]);
			
			String line = null;
			int readCount = 0;
			while((line = reader.readLine()) != null)
			{
				if(line.startsWith("@"))
				{
					System.out.print("\r processing read " + readCount);
					String readName = line.substring(1).trim();
					// A record is taken as the header line followed by exactly three lines:
					// sequence, plus line, then qualities.
					String sequence = reader.readLine().trim();
					// skip + line
					reader.readLine();
					String quals = reader.readLine().trim();
					quals = convertStringtoASCII(quals);
					
					// The length test comes after quality conversion, so every read's qualities
					// are converted, whether the read is kept or not.
					if(sequence.length() >= minReadLength)
					{
						// write output
						fastaWriter.write(">" + readName + "\n");
						fastaWriter.write(sequence + "\n");
						qualWriter.write(">" + readName + "\n");
						qualWriter.write(quals + "\n");
					}
					
					readCount++;
				}
			}

			System.out.println("\nclosing file writers");
			
			reader.close();
			fastaWriter.close();
			qualWriter.close();
			
			System.out.println("\ndone");
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * given a string with ASCII quality values, create a string which
	 * has the numerical equivalent of these values
	 */
	private static String convertStringtoASCII(String string) {
		
		StringBuffer convertedStrBuf = new StringBuffer();
		
		for(int i=0; i < string.length(); i++)
		{
			// Each character's code minus 33 gives its score, so 'I' (73) becomes 40 and '!' (33)
			// becomes 0. Every number, the last one included, is followed by a space.
			int ascii = string.charAt(i);
			
			// subtract 33 (Phred+33, Sanger) from ascii
			ascii = ascii - 33;
			
			convertedStrBuf.append(ascii + " ");
		}
		
		return convertedStrBuf.toString();
	}

}
