package utils.ngs;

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

public class RestorePEReadTally {

	static final String USAGE 
	= "USAGE: java -Xmx4g utils.ngs.RestorePEReadTally <R1 input file, FASTQ> <R2 input file, FASTQ> <R1 output file, FASTQ> <R2 output file, FASTQ>";

	static boolean debug = false;



	public static void main(String[] args) {
		if (args.length != 4) {
			System.out.println("ERROR: Wrong number of arguments supplied.");
			System.out.println(USAGE);
			System.exit(1);
		}

		try {
			File fastqInputFileR1 = new File(args[0]);
			File fastqInputFileR2 = new File(args[1]);
			File fastqOutputFileR1 = new File(args[2]);
			File fastqOutputFileR2 = new File(args[3]);
			BufferedWriter r1Writer = new BufferedWriter(new FileWriter(fastqOutputFileR1));
			BufferedWriter r2Writer = new BufferedWriter(new FileWriter(fastqOutputFileR2));

			// Both files are held fully in memory, which is why the usage line suggests -Xmx4g.
			HashMap<String,Read> R1 = parseFASTQFile(fastqInputFileR1);
			HashMap<String,Read> R2 = parseFASTQFile(fastqInputFileR2);

			matchupReadsAndOutput(R1, R2, r1Writer, r2Writer);

			r1Writer.close();
			r2Writer.close();

			System.out.println("DONE");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**  Extracts reads from R1 and R2 HashMaps.  If a read in R1 has a mate, that pair is output.
	 * 
	 * @param R1
	 * @param R2
	 * @param r1Writer
	 * @param r2Writer
	 * @throws IOException
	 */
	private static void matchupReadsAndOutput(HashMap<String, Read> R1,
			HashMap<String, Read> R2, 
			BufferedWriter r1Writer,
			BufferedWriter r2Writer) throws IOException {

		System.out.println("matching up reads");

		// Output follows HashMap key order, not input order. Pairs stay aligned only because both
		// writers are written in the same iteration.
		for (String readName : R1.keySet() ) {
			if (debug) {System.out.println ("Retrieving read " + readName); }
			Read read1 = R1.get(readName);
			if (debug) {System.out.println("read1 = " + read1);}
			Read read2 = R2.get(readName);
			if (debug) {System.out.println("read2 = " + read2);}

			// this pair has both reads
			if (read2 != null) {
				if (debug) {System.out.println("outputting both reads to file");}
				
				read1.outputToFile(r1Writer);
				read2.outputToFile(r2Writer);
			}
		}
	}



	/**
	 * Read reads from given file into HashMap
	 * 
	 * @param fastqFile
	 * @throws Exception 
	 */
	private static HashMap<String,Read> parseFASTQFile(File fastqFile) throws Exception {
		System.out.println("parsing FASTQ file " + fastqFile.getName() );

		NumberFormat intFormatter = new DecimalFormat("###,###");
		int readCount = 0;
		HashMap<String,Read> readLookup = new HashMap<String,Read>();
		
		BufferedReader fastqReader  = new BufferedReader(new FileReader(fastqFile));
		
			String fastqLine = fastqReader.readLine();				
			while (fastqLine != null) {
				Read read = null;
				if (fastqLine.startsWith("@")) {
					readCount++;
					read = parseFASTQEntry(fastqLine, fastqReader);
				}
				else {
					fastqLine = fastqReader.readLine();
					continue;
				}
				
				// key reads by the part of the name before the first white space
				String truncatedReadName = read.name.split("\\s")[0];

				readLookup.put(truncatedReadName, read);

				if (readCount % 1000000 == 0) { System.out.print("\r# reads processed: " + intFormatter.format(readCount) );	} 

				fastqLine = fastqReader.readLine();			
		} 

		System.out.print("\ntotal # reads processed for this file: "	+ intFormatter.format(readCount)  + "\n"); 
		fastqReader.close();
		return readLookup;
	}



	/**
	 * Outputs the current read to the file.
	 * @param read
	 * @param writer
	 * @param longestBarCodeLength
	 * @param sampleName
	 * @throws IOException 
	 */
	@SuppressWarnings("unused")
	private static void outputReadToFile(  Read read,
			BufferedWriter writer, 
			int longestBarCodeLength,
			String sampleName) throws IOException {

		writer.write("@"+ sampleName + "_" + read.name );
		writer.newLine();
		writer.write(read.sequence);
		writer.newLine();
		writer.write("+" + sampleName + "_" + read.name);
		writer.newLine();
		writer.write(read.qualScores);
		writer.newLine();
	}	

	/**
	 * Parses one FASTQ entry (header, sequence, separator, quality scores)
	 * starting at the given header line.
	 * @param line
	 * @param reader
	 * @return the parsed read
	 * @throws IOException
	 */
	private static Read parseFASTQEntry(String line, BufferedReader reader) throws IOException {
		Read read = new Read();

		String sequenceHeader = line;
		read.name = sequenceHeader.substring( 1 );

		line = reader.readLine();
		read.sequence = line;

		// This separator line is read only to advance the reader. Its contents are not checked.
		line = reader.readLine(); // this line should be just "+"

		line = reader.readLine();
		read.qualScores = line;
		
		return read;
	}
		
}
