/*
 * Checks that CompareSNPsBySequence reports a match in three cases, one for each route through
 * doSNPSequencesMatch: trimming unequal flanks, complementing and reverse complementing.
 */
package utils.snps.comparison;

import junit.framework.TestCase;

import org.junit.runner.JUnitCore;

import utils.entities.SNPSequence;

public class CompareSNPsBySequenceTest extends TestCase {
	
	public void test() {
		//test1
		System.out.println("/////////////////////////////////////////////////////////////////////////");
		System.out.println("//////////////////////////// TEST1 ///////////////////////////////");
		System.out.println("//////////////////////////////////////////////////////////////////////////");
		System.out.println();
		SNPSequence snpSeq1 = new SNPSequence("snpSeq1","ATCA[G/A]CCGG");
		// The right flank is one base longer, so only trimming it to four bases makes the two
		// strings equal.
		SNPSequence snpSeq2 = new SNPSequence("snpSeq2","ATCA[G/A]CCGGA");
		CompareSNPsBySequence compareSNPsBySequence = new CompareSNPsBySequence(snpSeq1,snpSeq2);
		boolean match1 = compareSNPsBySequence.doSNPSequencesMatch();
		System.out.println("\n+++++match1 = "+match1);
		assertTrue(match1);
		System.out.println();
		
		//test2
		System.out.println("/////////////////////////////////////////////////////////////////////////");
		System.out.println("//////////////////////////// TEST2 ///////////////////////////////");
		System.out.println("/////////////////////////////////////////////////////////////////////////");
		System.out.println();
		SNPSequence snpSeq3 = new SNPSequence("snpSeq3","ATCA[G/A]CCGG");
		// This is the base-by-base complement of snpSeq3 with brackets and slash kept; the lengths
		// agree, so direct identity is 3 of 13 characters, about 23%, below the 90 cutoff, and
		// only the complement step matches.
		SNPSequence snpSeq4 = new SNPSequence("snpSeq4","TAGT[C/T]GGCC");
		CompareSNPsBySequence compareSNPsBySequence2 = new CompareSNPsBySequence(snpSeq3,snpSeq4);
		boolean match2 = compareSNPsBySequence2.doSNPSequencesMatch();
		System.out.println("\n+++++match2 = "+match2);
		assertTrue(match2);
		System.out.println();
		
		//test3
		System.out.println("/////////////////////////////////////////////////////////////////////////");
		System.out.println("//////////////////////////// TEST3 ///////////////////////////////");
		System.out.println("/////////////////////////////////////////////////////////////////////////");
		System.out.println();
		SNPSequence snpSeq5 = new SNPSequence("snpSeq5","ATCA[G/A]CCGG");
		// This is the reverse complement of snpSeq5 as reverseComplementSequence builds it:
		// complement TAGT[C/T]GGCC, right flank GGCC reversed to CCGG, alleles left as [C/T], left
		// flank TAGT reversed to TGAT; the complement alone shares only 7 of 13 characters.
		SNPSequence snpSeq6 = new SNPSequence("snpSeq6","CCGG[C/T]TGAT");
		CompareSNPsBySequence compareSNPsBySequence3 = new CompareSNPsBySequence(snpSeq5,snpSeq6);
		boolean match3 = compareSNPsBySequence3.doSNPSequencesMatch();
		System.out.println("\n+++++match3 = "+match3);
		assertTrue(match3);
		System.out.println();
		

		
	}
	
	//EXECUTE PROCEDURE FOR JUNIT
	public static void main(String[] args) {
		// JUnitCore.main runs the named test class and then exits the JVM with its result.
		JUnitCore.main(new String[]{"utils.snps.comparison.CompareSNPsBySequenceTest"});
	}

}
