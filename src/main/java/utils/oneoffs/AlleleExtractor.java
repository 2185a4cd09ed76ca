package utils.oneoffs;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import net.sf.picard.reference.IndexedFastaSequenceFile;
import net.sf.samtools.Cigar;
import net.sf.samtools.CigarElement;
import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMRecord;
import net.sf.samtools.SAMRecordIterator;
import net.sf.samtools.SAMSequenceRecord;

import utils.entities.SNPSequence;

/**
 * Prints, for every read covering one reference position, the base the read carries there after
 * its CIGAR is applied.
 */
public class AlleleExtractor {
	

	HashMap<String,SNPSequence> snpSeqLookup;
	boolean debug = false;
	
	public static void main(String[] args){
		
		try{
			
			File bamFile = new File(args[0]);
			// snpPos is 1-based, matching SAM alignment starts, and is queried on every sequence
			// in the dictionary, not only one chromosome.
			int snpPos = Integer.parseInt(args[1]);
			IndexedFastaSequenceFile faidx = new IndexedFastaSequenceFile(new File(args[2]));
			extractAlleles(bamFile, snpPos, faidx);
			
			
		}
		catch (Exception e){
			
			e.printStackTrace();
		}
	}


	public static void extractAlleles(File bamFile, int snpPos,
			IndexedFastaSequenceFile faidx) {
		
		System.out.println("extracting alleles");
		
		try{
			
				//load a BAM file
				File baiFile = new File (bamFile.getAbsolutePath() + ".bai");
				// The index is expected beside the BAM as "<bam>.bai"; queryOverlapping needs it.
				SAMFileReader samReader = new SAMFileReader(bamFile, baiFile, true);
				SAMFileHeader header = samReader.getFileHeader();
				List<SAMSequenceRecord> sequences = header.getSequenceDictionary().getSequences();
				
				//go through chromosomes
				for (SAMSequenceRecord rec : sequences){
					
					String seqName = rec.getSequenceName();
					SAMRecordIterator samRecordIterator = samReader.queryOverlapping(seqName, snpPos, snpPos);
									
					System.out.println("exploring reads at position "+ snpPos);
					System.out.println("reads overlapping this position:");
					
					//inspect each read
					while (samRecordIterator.hasNext()){
						
						SAMRecord record = samRecordIterator.next();
						String readName = record.getReadName();
						int readStart = record.getAlignmentStart();
						// Offset of the SNP within the aligned read, 1-based: a read starting at
						// 1000 with snpPos 1003 gives 4.
						int snpPosOnRead = snpPos-readStart+1;
						
						System.out.println("\noriginal read:");
						System.out.println(record.getReadString());
						
						String cigarCorrectedRead = getCIGARCorrectedRead(record, faidx);
						
						System.out.println("cigar corrected read:");
						System.out.println(cigarCorrectedRead);
						System.out.println("cigar string:");
						System.out.println(record.getCigarString());
						System.out.println("snpPosOnRead = "+snpPosOnRead);
						System.out.println("readStart = "+ readStart);
						// Indexes the CIGAR-corrected string, so deletions, N skips and insertions
						// before the SNP keep the offset aligned to the reference.
						char allele = cigarCorrectedRead.charAt(snpPosOnRead-1);
						
						System.out.println("read "+ readName+ " has allele "+ allele);
					}
					
					// Each query iterator must be closed before the next queryOverlapping call on
					// the same reader.
					samRecordIterator.close();					
				}
			
			System.out.println();
					
		}
		catch (Exception e){
			
			e.printStackTrace();
		}
	}
	
	
/**
	 * Utility method for extracting a cigar corrected read
	 */
	private static String getCIGARCorrectedRead(SAMRecord rec, IndexedFastaSequenceFile faidx){
		System.out.println("getCIGARCorrectedRead");

		// Reference bases cover only the aligned span, so ref_pos runs from 0 at the alignment
		// start and is consumed by M, EQ and D alone.
		byte[] ref_sequence = faidx.getSubsequenceAt( rec.getReferenceName() , rec.getAlignmentStart(), rec.getAlignmentEnd()).getBases();
		byte[] read_sequence = rec.getReadBases();
		int ref_pos = 0;
		int read_pos = 0;
		
		
		//fill in the readseq and refseq according to the CIGAR string
		Cigar cigar = rec.getCigar();
		StringBuilder refseq = new StringBuilder();
		StringBuilder readseq = new StringBuilder();
		
		System.out.println("CigarElements:");
	
		for(CigarElement c : cigar.getCigarElements())
			{
			System.out.println(c.getOperator() + "" + c.getLength());
			switch(c.getOperator())
				{	
				case EQ:
				// Both sequences advance one base per aligned position; X falls through to the
				// default and throws.
				case M:	
					for(int i=0; i< c.getLength(); i++)
						{
						refseq.append((char)ref_sequence[ref_pos++]);
						readseq.append((char)read_sequence[read_pos++]);
						}
					break;
				// Inserted bases are passed over, so the corrected read stays in reference coordinates.
				case I:
					read_pos += c.getLength();
					break;
				// Soft clips consume read bases only; the reference gets a gap so the two builders
				// stay the same length.
				case S:	
					for(int i=0; i< c.getLength(); i++)
						{
						refseq.append("-");
						char ch = (char)read_sequence[read_pos++];
						readseq.append(ch);
						System.out.println("appending to read "+ ch);
						}
					break;
				case D:
					for(int i=0; i< c.getLength(); i++)
						{
						refseq.append((char)ref_sequence[ref_pos++]);
						readseq.append("-");
						}
					break;
				// N skips reference without reading ref_sequence, so only the read gets gap
				// characters here.
				case N:
					for(int i=0; i< c.getLength(); i++)
						{
						readseq.append("-");
						}
					break;	
				case P:
				// Padding and hard clips consume neither sequence.
				case H:
					break;
				default:
					throw new IllegalArgumentException(
							c.getOperator() + "\n" +   refseq + "\n" + readseq + "\n" +  
							new String(ref_sequence) + "\n" + new String(read_sequence)+"\n"+ cigar);
				}
			}
		
		String newReadSeq =readseq.toString();
	      //check whether the first cigar element is a soft clip ("S")
	      CigarElement el = cigar.getCigarElements().get(0);
	      // Only a leading soft clip is removed, so the result starts at the alignment start; a
	      // trailing soft clip stays appended at the end.
	      if (el.getOperator().toString().equals("S")){
	    	  System.out.println("soft clip found at read start");
	          int length = el.getLength();
	          //Strip first (length) number of bases and return
	          newReadSeq = newReadSeq.substring(length, newReadSeq.length());
	      }
	      
	      return newReadSeq;
	}
}
