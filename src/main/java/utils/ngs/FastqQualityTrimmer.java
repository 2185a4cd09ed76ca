package utils.ngs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Trims low-quality ends of single or paired FASTQ reads via ReadTrimmer, optionally masks
 * remaining low-quality bases with N and prefixes read names, writing <fastqFile>.qualTrimmed.
 */
public class FastqQualityTrimmer {
	
	public static int offset = -1;  // 33 for e.g. Sanger and Illumina 1.8+ based encoding, 64 for Illumina 1.3-1.7 based encoding
	static int qualCutoff = -1;
	static long totalTrimmedLengthFromStart = 0;
	static long totalTrimmedLengthFromEnd = 0;
	static long numReadsDiscarded = 0;
	
	final static String USAGE = "Usage: java utils.ngs.FastqQualityTrimmer  <offset for base quality encoding> <quality score cutoff> <trimFromEndOnly true|false> <maskMidReadErrrors true|false> <prefixReadNames true|false> <prefix> <fastqFile1>  <fastqFile2 (optional)>";
	
	static int numReadsTrimmed = 0;
	static int sequenceCount = 0;
	static int minTrimmedReadLength = 30;
	static NumberFormat formatter = new DecimalFormat("###,###");
	static boolean trimFromEndOnly = false;
	static boolean maskMidReadErrrors = false;
	static boolean prefixReadNames = false;
	static int numReadErrorsMasked = 0;
	static String prefix = null;
	
	public static void main(String[] args) {
		
		// Seven arguments are required; an eighth, when present, is the mate file and switches to
		// paired-end mode.
		if(args.length < 7) {
			System.out.println("Error: incorrect number of arguments used. " + USAGE);		
			System.exit(1);
		}
		
		offset = Integer.parseInt(args[0]);
		qualCutoff = Integer.parseInt(args[1]);
		
		trimFromEndOnly = Boolean.parseBoolean(args[2]);
		maskMidReadErrrors = Boolean.parseBoolean(args[3]);
		prefixReadNames = Boolean.parseBoolean(args[4]);
		prefix = args[5];
		File fastqFile1 = new File(args[6]);
		
		File fastqFile2 = null;
		if(args.length == 8) {
			fastqFile2 = new File(args[7]);
		}
		
		System.out.println("prefix for file names = " + prefix);
		System.out.println("using offset of " + offset);
		System.out.println("using quality cutoff of " + qualCutoff);
		
		parse(fastqFile1, fastqFile2);
	}
	
