package utils.gbys;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMReadGroupRecord;
import net.sf.samtools.SAMRecord;
import net.sf.samtools.SAMRecordIterator;
import net.sf.samtools.SAMSequenceRecord;

import utils.fasta.FastaParser;

/**
 * Extracts read numbers for each sequence from a BAM file and outputs them in a tabular format.
 */
public class ExtractReadNumbersFromBAMFile {

	/**
	 * Writes one row per reference sequence: the sequence name, its FASTA sequence, a read count
	 * per sample, and the number of samples with and without reads.
	 */
	static final String USAGE = "java -Djava.ext.dirs=..\\lib  utils.gbys.ExtractReadNumbersFromBAMFile <bamFile> <fastaFile> <outputFile>";
	static boolean debug = false;

	public static void main(String[] args) {

		try {
			if (args.length != 3) {
				System.out.println("Error: incorrect number of arguments supplied. Usage: " + USAGE);
				System.exit(1);
			}

			File bamFile = new File(args[0]);
			// The index is expected to sit next to the BAM file as "<bam>.bai"; queryOverlapping
			// needs it.
			File baiFile = new File(bamFile.getAbsolutePath() + ".bai");

			File fastaFile = new File(args[1]);

			File outputFile = new File(args[2]);
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));

			// parse FASTA file
			LinkedHashMap<String, String> sequenceLookup = FastaParser.parseFile(fastaFile, true);

			// open BAM file
			SAMFileReader samReader = new SAMFileReader(bamFile, baiFile, true);
			samReader.setValidationStringency(SAMFileReader.ValidationStringency.SILENT);

			// get all target sequences from header
			SAMFileHeader header = samReader.getFileHeader();
			List<SAMSequenceRecord> sequences = header.getSequenceDictionary().getSequences();

			// retrieve sample names from read groups
			List<SAMReadGroupRecord> readGroups = header.getReadGroups();

			System.out.println("# read groups extracted from header = " + readGroups.size());

			// write output file header
			writeOutputFileHeader(writer, readGroups);

			int sequenceCount = 0;

			for (SAMSequenceRecord rec : sequences) {

				sequenceCount++;
				System.out.print("\r# seqs processed = " + sequenceCount);				
				String seqName = rec.getSequenceName();

				if (debug) {
					System.out.println("\n================= reads for sequence " + seqName);
					System.out.println("sequence = " + sequenceLookup.get(seqName));
				}

				// set up counts LinkedHashMap for this sequence (retains order of read group insertion)
				LinkedHashMap<String, Integer> countsLookup = getEmptyReadGroupLookup(readGroups);

				// 1. count reads in BAM
				SAMRecordIterator samRecordIterator = samReader.queryOverlapping(seqName, 0, 0);
				while (samRecordIterator.hasNext()) {
					SAMRecord record = samRecordIterator.next();
					// Every record must carry a read group whose sample is listed in the header;
					// otherwise getReadGroup or the Integer unboxing below throws.
					String sample = record.getReadGroup().getSample();

					countsLookup.put(sample, (countsLookup.get(sample) + 1 ));
				}
				samRecordIterator.close();

				// write sequence name and sequence itself
				writer.write(seqName + "\t");
				writer.write(sequenceLookup.get(seqName) + "\t");

				// write to output file
				int numSamplesWithRead = 0;
				for (String sample : countsLookup.keySet()) {
					int count = countsLookup.get(sample);
					writer.write(count + "\t");
					if (count > 0) {
						numSamplesWithRead++;
					}
				}

				writer.write(numSamplesWithRead + "\t");
				// Samples are keyed by sample name, so read groups sharing a sample fold into a
				// single column, and this count is per distinct sample.
				writer.write((countsLookup.size() - numSamplesWithRead) + "\t");
				writer.newLine();

				if (debug) {
					System.out.println("counts :");
					for (String sample : countsLookup.keySet()) {
						System.out.println(sample + ":" + countsLookup.get(sample));
					}
				}
			}
			
			System.out.println("\nDONE");

			writer.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void writeOutputFileHeader(BufferedWriter writer, List<SAMReadGroupRecord> readGroups) throws IOException {
		// write column headers

		// sequence name
		writer.write("sequence name\t");

		// write sequence
		writer.write("sequence\t");

		// samples, each once, in the order of the counts in the data rows
		for (String sample : getEmptyReadGroupLookup(readGroups).keySet()) {
			writer.write(sample + "\t");

			if (debug) {
				System.out.println(sample + "\t");
			}

		}

		// totals
		writer.write("# samples with read\t");
		writer.write("# samples without read\t");
		writer.newLine();

	}

	/**
	 * A LinkedHashMap keeps the read-group order from the header, so the count columns line up
	 * with the header columns.
	 */
	private static LinkedHashMap<String, Integer> getEmptyReadGroupLookup(List<SAMReadGroupRecord> readGroups) {
		// create LinkedHashMap to hold counts
		LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
		for (SAMReadGroupRecord samReadGroupRecord : readGroups) {
			map.put(samReadGroupRecord.getSample(), 0);
		}
		return map;
	}

}
