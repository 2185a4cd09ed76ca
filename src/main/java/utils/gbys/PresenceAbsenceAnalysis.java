/*
 * Compares two parent FASTQ files with every other file in the working directory that shares the
 * first parent's extension, which are treated as offspring. main parses both parents into
 * per-sequence count maps. findUniqueReads splits each parent's reads into those absent from and
 * those present in the other parent. analyzeUniqueReadsFromParent then re-parses each offspring
 * file and builds one row per unique parent read, with its count in every offspring. It writes
 * these rows to a tab-separated table and also writes the unique reads as FASTA. Line objects
 * carry each parent's state between these steps.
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
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * Takes two files in FASTQ format as input (the two parent lines). All other files in the working directory
 * with the same extension as the first parent file are treated as offspring lines.
 * 
 * reports stats on how many reads are unique to each parent and how many of these unique reads are found in each of the offspring lines. 
 */
public class PresenceAbsenceAnalysis 
{
	final static String USAGE = "java utils.gbys.PresenceAbsenceAnalysis <parent 1 file, FASTQ> <parent 2 file, FASTQ> <off spring files, FASTQ ...>";
	static boolean debug = false;
	/**
	 * Groups thousands for the progress and summary counts, so 1234567 prints as "1,234,567".
	 */
	static NumberFormat formatter = new DecimalFormat("###,###");
	/**
	 * A single instance is needed because Line is an inner (non-static) class, created as
	 * presenceAbsenceAnalysis.new Line(), and the helper methods are instance methods called from
	 * static main.
	 */
	static PresenceAbsenceAnalysis presenceAbsenceAnalysis = new PresenceAbsenceAnalysis();
	
