package utils.entities;

import org.biojava3.core.sequence.DNASequence;
import org.biojava3.core.sequence.transcription.Frame;

/**
 * Plain holder for one cDNA sequence together with its longest ORF and that ORF's frame.
 */
public class CDNASeq
{
	public String name;
	public DNASequence sequence;
	public ORF longestORF;
	public Frame frame;	// to indicate the frame of the longest ORF
}
