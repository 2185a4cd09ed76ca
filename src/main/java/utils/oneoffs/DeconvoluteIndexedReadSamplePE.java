package utils.oneoffs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

import utils.entities.Read;

/** 
	this tool is for demultiplexing PE reads

	it takes:
	
	<> two FASTQ files containing PE reads, one for R1 and one for R2, with the reads of each pair at the same position in both files
	
	<> a file of barcode sequence, sample name pairs (one per line, tab-separated) 
	
	<> the length of the barcode, which is read from the start of read 1 of each pair
	
	<> whether to keep the barcode sequence in the output reads
	
	the barcode of read 1 decides which sample the read pair goes to
	
	if the barcode has no match in our barcodes list, we don't know which sample to put the pair into
	
	consequently, we accumulate pairs of uncategorized reads in files called uncategorisedReads_R1.fastq and
	uncategorisedReads_R2.fastq to have a look at them after processing the file
	
	
	some categorized read pairs will also contain N's
	they will not go into the sample files, but will end up in readsWithNs_R1.fastq and readsWithNs_R2.fastq (again 1
	 file per read of the pair)
	
	a note about the naming of the output FASTQ files:
	
	the files for each sample will be named <samplename>.R1.fastq and <samplename>.R2.fastq
	
	
	STDOUT will contain descriptive statistics
	 
 **/
public class DeconvoluteIndexedReadSamplePE {
	
	static final String USAGE = "USAGE: java utils.oneoffs.DeconvoluteIndexedReadSamplePE <barcodes file> <R1 file, FASTQ> <R2 file, FASTQ> <barCodeLength> <outputBarCodes? true|false> ";
	
	/**
	 * When true, sequence and quality lines are written whole; when false, the first barCodeLength
	 * characters are cut from both for read 1 in sample files.
	 */
	static boolean outputBarCodes = false;
	
	/**
	 * Sample name -> number of clean pairs written to that sample's files; pairs sent to the Ns
	 * files are not counted here.
	 */
	static HashMap<String, Integer> readCountsMap = new HashMap<String, Integer>();
	
	static HashMap<String, BufferedWriter> r1WriterLookup = new HashMap<String, BufferedWriter>();
	static HashMap<String, BufferedWriter> r2WriterLookup = new HashMap<String, BufferedWriter>();
	
	static BufferedWriter uncategorisedWriterR1 = null;
	static BufferedWriter readsWithNsWriterR1 = null;
	
	static BufferedWriter uncategorisedWriterR2 = null;
	static BufferedWriter readsWithNsWriterR2 = null;
	
	/**
	 * Barcode sequence -> sample name, matched exactly against the first barCodeLength bases of
	 * read 1. A repeated barcode line keeps the last sample.
	 */
	static HashMap<String, String> barcodeLookup = new HashMap<String, String>();
	
	static int barCodeLength = -1;
	
