package utils.snps.comparison;

import utils.entities.SNPSequence;

/**
 * compare two SNP sequences in order to see if they represent the same SNP locus
 */
public class CompareSNPsBySequence {
	SNPSequence snpSeq1;
	SNPSequence snpSeq2;
	boolean sequenceLengthsDiffer = false;
	float identityCutoff = (float)90.0;//used to determine what is considered as a close match. should be a value between 0.0 and 100.0
	String snpSeq1Trimmed;
	String snpSeq2Trimmed;
	

	
	/**
	 * The trimmed strings are only set by doSNPSequencesMatch, so the other helpers depend on it
	 * running first.
	 */
	public CompareSNPsBySequence(SNPSequence snpSeq1, SNPSequence snpSeq2) {
		this.snpSeq1 = snpSeq1;
		this.snpSeq2 = snpSeq2;
	}
	
	
	/**
	 * Tries, in order, exact or percent identity on the (possibly trimmed) sequences, then the
	 * complement, then the reverse complement, and stops at the first that matches.
	 */
	public boolean doSNPSequencesMatch() {
    	boolean match = false;
    	
    	//check for equality at 100% first
    	//check length of full sequences
    	boolean lengthsMatch = ((snpSeq1.totalLength == snpSeq2.totalLength) && (snpSeq1.lhFlankingRegion.length() == snpSeq2.lhFlankingRegion.length()) && (snpSeq1.rhFlankingRegion.length() == snpSeq2.rhFlankingRegion.length())) ||   ((snpSeq1.lhFlankingRegion.length() == snpSeq2.rhFlankingRegion.length()) && (snpSeq1.rhFlankingRegion.length() == snpSeq2.lhFlankingRegion.length()));//also need to check reverse comparison
		
		if(lengthsMatch) {
			//no trimming needed, so later comparisons use the full sequences
			snpSeq1Trimmed = snpSeq1.sequence;
			snpSeq2Trimmed = snpSeq2.sequence;
			if(snpSeq1.sequence.equals(snpSeq2.sequence)) {
				System.out.println("sequence "+snpSeq2.name+" matches 100%");
				match = true;
			}
			else if(calculatePercentSequenceIdentity(snpSeq1Trimmed,snpSeq2Trimmed) > identityCutoff) {
				System.out.println("close match found: "+snpSeq2.name);
				match = true;
			}
		}
		else {
			//lengths differ so trim to same length and compare again
			trimSeqsToSameLength();
			if(snpSeq1Trimmed.equals(snpSeq2Trimmed)) {
				System.out.println("sequence "+snpSeq2.name+" matches 100% after trimming");
				match = true;
			}
			else {
				//still no match after trimming so try for close match
				float percentID = calculatePercentSequenceIdentity(snpSeq1Trimmed,snpSeq2Trimmed);
				// A strict comparison, so exactly 90% identity does not count as a close match.
				if(percentID > identityCutoff) {
					System.out.println("close match found: "+snpSeq2.name);
					match = true;
				}
			}
		}
		
		if(!match) {
			// The complement keeps the original order, so it only catches a partner written base
			// for base opposite this one, as in the second test case.
			String seq1Complemented = complementSequence(snpSeq1Trimmed);
			if(seq1Complemented.equals(snpSeq2Trimmed)) {
				System.out.println("sequence "+snpSeq2.name+" matches 100% after complementing");
				match = true;
			}
			else {
				float percentID = calculatePercentSequenceIdentity(seq1Complemented,snpSeq2Trimmed);
				if(percentID > identityCutoff) {
					System.out.println("close match found: "+snpSeq2.name);
					match = true;
				}
			}
		}
		
		if(!match) {
			//trim again against the reverse complement of the full sequence so the flanks line up with seq2's
			SNPSequence originalSeq1 = snpSeq1;
			snpSeq1 = new SNPSequence(originalSeq1.name, reverseComplementSequence(originalSeq1.sequence));
			trimSeqsToSameLength();
			String seq1RevComplemented = snpSeq1Trimmed;
			snpSeq1 = originalSeq1;
			if(seq1RevComplemented.equals(snpSeq2Trimmed)) {
				System.out.println("sequence "+snpSeq2.name+" matches 100% after reverse complementing");
				match = true;
			}
			else {
				float percentID = calculatePercentSequenceIdentity(seq1RevComplemented,snpSeq2Trimmed);
				if(percentID > identityCutoff) {
					System.out.println("close match found: "+snpSeq2.name);
					match = true;
				}
			}
		}
		
		return match;
		
	}
	
	/**
	 * return the percent identity of the two sequences as represented by the number of identical characters
	 */
	private float calculatePercentSequenceIdentity(String seq1, String seq2) {
		char seq1Chars[] = seq1.toCharArray();
		char seq2Chars[] = seq2.toCharArray();
		int sharedChars = 0;//keeps track of the number of shared chars
		
		try {
			// The loop follows seq1's length, so a shorter seq2 runs off the end, prints both
			// sequence pairs and ends the whole JVM.
			for(int i=0; i<seq1Chars.length; ++i) {
				if(seq1Chars[i] == seq2Chars[i]) {
					sharedChars++;
				}
			}
		}
		catch(ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			printOutSeqComparison(false);
			printOutSeqComparison(true);
			System.exit(1);
		}
		// Identity is over seq1's length, including brackets and slash, e.g. 10 shared chars out
		// of 12 gives about 83.3.
		return (((float)sharedChars/seq1Chars.length))*100;
	}
	
	
	private void printOutSeqComparison(boolean trimmed) {
		if(trimmed) {
			System.out.println("trimmed sequences:");
			System.out.println(snpSeq1.name+" = \n"+snpSeq1Trimmed);
			System.out.println(snpSeq2.name+" = \n"+snpSeq2Trimmed);
		}
		else {
		//print out full sequences
			System.out.println("original sequences:");
			System.out.println(snpSeq1.name+" = \n"+snpSeq1.sequence);
			System.out.println(snpSeq2.name+" = \n"+snpSeq2.sequence);
		}
	}
	
