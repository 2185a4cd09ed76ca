/*
 * Keeps only FASTQ reads whose every base quality reaches a cutoff, writing them to a copy of the
 * input named with a ".filtered" suffix. main sets the shared static offset and cutoff, then parse
 * scans for header lines starting with "@". For each header, filterRead pulls the next three lines
 * into a four-line block through readSequenceBlock, tests it with filterReadBlock, and either
 * writes it unchanged or counts it as discarded. The counters are static, so they accumulate
 * across calls in one run.
 */
package utils.ngs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FastqQualityFilter {
	
	/**
	 * Subtracted from each quality character to get its score; it must be set before parse, since
	 * the default of -1 would shift every score up by one.
	 */
	public static int offset = -1;  // 33 for e.g. Sanger and Illumina 1.8+ based encoding, 64 for Illumina 1.3-1.7 based encoding
	static int qualCutoff = -1;
	static long numReadsDiscarded = 0;
	
	final static String USAGE = "Usage: java utils.ngs.FastqQualityFilter <offset for base quality encoding> <quality score cutoff> <fastqFile> ";
	
	static int sequenceCount = 0;
	static NumberFormat formatter = new DecimalFormat("###,###");
	
	
	public static void main(String[] args) {
		
		if(args.length != 3) {
			System.out.println(USAGE);		
			System.exit(1);
		}
		
		offset = Integer.parseInt(args[0]);
		qualCutoff = Integer.parseInt(args[1]);
		File fastqFile = new File(args[2]);
		
		parse(fastqFile);
	}


	public static void parse(File fastqFile) {
		
		try {
		
			BufferedReader reader = new BufferedReader(new FileReader(fastqFile));
	    	System.out.println("processing file " + fastqFile.getName());
	    	
	    	File outfile = new File(fastqFile.getAbsolutePath() + ".filtered");
	    	BufferedWriter writer = new BufferedWriter(new FileWriter(outfile));
	    	String line = null;
	    
	    	// Lines not starting with "@" are skipped here; once a header is found, filterRead
	    	// consumes the following three lines even if the quality line itself starts with "@".
	    	while((line=reader.readLine()) != null) {
	    		if(line.startsWith("@")) {
	    			filterRead(reader, writer, line);
	    		}		
	    	}		
			
			System.out.println();	
			System.out.println("total num reads processed =  " + sequenceCount);
			System.out.println("num reads discarded (whole read below cutoff) = " + numReadsDiscarded);
			reader.close();
			writer.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private static void filterRead(BufferedReader reader, BufferedWriter writer, String line) {
		
		try {
			String block = readSequenceBlock(reader, line, false);
			sequenceCount++;
			if(sequenceCount % 10000 == 0) System.out.print("" + "\rreading sequence " + formatter.format(sequenceCount));
			
			boolean readPassedFilter = filterReadBlock(block);
			
			if(readPassedFilter) {
				writer.write(block);
			}
			else {
				numReadsDiscarded++;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// returns the four lines making up the block for this sequence, each terminated by a newline
	private static String readSequenceBlock(BufferedReader reader,
			String line, boolean isBlock) {
		
		StringBuilder seqBlock = new StringBuilder();
		
		try {
			if(!isBlock) { // header line already read
				seqBlock.append(line + "\n"); // sequence header
				for(int i=0; i<3; i++) { // seq, + line then qual score line
					seqBlock.append(reader.readLine() + "\n");
				}				
			}
			else {
				for(int i=0; i<4; i++) { // seq header, seq, + line then qual score line
					seqBlock.append(reader.readLine() + "\n");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return seqBlock.toString();
	}
	
	public static boolean filterReadBlock(String seqBlock) {
		
		// The limit -1 keeps the trailing empty string after the final newline, so lines holds
		// five entries and index 3 is the quality line.
		String[] lines = seqBlock.split("\n", -1);
		String qualScores = lines[3];
				
		// A single base below the cutoff rejects the read: with offset 33 and cutoff 20, '5' (53)
		// scores 20 and passes while '4' scores 19 and fails. An empty quality line passes.
		for(int i=0; i<qualScores.length(); i++) {
			int qual = qualScores.charAt(i)-offset;
			if(qual < qualCutoff) {
				return false;
			}
		}
		return true;
	}
	
	


}
