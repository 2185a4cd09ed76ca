/*
 * Computes dN and dS for each listed pair of coding sequences by chaining external tools. main
 * opens the shared results writer, then runPipeline reads the CDS FASTA into a name-to-sequence
 * map and the tab-separated pair list. For each pair it writes a two-sequence FASTA, aligns it
 * with the MACSE jar, turns the aligned DNA into a yn00 input file without the stop codon, writes
 * yn00.ctl and runs yn00. It then reads dN and dS from the "(B)" section of the output and appends
 * a row to the writer. Every per-pair file sits in the working directory and is prefixed with the
 * pair's list index, while yn00.ctl is shared and rewritten for each pair, so pairs must run one
 * after another.
 */
package utils.paralogs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import utils.fasta.FastaParser;

public class ParalogsPAMLPipeline {
   
	/**
	 * Groups thousands for the progress counter in parseFile, e.g. 12000 prints as "12,000".
	 */
	static NumberFormat formatter = new DecimalFormat("###,###");
	static final String USAGE = "java utils.paralogs.ParalogsPAMLPipeline <fastaFileWithCDS> <fileWithParalogPairInfo> <resultsFile> <macse parameters in quotes>";
	static File resultsFile = null;
	/**
	 * Opened in main before runPipeline starts; parseYN00Output appends one row to it for each
	 * "(B)" block it finds.
	 */
	static BufferedWriter resultsWriter = null;
	
	/**
	 * Expects exactly four arguments, in order: the CDS FASTA, the pairings file, the results path
	 * and the MACSE parameters passed as one quoted string. Any exception is printed and the
	 * program ends, keeping the rows written before it.
	 */
	public static void main (String[] args) {
		    
		if (args.length != 4){
			System.out.println("ERROR: Incorrect number of arguments supplied." +
					" Usage: " + USAGE);
			System.exit(1);
		}

		
		try {
			File fastaFileWithCDS = new File(args[0]);
			File fileWithParalogPairInfo = new File(args[1]);
			resultsFile = new File(args[2]);
			resultsWriter = new BufferedWriter(new FileWriter(resultsFile));
			// Header row; every row written later has the same four tab-separated columns.
			resultsWriter.write("sequence 1\tsequence 2\tdN\tdS\n");

			String macseParams = args[3];
			
			runPipeline(fastaFileWithCDS, fileWithParalogPairInfo, macseParams);
			
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			try {
				// Closing flushes the buffered rows, so rows from pairs finished before an
				// exception are still saved; the null check covers a failure while opening the
				// file.
				if (resultsWriter != null) resultsWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
		
	}

	private static void runPipeline(File fastaFileWithCDS,
			File fileWithParalogPairInfo, String macseParams) throws IOException {
		
		System.out.println("parsing CDS");
		LinkedHashMap<String, String> cdsLookup = parseFile(fastaFileWithCDS);
		
		System.out.println("parsing pairings");
		LinkedList<LinkedList<String>> pairings = parsePairingsFile(fileWithParalogPairInfo);
		
		for (LinkedList<String> pair : pairings){
			
			// The pair's position in the list becomes the prefix of its files, e.g. pair 0 uses
			// 0_input.fasta, 0_macse_DNA.fasta, 0_yn00Input.nuc and 0_yn00Output.txt.
			int pairNum = pairings.indexOf(pair);
			
			System.out.println("\n==============================");
			System.out.println("processing pair " + pairNum);
			System.out.println("\n==============================");

			String seqName1 = pair.get(0);
			String seqName2 = pair.get(1);
			
			System.out.println(seqName1);
			System.out.println(seqName2);
			// A pair with a name missing from the CDS map is skipped rather than stopping the run,
			// so it gets no results row.
			if (!cdsLookup.containsKey(seqName1) || !cdsLookup.containsKey(seqName2)){
				System.out.println("ERROR: sequence not found in CDS file -- skipping pair " + pairNum);
				continue;
			}
						
			File fastaFile = writeMacseInputFile(pairNum, cdsLookup, seqName1, seqName2);
			
			System.out.println("running macse");
			String macseOutputName = pairNum + "_macse";

			// The user's MACSE parameters are inserted verbatim between the input and output
			// options; file names are bare, so MACSE reads and writes in the working directory.
			String runMacse = "java -jar /mnt/shared/bio_software/macse/macse_v0.9b1.jar" + 
				" -i " + fastaFile.getName() + " " + macseParams + " -o " + macseOutputName;
			
			String macseStdout = utils.validation.transcripts.RunJob.runJob(runMacse) [0] ;
			
			// The aligned nucleotide sequences are read from the output prefix with "_DNA.fasta"
			// appended.
			File macseOutputFile = new File(macseOutputName + "_DNA.fasta");
			System.out.println("parsing macse output -- making yn00 input file");
			File yn00InputFile = parseMacseOutput(macseOutputFile, pairNum);
			
			// yn00 run without arguments reads yn00.ctl from the working directory, so this file
			// is overwritten for every pair.
			File ctrlFile = new File("yn00.ctl");
			File pamlOutputFile = new File(pairNum + "_yn00Output.txt");
			
			System.out.println("making PAML ctrl file");
			makePAMLCtrlFile(yn00InputFile, ctrlFile, pamlOutputFile);
			
			System.out.println("running yn00");
			String pamlStdout = utils.validation.transcripts.RunJob.runJob("yn00") [0] ;
			System.out.println(pamlStdout);
						
			System.out.println("parsing yn00 output");
			parseYN00Output(pamlOutputFile, seqName1, seqName2);
			
		}
		
	}

	private static void parseYN00Output(File pamlOutputFile, String seqName1,
			String seqName2) throws IOException {
		
		BufferedReader reader = new BufferedReader(new FileReader(pamlOutputFile));
		String line = null;
		
		while ((line = reader.readLine()) != null){
			// Each line starting with "(B)" marks a results block; the eighth line after it is
			// taken as the results line.
			if (line.startsWith("(B)")) {
				
				// skip seven lines down to the results line
				for (int i=0;i<7;i++){
					line = reader.readLine();
				}
				
				String resultsline = reader.readLine();
				System.out.println("resultsline = " + resultsline);
				// Trimming and collapsing runs of spaces give one token per column, with no empty
				// leading token from indentation.
				resultsline = resultsline.trim().replaceAll(" +", " "); 
				
				String [] tokens = resultsline.split(" ");
				System.out.println("num tokens = " + tokens.length);
				
				// dN and dS are taken as the eighth and eleventh whitespace-separated fields of
				// that line.
				String dN = tokens[7];
				String dS = tokens[10];
				
				System.out.println("dN = " + dN); 					
				System.out.println("dS = " + dS);
								
				resultsWriter.write(seqName1 + "\t" + seqName2 + "\t" + dN + "\t" + dS + "\n");
			}
		}
		
		reader.close();		
	}

	private static void makePAMLCtrlFile(File yn00InputFile, File ctrlFile,
			File pamlOutputFile) throws IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(ctrlFile));
		// Only file names, not paths, are written, so yn00 looks for both files in the working
		// directory.
		writer.write("seqfile = " + yn00InputFile.getName() + "\n");
		writer.write("outfile = " + pamlOutputFile.getName() + "\n");
		writer.write("verbose = 1\n");
		writer.write("icode = 0\n");
		writer.write("weighting = 0\n");
		writer.write("commonf3x4 = 0\n");
		writer.write("ndata = 1\n");
		writer.close();
	}

