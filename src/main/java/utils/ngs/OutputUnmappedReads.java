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

public class OutputUnmappedReads {

	static final String USAGE = "Usage: java utils.ngs.OutputUnmappedReads  <fastqFile1>  <fastqFile2> <mappedReadList> <outputPrefix>";

	static int sequenceCount = 0;
	static NumberFormat formatter = new DecimalFormat("###,###");
	static HashMap<String, Byte> readLookup = new HashMap<String, Byte>();
	static String outputPrefix = null;
	static int nonmatchingReadNamesCount = 0;
	static BufferedReader reader1;
	static BufferedReader reader2;
	static BufferedWriter unmappedPairedWriter1;
	static BufferedWriter unmappedPairedWriter2;
	static BufferedWriter mappedPairedWriter1;
	static BufferedWriter mappedPairedWriter2;
	static BufferedWriter unmappedOrphanWriter1;
	static BufferedWriter unmappedOrphanWriter2;
	static BufferedWriter mappedOrphanWriter1;
	static BufferedWriter mappedOrphanWriter2;

	public static void main(String[] args) {
		if (args.length < 4) {
			System.out
					.println("Error: incorrect number of arguments used. Usage: java utils.ngs.OutputUnmappedReads "
							+ " <fastqFile1>  <fastqFile2> <mappedReadList> <outputPrefix>");
			System.exit(1);
		}

		try {
			File fastqFile1 = new File(args[0]);
			File fastqFile2 = new File(args[1]);
			File mappedReadList = new File(args[2]);
			outputPrefix = args[3];

			// The mapped-read table must be fully built before the FASTQ pass begins, because
			// every pair is routed by looking up that table.
			parseMappedReadList(mappedReadList);
			parseFASTQFiles(fastqFile1, fastqFile2);

			System.out.println("utils.ngs.OutputUnmappedReads complete");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parse/initialize list of read names for which mapping was successful.
	 * 
	 * @param mappedReadList
	 * @throws IOException
	 */
	private static void parseMappedReadList(File mappedReadList) throws IOException {
		System.out.println("parsing mapped reads list");
		BufferedReader reader = new BufferedReader(new FileReader(mappedReadList));

		String line = null;
		int count = 0;
		while ((line = reader.readLine()) != null) {
			count++;
			if (count % 1000000 == 0) {
				System.out.print("\rreading line " + formatter.format(count));
			}

			// Each line must look like "name_flag". A line with no underscore throws
			// ArrayIndexOutOfBoundsException, and a non-numeric flag throws NumberFormatException.
			String[] tokens = line.split("_");
			String readName = tokens[0];
			int flag = Integer.parseInt(tokens[1]);

			// determine if this is the first or second read of the pair
			byte b = -1;
			// Bit 64 of the flag marks the first read of a pair. Any flag without it counts as the
			// second read, so 1 means R1 and 2 means R2.
			if ((flag & 64) != 0) {
				b = 1;
			} else {
				b = 2;
			}

			Byte value = readLookup.get(readName);

			if (value == null) {
				readLookup.put(readName, b);
			}

			else {
				// Values are combined per read name, so R1 and R2 give 3. A repeated line for the
				// same mate, such as a secondary alignment, leaves the value as it was.
				byte newVal = (byte) (value | b);
				readLookup.put(readName, newVal);
			}
		}
		System.out.println();
		System.out.println("total number of lines read = " + count);

		reader.close();
	}

	/**
	 * Initialize BufferedReaders and Writers.
	 * 
	 * @param fastqFile1
	 * @param fastqFile2
	 */
	private static void setupIO(File fastqFile1, File fastqFile2) {
		System.out.println("processing input files " + fastqFile1.getName() + " and " + fastqFile2.getName());

		try {
			reader1 = new BufferedReader(new FileReader(fastqFile1));
			reader2 = new BufferedReader(new FileReader(fastqFile2));

			unmappedPairedWriter1 = new BufferedWriter(new FileWriter(new File(outputPrefix
					+ ".unmappedPairedR1.fastq")));
			unmappedPairedWriter2 = new BufferedWriter(new FileWriter(new File(outputPrefix
					+ ".unmappedPairedR2.fastq")));

			unmappedOrphanWriter1 = new BufferedWriter(new FileWriter(new File(outputPrefix
					+ ".unmappedOrphanedR1.fastq")));
			unmappedOrphanWriter2 = new BufferedWriter(new FileWriter(new File(outputPrefix
					+ ".unmappedOrphanedR2.fastq")));

			mappedPairedWriter1 = new BufferedWriter(new FileWriter(new File(outputPrefix + ".mappedPairedR1.fastq")));
			mappedPairedWriter2 = new BufferedWriter(new FileWriter(new File(outputPrefix + ".mappedPairedR2.fastq")));

			mappedOrphanWriter1 = new BufferedWriter(new FileWriter(new File(outputPrefix + ".mappedOrphanedR1.fastq")));
			mappedOrphanWriter2 = new BufferedWriter(new FileWriter(new File(outputPrefix + ".mappedOrphanedR2.fastq")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses/reconciles FASTQ1 and FASTQ2 files. For each read pair, sorts them
	 * into different list depending on whether one or both reads mapped
	 * 
	 * @param fastqFile1
	 * @param fastqFile2
	 */
	public static void parseFASTQFiles(File fastqFile1, File fastqFile2) {
		try {
			setupIO(fastqFile1, fastqFile2);

			String line = null;
			// Lines not starting with "@" are skipped until the next header. processReadPair
			// itself reads the rest of each record, so this loop only ever sees header lines when
			// the input is well formed.
			while ((line = reader1.readLine()) != null) {
				if (line.startsWith("@")) {
					processReadPair(line);
				}
			}

			System.out.println();
			System.out.println("total num reads processed =  " + formatter.format(sequenceCount));

			reader1.close();
			reader2.close();

			unmappedPairedWriter1.close();
			unmappedPairedWriter2.close();
			unmappedOrphanWriter1.close();
			unmappedOrphanWriter2.close();
			mappedPairedWriter1.close();
			mappedPairedWriter2.close();
			mappedOrphanWriter1.close();
			mappedOrphanWriter2.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads and stores blocks of sequence data from FASTQ1 and FASTQ2 files. If
	 * one or both reads mapped in .SAM file, put them into the appropriate list
	 * 
	 * @param line
	 * @throws Exception
	 */
	private static void processReadPair(String line) throws Exception {
		// read-process a sequence pair
		String read1 = readSequenceBlock(reader1, line, false);
		sequenceCount++;
		if (sequenceCount % 1000000 == 0) {
			System.out.print("\rreading sequence pair " + formatter.format(sequenceCount));
		}

		// The reader2 block is read whole, from its current position, with no check for "@". The
		// two files must therefore hold records in the same order with exactly four lines each.
		String read2 = readSequenceBlock(reader2, line, true);

		// validate the read pair
		// the name runs to the first space, or to the end of a header without one
		String name1 = read1.substring(1).split("[ \n]", 2)[0];
		String name2 = read2.substring(1).split("[ \n]", 2)[0];
		boolean namesMatch = name1.equals(name2);
		if (!namesMatch) {
			System.out.println("ERROR: names in read pair do not match");
			System.out.println("name1 = " + name1);
			System.out.println("name2 = " + name2);
			nonmatchingReadNamesCount++;
		}

		// look up which reads of this pair were mapped
		Byte value = readLookup.get(name1);

		// no reads from this pair mapped, so put them in our "unmapped reads"
		// list
		if (value == null) {
			unmappedPairedWriter1.write(read1);
			unmappedPairedWriter2.write(read2);
		}

		// both reads from this pair mapped, so put them in the the
		// "mapped reads" list
		else if (value == 3) {
			mappedPairedWriter1.write(read1);
			mappedPairedWriter2.write(read2);
		}

		// only the first read mapped, so the orphaned first read goes in the
		// "mapped orphan" list, and the second read goes in the
		// "unmapped orphan" list
		else if (value == 1) {
			mappedOrphanWriter1.write(read1);
			unmappedOrphanWriter2.write(read2);
		}

		// only the second read mapped, so the first read goes in the
		// "unmapped orphan" list, and the second read goes in the
		// "mapped orphan" list
		else if (value == 2) {
			unmappedOrphanWriter1.write(read1);
			mappedOrphanWriter2.write(read2);
		}

	}

	/**
	 * Read the next sequence block from the FASTQ file (4 lines = 1 block)
	 * 
	 * @param reader
	 * @param line
	 * @param isBlock2
	 * @return the sequence block, each line terminated by a newline
	 */
	private static String readSequenceBlock(BufferedReader reader, String line, boolean isBlock2) {
		StringBuilder seqBlock = new StringBuilder();
		try {
			if (!isBlock2) {
				seqBlock.append(line + "\n");
				for (int i = 0; i < 3; i++) {
					// At end of file readLine returns null, which is appended as the text "null".
					// A truncated file still yields a four-line block.
					seqBlock.append(reader.readLine() + "\n");
				}
			} else {
				for (int i = 0; i < 4; i++) {
					seqBlock.append(reader.readLine() + "\n");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return seqBlock.toString();
	}
}
