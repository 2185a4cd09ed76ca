/*
 * Splits a FASTA file by a list of names: records whose names appear in the list go to the given
 * output file, and, if requested, the rest go to a second file. FastaParser reads the sequences
 * and cuts names at the first space if asked. FileUtils.readFile reads the name list whole, and
 * the trimmed names are kept in a TreeSet. Records are then written in the parsed map's order.
 */
package utils.fasta;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.TreeSet;

import scri.commons.file.FileUtils;

public class ExtractSeqsFromFastaByName {

	static final String USAGE = "" +
			"java -Xmx2g utils.fasta.ExtractSeqsFromFastaByName <input file, FASTA> < file with names of seqs to extract> <outputFile> <output remainder of seqs to separate file? true|false> <truncateNameAtSpaceChar true|false>";
	
	
	public static void main(String[] args) {
		
		
		if(args.length != 5){
			System.out.println("Error: incorrect number of arguments. USAGE: " + USAGE);
			System.exit(1);
		}
		
		try {

			System.out.println("reading in sequences");
			
			File inputFile = new File(args[0]);
			boolean outputRemainder = Boolean.parseBoolean(args[3]);
			boolean truncateNameAtSpaceChar = Boolean.parseBoolean(args[4]);
			
			LinkedHashMap<String, String> allSeqs = FastaParser.parseFile(inputFile, truncateNameAtSpaceChar);
			
			System.out.println("reading in search strings");
			
			String sequences = FileUtils.readFile(new File(args[1]));
			// The text is split on \n only; the trim below also removes a trailing \r from Windows
			// line endings, and a blank line adds an empty string to the set.
			String[] extractQueries = sequences.split("\n");
			TreeSet<String> extractList = new TreeSet<String>();
			
			for(int i=0; i < extractQueries.length; i++){

				extractList.add(extractQueries[i].trim());

			}
			
			System.out.println("parsed list of " + extractList.size() + " sequence names to extract");
			
			String inputFileName = inputFile.getName();
			int dotIndex = inputFileName.indexOf(".");
			// The name is cut at the first dot, so reads.filtered.fa gives reads, and the
			// remainder file reads.remainingSeqs.fasta is written to the working directory.
			String fileNameNoExtension = dotIndex != -1 ? inputFileName.substring(0, dotIndex) : inputFileName;
			File extractedSeqsFile = new File( args[2] );
			File remainingSeqsFile = null;
			
			BufferedWriter extractedWriter = new BufferedWriter( new FileWriter(extractedSeqsFile));
			BufferedWriter remainingWriter = null;
			
			if(outputRemainder){
				
				remainingSeqsFile = new File(fileNameNoExtension + ".remainingSeqs.fasta");
				remainingWriter = new BufferedWriter( new FileWriter( remainingSeqsFile ));
				
			}
			
			System.out.println("scanning and outputting sequences");
			
			int extractedSeqsOutput = 0;
			int remainingSeqsOutput = 0;
			
			for(String seqName : allSeqs.keySet()){
				
				// An exact, case-sensitive match; a listed name that is absent from the FASTA
				// produces nothing, so extractedSeqsOutput can be smaller than the list size.
				if(extractList.contains(seqName)){
				
					// Each sequence is written on one line, as the parser stored it.
					extractedWriter.write(">" + seqName + "\n" + allSeqs.get(seqName) + "\n");
					extractedSeqsOutput++;
				
				}
				else if(outputRemainder){
					
					remainingWriter.write(">" + seqName + "\n" + allSeqs.get(seqName) + "\n");
					remainingSeqsOutput++;

				}
				
			}
			
			System.out.println("extractedSeqsOutput = " + extractedSeqsOutput);
			System.out.println("remainingSeqsOutput = " + remainingSeqsOutput);
			
			if(remainingWriter != null){
				remainingWriter.close();
			}
			
			extractedWriter.close();
			

		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}

	
}