	static int readPairCount = 0;
	static int categorizedReadPairCount = 0;
	static int uncategorizedReadPairCount = 0;
	static int readPairsWithNsCount = 0;
	
	
	public static void main(String[] args){
		
		// All five arguments are positional, so any other count stops before any output file is
		// created.
		if(args.length != 5){
			System.out.println("ERROR: Wrong number of arguments supplied.");
			System.out.println(USAGE);
			System.exit(1);
		}
	
		try{
			
			File barcodesFile = new File(args[0]);
			File fastqFileR1 = new File(args[1]);
			File fastqFileR2 = new File(args[2]);
			
			barCodeLength = Integer.parseInt(args[3]);
			outputBarCodes = Boolean.parseBoolean(args[4]);
			
			System.out.println("processing files " + fastqFileR1.getName() + " and " + fastqFileR2.getName());
			
			// The four catch-all files are created in the working directory and overwritten on
			// every run.
			uncategorisedWriterR1 = new BufferedWriter(new FileWriter("uncategorisedReads_R1.fastq"));
			readsWithNsWriterR1 = new BufferedWriter(new FileWriter("readsWithNs_R1.fastq"));
			
			uncategorisedWriterR2 = new BufferedWriter(new FileWriter("uncategorisedReads_R2.fastq"));
			readsWithNsWriterR2 = new BufferedWriter(new FileWriter("readsWithNs_R2.fastq"));
			
			parseBarcodes(barcodesFile);
			parseFASTQFiles(fastqFileR1, fastqFileR2);
			
			System.out.println("\nDONE");
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	private static void parseBarcodes(File barcodesFile) throws Exception{
		
		barcodeLookup = new HashMap<String, String>();
		
		BufferedReader barcodeReader = new BufferedReader(new FileReader(barcodesFile));
		
		String barcodesLine = null;
		while((barcodesLine = barcodeReader.readLine()) != null){
			
			// Lines must be tab-separated with at least two fields; a blank or one-field line
			// is skipped.
			String[] tokens = barcodesLine.split("\t");
			if(tokens.length < 2) continue;
			barcodeLookup.put(tokens[0], tokens[1]);
			readCountsMap.put(tokens[1], 0);
			
			File sampleR1File = new File(tokens[1] + ".R1.fastq");
			File sampleR2File = new File(tokens[1] + ".R2.fastq");
			
			// Opening a writer truncates any existing <sample>.R1.fastq/.R2.fastq. If two barcodes
			// name the same sample, the first writer is replaced without being closed.
			r1WriterLookup.put(tokens[1], new BufferedWriter(new FileWriter(sampleR1File)));
			r2WriterLookup.put(tokens[1], new BufferedWriter(new FileWriter(sampleR2File)));
		}
		
		barcodeReader.close();
	}
	
	
	private static void parseFASTQFiles(File fastqFileR1, File fastqFileR2) throws Exception{
		
		BufferedReader fastqReaderR1 = new BufferedReader(new FileReader(fastqFileR1));
		BufferedReader fastqReaderR2 = new BufferedReader(new FileReader(fastqFileR2));
		
		String fastqLineR1 = fastqReaderR1.readLine();
		String fastqLineR2 = fastqReaderR2.readLine();
		
		NumberFormat intFormatter = new DecimalFormat("###,###");
		NumberFormat pctFormatter = new DecimalFormat("0.00");
		
		// R1 drives the loop; R2 is read in lockstep, so both files must hold the same entries in
		// the same order or pairs get mismatched.
		while(fastqLineR1 != null){
			
			Read read1 = null;
			Read read2 = null;
			
			// Any line not starting with "@" is skipped in both files; the header test is done on
			// R1 only.
			if(fastqLineR1.startsWith("@")){
				
				// read pair
				readPairCount++;
				
				read1 = parseFASTQEntry(fastqLineR1, fastqReaderR1);
				read2 = parseFASTQEntry(fastqLineR2, fastqReaderR2);
				
				if((readPairCount % 100000) == 0)
					System.out.print("\r# read pairs processed: " + intFormatter.format(readPairCount) );
				
				// A read 1 shorter than barCodeLength is uncategorised. Example: length 6 and sequence
				// ACGTACGG... gives barcode ACGTAC.
				String barCode = read1.sequence.length() >= barCodeLength ? read1.sequence.substring(0, barCodeLength) : null;
				
				String foundSample = barcodeLookup.get(barCode);
				
				if(foundSample != null){
					processCategorisedRead(read1, read2, foundSample);
				}
				
				else{
					// Offset 0 keeps the full sequence, so the unmatched barcode can be inspected
					// in the file.
					outputReadToFile(read1, uncategorisedWriterR1, 0, "uncategorised");
					outputReadToFile(read2, uncategorisedWriterR2, 0, "uncategorised");
					
					uncategorizedReadPairCount++;
				}
			}
			
			// advance in both
			fastqLineR1 = fastqReaderR1.readLine();
			fastqLineR2 = fastqReaderR2.readLine();
		}
		
		System.out.println();
		System.out.println("closing all file writers");
		
		for(BufferedWriter writer : r1WriterLookup.values())
			writer.close();
		
		for(BufferedWriter writer : r2WriterLookup.values())
			writer.close();
		
		uncategorisedWriterR1.close();
		readsWithNsWriterR1.close();
		
		uncategorisedWriterR2.close();
		readsWithNsWriterR2.close();
		
		fastqReaderR1.close();
		fastqReaderR2.close();
		
		System.out.println();
		System.out.println("read pair counts by sample:");
		for(String sample : readCountsMap.keySet())
			System.out.println(sample + "            \t" + readCountsMap.get(sample));
		
		System.out.println();
		System.out.println("# read pairs parsed  \t\t" + intFormatter.format(readPairCount));
		System.out.println("# read pairs with Ns  \t\t" + intFormatter.format(readPairsWithNsCount));
		System.out.println("# categorized read pairs  \t" + intFormatter.format(categorizedReadPairCount));
		System.out.println("# uncategorized read pairs  \t" + intFormatter.format(uncategorizedReadPairCount));
		
		// With no read pairs this divides 0 by 0 and prints NaN.
		float percentCategorised = (float)categorizedReadPairCount/(float)readPairCount*100;
		
		System.out.println("\npercentage of read pairs categorised successfully: \t" + pctFormatter.format(percentCategorised) + " %");
		System.out.println("percentage of read pairs uncategorised: \t\t" + pctFormatter.format(100-percentCategorised) + " %");
		
		float pctWithNs = (float)readPairsWithNsCount/(float)readPairCount*100;
		
		System.out.println("percentage of read pairs with Ns: \t\t\t" + pctFormatter.format(pctWithNs) + " %");
	}
	
	
	
	private static void processCategorisedRead(Read read1, Read read2, String foundSample) throws Exception{
		
		// Checked after the barcode match, so these pairs count neither as categorised nor as
		// uncategorised.
		if(read1.sequence.contains("N") || read2.sequence.contains("N")){
			readPairsWithNsCount++;
			
			// Offset 0: the barcode stays on reads in the Ns files even when barcodes are trimmed
			// elsewhere.
			outputReadToFile(read1, readsWithNsWriterR1, 0, foundSample);
			outputReadToFile(read2, readsWithNsWriterR2, 0, foundSample);
			
			return;
		}
		
		readCountsMap.put(foundSample, readCountsMap.get(foundSample) + 1 ); // increment
		
		outputReadToFile(read1, r1WriterLookup.get(foundSample), barCodeLength, foundSample);
		outputReadToFile(read2, r2WriterLookup.get(foundSample), 0, foundSample);
		
		categorizedReadPairCount++;
	}
	
	
	// writes the read as a FASTQ entry, trimming the first longestBarCodeLength bases unless barcodes are to be kept
	private static void outputReadToFile(Read read, BufferedWriter writer, int longestBarCodeLength, String sampleName) 
			throws IOException{
		
		// The sample name prefix keeps read names distinct once pairs from several sources share
		// one file.
		writer.write("@" + sampleName + "_" + read.name); writer.newLine();
		
		if(outputBarCodes) writer.write(read.sequence);
		else writer.write(read.sequence.substring(longestBarCodeLength));
		
		writer.newLine();
		
		writer.write("+" + sampleName + "_" + read.name); writer.newLine();
		
		if(outputBarCodes) writer.write(read.qualScores);
		else writer.write(read.qualScores.substring(longestBarCodeLength));
		
		writer.newLine();
	}
	
	
	/**
	 * Takes the header line already read and consumes exactly three more lines: sequence, "+" line
	 * and quality. Wrapped multi-line FASTQ is not supported.
	 */
	private static Read parseFASTQEntry(String line, BufferedReader reader) throws IOException{
		
		Read read = new Read();
		
		String sequenceHeader = line;
		// Drops the leading "@" only; the rest of the header, including spaces, becomes the name.
		read.name = sequenceHeader.substring(1);
		
		line = reader.readLine();
		
		read.sequence = line;
		
		line = reader.readLine(); // plus line, omit from output
		
		line = reader.readLine();
		
		read.qualScores = line;
		
		return read;
	}
	
	

}