	private static File writeMacseInputFile(int pairNum,
			LinkedHashMap<String, String> cdsLookup, String seqName1,
			String seqName2) throws IOException {
		
		System.out.println("making FASTA input file");
		// Each pair gets its own input file, and the MACSE command line refers to it by this name.
		File fastaFile = new File(pairNum + "_input.fasta");
		BufferedWriter fastaWriter = new BufferedWriter(new FileWriter(fastaFile));
		
		// runPipeline skips a pair whose names are missing from cdsLookup
		String seq1 = cdsLookup.get(seqName1);
		String seq2 = cdsLookup.get(seqName2);
		
		fastaWriter.write(">" + seqName1 + "\n" + seq1 + "\n");
		fastaWriter.write(">" + seqName2 + "\n" + seq2 + "\n");
		
		fastaWriter.close();
		return fastaFile;
	}

	private static File parseMacseOutput(File file, int pairNum) throws IOException {
		LinkedHashMap<String, String> lookup = FastaParser.parseFile(file, true);
		
		File yn00InputFile = new File(pairNum + "_yn00Input.nuc");
		BufferedWriter writer = new BufferedWriter(new FileWriter(yn00InputFile));
		
		// The header length is the first sequence's length minus the three stop-codon columns
		// removed below, so it matches both written sequences only when the aligned sequences are
		// equally long; e.g. a 300-column alignment gives "2  297".
		int length = lookup.values().iterator().next().length() - 3; 
		// The count is fixed at 2 because each MACSE input holds exactly the two sequences of one
		// pair.
		writer.write(2 + "  " + length + "\n");
		
		for (String seqName : lookup.keySet()){
			String sequence = lookup.get(seqName);
			System.out.println("seqName = " + seqName + ", length = " + sequence.length());
			System.out.println("sequence = ");
			System.out.println(sequence);
					
			String sequenceWithoutStopCodon = removeStopCodon(sequence);
			// MACSE marks frameshifts with '!', which is turned into a gap character for yn00.
			sequenceWithoutStopCodon = sequenceWithoutStopCodon.replaceAll("!", "-");
			
			System.out.println("sequence without stop and '!' = ");
			System.out.println(sequenceWithoutStopCodon);

			writer.write(seqName+"\n" + sequenceWithoutStopCodon + "\n");
		}
		
		writer.close();
		return yn00InputFile;
	}

	/**
	 * Always drops exactly three characters, keeping each sequence three shorter as the header
	 * states. "ATGTAA" becomes "ATG"; "ATGTAA---" first has its last codon blanked to "ATG------"
	 * and then becomes "ATG---".
	 */
	private static String removeStopCodon(String sequence) {
		String sequenceWithoutStopCodon = null;
		
		if (sequence.endsWith("-")){
			sequence = replaceStopCodonWithDashes(sequence);
		}
		
		sequenceWithoutStopCodon = sequence.substring(0, sequence.length()-3);
		return sequenceWithoutStopCodon;
	}

