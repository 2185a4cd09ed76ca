/*
 * Counts how often each distinct read sequence occurs in a FASTQ or FASTA file and writes, as
 * FASTA, those seen at least numReplicates times. The text after the first dot of the file name
 * chooses the parser. Both parsers fill one shared TreeMap from sequence to count, so the output
 * comes out in sorted sequence order. Each output entry is named by the sample name followed by a
 * running number. The final report gives how many sequences passed and how many reads they account
 * for.
 */
package utils.gbys;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.TreeMap;

/**
 * Collates identical sequences together, according to their relative abundances.
 */
public class BinTagsByIdentity {

	static final String USAGE = "USAGE: java -Xmx1024m utils.gbys.BinTagsByIdentity <inputFile> <outputFile> <numReplicates> ";

	public static void main(String[] args) {

		if (args.length != 3) {
			System.out.println("Error: incorrect number of arguments supplied. Correct usage: " + USAGE);
		}

		System.out.println("BinTagsByIdentity");

		try {
			File inputFile = new File(args[0]);
			File outputFile = new File(args[1]);
			int numReplicates = Integer.parseInt(args[2]);

			// Both parts depend on the first dot: "lane1.sample.fastq" gives sampleName "lane1"
			// but fileType "sample.fastq", which matches neither parser, and a name without any
			// dot makes substring throw into the catch below.
			String sampleName = inputFile.getName().substring(0,	inputFile.getName().indexOf("."));
			System.out.println("sampleName = " + sampleName);
			String fileType = inputFile.getName().substring(inputFile.getName()	.indexOf(".") + 1);

			System.out.println("fileType = " + fileType);
			BufferedReader reader = new BufferedReader(new FileReader(inputFile));

			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));

			TreeMap<String,Integer> treeMap = new TreeMap<String,Integer>();

			// parse according to file extension
			if (fileType.equalsIgnoreCase("FASTQ")) {
				parseFASTQ(reader, treeMap);
			} else if (fileType.equalsIgnoreCase("FASTA")) {
				parseFASTA(reader, treeMap);
			} else {
				System.out.println("ERROR: file extension not recognised");
				System.exit(1);
			}


			System.out.println("outputting consensus sequences");
			
			int outputCount = 0;
			int totalCount = 0;
			for (String sequence : treeMap.keySet()) {
				// The threshold is inclusive, so with numReplicates of 1 or less every distinct
				// sequence is written.
				if (treeMap.get(sequence) >= numReplicates) {
					outputCount++;
					// The running number is appended directly to the sample name, so sample
					// "lane1" gives headers ">lane11", ">lane12" and so on.
					writer.write(">" + sampleName + "" + outputCount);
					writer.newLine();
					writer.write(sequence);
					writer.newLine();

					// Only reads belonging to written sequences are summed; for example, counts of
					// 5 and 3 that pass give a total of 8.
					totalCount = totalCount + treeMap.get(sequence);
				}

			}

			reader.close();
			writer.close();

			System.out.println(""
					+ outputCount
					+ " consensus sequences with the required number of replicates output, representing  "
					+ totalCount + " reads");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Expects four-line records. Because the three lines after each '@' header are consumed here,
	 * a quality line that starts with '@' is never taken for a header. Sequences are trimmed
	 * before counting.
	 */
	private static void parseFASTQ(BufferedReader reader,
			TreeMap<String, Integer> treeMap) throws IOException {
		System.out.println("parsing FASTQ file");

		int numReads = 0;
		int numEntries = 0;
		String line = null;
		while ((line = reader.readLine()) != null) {

			String sequence = null;

			// sequence entry
			if (line.startsWith("@")) {

				// read sequence, then pass over the '+' and quality lines
				sequence = reader.readLine().trim();
				reader.readLine();
				reader.readLine();

				// add to tree map
				numReads++;
				// A sequence seen for the first time starts at 1 and adds to numEntries, which
				// counts distinct sequences, while numReads counts every record.
				if (treeMap.get(sequence) == null) {
					treeMap.put(sequence, 1);
					numEntries++;
					if (numEntries % 1000 == 0) {
						System.out.print("\rnum entries = " + numEntries);
					}
				} else {
					treeMap.put(sequence, (treeMap.get(sequence) + 1));
				}

			}
		}

		System.out.println("\ntotal num entries = " + numEntries);
		System.out.println("numReads parsed = " + numReads);

	}

	/**
	 * Sequence lines are joined untrimmed and counted as one entry per record, so the whole of
	 * each record's sequence is the key rather than each separate line.
	 */
	private static void parseFASTA(BufferedReader reader,
			TreeMap<String, Integer> treeMap) throws IOException {

		System.out.println("parsing FASTA file");

		int numEntries = 0;
		String line = null;
		while ((line = reader.readLine()) != null) {

			// Header lines are ignored. A record's sequence lines are joined up to the next header,
			// which is passed over with them, and the whole sequence is counted once.
			if (line.startsWith(">")) {
				// sequence name
			} else {

				// sequence
				String next = null;
				// The header that ends this loop is consumed here as well, so the outer loop's
				// next read returns the next record's first sequence line. For ">a / AC / GT / >b
				// / TT", "ACGT" is counted and then "TT" is counted.
				while ((next = reader.readLine()) != null && !next.startsWith(">")) {
					line = line + next;
				}
				if (treeMap.get(line) == null) {
					treeMap.put(line, 1);
					numEntries++;
					if (numEntries % 1000 == 0) {
						System.out.print("\rnum entries = " + numEntries);
					}
				} else {
					treeMap.put(line, (treeMap.get(line) + 1));
				}

			}
		}

		System.out.println("\ntotal num entries = " + numEntries);

	}

}
