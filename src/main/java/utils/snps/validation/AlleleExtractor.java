package utils.snps.validation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.samtools.CigarElement;
import net.sf.samtools.CigarOperator;
import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMRecord;
import net.sf.samtools.SAMRecordIterator;
import net.sf.samtools.SAMSequenceRecord;

import utils.entities.SNPSequence;

public class AlleleExtractor {

	//results format: outerKey: SNPName, innerKey: sample, value:; lookup of counts by subAllele for each sample and SNP
	HashMap<String, HashMap<String, SNPScoringResult>> snpScores;
	HashMap<String, SNPSequence> snpSeqLookup;
	boolean debug = false;

	public AlleleExtractor (HashMap<String, SNPSequence> snpSeqLookup){
		this.snpSeqLookup = snpSeqLookup;
		this.snpScores = new HashMap<String, HashMap<String,SNPScoringResult>>();
	}


	/**
	 * Returns the shared snpScores map, so repeated calls add to the same counts. Any exception is
	 * printed and swallowed, and whatever was gathered up to that point is still returned.
	 */
	public HashMap<String, HashMap<String, SNPScoringResult>> extractAlleles(ArrayList<String> sampleNames, File bamFile) {
		System.out.println("extracting alleles");
		try {
			//initialise database to null
			System.out.println("intialising SNP lookup of size " + snpSeqLookup.keySet().size());
			// Every SNP in the lookup gets a key with a null value. A SNP that no read ever covers
			// therefore stays present with null, not absent.
			for (String snp : snpSeqLookup.keySet()) {
				//for each SNP, the per-sample lookup is created on first use
				this.snpScores.put(snp, null);
			}
			System.out.println("done intialising SNP lookup");

			//locate SAM index
			File baiFile = new File(bamFile.getAbsolutePath() + ".bai");
			System.out.println("making new SAM reader object");
			// Setting SILENT changes the default for every SAMFileReader created later in this
			// JVM, not only this one.
			SAMFileReader.setDefaultValidationStringency(SAMFileReader.ValidationStringency.SILENT);
			// Expects the index at "<bam>.bai" next to the BAM; queryOverlapping needs it.
			SAMFileReader samReader = new SAMFileReader(bamFile,baiFile,true);

			//get reference sequences in header
			System.out.println("retrieving SAM header");
			SAMFileHeader header = samReader.getFileHeader();

			//for each sequence
			System.out.println("getting sequences from dictionary");
			List<SAMSequenceRecord> sequences = header.getSequenceDictionary().getSequences();
			
			System.out.println("looking for BOPA reads");
			int count = 0;
			// Each reference sequence is handled independently, so reads are only compared with
			// SNP reads on the same sequence.
			for (SAMSequenceRecord rec:sequences){
				count++;
				System.out.print("\rprocessing sequence " + count);
				
				String seqName = rec.getSequenceName();
				
				ArrayList<SAMRecord> nonSNPEntries = new ArrayList<SAMRecord>();
				ArrayList<SAMRecord> snpEntries = new ArrayList<SAMRecord>();
				HashMap<String,Integer> snpPositions = new HashMap<String,Integer>();
				
				//all reads
				int seqStart = 0, seqEnd =0;
				
				//iterate through all reads mapping to sequence
				SAMRecordIterator samRecordIterator = samReader.queryOverlapping(seqName, seqStart, seqEnd);
				while (samRecordIterator.hasNext()){
					SAMRecord record = samRecordIterator.next();
					String readName = record.getReadName();
					// Reads named "BOPA..." are the mapped SNP sequences themselves. The SNP name
					// is everything after the first underscore, and it must exist in snpSeqLookup
					// or the next dereference throws.
					if (readName.startsWith("BOPA")){
						String snpName = readName.substring(readName.indexOf("_") + 1);
						SNPSequence snpSequence = this.snpSeqLookup.get(snpName);
						//find and store location of snp on reference sequence, and strand.
						int snpPositionOnSNPSeq = -1;
						
						// Forward example: an lh flank of 60 bases puts the SNP at base 61 of the
						// SNP sequence. An alignment start of 1000 then gives reference position
						// 61 + 1000 - 1 = 1060. Indels in the alignment are not accounted for
						// here.
						if (record.getReadNegativeStrandFlag()==false){
							//take offset of actual SNP within LH flanking region plus one for the SNP itself
							snpPositionOnSNPSeq = snpSequence.lhFlankingRegion.length() + 1;
						} else {
							// This mutates the shared SNPSequence, and the flag is never set back
							// to false.
							snpSequence.isReverseComplemented = true;
							//take offset of actual SNP within RH flanking region plus one for the SNP itself
							snpPositionOnSNPSeq = snpSequence.rhFlankingRegion.length() + 1;
						}
						// Alignment start is 1-based, so 1 is subtracted to avoid counting the
						// first base twice; a leading soft clip lies before the alignment start.
						int snpPositionOnRefSeq = snpPositionOnSNPSeq + record.getAlignmentStart() - 1 - getLeadingSoftClip(record);
						snpSequence.positionOnReferenceSeq = snpPositionOnRefSeq;
						snpSequence.referenceSeqName = seqName;
						snpEntries.add(record);
						snpPositions.put(snpName, snpPositionOnRefSeq);
						if (debug){
							System.out.println("\n****processing contig " + seqName);
							System.out.println("SNP read found: " + snpName);
							System.out.println("SNP sequence start position  = " +  record.getAlignmentStart());
							System.out.println("snpPositionOnSNPSeq = " + snpPositionOnSNPSeq);
							System.out.println("SNP position on ref seq: " + snpPositionOnRefSeq);
						}

					} else {
						//not a read for a SNP
						nonSNPEntries.add(record);
					}

				}
				samRecordIterator.close();
				
				//call the alleles among all reads covering the SNP position
				if (snpPositions.size() > 0){
					if (debug){
						System.out.println("calling alleles for contig " + seqName);
					}
					// SNP positions and sample reads come from the same sequence pass, so each SNP
					// is only scored against reads on its own contig.
					getAlleleCalls(sampleNames, nonSNPEntries, snpPositions);
				}
			}
			System.out.println();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return snpScores;
	}

	
	/**
	 * Counts the base at each SNP position for every covering read, grouped by SNP and then by
	 * sample. Any exception ends the process with exit code 1.
	 */
	private void getAlleleCalls(ArrayList<String> sampleNames, ArrayList<SAMRecord> nonSNPEntries, HashMap<String, Integer> snpPositions) {

		//for each SNP
		try {
			for (String snpName:snpPositions.keySet()){
				int snpPos = snpPositions.get(snpName);
				if (debug){
					System.out.println("\n&&&checking SNP at position " + snpPos);
					System.out.println("nonSNPEntries.size() = " + nonSNPEntries.size());
				}
				int numReadsCoveringSNP = 0;


				for (SAMRecord record:nonSNPEntries){

					//check if read overlaps SNP position
					int readStart = record.getAlignmentStart();
					int leadingSoftClip = getLeadingSoftClip(record);
					// Read length less any leading soft clip is used as the reference span, so reads
					// with indels or trailing clipping may be judged covered or uncovered incorrectly.
					int readEnd = readStart + record.getReadLength() - leadingSoftClip - 1;
					boolean snpIsCovered = (readStart <= snpPos && snpPos <= readEnd);

					if (debug){
						System.out.println("\nread = " + record.getReadName());
						System.out.println("readStart = " + readStart);
						System.out.println("snpPos = " + snpPos);
						System.out.println("readEnd = " + readEnd);
						System.out.println("snpIsCovered = " + snpIsCovered);

					}

					//if read overlaps SNP
					if (snpIsCovered){

						//get sample name associated with this read
						String sampleName = record.getReadGroup().getSample();

						//get allele on the read
						//add 1 to compensate that SNP pos counts from 1 but string is 0 indexed
						int snpPosOnRead = snpPos - readStart + 1 + leadingSoftClip;
						// Example: snpPos 1060 and readStart 1050 give snpPosOnRead 11, which is
						// character index 10.
						char allele = record.getReadString().charAt(snpPosOnRead - 1);


						//find database associated with SNP
						HashMap<String, SNPScoringResult> resultsLookupBySample= this.snpScores.get(snpName);
						//if this is the first sample for this SNP
						//initialise database and name
						if (resultsLookupBySample ==null){
							resultsLookupBySample = new HashMap<String,SNPScoringResult>();
							this.snpScores.put(snpName, resultsLookupBySample);
							//iterate through samples and fill in nulls
							for (String sample:sampleNames){
								resultsLookupBySample.put(sample, null);
							}
						}

						// find results associated with sample
						SNPScoringResult result = resultsLookupBySample.get(sampleName);
						//if this is first time encountering this sample for this SNP
						//initialise SNPScoring result object
						if (result==null){
							result = new SNPScoringResult();
							result.snpName = snpName;
							result.snpSequence = this.snpSeqLookup.get(snpName);
							result.sampleName = sampleName;

							//store
							resultsLookupBySample.put(sampleName, result);
							if (debug){
								System.out.println("adding new SNPScoringResult for sample " + sampleName + " and SNP " + snpName);
							}
						}

						//update
						result.addAlleleCount(allele);

						if (debug){
							System.out.println("sampleName = " + sampleName);
							System.out.println("snpPosOnRead = " + snpPosOnRead);
							System.out.println("allele = " + allele);
						}
						numReadsCoveringSNP++;
					}
				}

				if (debug){
					System.out.println("numReadsCoveringSNP = " + numReadsCoveringSNP);
				}

			}

			if (debug){
				System.out.println("\nDONE EXTRACTING\n");
			}
		} catch (Exception e){
			e.printStackTrace();
			System.exit(1);
		}


	}

	private static int getLeadingSoftClip(SAMRecord record) {
		int clipped = 0;
		for (CigarElement element : record.getCigar().getCigarElements()) {
			if (element.getOperator() == CigarOperator.H) continue;
			if (element.getOperator() != CigarOperator.S) break;
			clipped += element.getLength();
		}
		return clipped;
	}

}