	/**
	 * cut this longer sequence's flanking regions on both sides to make them the same length as the shorter sequence's regions
	 */
	private void trimSeqsToSameLength() {
		int lhRegionLengthDifference = Math.abs(snpSeq1.lhFlankingRegion.length() - snpSeq2.lhFlankingRegion.length());
		int rhRegionLengthDifference = Math.abs(snpSeq1.rhFlankingRegion.length() - snpSeq2.rhFlankingRegion.length());
		//a side of equal lengths is kept whole
		snpSeq1.lhFlankingRegionTrimmed = snpSeq1.lhFlankingRegion;
		snpSeq2.lhFlankingRegionTrimmed = snpSeq2.lhFlankingRegion;
		snpSeq1.rhFlankingRegionTrimmed = snpSeq1.rhFlankingRegion;
		snpSeq2.rhFlankingRegionTrimmed = snpSeq2.rhFlankingRegion;
		
		//trim left side
		if(lhRegionLengthDifference > 0) {
			if(snpSeq1.lhFlankingRegion.length() > snpSeq2.lhFlankingRegion.length()) {
				snpSeq1.lhFlankingRegionTrimmed = snpSeq1.lhFlankingRegion.substring(lhRegionLengthDifference, snpSeq1.lhFlankingRegion.length());
				snpSeq2.lhFlankingRegionTrimmed = snpSeq2.lhFlankingRegion;
			}
			else {
				snpSeq2.lhFlankingRegionTrimmed = snpSeq2.lhFlankingRegion.substring(lhRegionLengthDifference, snpSeq2.lhFlankingRegion.length());
				snpSeq1.lhFlankingRegionTrimmed = snpSeq1.lhFlankingRegion;
			}
		}

		//trim right side
		if(rhRegionLengthDifference > 0) {
			if(snpSeq1.rhFlankingRegion.length() > snpSeq2.rhFlankingRegion.length()) {
				snpSeq1.rhFlankingRegionTrimmed = snpSeq1.rhFlankingRegion.substring(0,snpSeq2.rhFlankingRegion.length());
				snpSeq2.rhFlankingRegionTrimmed = snpSeq2.rhFlankingRegion;
			}
			else {
				snpSeq2.rhFlankingRegionTrimmed = snpSeq2.rhFlankingRegion.substring(0,snpSeq1.rhFlankingRegion.length());
				snpSeq1.rhFlankingRegionTrimmed = snpSeq1.rhFlankingRegion;
			}
		}
		
		sequenceLengthsDiffer = true;//the sequence lengths differ
		//now concatenate the trimmed parts into whole sequences

		snpSeq1Trimmed = getWholeTrimmedSequence(snpSeq1);
		snpSeq2Trimmed = getWholeTrimmedSequence(snpSeq2);
		
		
	}
	
	
	/**
	 * the trimmed sequence still has the SNP allele translation, so need to get this and pre-pend on either side of the lRegion and rRegion
	 */
	private String getWholeTrimmedSequence(SNPSequence snpSeq) {
		// The alleles are put back in the same "[a1/a2]" form used in the full sequence, so the
		// string comparisons line up.
		String modSeq = snpSeq.lhFlankingRegionTrimmed+"["+snpSeq.snpAllele1+"/"+snpSeq.snpAllele2+"]"+snpSeq.rhFlankingRegionTrimmed;
		return modSeq;
	}
	
	
	
	private String complementSequence(String sequence) {
		StringBuilder sb = new StringBuilder();
		char chars[] = sequence.toCharArray();
		for(int i=0; i<chars.length; i++) {
			sb.append(getComplementaryBase(chars[i]));
		}
		return sb.toString();
	}
	
	/**
	 * Any character other than A, C, G or T, including lowercase bases, is returned as it is.
	 */
	private char getComplementaryBase(char base) {
		char comp = base;
		switch(base) {
		case 'G':
			comp = 'C';
			break;
		case 'A':
			comp = 'T';
			break;
		case 'C':
			comp = 'G';
			break;
		case 'T':
			comp = 'A';
			break;
		case '[':
			comp = '[';
			break;
		case ']':
			comp = ']';
			break;
		case '/':
			comp = '/';
			break;
		default:
			break;
		}
		return comp;
	}

	private String reverseSequence(String sequence) {
	    int length = sequence.length();
	    StringBuffer reverse = new StringBuffer(length);
	 
	    for (int i = length - 1; i >= 0; i--)
	      reverse.append(sequence.charAt(i));
	    return reverse.toString();
	 }
	
	
	/**
	 * complement and reverse sequence - the reverse complement
	 */
	private String reverseComplementSequence(String sequence) {
		String comp = complementSequence(sequence);
		StringBuilder revComp = new StringBuilder();
		// Reparsing the complement splits the flanks again, so the brackets and alleles stay in
		// place while only the flanks are reversed and swapped.
		SNPSequence tempSeq = new SNPSequence("tempSeq",comp);
		// Put together, the reverse complement of "ATCA[G/A]CCGG" is "CCGG[C/T]TGAT", which is the
		// pair in test3.
		revComp.append(reverseSequence(tempSeq.rhFlankingRegion));
		revComp.append("["+tempSeq.snpAllele1+"/"+tempSeq.snpAllele2+"]");
		revComp.append(reverseSequence(tempSeq.lhFlankingRegion));

		return revComp.toString();
	}

}
