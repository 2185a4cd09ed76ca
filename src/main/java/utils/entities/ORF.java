package utils.entities;

import org.biojava3.core.sequence.ProteinSequence;
import org.biojava3.core.sequence.transcription.Frame;

/**
 * Plain holder for one ORF's sequences, coordinates on its parent sequence, and synonymous and
 * non-synonymous site counts.
 */
public class ORF {
	
	public String name;
	
	// the sequence that is complementary to the translated sequence
	// includes all nucleotides in the triple encoding the STOP codon
	public String nucleotideSeq;
	
	// the sequence that is translated - without the STOP codon
	public String codingSeq;
	
	/**
	 * Amino acid strings start empty rather than null so they can be appended to directly.
	 */
	public String fullAminoAcidSeq = "";
	public String fullAminoAcidSeqWithStopCodon = "";
	public String codingAminoAcidSeq = "";
	
	public String parentSeqNTName;
	public String parentSequenceAA;
	public String parentSequenceNT;
	
	public CDNASeq parentCDNASeq;
	
	public int startOnParentSeq;
	public int endOnParentSeq;
	
	public int lengthOf5PrimeUTR;
	
	public int startOf3PrimeUTR;
	public int lengthOf3PrimeUTR;
	
	public int startOfCDSOnNTSeq;
	public int endOfCDSOnNTSeq;
	public int lengthOfCDS;
	
	public Frame frame;
	public boolean isForward;
	
	public boolean containsStartCodon = true;
	public boolean containsStopCodon = true;
	
	public int precedingNtSeqFromOtherORFs;
	public int summedLengthOfPrecedingORFsAA;
	public int startCodonIndexonAASeq;
	public String subStringAAFromStartCodon;


	public float numSynSites = 0;
	public float numNonSynSites = 0;
	
	public ProteinSequence proteinSequence;
	
}