	public static void parse(File fastqFile1, File fastqFile2) {
		
		try {
			boolean pairedEnds = fastqFile2 != null;
		
			BufferedReader reader1 = new BufferedReader(new FileReader(fastqFile1));
	    	System.out.println("processing file " + fastqFile1.getName());
	    	
	    	File outfile1 = new File(fastqFile1.getAbsolutePath() + ".qualTrimmed");
	    	BufferedWriter writer1 = new BufferedWriter(new FileWriter(outfile1));
	    	
	    	BufferedReader reader2 = null;
	    	BufferedWriter writer2 = null;
	    	
	    	if(pairedEnds) {
	    		reader2 = new BufferedReader(new FileReader(fastqFile2));
		    	System.out.println("processing file " + fastqFile2.getName());
		    	
		    	File outfile2 = new File(fastqFile2.getAbsolutePath() + ".qualTrimmed");
		    	writer2 = new BufferedWriter(new FileWriter(outfile2));
	    	}
	    	
	    	String line = null;
	    
	    	// In paired mode only file 1 drives the loop; file 2 is read in lockstep, so both
	    	// files must hold records in the same order.
	    	while((line=reader1.readLine()) != null) {
	    		if(line.startsWith("@")) {
	    			
	    			if(pairedEnds) {	    			
	    				pairedEndTrim(reader1, reader2, writer1, writer2, line);
	    			}
	    			else {
	    				singleEndTrim(reader1, writer1, line);
	    			}    			
	    		}		
	    	}		
			
			System.out.println();	
			System.out.println("total num reads processed =  " + formatter.format(sequenceCount));
			System.out.println("num reads trimmed =  " + formatter.format(numReadsTrimmed));
			System.out.println("totalTrimmedLengthFromStart =  " + formatter.format(totalTrimmedLengthFromStart));
			System.out.println("totalTrimmedLengthFromEnd =  " + formatter.format(totalTrimmedLengthFromEnd));
			// sequenceCount counts each mate separately in paired mode, so these means are per
			// read, not per pair; with zero reads the division gives NaN.
			System.out.println("mean trimmed from start = " + ((float)totalTrimmedLengthFromStart/(float)(sequenceCount)));
			System.out.println("mean trimmed from end = " + ((float)totalTrimmedLengthFromEnd/(float)(sequenceCount)));
			System.out.println("# of mid-read errors masked = " + numReadErrorsMasked);
			System.out.println("num reads discarded (trimmed read length below cutoff) = " + formatter.format(numReadsDiscarded));
			reader1.close();
			writer1.close();
			if(pairedEnds) {
				reader2.close();
				writer2.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void singleEndTrim(BufferedReader reader1, BufferedWriter writer1, String line) {
		
		try {
			String block1 = readSequenceBlock(reader1, line, false);
			sequenceCount++;
			if(sequenceCount % 1000 == 0) System.out.print("" + "\rreading sequence " + formatter.format(sequenceCount));
			
			String trimmedBlock1 = parseSeqBlockAndTrim(block1);
			if(trimmedBlock1 != null) {
				writer1.write(trimmedBlock1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void pairedEndTrim(BufferedReader reader1, BufferedReader reader2, BufferedWriter writer1, BufferedWriter writer2, String line) throws Exception {

		String block1 = readSequenceBlock(reader1, line, false);
		sequenceCount++;
		if(sequenceCount % 1000 == 0) System.out.print("" + "\rreading sequence " + formatter.format(sequenceCount));
		// The mate block is read whole from file 2 (isBlock2 true) because its header has not been
		// consumed yet.
		String block2 = readSequenceBlock(reader2, line, true);
		sequenceCount++;
		if(sequenceCount % 1000 == 0) System.out.print("" + "\rreading sequence " + formatter.format(sequenceCount));
		
		// Names are compared up to the first space, so the mate suffix after the space may differ;
		// a header without a space is compared whole.
		String name1 = readName(block1);
		String name2 = readName(block2);
		boolean namesMatch = name1.equals(name2);
		if(!namesMatch) {
			// Thrown out of parse's loop, this stops processing of all remaining reads, and the
			// outputs are left unclosed.
			throw new Exception("ERROR: names in read pair do not match");
		}
		
		String trimmedBlock1 = parseSeqBlockAndTrim(block1);
		String trimmedBlock2 = parseSeqBlockAndTrim(block2);
		
		// the pair is written only if both reads survive trimming
		if(trimmedBlock1 != null && trimmedBlock2 != null) {
			writer1.write(trimmedBlock1);
			writer2.write(trimmedBlock2);		
		}
	}
	
	// returns the header line of the block up to its first space, or the whole header line if it has none
	private static String readName(String block) {
		String header = block.substring(0, block.indexOf("\n"));
		int space = header.indexOf(" ");
		return space < 0 ? header : header.substring(0, space);
	}
	
	// returns the four lines making up the block for this sequence, each terminated by a newline
	private static String readSequenceBlock(BufferedReader reader,
			String line, boolean isBlock2) {
		
		StringBuilder seqBlock = new StringBuilder();
		
		try {
			if(!isBlock2) { // header line already read
				seqBlock.append(line + "\n"); // seq header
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
	
	public static String parseSeqBlockAndTrim(String seqBlock) {
		
		String[] lines = seqBlock.split("\n", -1);
		String seqHeader = lines[0];
		String sequence = lines[1];
		int sequenceLength = sequence.length();
		String qualHeader = lines[2];
		String qualScores = lines[3];
		
		// An empty read has no scores for ReadTrimmer and is discarded like any read trimmed too short.
		if(sequenceLength == 0) {
			numReadsDiscarded++;
			return null;
		}
		
		if(prefixReadNames) {
			// substring(1) drops the leading "@" or "+" so the prefix goes between the marker and
			// the original name; a bare "+" line is left as it is.
			seqHeader = "@" + prefix + "_" + seqHeader.substring(1);
			if(qualHeader.length() > 1) {
				qualHeader = "+" + prefix + "_" + qualHeader.substring(1);
			}
		}
		
		// subtract quality score offset (33 for 1.8+, 64 for 1.3 to 1.7) 
		// to obtain the numerical quality scores
		StringBuffer numericalScoresBuf = new StringBuffer();
		for(int i=0; i<qualScores.length(); i++) {
			// Scores are passed as a space-separated list, e.g. "##I" with offset 33 gives "2 2 40
			// ".
			int qual = qualScores.charAt(i)-offset;
			numericalScoresBuf.append(qual + " ");
		}
		
		ReadTrimmer readTrimmer = new ReadTrimmer(sequenceLength, numericalScoresBuf.toString(), qualCutoff);
		readTrimmer.calcTrimmedLength();
		int trimmedSeqStart = readTrimmer.getTrimmedSeqStart();
		int trimmedSeqEnd = readTrimmer.getTrimmedSeqEnd();
		// End is an inclusive index, so this is one less than the kept base count; e.g. start 0
		// and end 35 gives 35 for 36 bases.
		int trimmedLength = (trimmedSeqEnd-trimmedSeqStart);

		// Reads shorter than minTrimmedReadLength (30) after trimming are dropped and counted as
		// discarded.
		if(trimmedLength < minTrimmedReadLength) {
			numReadsDiscarded++;
			return null;
		}
		else {
			
			int trimmedFromStart = 0;
			int trimmedFromEnd = 0;
			
			if(trimFromEndOnly) {
				// The +1 turns the inclusive end index into substring's exclusive end.
				sequence = sequence.substring(0, (trimmedSeqEnd+1));
				qualScores = qualScores.substring(0, (trimmedSeqEnd+1));	
				trimmedFromStart = 0;
				trimmedFromEnd = sequenceLength - trimmedSeqEnd - 1; // e.g. seq len 36 and sequence length index 35 means 0 bases trimmed, index 34 means 1 base trimmed
			}
			else {
				sequence = sequence.substring(trimmedSeqStart, (trimmedSeqEnd+1));
				qualScores = qualScores.substring(trimmedSeqStart, (trimmedSeqEnd+1));
				trimmedFromStart = trimmedSeqStart; // zero based, so trimmed from start index 3 means 3 bases trimmed
				trimmedFromEnd = sequenceLength - trimmedSeqEnd - 1; // e.g. seq len 36 and sequence length index 35 means 0 bases trimmed, index 34 means 1 base trimmed
			}
			
			totalTrimmedLengthFromStart += trimmedFromStart;
			totalTrimmedLengthFromEnd += trimmedFromEnd;
			
			
			// A read counts as trimmed only if its length changed, so end-only mode ignores
			// start-side trimming here.
			if(sequenceLength != sequence.length()) {
				numReadsTrimmed++;
			}		
			
			// Masking runs after trimming, so it only touches bases kept in the output; the
			// quality line is left unchanged.
			if(maskMidReadErrrors) {
				sequence = maskMidReadErrors(sequence, qualScores);
			}
			
			StringBuilder newSeqBlock = new StringBuilder();
			newSeqBlock.append(seqHeader + "\n"); // sequence header line
			newSeqBlock.append(sequence + "\n");  // sequence line
			newSeqBlock.append(qualHeader + "\n"); // line after sequence line
			newSeqBlock.append(qualScores + "\n"); // quality score line			
						
			return newSeqBlock.toString();
		}
	}

	/**
	 * Replaces each base whose quality is below the cutoff with 'N' and counts every masked base;
	 * the original string is returned when nothing changed.
	 */
	private static String maskMidReadErrors(String sequence, String qualScores) {
		
		char[] bases = sequence.toCharArray();
		char[] quals = qualScores.toCharArray();
		boolean masked = false;
		
		for(int i=0; i<bases.length; i++) {
			int qual = quals[i]-offset;
			if(qual < qualCutoff) {
				masked = true;
				bases[i] = 'N';
				numReadErrorsMasked++;
			}
		}
		
		if(masked) {
			return new String(bases);
		}
		
		return sequence;
	}
	

}
