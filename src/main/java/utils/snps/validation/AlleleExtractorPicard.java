/*
 * Prints, for each reference sequence in a BAM header, the names of the reads that overlap base 5
 * of that sequence. main takes a BAM path and a FASTA path and expects the index beside the BAM as
 * <bam>.bai. It walks the header's sequence dictionary in order, running one overlap query per
 * sequence.
 */
package utils.snps.validation;

import java.io.File;
import java.util.List;

import net.sf.picard.reference.ReferenceSequenceFileWalker;
import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMRecord;
import net.sf.samtools.SAMRecordIterator;
import net.sf.samtools.SAMSequenceRecord;

public class AlleleExtractorPicard {

	static final String USAGE = "java utils.snps.validation.AlleleExtractorPicard <bamFile> <fastaFile> ";

	public static void main(String[] args) {
		
		// With fewer than two arguments this throws ArrayIndexOutOfBoundsException, since args is
		// indexed without checking its length.
		File bamFile = new File(args[0]);
		File baiFile = new File(bamFile.getAbsolutePath() + ".bai");
		File fastaFile = new File(args[1]);
		
		SAMFileReader samReader = new SAMFileReader(bamFile,baiFile,true);
		ReferenceSequenceFileWalker seqFileWalker = new ReferenceSequenceFileWalker(fastaFile);
		SAMFileHeader header = samReader.getFileHeader();

		//for each sequence
		List<SAMSequenceRecord> sequences = header.getSequenceDictionary().getSequences();
		for (SAMSequenceRecord rec:sequences){


			String seqName = rec.getSequenceName();
			int seqLength = rec.getSequenceLength();
			int seqIndex = rec.getSequenceIndex();

			System.out.println("\n================= reads for sequence " + seqName);
			
			//iterate through all reads mapping to sequence
			int seqStart = 5, seqEnd =5;
			// The interval 5..5 is one-based and inclusive, so only reads whose alignment covers
			// that single base are returned.
			SAMRecordIterator samRecordIterator = samReader.queryOverlapping(seqName, seqStart, seqEnd);
			while (samRecordIterator.hasNext()){
				SAMRecord record = samRecordIterator.next();
				System.out.println("read: " + record.getReadName());
				
			}
			
			samRecordIterator.close();
		}
		
		
	}

}
