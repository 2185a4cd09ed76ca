/*
 * Sorts FASTQ reads into samples by matching the start of each read against a tab-separated table
 * that maps barcodes to sample names. For each read, prefixes of every length from
 * lowerBarCodeLength to upperBarCodeLength are looked up, and the longest hit chooses the sample.
 * The read counts as categorised only if overhangSequence directly follows that barcode. Reads
 * containing N go to readsWithNs.txt, reads with no barcode hit go to uncategorisedReads.txt, and
 * categorised reads are written to their sample's file only when splitOutputBySample is true. The
 * static flags are set from the arguments before any read is written, because outputReadToFile
 * reads outputBarCodes.
 */
package utils.gbys;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import utils.entities.Read;

/**
 * Splits FASTQ reads by sample according to their barcodes, optionally stripping off the barcodes.
 */
public class DeconvoluteIndexedReadSample {
	
	static final String USAGE = "USAGE: java utils.gbys.DeconvoluteIndexedReadSample " +
			"<barcodes file> <reads file, FASTQ> <int lowerBarCodeLength> <int upperBarCodeLength> <splitOutputBySample? true|false> <outputBarCodes? true|false> <overhangSequence> ";
	
	/**
	 * When true, written reads keep their leading barcode bases; when false, outputReadToFile cuts
	 * them from both the sequence and the quality line.
	 */
	static boolean outputBarCodes = false;
	static boolean splitOutputBySample = false;
	/**
	 * The bases expected immediately after the barcode, compared without regard to case.
	 */
	static String overhangSequence = null;
	
