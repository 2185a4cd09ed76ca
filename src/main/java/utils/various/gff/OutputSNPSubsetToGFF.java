package utils.various.gff;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import utils.entities.GFFEntry;

/**
 * Takes a SNP GFF file and a list of seqIDs to exclude, and outputs the remaining 
 * SNPs in the input file into a filtered GFF file.
 */
public class OutputSNPSubsetToGFF {

	/**
	 * Arguments in order: the GFF to filter, a file with one seqID per line to drop, and the GFF
	 * to write.
	 */
	static final String USAGE = "java utils.various.gff.OutputSNPSubsetToGFF <GFF file> <list of excluded seqIDs>"
		+ " <output file, GFF>";
	
	public static void main(String[] args) {
		
		if (args.length != 3) {
			System.out.println(USAGE);
			return;
		}
		
		try {
			
			//parse the GFF
			File gffFile = new File(args[0]);
			GFFParser gffParser = new GFFParser();
			System.out.println("parsing GFF file");
			gffParser.parse(gffFile);
			System.out.println();
			
			//parse file containing the list of excluded sequence IDs
			ArrayList<String> excludedSequenceIDs = new ArrayList<String>();
			File excludedSeqsFile = new File(args[1]);
			BufferedReader reader = new BufferedReader(new FileReader(excludedSeqsFile));
			String line = null;
			System.out.println("parsing file with excluded seqIDs");
			while ((line = reader.readLine()) != null) {
				excludedSequenceIDs.add(line);
			}
			
			//output all GFF entries that weren't excluded
			File outputFile = new File(args[2]);
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
			int numSeqsOutput = 0, numSeqsChecked = 0;
			System.out.println("outputting retainable entries");
			// Entries keep the parser's order, so the output file keeps the input order minus the
			// excluded seqIDs.
			for (GFFEntry gffEntry : gffParser.gffEntries) {
				System.out.print("\rnumSeqsChecked = " + numSeqsChecked);
				numSeqsChecked++;
				// Matching is by whole line, so a seqID with stray whitespace or a blank line in
				// the list never matches; lookup is a linear scan per entry.
				if (!excludedSequenceIDs.contains(gffEntry.seqID)) {
					numSeqsOutput++;
					writer.write(gffEntry.formatForOutput());
					writer.newLine();
				}
			}
			System.out.println();
			System.out.println("numSeqsOutput = " + numSeqsOutput);
			
			// The writer is closed only on success, so after an exception part of the output may
			// stay unflushed.
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
