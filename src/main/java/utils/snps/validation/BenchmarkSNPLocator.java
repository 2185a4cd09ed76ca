package utils.snps.validation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import net.sf.samtools.CigarElement;
import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMRecord;
import net.sf.samtools.SAMRecordIterator;
import net.sf.samtools.SAMSequenceRecord;

import utils.entities.SNPSequence;

public class BenchmarkSNPLocator {

	static final String USAGE = "java -cp <pathToLibs> utils.snps.validation.BenchmarkSNPLocator "
			+ "< file with SNP manifests, tab delim. with bracket notation> <BAM file with mappings of the manifests> <output file> <print debug info? true|false>";

	static boolean debug = false;
	
	/**
	 * Args: manifest file, BAM, output TSV, and a debug flag. The writer is left unclosed if
	 * processing throws.
	 */
	public static void main(String[] args) {

		//get arguments
		if (args.length !=4){
			System.out.println("Error: incorrect number of arguments supplied. Usage:\n" + USAGE);
			System.exit(1);
		}
		
		try {

			//get input file
			File snpFile = new File(args[0]);
			File bamFile = new File(args[1]);
			File outputFile = new File(args[2]);
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
			//get debug flag
			debug = Boolean.parseBoolean(args[3]);
			
			System.out.println("parsing SNPs file");
			HashMap<String, SNPSequence> snpSeqLookup = ExtractSNPPositionFromSNPSequence.extractSNPSeqsFromFile (snpFile);
			
			//find any mapping for this manifest
			System.out.println("finding SNP locations");
			
			//locate SNPs
			findSNPLocations(bamFile, snpSeqLookup, writer);

			System.out.println("\nanalysis complete");
			writer.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes one line per mapped manifest read with the SNP's reference position, adjusted for
	 * indels before the SNP. Every read name must be a key in snpSeqLookup.
	 */
	public static void findSNPLocations(File bamFile, HashMap<String,SNPSequence> snpSeqLookup, BufferedWriter writer) throws IOException {
		
		//write header
		writer.write("SNP name" + "\t" +"refseq name" + "\t" +"snp position on refseq"  + "\t" +"revcomp read?"  +"\n");
		
		try {
			//locate SAM index
			File baiFile = new File(bamFile.getAbsolutePath() + ".bai");
			System.out.println("making new SAM reader object");
			SAMFileReader.setDefaultValidationStringency(SAMFileReader.ValidationStringency.SILENT);
			SAMFileReader samReader = new SAMFileReader(bamFile,baiFile,true);
			
			//get reference sequences in header
			System.out.println("retrieving SAM header");
			SAMFileHeader header = samReader.getFileHeader();

			//for each sequence
			System.out.println("getting sequences from dictionary");
			List<SAMSequenceRecord> sequences = header.getSequenceDictionary().getSequences();
			
			//for debugging
			int numInsertionEvents = 0;
			int numDeletionEvents = 0;
			
			System.out.println("looking for manifest reads");
			int count = 0;
			for (SAMSequenceRecord rec:sequences){
				count++;
				if (!debug){
					System.out.print("\rprocessing reference sequence " + count);
				}
				String refSeqName = rec.getSequenceName();

				//all reads
				int seqStart = 0, seqEnd =0;
				
				//iterate through all reads mapping to sequence
				SAMRecordIterator samRecordIterator = samReader.queryOverlapping(refSeqName, seqStart, seqEnd);
				while (samRecordIterator.hasNext()){
					SAMRecord record = samRecordIterator.next();
					String readName = record.getReadName();
					
					if (debug){
						System.out.println("\n\nSNP read found on ref seq " + refSeqName + " : " + readName);
						System.out.println(" record.getAlignmentStart() = " + record.getAlignmentStart());
						System.out.println(" record.getAlignmentEnd() = " + record.getAlignmentEnd());
					}
			
					//DEBUGGING: count num of indel events
					if (record.getCigarString().contains("I")){
						numInsertionEvents++;
					}
					if (record.getCigarString().contains("D")){
						numDeletionEvents++;
					}

					// Here the whole read name is the SNP key, unlike the "BOPA_" prefix stripping
					// in AlleleExtractor.
					SNPSequence snpSequence = snpSeqLookup.get(readName);
					
					
					//find and store location of snp on reference sequence, and strand.
					int snpPositionOnSNPSeq = -1;

					if (record.getReadNegativeStrandFlag()==false){
						//take offset of actual SNP within LH flanking region plus one for the SNP itself
						snpPositionOnSNPSeq = calcSnpPositionOnSNPSeq(false, snpSequence);
					} else {
						snpSequence.isReverseComplemented = true;
						//take offset of actual SNP within RH flanking region plus one for the SNP itself
						snpPositionOnSNPSeq = calcSnpPositionOnSNPSeq(true, snpSequence);
				}
					
					// Example: SNP at base 61 of the SNP sequence, alignment start 1000, and a
					// 2-base deletion before the SNP give 1060 + 2 = 1062.
					int snpPositionOnRefSeq = snpPositionOnSNPSeq + record.getAlignmentStart() -1 ;
					if (debug){
						System.out.println("snpPositionOnRefSeq unadjusted  = " + snpPositionOnRefSeq);
					}
							
					//compute indel adjustment
					int indelAdjustment = computeIndelAdjustment(record, snpPositionOnSNPSeq);
					
					snpPositionOnRefSeq += indelAdjustment;

					//write this SNP's details
					writer.write(readName + "\t" +refSeqName + "\t" +snpPositionOnRefSeq  + "\t" +snpSequence.isReverseComplemented + "\n");
					
					if (debug){
						System.out.println("SNP sequence start position  = " +  record.getAlignmentStart());
						System.out.println("snpPositionOnSNPSeq = " + snpPositionOnSNPSeq);
						System.out.println("SNP position on ref seq adjusted = " + snpPositionOnRefSeq);
					}
				}
				samRecordIterator.close();
			}
			
			samReader.close();
			System.out.println();
			
			//DEBUGGING
			System.out.println("numInsertionEvents = " + numInsertionEvents);
			System.out.println("numDeletionEvents = " + numDeletionEvents);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Also sets isReverseComplemented when revcomp is true, so callers need not set it themselves.
	 */
	private static int calcSnpPositionOnSNPSeq(boolean revcomp, SNPSequence snpSequence) {
		if (debug){
			System.out.println("revcomp = " + revcomp);
		}
		int snpPositionOnSNPSeq = -1;
		if (!revcomp) {
			// take offset of actual SNP within LH flanking region plus one for the SNP itself
			snpPositionOnSNPSeq = snpSequence.lhFlankingRegion.length() + 1;
		} else {
			snpSequence.isReverseComplemented = true;
			// take offset of actual SNP within RH flanking region plus one for the SNP itself
			snpPositionOnSNPSeq = snpSequence.rhFlankingRegion.length() + 1;
		}
		return snpPositionOnSNPSeq;
	}

	private static int computeIndelAdjustment(SAMRecord record, int snpPositionOnSNPSeq) {
		
		//update this based on any indels that may be in this read
		int indelAdjustment = 0;

		int totalInsertionPositionsBeforeSNP = 0;
		int totalDeletionPositionsBeforeSNP = 0;
		int currentPos = 0;
		// currentPos counts read bases only (M, I, S), as the SNP's position is on the read
		for(final CigarElement cigarElement : record.getCigar().getCigarElements()) {
			String cigarOperator = cigarElement.getOperator().toString();
			int length = cigarElement.getLength();
			
			if (cigarElement.getOperator().consumesReadBases()) currentPos += length;
			
			if (debug){
				System.out.println("CIGAR element: " + cigarOperator +", length " + length);
			}
			
			if (debug){
				System.out.println("currentPos = " + currentPos);
			}
			
			// An element that reaches the SNP is not counted, even if it starts before it, nor
			// is a deletion after it.
			if (currentPos >= snpPositionOnSNPSeq){
				//this means that we've passed the snpPositionOnSNPSeq, so there's no point continuing
				break;
			}
			
			if (cigarOperator.equals("I") || cigarOperator.equals("S")){
				//if insertion occurs before SNP position on read, then we need to subtract its length. 
				//if it occurs after, then we can disregard it. A leading soft clip is taken off the same way.
				
				//the element length is accumulated as a negative
				totalInsertionPositionsBeforeSNP -= length;
				
			} else if (cigarOperator.equals("D")){
				//deletions need to be added to current position on the reference
				
				totalDeletionPositionsBeforeSNP += length;
			} 
		}
		
		indelAdjustment = totalInsertionPositionsBeforeSNP +  totalDeletionPositionsBeforeSNP;
		if (debug){
			System.out.println("totalInsertionPositionsBeforeSNP = " + totalInsertionPositionsBeforeSNP);
		}
		if (debug){
			System.out.println("totalDeletionPositionsBeforeSNP = " + totalDeletionPositionsBeforeSNP);
		}
		if (debug){
			System.out.println("indelAdjustment = " + indelAdjustment);
		}
		return indelAdjustment;
	}
	
}