	public static void main(String[] args) {
		if (args.length != 7) {
			System.out.println("USAGE: java utils.gbys.DeconvoluteIndexedReadSample " +
					"<barcodes file> <reads file, FASTQ> <int lowerBarCodeLength> <int upperBarCodeLength> <splitOutputBySample? true|false> <outputBarCodes? true|false> <overhangSequence> ");
		}
		
		try {
			splitOutputBySample = Boolean.parseBoolean(args[4]);
			outputBarCodes = Boolean.parseBoolean(args[5]);	
			overhangSequence = args[6];
			
			// one file writer per sample
			HashMap<String,BufferedWriter> writerLookup = new HashMap<String,BufferedWriter>();
			
			
			// Both catch-all files are opened in the working directory before any input is read,
			// and their names are fixed.
			BufferedWriter uncategorisedWriter = new BufferedWriter(new FileWriter("uncategorisedReads.txt"));
			BufferedWriter readsWithNsWriter = new BufferedWriter(new FileWriter("readsWithNs.txt"));
			
			// build a map of reads per sample
			HashMap<String,Integer> readCountsMap = new HashMap<String,Integer>();
			
			HashMap<String,String> barcodeLookup = new HashMap<String,String>();			
			// Each line is expected as barcode, tab, sample name; lines with fewer than two fields
			// are skipped, and any further columns are ignored.
			BufferedReader barcodeReader = new BufferedReader(new FileReader(new File(args[0])));			
			String barcodesLine = null;
			while ((barcodesLine = barcodeReader.readLine()) != null) {
				String[] tokens = barcodesLine.split("\t");				
				if (tokens.length < 2) {
					continue;
				}
				barcodeLookup.put(tokens[0], tokens[1]);
				readCountsMap.put(tokens[1],0);
				// A "<sample>.fastq" file is created, and emptied, for each sample listed even
				// when splitOutputBySample is false, in which case it stays empty.
				File sampleFile = new File(tokens[1] + ".fastq");
				
				// map a writer to each sample, so we can write quickly to each sampleFile
				BufferedWriter writer = new BufferedWriter(new FileWriter(sampleFile));
				writerLookup.put(tokens[1], writer);				
			}			
			
			
			int lowerBarCodeLength = Integer.parseInt(args[2]);
			int upperBarCodeLength = Integer.parseInt(args[3]);		

			
			int readCount = 0;
			int categorizedReadCount = 0;
			int uncategorizedReadCount = 0;
			int readsWithNsCount = 0;
			int readsWithBrokenOverhangsCount = 0;
			
			BufferedReader fastqReader = new BufferedReader(new FileReader(new File(args[1])));
			String fastqLine = null;
			
			NumberFormat formatter = new DecimalFormat("###,###");
			
			// Lines that do not start with '@' are skipped, and parseFASTQEntry consumes the next
			// three lines of each record, so records must keep the four-line layout.
			while ((fastqLine = fastqReader.readLine()) != null) {
				
				Read read = null;
				
				// sequence name
				if (fastqLine.startsWith("@")) {	
					readCount++;
										
					// parse read entry
					read = parseFASTQEntry(fastqLine, fastqReader);
					if (readCount % 100000 == 0) {
						System.out.print("\rreadCount = " + formatter.format(readCount));
					} 
										
					// Only an upper-case "N" is detected; such reads are counted here and never
					// checked for a barcode.
					if (read.sequence.contains("N")) {
						readsWithNsCount++;
						
						// output to readsWithNWriter
						outputReadToFile(read, readsWithNsWriter,  0, "readsWithNs"); 
						
						// execution continues at next FASTQ entry...
					} else {
					
						// see if read matches barCode different lengths
						ArrayList<String> matchingBarCodes = new ArrayList<String>();
						// For example, with bounds 4 and 6, read "ACGTAAGG" tries "ACGT", "ACGTA"
						// and "ACGTAA".
						for (int i = lowerBarCodeLength; i <= Math.min(upperBarCodeLength, read.sequence.length()); i++) {
							// Every prefix length in the range is tried, up to the length of the
							// read, so a read shorter than upperBarCodeLength tries only what it has.
							String barCode = read.sequence.substring(0,i);
							
							if (barcodeLookup.keySet().contains(barCode)) {
								String foundSample = barcodeLookup.get(barCode);
								if (foundSample != null) {
									matchingBarCodes.add(barCode);
								}
							}
						}
						
						
						// Two barcodes can both match when one is a prefix of the other, such as
						// "ACGT" and "ACGTA"; the loop below keeps the longer one.
						if (matchingBarCodes.size() >= 1) {
							
							// parse longest matching barcode
							String longestBarcode = null;
							int longestBarCodeLength = 0;
							for (String barCode : matchingBarCodes) {
								// Each prefix length is tried only once, so the matching barcodes
								// differ in length and the strict comparison finds one longest.
								if (barCode.length() > longestBarCodeLength) {
									longestBarcode = barCode; 
									longestBarCodeLength = barCode.length();
								}
							}
						
							String foundSample = barcodeLookup.get(longestBarcode);																			
													
							
							// check overhang sequence exists after barcode
							String overhang = read.sequence.substring(longestBarCodeLength, Math.min(longestBarCodeLength + overhangSequence.length(), read.sequence.length()));
							boolean overhangIntact = overhang.equalsIgnoreCase(overhangSequence);
							
							if (overhangIntact) {
								
								// update read counts
								readCountsMap.put(foundSample, (readCountsMap.get(foundSample)) + 1);
								
								if (splitOutputBySample) {
									outputReadToFile(read, writerLookup.get(foundSample), longestBarCodeLength, foundSample);								
								}
								
								categorizedReadCount++;
							} else {
								// Reads with a barcode but a wrong overhang are counted but not
								// written to any file.
								readsWithBrokenOverhangsCount++;
							}
							
						
						} else {
							// uncategorized read
							// output to uncategorisedWriter
							outputReadToFile(read, uncategorisedWriter,  0, "uncategorised");
							uncategorizedReadCount++;
						}
					}					
				} 
			}
			
			System.out.println();		
			
			System.out.println("closing all file writers");
			// close all file writers
			for (BufferedWriter writer : writerLookup.values()) {
				// Closing flushes each buffered writer; before this point the sample files may be
				// incomplete.
				writer.close();
			}
			uncategorisedWriter.close();
			readsWithNsWriter.close();
			
			System.out.println();
			System.out.println("read counts by sample:");
			for (String sample : readCountsMap.keySet()) {
				System.out.println(sample + "            \t" + readCountsMap.get(sample));
			}
			
			System.out.println();
			System.out.println("# reads parsed  \t" + formatter.format(readCount));
			System.out.println("# reads with Ns  \t" + formatter.format(readsWithNsCount));
			System.out.println("# categorized reads  \t" + formatter.format(categorizedReadCount));
			System.out.println("# uncategorized reads  \t" + formatter.format(uncategorizedReadCount));
			System.out.println("# reads with incorrect overhang  \t" + formatter.format(readsWithBrokenOverhangsCount));
			
			
			// The percentage is taken over all parsed reads, including those with Ns: 750
			// categorised out of 1000 gives 75.0.
			float percentCategorised = (float)categorizedReadCount / (float)readCount * 100.0f;
			System.out.println("percentage of reads categorised successfully: " +  percentCategorised);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes a four-line FASTQ record whose name is prefixed with sampleName and an underscore,
	 * repeated on the '+' line. The sequence and quality strings are cut at the same offset so
	 * that their lengths stay equal.
	 */
	private static void outputReadToFile(Read read, BufferedWriter writer, int longestBarCodeLength, String sampleName) throws IOException {
		writer.write("@" + sampleName + "_" + read.name);
		writer.newLine();
		
		if (outputBarCodes) {
			writer.write(read.sequence);
		} else {
			writer.write(read.sequence.substring(longestBarCodeLength));
		}
		writer.newLine();
		
		writer.write("+" + sampleName + "_" + read.name);
		writer.newLine();
		if (outputBarCodes) {
			writer.write(read.qualScores);
		} else {
			writer.write(read.qualScores.substring(longestBarCodeLength));
		}
		writer.newLine();
	}

	

	/**
	 * Reads the three lines that follow a header already read by the caller: the sequence, the '+'
	 * line, which is discarded, and the qualities, all stored untrimmed. The name is the header
	 * without its '@'.
	 */
	private static Read parseFASTQEntry(String line, BufferedReader reader) throws IOException {
		Read read = new Read();
		
		// read sequence name
		String sequenceHeader = line;
		read.name = sequenceHeader.substring(1);
		
		// read sequence
		line = reader.readLine();
		read.sequence = line;

		// skip the '+' separator line
		line = reader.readLine();
		
		// read qualScores
		line = reader.readLine();
		read.qualScores = line;
		
		return read;
	}

	

}