	public static void main(String[] args) 
	{
		// Exactly two arguments are accepted; offspring files come only from the directory scan
		// below, never from the command line.
		if (args.length != 2) {
			System.out.println("ERROR: Insufficient arguments provided. Usage: " + USAGE);
			System.exit(1);
		}
		
		try {
			File file1 = new File(args[0]);
			File file2 = new File(args[1]);
			
			Line parent1 = presenceAbsenceAnalysis.new Line();
			Line parent2 = presenceAbsenceAnalysis.new Line();
			
			// The name is the prefix before the first dot, so "P1.R1.fastq" becomes "P1". A file
			// name with no dot makes substring throw; the catch at the end prints that exception.
			parent1.name = file1.getName().substring(0, file1.getName().indexOf("."));
			parent2.name = file2.getName().substring(0, file2.getName().indexOf("."));
			
			File currentDir = new File(System.getProperty("user.dir"));
			File [] allFiles = currentDir.listFiles();
			LinkedList<File> offspringFiles = new LinkedList<File>();
			
			// The extension is taken from the last dot, so "P1.R1.fastq" gives ".fastq". Every
			// other file in the working directory ending with it becomes an offspring line.
			String file1Extension = file1.getName().substring(file1.getName().lastIndexOf("."));
			System.out.println("file1Extension = " + file1Extension);
			
			for (int i= 0 ; i < allFiles.length ; i ++) {
				if (!allFiles[i].getName().equals(file1.getName()) && !allFiles[i].getName().equals(file2.getName())) {
					if (allFiles[i].getName().endsWith(file1Extension)) {
						offspringFiles.add(allFiles[i]);
					}
				}
			}
			
			System.out.println("parent 1 file =  " + file1.getName());
			System.out.println("parent 2 file =  " + file2.getName());
			
			System.out.println("offspring files:");
			for (File file : offspringFiles) {
				System.out.println(file.getName());
			}
						
			// Both parents must be parsed before either findUniqueReads call, because each call
			// looks up the other parent's allReadsLookup. Passing the Line also fills its
			// allReadsList.
			parent1.allReadsLookup = presenceAbsenceAnalysis.parseFASTQ(file1, parent1);
			
			parent2.allReadsLookup = presenceAbsenceAnalysis.parseFASTQ(file2, parent2);
			
			System.out.println("searching for unique reads in parent " + parent1.name);
			presenceAbsenceAnalysis.findUniqueReads(parent1, parent2);
			
			System.out.println("searching for unique reads in parent " + parent2.name);
			presenceAbsenceAnalysis.findUniqueReads(parent2, parent1);
			
			System.out.println("# distinct reads exclusive to parent " + parent1.name + " = " + formatter.format(parent1.uniqueReads.size()));
			System.out.println("# distinct reads exclusive to parent " + parent2.name + " = " + formatter.format(parent2.uniqueReads.size()));
			// This is the number of distinct parent-1 sequences that also occur in parent 2, which
			// is the same set of sequences parent 2 records as shared.
			System.out.println("# reads shared beteween parents = " + formatter.format(parent1.sharedReads.size()));
			
			// Each call re-parses every offspring file, so each offspring is read once per parent.
			presenceAbsenceAnalysis.analyzeUniqueReadsFromParent(parent1, offspringFiles);
			presenceAbsenceAnalysis.analyzeUniqueReadsFromParent(parent2, offspringFiles);
						
			System.out.println("\nDONE\n");
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Output files are named from parent.name and written relative to the working directory. Each
	 * row holds an ID, the sequence, the parent's count, the count in each offspring, then how
	 * many offspring have the read and how many lack it.
	 */
	private void analyzeUniqueReadsFromParent(Line parent, LinkedList<File> offspringFiles) throws IOException
	{
		System.out.println("&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&");
		System.out.println("analyzing unique reads of parent " + parent.name);
		System.out.println("&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&");
		
		File outputFile = new File(parent.name + "_uniqueReadsAnalysis.txt");
		BufferedWriter spreadsheetWriter = new BufferedWriter(new FileWriter(outputFile));
		
		File fastaFile = new File(parent.name + "_uniqueReads.fasta");
		BufferedWriter fastaWriter = new BufferedWriter(new FileWriter(fastaFile));
		
		// write header

		StringBuilder header = new StringBuilder();
		header.append("sequence ID\t");
		header.append("sequence\t");
		header.append(parent.name + "\t");
		
		for (File file : offspringFiles) { 
			header.append(file.getName() + "\t");
		}
		
		header.append("# samples with read\t");
		header.append("# samples without read");
		
		// Both arrays are indexed by a read's position in the sorted key order of uniqueReads.
		int [] readOccurrenceCounts = new int[parent.uniqueReads.keySet().size()];
		StringBuilder [] stringBuilderList = new StringBuilder[parent.uniqueReads.keySet().size()];
		
		int readCount = 0;
		
		for (String uniqueParentRead : parent.uniqueReads.keySet()) {
			
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilderList[readCount] = stringBuilder;
			
			// IDs follow that sorted order, e.g. "P1_uniqueRead_0" for the lexicographically
			// smallest unique read of parent P1.
			String id = parent.name + "_uniqueRead_" + readCount;
			
			stringBuilder.append(id + "\t");
			fastaWriter.write(">" + id + "\n");

			stringBuilder.append(uniqueParentRead + "\t");
			fastaWriter.write(uniqueParentRead + "\n");
			
			// This column holds how many times the read occurred in the parent's own file.
			stringBuilder.append(parent.uniqueReads.get(uniqueParentRead) + "\t");
			
			readCount++;
		}
		
		for (File offspringFile :  offspringFiles) {  // for each offspring file, parse the reads in
			
			System.out.println("++++++++++++++++++++++++++++++++++++++++++++++");
			System.out.println("analysing offspring line " + offspringFile.getName());
			System.out.println("++++++++++++++++++++++++++++++++++++++++++++++");
			
			// A null sampleLine means only the count map is built for the offspring, not a read
			// list.
			TreeMap<String, Integer> allReadsLookup = presenceAbsenceAnalysis.parseFASTQ(offspringFile, null);
			
			int outputCount = 0;
			
			System.out.println("comparing unique reads from parent to reads from offspring");

			// The unchanged TreeMap is iterated in the same sorted order as the ID loop above, so
			// outputCount selects the same row that readCount built.
			for (String uniqueParentRead : parent.uniqueReads.keySet()) {

				if (debug) System.out.println("read = " + uniqueParentRead);

				StringBuilder stringBuilder = stringBuilderList[outputCount];

				if (allReadsLookup.get(uniqueParentRead) != null) {

					if (debug) System.out.println("number of times read observed in this line  = " + allReadsLookup.get(uniqueParentRead));	

					stringBuilder.append(allReadsLookup.get(uniqueParentRead) + "\t");

					// This counts offspring files that contain the read, not how often it occurs
					// in them.
					readOccurrenceCounts[outputCount] ++;

				} else {

					stringBuilder.append("0\t");

					if (debug) System.out.println("read not found in offspring ");

				}

				outputCount++;

			}

		}
		
		// write output in spreadsheet
		
		spreadsheetWriter.write(header.toString() + "\n");
		
		// For example, a unique read with parent count 3, seen twice in offspring A and absent
		// from B, gives the row "P1_uniqueRead_0, AAC, 3, 2, 0, 1, 1".
		for (int i=0 ; i < stringBuilderList.length; i++) {
			
			spreadsheetWriter.write(stringBuilderList[i].toString());			
			spreadsheetWriter.write(readOccurrenceCounts[i] + "\t");
			// The total number of offspring files minus the number that contain the read.
			spreadsheetWriter.write(offspringFiles.size() - readOccurrenceCounts[i] + "\t");
			spreadsheetWriter.newLine();
			
		}
		
		spreadsheetWriter.close();
		fastaWriter.close();
	}

	/**
	 * Counts distinct offspring sequences that appear among the parent's unique reads; each
	 * sequence counts once, however many times it occurred.
	 */
	private int compareOffSpringToParent(Line offspring, Line parent) 
	{
		int numMatches = 0;
		
		for (String read : offspring.allReadsLookup.keySet()) {
			if (parent.uniqueReads.get(read) != null) {
				numMatches ++;
			}
		}
		
		return numMatches;
	}

	/**
	 * Increments the sequence's count in the map, starting a new entry at 1 the first time the
	 * sequence is seen.
	 */
	private void addReadToLookup(String read, TreeMap<String, Integer> lookup) 
	{
		if (debug) System.out.println("adding read to lookup");
			
		if (lookup.get(read) == null) {
			
			lookup.put(read, 1);
			
			if (debug) System.out.println("no entry found - creating new one");
			
		} else {
			
			int newCount = lookup.get(read) + 1;
			
			lookup.put(read, newCount);
			
			if (debug) System.out.println("existing entry -- new count is " + newCount);
		}	
	}

	/**
	 * Iterates allReadsList, which keeps every occurrence, so the counts in uniqueReads and
	 * sharedReads are occurrence totals. For example, a read seen 3 times in the target and never
	 * in the compared line ends up as uniqueReads[read] = 3.
	 */
	private void findUniqueReads(Line targetLine, Line comparedLine) 
	{
		if (debug) System.out.println("finding unique reads for line " + targetLine.name);

		for (String read : targetLine.allReadsList) {

			if (debug) System.out.println("\nread = " + read);

			if (comparedLine.allReadsLookup.get(read) == null) {

				addReadToLookup(read, targetLine.uniqueReads);

				if (debug) System.out.println("read is unique");

			} else {

				addReadToLookup(read, targetLine.sharedReads);

				if (debug) System.out.println("read is shared");
			}
		}		
	}

	/**
	 * Returns a map from each distinct sequence to how many times it was read. Each record is read
	 * as its four lines; the second is the sequence, with surrounding whitespace trimmed.
	 */
	private TreeMap<String, Integer> parseFASTQ(File file, Line sampleLine) throws IOException
	{
		System.out.println("-------------------------------------------------------");
		System.out.println("parsing FASTQ file " + file.getName());
		System.out.println("-------------------------------------------------------");

		BufferedReader reader = new BufferedReader (new FileReader(file));

		TreeMap<String, Integer> map = new TreeMap<String, Integer>();

		int numReadsParsed = 0;
		String line = null;

		while ((line = reader.readLine()) != null) {

			String read = null;

			// Only a line starting with "@" starts a record. The quality line can also start with
			// "@", but it is consumed inside the record, so it is never tested here.
			if (line.startsWith("@")) {  // beginning of record
				// If the file ends right after a header line, readLine returns null and trim
				// throws.
				read = reader.readLine().trim();
				reader.readLine();
				reader.readLine();
				numReadsParsed ++;

				// The carriage return overwrites the same console line, updating it every 100,000
				// records.
				if (numReadsParsed % 100000 == 0) System.out.print("\rnumReadsParsed = " + formatter.format(numReadsParsed));

				if (debug) System.out.println("read = " + read);	

				addReadToLookup(read, map);

				if (sampleLine != null) { // also add to sample read list if required
					sampleLine.allReadsList.add(read);
				}
			}
		}

		System.out.println();
		System.out.println("total number of reads parsed = " + formatter.format(numReadsParsed));
		System.out.println("number of distinct reads found = " + formatter.format(map.keySet().size()));

		reader.close();

		return map;
	}

	
	/**
	 * Holds one parent's reads and the results of comparing them.
	 */
	private class Line
	{
		String name;
		File file;
		/**
		 * Every sequence in file order, duplicates included; it is filled only when this Line is
		 * passed to parseFASTQ.
		 */
		ArrayList<String> allReadsList = new ArrayList<String>();
		TreeMap<String, Integer> allReadsLookup = new TreeMap<String, Integer>();
		/**
		 * Reads with no match in the other parent, mapped to their occurrence count in this
		 * parent.
		 */
		TreeMap<String, Integer> uniqueReads = new TreeMap<String, Integer>();	
		TreeMap<String, Integer> sharedReads = new TreeMap<String, Integer>();	
	}
}
