package utils.snps.gff;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;

public class MakeGFFFromBOPA {
	
	static final String usageStr = "USAGE: java -Xmx1024m utils.various.MakeGFFFromBOPA <sam file> <SNPs file> <output file>";
	
	public static void main(String[] args) {
		
		// The run continues after the usage message, and the missing arguments fail at the first
		// args access.
		if (args.length != 3) {
			System.out.println(usageStr);
		}
		
		try {
			
			// read through SAM file and preprocess to get SNP names that
			// link to BOPA contig names
			BufferedReader samFileReader = new BufferedReader(new FileReader(new File(args[0])));
			
			// load file containing BOPA names and SNPs
			BufferedReader snpFileReader = new BufferedReader(new FileReader(new File(args[1])));
			
			// output file
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(args[2])));

			// initialise lookup for SNP BOPA contig names
			HashMap<String, Integer> snpLookup = new HashMap<String, Integer>();
			
			// populate lookup with SNP seqs
			System.out.println("reading in SNP seqs");
			String snpFileLine = null;
			while ((snpFileLine = snpFileReader.readLine()) != null) {
				String[] tokens = snpFileLine.split("\t");
				String snpName = tokens[0].trim();
				String sequence = tokens[1].trim();
				
				// The SNP sequence holds the left flank, then the bracketed alleles; its length
				// before "[" is the SNP's offset within the read.
				int lhBracketPos = sequence.indexOf("[");
				int lhFlankingRegLength = sequence.substring(0, lhBracketPos).length();
				snpLookup.put(snpName, lhFlankingRegLength);
			}
			System.out.println("number of SNP seqs read = "+snpLookup.keySet().size());
			
			// iterate over SAM file to get the SAM names
			System.out.println("reading SAM file");
			String line = null;
			int lineCount = 0;
			while ((line = samFileReader.readLine()) != null) {
				
				lineCount++;
				System.out.print("\rreading line "+lineCount);
				
				// skip header lines
				if (line.startsWith("@")) {
					continue;
				} else {
					
					String[] tokens = line.split("\t");
					String snpName = tokens[0].trim();
					// The SAM read name carries a prefix up to the first underscore that the SNP
					// file names lack; a name without an underscore is kept whole.
					String snpNameTruncated = snpName.substring(snpName.indexOf("_") + 1);
					
					// check if it's on the reverse strand of the SAM file
					boolean reverseStrand = false;
					int flags = Integer.parseInt(tokens[1]);
					// SAM flag bit 0x10 marks a read aligned to the reverse strand, where the
					// flank sits at the far end of the aligned sequence.
					if ((flags & 0x10) != 0) {
						reverseStrand = true;
					}
					
					// get SEQ length
					int readLength = tokens[9].trim().length();
					
					String contigName = tokens[2].trim();
					int readStartPos = Integer.parseInt(tokens[3].trim());
					// A read whose name is not in the SNP file gives null here and is skipped.
					Integer flankingRegLengthObj = snpLookup.get(snpNameTruncated);
					if (flankingRegLengthObj == null) {
						continue;
					}
					int flankingRegLength = flankingRegLengthObj;
					
					// calculate snp position
					int snpPos = -1;
					if (!reverseStrand) {
						// POS is 1-based; e.g. start 100 with a 60-base left flank gives 160.
						snpPos = readStartPos + flankingRegLength;
					} else {
						// E.g. start 100, read length 121, flank 60 gives 160.
						snpPos = readStartPos + readLength - flankingRegLength - 1;
					}
					
					// now output line to GFF file
					System.out.println("======outputting SNP "+snpName);
					System.out.println("startPos = "+readStartPos);
					System.out.println("flankingRegLength = "+flankingRegLength);
					System.out.println("snpPos = "+snpPos);
					// Source, score, strand and phase are written empty rather than as ".".
					writer.write(contigName+"\t");	// contig name
					writer.write("\t");				// source
					writer.write("SNP"+"\t");		// feature
					writer.write(snpPos+"\t");		// start
					writer.write(snpPos+"\t");		// end
					writer.write("\t");				// score
					writer.write("\t");				// strand
					writer.write("\t");				// phase
					writer.write("Name="+snpName+"\n");

				}
			}
			
			snpFileReader.close();
			samFileReader.close();
			writer.close();
			System.out.println("DONE");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