	/**
	 * Blanks the last three non-gap characters, taken as the stop codon, while keeping the
	 * trailing gaps. For "ATGTAA---" there are 3 trailing dashes, so positions 9-3-3=3 to 5 become
	 * '-'; chompedSeq only counts those dashes.
	 */
	private static String replaceStopCodonWithDashes(String sequence) {
		System.out.println("chomping sequence");
		
		String chompedSeq = sequence;
		int numDashesAtEnd = 0;
		
		while (chompedSeq.endsWith("-")){
			chompedSeq = chompedSeq.substring(0, chompedSeq.length()-1);
			numDashesAtEnd++;
		}
		
		StringBuilder stringBuilder = new StringBuilder(sequence);
		int firstPosInStopCodon = sequence.length()-numDashesAtEnd-3;
		for (int i=0;i<3;i++){
			stringBuilder.setCharAt(firstPosInStopCodon+i, '-');
		}
		
		return stringBuilder.toString();
	}
	
	/**
	 * Gets all of the paralog pairings from a tab-delimited file.
	 * The file must contain two columns of gene names.
	 * Each row contains the names of two genes that are paralogs.
	 * 
	 * @param file
	 * @return a list of all the paralog pairings in the file
	 * @throws IOException 
	 */
	private static LinkedList<LinkedList<String>> parsePairingsFile(File file) throws IOException {
		
		LinkedList<LinkedList<String>> listOfPairings = new LinkedList<LinkedList<String>>();
		
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line = null;
		
		while ((line = reader.readLine()) != null){
			// Each line must have at least two tab-separated columns; extra columns are ignored,
			// and names are trimmed so they match the FASTA keys.
			String [] tokens = line.split("\t");
			LinkedList<String> pair = new LinkedList<String>();
			pair.add(tokens[0].trim());
			pair.add(tokens[1].trim());
			
			listOfPairings.add(pair);
		}
		
		reader.close();
		
		return listOfPairings;
	}
	
	/**
	 * Parses a FASTA file and puts all of its sequences in a LinkedHashMap
	 * in the order of their original appearance in the file. Accepts multi-line 
	 * FASTA. Newline characters are removed from the sequences.
	 * 
	 * @param fastaFile
	 * @return LinkedHashMap containing *all* sequences in a FASTA file
	 */
	public static LinkedHashMap<String, String> parseFile(File fastaFile) {

		LinkedHashMap<String, String> sequences= new LinkedHashMap<String, String>();

		int seqCount = 0;
		int lineCount =0;
		int standardLineLength = -1;

		try {

			BufferedReader reader = new BufferedReader(new FileReader(fastaFile));

			String seqName= "";
			StringBuffer sequenceBuf = null;
			String line = reader.readLine(); lineCount++;

			// The first line must be a header; otherwise null is returned and nothing else is
			// read.
			if (!line.startsWith(">")){
				System.out.println("ERROR: file is not FASTA format");
				return null;
			}

			// At the top of this loop line is always a header, because the inner loop reads every
			// sequence line up to the next header or the end of the file.
			while (line != null){

				if(line.startsWith(">")){

					// the sequence name is the header text up to the first dash, or the whole header
					int spaceIndex = line.indexOf("-");
					if (spaceIndex != -1){
						seqName = line.substring(1, spaceIndex);
					} else {
						seqName = line.substring(1);
					}

					sequenceBuf  = new StringBuffer();

					line = reader.readLine(); lineCount++; // next

					if (standardLineLength == -1)
						standardLineLength = line.trim().length();

					while(line != null && !line.startsWith(">")){

						boolean lineBlank = false;
						// Empty lines and lines of a single space are reported and left out of the
						// sequence.
						if (line.equals("") || line.equals(" ")){
							System.out.println("blank line found on line " + lineCount + 
									" in sequence " + seqName);
							lineBlank = true;
						}

						if (!lineBlank)
							sequenceBuf.append(line + "\n");
						line = reader.readLine(); lineCount++; // next
					}

					String sequence = sequenceBuf.toString();
					// Lines are appended with newlines that are then removed, so the sequence is
					// the plain concatenation of its lines.
					sequence = sequence.replaceAll("\n", "");

					// A repeated name replaces the earlier sequence but keeps the earlier position
					// in the map's order.
					sequences.put(seqName, sequence);
					// Progress is printed every 1000 sequences, and the carriage return rewrites
					// the same console line.
					if (seqCount >= 1000 && seqCount % 1000 == 0){
						System.out.print("\r# sequences parsed = " + formatter.format(seqCount));
					}
					seqCount++;
				}
			}

		} catch (Exception e){
			// Any read error is printed and the sequences parsed up to that point are still
			// returned.
			e.printStackTrace();
		}

		System.out.println("\ndone -- parsed " + seqCount + " FASTA sequences");
		return sequences;
	}

}
