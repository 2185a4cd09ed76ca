/*
 * Checks SNPEffectPredictor against hand-traceable transcripts and real full-length cDNA
 * sequences. runSinglePrediction returns an ORF whose frame, 1-based coordinates and UTR/CDS
 * lengths are asserted. runSinglePredictionWithSNP writes its results into the SNP objects passed
 * in, so each test builds its SNPs first and asserts on those same objects afterwards.
 * calculateSiteStats fills numSynSites and numNonSynSites on an ORF that has only codingSeq set.
 * Each test builds its own inputs and shares no state with the others.
 */
package utils.snps;

import java.io.IOException;
import java.util.ArrayList;

import org.junit.Assert;
import org.junit.Test;

import utils.entities.Allele;
import utils.entities.ORF;
import utils.entities.SNP;

public class SNPEffectPredictorTest {
	
	@Test
	public void noPrecedingORFsFrame1(){
		System.err.println("\n\n=====================================");
		// The empty anonymous class is declared inside the test method, so getEnclosingMethod()
		// returns that method and its name labels this test's output on standard error.
		System.err.println("testing " + new Object() {}.getClass().getEnclosingMethod().getName());
		System.err.println("=====================================\n");
		String transcriptSequence = "ATGCAGCATCCATGA";
		String aaSequenceORF = "MQHP*";
		
		try{
			String seqName = "test1";
			// Traced by hand: ATG CAG CAT CCA TGA translates to M Q H P *, so the whole 15-nt
			// transcript is one frame-one ORF with no UTRs.
			ORF orf = SNPEffectPredictor.runSinglePrediction(transcriptSequence,seqName, true);
			
			Assert.assertTrue(orf.fullAminoAcidSeqWithStopCodon.equals(aaSequenceORF));
			Assert.assertTrue(orf.parentSequenceNT.equals(transcriptSequence));
			Assert.assertTrue(orf.frame.name().equals("ONE"));
			Assert.assertTrue(orf.containsStartCodon);
			Assert.assertEquals(0, orf.startCodonIndexonAASeq);
			Assert.assertEquals(0, orf.summedLengthOfPrecedingORFsAA);
			Assert.assertEquals(0, orf.precedingNtSeqFromOtherORFs);
			// Coordinates are 1-based and inclusive: the five codons span bases 1 to 15, and the
			// 3' UTR starts one base past the end (16) with length 0.
			Assert.assertEquals(1, orf.startOnParentSeq);
			Assert.assertEquals(15, orf.endOnParentSeq);
			Assert.assertEquals(0, orf.lengthOf5PrimeUTR);
			Assert.assertEquals(15, orf.lengthOfCDS);
			Assert.assertEquals(16, orf.startOf3PrimeUTR);
			Assert.assertEquals(0, orf.lengthOf3PrimeUTR);
		} catch (IOException e) {
			// An IOException is printed to standard error and the method returns, so the
			// assertions after the call that threw do not run.
			e.printStackTrace();
		} 
		
		
	}
	
	@Test
	public void noPrecedingORFsRevFrame1(){
		System.err.println("\n\n=====================================");
		System.err.println("testing " + new Object() {}.getClass().getEnclosingMethod().getName());
		System.err.println("=====================================\n");
		// This is the reverse complement of the frame-one test sequence, so the same MQHP* ORF
		// appears in the first reversed frame.
		String transcriptSequence = "TCATGGATGCTGCAT";
		String aaSequenceORF = "MQHP*";
		
		try{
			String seqName = "test2";
			ORF orf = SNPEffectPredictor.runSinglePrediction(transcriptSequence,seqName, true);
			
			Assert.assertTrue(orf.fullAminoAcidSeqWithStopCodon.equals(aaSequenceORF));
			Assert.assertTrue(orf.parentSequenceNT.equals(transcriptSequence));
			Assert.assertTrue(orf.frame.name().equals("REVERSED_ONE"));
			Assert.assertTrue(orf.containsStartCodon);
			Assert.assertEquals(0, orf.startCodonIndexonAASeq);
			Assert.assertEquals(0, orf.summedLengthOfPrecedingORFsAA);
			Assert.assertEquals(0, orf.precedingNtSeqFromOtherORFs);
			// For reversed frames startOf3PrimeUTR is endOnParentSeq minus 1, so here it is 0. The
			// longer reverse tests below follow the same relation.
			Assert.assertEquals(0, orf.startOf3PrimeUTR);
			Assert.assertEquals(0, orf.lengthOf3PrimeUTR);
			// In reversed frames the ORF runs from the higher forward-strand coordinate down to
			// the lower one, so start is 15 and end is 1.
			Assert.assertEquals(15, orf.startOnParentSeq);
			Assert.assertEquals(1, orf.endOnParentSeq);
			Assert.assertEquals(0, orf.lengthOf5PrimeUTR);
			Assert.assertEquals(15, orf.lengthOfCDS);
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		
	}
	
	@Test
	public void noPrecedingORFsFrame2(){
		System.err.println("\n\n=====================================");
		System.err.println("testing " + new Object() {}.getClass().getEnclosingMethod().getName());
		System.err.println("=====================================\n");
		String transcriptSequence = "CCCCATGCAGCATCCATGA";
		// Frame two starts at the second base: CCC ATG CAG CAT CCA TGA gives P M Q H P *, and
		// fullAminoAcidSeq is asserted without the stop.
		String aaSequenceORF = "PMQHP";
		
		try{
			String seqName = "test3";
			ORF orf = SNPEffectPredictor.runSinglePrediction(transcriptSequence,seqName, true);
			
			Assert.assertTrue(orf.fullAminoAcidSeq.equals(aaSequenceORF));
			Assert.assertTrue(orf.parentSequenceNT.equals(transcriptSequence));
			Assert.assertTrue(orf.frame.name().equals("TWO"));
			Assert.assertTrue(orf.containsStartCodon);
			// M is the second residue of PMQHP, so the start codon index on the amino-acid
			// sequence is 1.
			Assert.assertEquals(1, orf.startCodonIndexonAASeq);
			Assert.assertEquals(0, orf.summedLengthOfPrecedingORFsAA);
			Assert.assertEquals(0, orf.precedingNtSeqFromOtherORFs);
			// startOnParentSeq is where the ORF's reading starts (base 2, at the leading CCC), not
			// the ATG. The ORF spans 2 to 19, which is 18 nt or 6 codons including the stop.
			Assert.assertEquals(2, orf.startOnParentSeq);
			Assert.assertEquals(19, orf.endOnParentSeq);
			// 5' UTR length = preceding ORF nt (0) + start codon index × 3 (3) + frame offset (1)
			// = 4. The full-length tests below check the same sum.
			Assert.assertEquals(4, orf.lengthOf5PrimeUTR);
			Assert.assertEquals(15, orf.lengthOfCDS);
			Assert.assertEquals(20, orf.startOf3PrimeUTR);
			Assert.assertEquals(0, orf.lengthOf3PrimeUTR);
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
	}
	
	@Test
	public void precedingORFsFrame2(){
		System.err.println("\n\n=====================================");
		System.err.println("testing " + new Object() {}.getClass().getEnclosingMethod().getName());
		System.err.println("=====================================\n");
		// Frame two reads CCC TGA | ATG CAG CAT CCA TGA. The first stop ends a one-residue ORF
		// (P), and the asserted ORF starts at the following ATG.
		String transcriptSequence = "CCCCTGAATGCAGCATCCATGA";
		String aaSequenceORF = "MQHP";
		
		try{
			String seqName = "test4";
			ORF orf = SNPEffectPredictor.runSinglePrediction(transcriptSequence,seqName, true);
			
			Assert.assertTrue(orf.fullAminoAcidSeq.equals(aaSequenceORF));
			Assert.assertTrue(orf.parentSequenceNT.equals(transcriptSequence));
			Assert.assertTrue(orf.frame.name().equals("TWO"));
			Assert.assertTrue(orf.containsStartCodon);
			Assert.assertEquals(0, orf.startCodonIndexonAASeq);
			Assert.assertEquals(1, orf.summedLengthOfPrecedingORFsAA);
			// The 6 preceding nucleotides are CCC plus its TGA stop, while the amino-acid count of
			// 1 is the P alone.
			Assert.assertEquals(6, orf.precedingNtSeqFromOtherORFs);
			// The ATG is at 0-based index 7, which is position 8 in 1-based terms. 8 to 22 is 15
			// nt, and the 5' UTR is 6 + 0 + 1 = 7.
			Assert.assertEquals(8, orf.startOnParentSeq);
			Assert.assertEquals(22, orf.endOnParentSeq);
			Assert.assertEquals(7, orf.lengthOf5PrimeUTR);
			Assert.assertEquals(15, orf.lengthOfCDS);
			Assert.assertEquals(23, orf.startOf3PrimeUTR);
			Assert.assertEquals(0, orf.lengthOf3PrimeUTR);
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
	}
	
	@Test
	public void precedingORFsFrameRev2(){
		System.err.println("\n\n=====================================");
		System.err.println("testing " + new Object() {}.getClass().getEnclosingMethod().getName());
		System.err.println("=====================================\n");
		// The reverse complement of this sequence is the preceding test's CCCCTGAATGCAGCATCCATGA.
		// Its ATG at position 8 there maps to forward position 22 − 8 + 1 = 15.
		String transcriptSequence = "TCATGGATGCTGCATTCAGGGG";
		String aaSequenceORF = "MQHP";
		
		try{
			String seqName = "test4";
			ORF orf = SNPEffectPredictor.runSinglePrediction(transcriptSequence,seqName, true);
			
			Assert.assertTrue(orf.fullAminoAcidSeq.equals(aaSequenceORF));
			Assert.assertTrue(orf.parentSequenceNT.equals(transcriptSequence));
			Assert.assertTrue(orf.frame.name().equals("REVERSED_TWO"));
			Assert.assertTrue(orf.containsStartCodon);
			Assert.assertEquals(0, orf.startCodonIndexonAASeq);
			Assert.assertEquals(1, orf.summedLengthOfPrecedingORFsAA);
			Assert.assertEquals(6, orf.precedingNtSeqFromOtherORFs);
			Assert.assertEquals(15, orf.startOnParentSeq);
			Assert.assertEquals(1, orf.endOnParentSeq);
			Assert.assertEquals(7, orf.lengthOf5PrimeUTR);
			Assert.assertEquals(15, orf.lengthOfCDS);
			Assert.assertEquals(0, orf.startOf3PrimeUTR);
			Assert.assertEquals(0, orf.lengthOf3PrimeUTR);
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
	}
	
	@Test
	public void noPrecedingORFsFrame1WithSNP(){
		System.err.println("\n\n=====================================");
		System.err.println("testing " + new Object() {}.getClass().getEnclosingMethod().getName());
		System.err.println("=====================================\n");
		String transcriptSequence = "ATGCAGCATCCATGA";
		String aaSequenceORF = "MQHP";
		
		try{
			String seqName = "test1";
			//generate a SNP on position 7
			SNP snp = new SNP();
			// The SNP's refSeqName matches the seqName passed to runSinglePredictionWithSNP below.
			snp.refSeqName = seqName;
			snp.name = seqName+"_pos7";
			snp.refSeqAllele = new Allele('C');
			snp.alternateAllele = new Allele('T');
			// Position 7 is the first base of the third codon CAT (bases 7 to 9). C→T gives TAT,
			// so His becomes Tyr.
			snp.position = 7;
			
			ArrayList<SNP> snpList = new ArrayList<SNP>();
			snpList.add(snp);
			SNPEffectPredictor.runSinglePredictionWithSNP(transcriptSequence,seqName, true, snpList);

			// Here code 6 accompanies an amino-acid change inside the CDS. The same pairing holds
			// in the later SNP tests.
			Assert.assertEquals(6, snp.snpEffect);
			Assert.assertTrue(snp.refAlleleTranslation.equals("H"));
			Assert.assertTrue(snp.altAlleleTranslation.equals("Y"));
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		
	}
	
	@Test
	public void noPrecedingORFsRevFrame1WithSNP(){
		System.err.println("\n\n=====================================");
		System.err.println("testing " + new Object() {}.getClass().getEnclosingMethod().getName());
		System.err.println("=====================================\n");
		String transcriptSequence = "TCATGGATGCTGCAT";
		String aaSequenceORF = "MQHP";
		
		try{
			String seqName = "test2";
			SNP snp = new SNP();
			snp.refSeqName = seqName;
			snp.name = "test1"+"_pos7";
			// Alleles are given on the forward strand. Position 7 maps to position 9 of the
			// reverse complement, so A/C there reads as T/G on the coding strand. CAT becomes CAG,
			// so His becomes Gln.
			snp.refSeqAllele = new Allele('A');
			snp.alternateAllele = new Allele('C');
			snp.position = 7;
			
			ArrayList<SNP> snpList = new ArrayList<SNP>();
			snpList.add(snp);
			
			SNPEffectPredictor.runSinglePredictionWithSNP(transcriptSequence,seqName, true, snpList);

			Assert.assertEquals(6, snp.snpEffect);
			Assert.assertTrue(snp.refAlleleTranslation.equals("H"));
			Assert.assertTrue(snp.altAlleleTranslation.equals("Q"));
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		
	}
	
	@Test
	public void precedingORFsFrame2WithSNPs(){
		System.err.println("\n\n=====================================");
		System.err.println("testing " + new Object() {}.getClass().getEnclosingMethod().getName());
		System.err.println("=====================================\n");
		String transcriptSequence = "CCCCTGAATGCAGCATCCATGA";
		String aaSequenceORF = "MQHP";
		
		try{
			String seqName = "test4";
			//C/G
			SNP snp1 = new SNP();
			snp1.refSeqName = seqName;
			snp1.name = "test1"+"_pos2";
			snp1.refSeqAllele = new Allele('C');
			snp1.alternateAllele = new Allele('G');
			// Position 2 is the first base of the CCC codon in the one-residue ORF before the
			// start codon. C→G gives GCC, so Pro becomes Ala.
			snp1.position = 2;
			//C/T
			SNP snp2 = new SNP();
			snp2.refSeqName = seqName;
			snp2.name = "test1"+"_pos14";
			snp2.refSeqAllele = new Allele('C');
			snp2.alternateAllele = new Allele('T');
			// Position 14 is the first base of CAT (bases 14 to 16). C→T gives TAT, so His becomes
			// Tyr inside the CDS.
			snp2.position = 14;
			
			ArrayList<SNP> snpList = new ArrayList<SNP>();
			snpList.add(snp1);
			snpList.add(snp2);
			SNPEffectPredictor.runSinglePredictionWithSNP(transcriptSequence,seqName, true, snpList);

			// Code 1 goes with the change in the preceding ORF, while snp2 inside the CDS gets
			// code 6. So the code depends on where the SNP falls, not only on whether the residue
			// changes.
			Assert.assertEquals(1, snp1.snpEffect);
			Assert.assertTrue(snp1.refAlleleTranslation.equals("P"));
			Assert.assertTrue(snp1.altAlleleTranslation.equals("A"));
			
			Assert.assertEquals(6, snp2.snpEffect);
			Assert.assertTrue(snp2.refAlleleTranslation.equals("H"));
			Assert.assertTrue(snp2.altAlleleTranslation.equals("Y"));
			
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	@Test
	public void precedingORFsFrameRev2WithSNPs() {
		System.err.println("\n\n=====================================");
		System.err.println("testing " + new Object() {}.getClass().getEnclosingMethod().getName());
		System.err.println("=====================================\n");
		String transcriptSequence = "TCATGGATGCTGCATTCAGGGG";
		String aaSequenceORF = "MQHP";
		
		try{
			String  seqName = "precedingORFsFrameRev2WithSNPs";
			ArrayList<SNP> snpList = new ArrayList<>();
			//first SNP: pos 21: G/C
			SNP snp1 = new SNP();
			snp1.refSeqName = seqName;
			snp1.name = seqName+"_pos21";
			snp1.refSeqAllele = new Allele('G');
			snp1.alternateAllele = new Allele('C');
			// On a 22-nt transcript, forward position 21 is position 2 of the reverse complement,
			// the same Pro codon as in the forward test. Complemented, G/C reads C/G, so Pro
			// becomes Ala.
			snp1.position = 21;
			snpList.add(snp1);
			
			//second SNP: pos 12: G/C
			SNP snp2 = new SNP();
			snp2.refSeqName = seqName;
			snp2.name = seqName+"_pos12";
			snp2.refSeqAllele = new Allele('G');
			snp2.alternateAllele = new Allele('C');
			// Forward position 12 is reverse-complement position 11, the first base of CAG. The
			// complemented G/C reads C→G, so CAG becomes GAG and Gln becomes Glu.
			snp2.position = 12;
			
			// Both SNPs go into one list, and a single call assigns results to each of them.
			snpList.add(snp2);
			
			SNPEffectPredictor.runSinglePredictionWithSNP(transcriptSequence, seqName, true, snpList);
		
			Assert.assertEquals(1, snp1.snpEffect);
			Assert.assertTrue(snp1.refAlleleTranslation.equals("P"));
			Assert.assertTrue(snp1.altAlleleTranslation.equals("A"));
			
			Assert.assertEquals(6, snp2.snpEffect);
			Assert.assertTrue(snp2.refAlleleTranslation.equals("Q"));
			Assert.assertTrue(snp2.altAlleleTranslation.equals("E"));
			
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	@Test
	public void flcDNAFrameRev2(){
		System.err.println("\n\n=====================================");
		System.err.println("testing " + new Object() {}.getClass().getEnclosingMethod().getName());
		System.err.println("=====================================\n");
		String seqName = "AK360291_FWD";
		String transcriptSequence = "GGCGAGGCCGCTCCCCAACGACTGGTTGGTGGATGCCCTGAGCGGCCGCCGAGCTTTCTCGTTGGCAGTGTACAGCGCTAGAGCTTGATATTTGTATAGCATAAAAATCGAGAGATATTTGTTGCCACGGATTGAAAGGTGAAAGGGATCCATCTTCCATCAAACTATTTCTTCTCGTCTACCTGCACAGGGTCCCAACACCAATTCCTTCAGCTTCAATCATTTCTTCATCAGGGCAACAGGGAGAGGCTTCGATCTGCATCATAAGAAGGGAGGTGCCTCTCATCTCAGTTGTGTTGTGCTTGGATGCGATGGTGCCATGGAGGATGGAGGCGCGCCTGGCGGAGACGGTGTGGGTGGCGCTCCTCGGCTGGGTCTCCTCCTGCCTCACCGTCGCCGGCGACGTCGCACGCGCACTCAGAAGCAGCGATCTCTCCGTCTAGGCCACTTTCAACATCGCCGGCAACCAAGAACCGACGACTCTGCGTGGCGCGCTCCTCCATAAACAGAGTTCGTCCATAGAAGGACGACTGTGATGTAGAAGTGAAATCCTCATGTAGCATAGATGTTAAAATCTTGTGTCAAGCAGAGAGATAGCTATTTGCTCAGAGTGTCCTGACTTTCTAACACAGATAGCATTGAAGGAACTAATATGGCTGGCGCATCGGATGAACT";
		String aaSequenceORF = "HKILTSMLHEDFTSTSQSSFYGRTLFMEERATQSRRFLVAGDVESGLDGEIAASECACDVAGDGEAGGDPAEERHPHRLRQARLHPPWHHRIQAQHN*";
		
		try{
			// The expected protein has 98 residues including the stop, with M at index 6 (H K I L
			// T S M). The residues before M belong to the same open frame.
			ORF orf = SNPEffectPredictor.runSinglePrediction(transcriptSequence,seqName, true);
			Assert.assertTrue(orf.fullAminoAcidSeqWithStopCodon.equals(aaSequenceORF));
			Assert.assertTrue(orf.parentSequenceNT.equals(transcriptSequence));
			Assert.assertTrue(orf.frame.name().equals("REVERSED_TWO"));
			Assert.assertTrue(orf.containsStartCodon);
			Assert.assertEquals(6,orf.startCodonIndexonAASeq);
			Assert.assertEquals(27,orf.summedLengthOfPrecedingORFsAA);
			Assert.assertEquals(93,orf.precedingNtSeqFromOtherORFs);
			// 581 − 288 + 1 = 294 nt, which is 98 codons. The CDS is 276 nt, the 92 codons from M
			// to the stop, so the ATG sits at forward position 581 − 18 = 563.
			Assert.assertEquals(581,orf.startOnParentSeq);
			Assert.assertEquals(288,orf.endOnParentSeq);
			// 93 preceding nt + 6 × 3 + 1 (frame offset of frame two) = 112.
			Assert.assertEquals(112,orf.lengthOf5PrimeUTR);
			Assert.assertEquals(276,orf.lengthOfCDS);
			Assert.assertEquals(287,orf.startOf3PrimeUTR);
			Assert.assertEquals(287,orf.lengthOf3PrimeUTR);
			
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	@Test
	public void flcDNAFrameRev2WithSNPs(){
		System.err.println("\n\n=====================================");
		System.err.println("testing " + new Object() {}.getClass().getEnclosingMethod().getName());
		System.err.println("=====================================\n");
		String seqName = "AK360291_FWD";
		String transcriptSequence = "GGCGAGGCCGCTCCCCAACGACTGGTTGGTGGATGCCCTGAGCGGCCGCCGAGCTTTCTCGTTGGCAGTGTACAGCGCTAGAGCTTGATATTTGTATAGCATAAAAATCGAGAGATATTTGTTGCCACGGATTGAAAGGTGAAAGGGATCCATCTTCCATCAAACTATTTCTTCTCGTCTACCTGCACAGGGTCCCAACACCAATTCCTTCAGCTTCAATCATTTCTTCATCAGGGCAACAGGGAGAGGCTTCGATCTGCATCATAAGAAGGGAGGTGCCTCTCATCTCAGTTGTGTTGTGCTTGGATGCGATGGTGCCATGGAGGATGGAGGCGCGCCTGGCGGAGACGGTGTGGGTGGCGCTCCTCGGCTGGGTCTCCTCCTGCCTCACCGTCGCCGGCGACGTCGCACGCGCACTCAGAAGCAGCGATCTCTCCGTCTAGGCCACTTTCAACATCGCCGGCAACCAAGAACCGACGACTCTGCGTGGCGCGCTCCTCCATAAACAGAGTTCGTCCATAGAAGGACGACTGTGATGTAGAAGTGAAATCCTCATGTAGCATAGATGTTAAAATCTTGTGTCAAGCAGAGAGATAGCTATTTGCTCAGAGTGTCCTGACTTTCTAACACAGATAGCATTGAAGGAACTAATATGGCTGGCGCATCGGATGAACT";
		
		try{
			
			//first SNP: position 462: G/C
			SNP snp1 = new SNP();
			snp1.refSeqName = seqName;
			snp1.name = seqName+"_pos462";
			snp1.refSeqAllele = new Allele('G');
			snp1.alternateAllele = new Allele('C');
			snp1.majorAllele = new Allele('G');
			snp1.minorAllele = new Allele('C');
			// Position 462 lies between 288 and the ATG at 563, so it falls inside the CDS on the
			// reverse strand.
			snp1.position = 462;
			
			//second SNP: position 661: C/G
			SNP snp2 = new SNP();
			snp2.refSeqName = seqName;
			snp2.name = seqName+"_pos661";
			snp2.refSeqAllele = new Allele('C');
			snp2.alternateAllele = new Allele('G');
			snp2.majorAllele = new Allele('C');
			snp2.minorAllele = new Allele('G');
			// Position 661 is above the ORF start at 581, which on the reverse strand puts it
			// upstream of the ORF.
			snp2.position = 661;
			
			ArrayList<SNP> snps = new ArrayList<SNP>();
			snps.add(snp1);
			snps.add(snp2);
	
			SNPEffectPredictor.runSinglePredictionWithSNP(transcriptSequence,seqName, true, snps);
			// Code 5 goes with a CDS change that keeps the residue (Ala to Ala), while code 6 in
			// the earlier tests went with a changed residue.
			Assert.assertEquals(5,snp1.snpEffect);
			Assert.assertTrue(snp1.refAlleleTranslation.equals("A"));
			Assert.assertTrue(snp1.altAlleleTranslation.equals("A"));
			
			Assert.assertTrue(snp2.refAlleleTranslation.equals("R"));
			Assert.assertTrue(snp2.altAlleleTranslation.equals("P"));
			// Like the upstream SNPs in the short tests, this one, upstream of the ORF, gets code
			// 1 even though Arg becomes Pro.
			Assert.assertEquals(1,snp2.snpEffect);		
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	@Test
	public void flcDNAFrame1(){
		System.err.println("\n\n=====================================");
		System.err.println("testing " + new Object() {}.getClass().getEnclosingMethod().getName());
		System.err.println("=====================================\n");
		String seqName = "AK358731_FWD";
		String transcriptSequence = "GGCCGATTCCACCAACCAACGCGTCACAACCCAACTGCGTCCCCATCCCCTCCTCCGCCACTAGACGAGAGGAACGGCGAAGCTTCGCCGGCCGCCGCCATGTCGCCGCCGTCGCTCTGCTCCGCCCCACCCCGCGCCGGCCCTCCCCCTCCCCCCCTCCTACGCCCCCGCCGCCCCGCGGCCTTCTCCGTCCGCGCCTCGCGCGCGGCCGCCCCGTCCGTGTCCGACGACCTGGTCCTCCGCATCGCCGAGCAGCTGGAGGACTCGGCGCCGTCCTCGCCGCTGCTGGCCCCGCTCCGCTCCGCCTCCGCGCTCTCCCTCCTCACCACGCCCTGGCCCACCCGCCGCTCCAACGAGGCCTTCCGCTTCACCGACATCTCCTACCTCCGCTCCCTCCCCATCTCCACCCCGGCCCGGACCCCCGGCCTCGCGCCGCCGCCGCCCTCCTCCGACCTCGAATCGCACGTCCTCTTTTCCGACGGCCGCCTCGTGGCCGCCGCAGGCGCCCACGTCTCCGCCCTCGCGGACATGCCCCCCGGCCACGCCAGGGACCGGGCGGCCGCCGCCATCGCCGCCTCCGCCCGGTTCTCCCACAGGGACATCTTCTACGACTTCAACGCCGTCGGCGCGAGCGACGTCGCCGTGGTGCACGTGCCCGAGGGCGCCAAGATGGCCGGCGACCCCGTCCACATCATGTTCGCCTACAGCGGCAGCGACGGTGCTAGCAGCCTGATGATGTCGAACCCCAGGGTTCTGGTGATAGCGGAGAAGGGGGCGGAGGTCGCCATCGTCGAGGAGCATTTCGGGGTCGGGGAAGAGGACGGTGGCTGCTATTGGGCCAACCCGGTGGTGGACATCATCGTCGAGGAGGGTGCTAGAGTGGTTCATTCCTATGTGCAGCGACAGTCATCCGCCGCCGCACATACCAAGTGGACCACCGTCCAGCAGAATACATCTAGTAAATATGAGTTTGTTGAGGTCAGCACCGGAGCAAGACTGAACAGGCACAATCTTCACATCCAGCAATTGGGTCCGGAGACTGAAACGGATTTATCAACATTTCACTTAACATCTCAGAATAAGCAGATTCATGATCTGCATAGCAGACTAATACTTGATCACCCAAGAGGTTTTTCACGACAGCTCCACAAATTGATTGCTTGTGGTACAGGAAATGGTATTTTTGATGGAAATATTCAAGTCAACAGGTATGCACAGCAAACCGATGCAGGGCAACAAACCAAGTGTCTTCTGCTCTCACCAAAGGCTGTCGTGAATGTGAAGCCAAACCTTCAGATCATCGCTGACGATGTCAAATGCACGCATGGAGCTGCCATCAGCGGGGAGCTCGACCCGAACGAGCTCTTCTACTTCCAGGCGAGAGGCGTCGACGCCAACACGGCGACCGACGCCCTGCTTTTCTCGTTTGGAGCCCAAGTGATAAACCGCATTCCATTTAAGGCCATCGAGAAGAAGGCTCTAGCACAGCTCAAAGAGCTGCTCGCCGTGTCAAGACAAAACAATTGATGAGGCCCTGAGGAAATCTTTGAAGTGGTTCAACACTTTTTTTGTGTTGAGGCGGAAAGAGCTGGACGGGAACGATGGGAAGCTTTGGCACTGAACAAGTGGCAAATGTAGATTGTTACCCCTATCATTGCCGTCGCCGATGTTCCACCCAACAGCTAGTTTGCACGTACAGTACAGTGAATGGAAGCTTTGCACCGCAGATCTGTCCGTTTGTAATAATCCATATAGGGTTCGTTCTTTATGCGGTTTTGCCTCCTGTTCTCTTCTTTTGGTTTGCAGCTGCGTGTCTGTCTGGGATGATAATACATGTTACCGCACATATGCAAATCTGGAGAGGGAAAACAACCATACAGTGGTACTCCCTCCGTAAACTAATATAAGAGCATTTAGATCACTATTTTAGTGTAGTGTTTTCTCTTTTCCC";
		String aaSequenceORF = "GRFHQPTRHNPTASPSPPPPLDERNGEASPAAAMSPPSLCSAPPRAGPPPPPLLRPRRPAAFSVRASRAAAPSVSDDLVLRIAEQLEDSAPSSPLLAPLRSASALSLLTTPWPTRRSNEAFRFTDISYLRSLPISTPARTPGLAPPPPSSDLESHVLFSDGRLVAAAGAHVSALADMPPGHARDRAAAAIAASARFSHRDIFYDFNAVGASDVAVVHVPEGAKMAGDPVHIMFAYSGSDGASSLMMSNPRVLVIAEKGAEVAIVEEHFGVGEEDGGCYWANPVVDIIVEEGARVVHSYVQRQSSAAAHTKWTTVQQNTSSKYEFVEVSTGARLNRHNLHIQQLGPETETDLSTFHLTSQNKQIHDLHSRLILDHPRGFSRQLHKLIACGTGNGIFDGNIQVNRYAQQTDAGQQTKCLLLSPKAVVNVKPNLQIIADDVKCTHGAAISGELDPNELFYFQARGVDANTATDALLFSFGAQVINRIPFKAIEKKALAQLKELLAVSRQNN*";
		
		try{
			// The frame-one ORF starts at base 1 and reads 33 residues before its first M. Those
			// residues count toward the 5' UTR but not toward the CDS.
			ORF orf = SNPEffectPredictor.runSinglePrediction(transcriptSequence,seqName, true);
			
			Assert.assertTrue(orf.fullAminoAcidSeqWithStopCodon.equals(aaSequenceORF));
			Assert.assertTrue(orf.parentSequenceNT.equals(transcriptSequence));
			Assert.assertTrue(orf.frame.name().equals("ONE"));
			Assert.assertTrue(orf.containsStartCodon);
			Assert.assertEquals(33, orf.startCodonIndexonAASeq);
			Assert.assertEquals(0, orf.summedLengthOfPrecedingORFsAA);
			Assert.assertEquals(0, orf.precedingNtSeqFromOtherORFs);
			Assert.assertEquals(1, orf.startOnParentSeq);
			Assert.assertEquals(1527, orf.endOnParentSeq);
			// 0 preceding nt + 33 × 3 + 0 frame offset = 99. The CDS is 1527 − 99 = 1428 nt, or
			// 476 codons.
			Assert.assertEquals(99, orf.lengthOf5PrimeUTR);
			Assert.assertEquals(1428, orf.lengthOfCDS);
			// For forward frames, startOf3PrimeUTR is endOnParentSeq + 1, and lengthOf3PrimeUTR
			// counts the bases after endOnParentSeq.
			Assert.assertEquals(1528, orf.startOf3PrimeUTR);
			Assert.assertEquals(424, orf.lengthOf3PrimeUTR);
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		
	}
	
	@SuppressWarnings("static-access")
	@Test
	public void flcDNAFrameRev3(){
		System.err.println("\n\n=====================================");
		System.err.println("testing " + new Object() {}.getClass().getEnclosingMethod().getName());
		System.err.println("=====================================\n");
		String seqName = "AK250494_FWD";
		String transcriptSequence = "GGTCGCCCCACCACCCATTATCACTCTCTCTTGTTATTCTCTATCCAGCCAGAAGAAGAACACCACCTCGAGCAGCTCATACTCCCCATCCTGCCAATCTGATCTTCCTCTTGATGCTATTTTTCCTGGTTCCAGCTTCCCCCTGATGAGGACACGGAGGAGCCGGTCAAAGGATCCAGCGTCGGCGACTCTTAGCTGCTCCACACGAGAAGGACGAAGCTCAATTATAGGTCTCGATCTGGTCAACGAAAGCATTAAATCAGTCCAATCTCGCCAGGTTTAGAACTCCACACACCCCCTCCCTTCCTCCCGCCTTTTCTTTATCTCTTATGTTCCTATTCTTTTTACCTTCATCATTGATTCACAACTTTTACGCATCCTGTTCTCCGTTCGGATGTTGAACTTGGTGGGGATGAACTGCCGGAGGAAATTTTGGATCGAGATTTCTGTGGTATAGATACACCCTCTGACCACAAATGCCATCACAGACTTAATCCAGCAAGAAAGGTTGCTTTCGTATGTGCAGTCACTAGTAGGACGTTTCTCGGATGCCCTCACTATGGAAACAAGAGATGCAGTTGGTTGAAGTGGATTGACGAACCATGGGGGGCTATTCTTTCACGCTTAATAATGCACCTATGGGATCAAGCTGCTCTATACCGCGATAGATCAGATGTGTTGGAGAATAGGAAGAAAGAAATGGACCAGGTTTACTTAGAGCTCTAGACTGAGAGAAGCAATATCGAGACCGAGCACGAGCGGGTGGTCAGCAATCTCAAGAACATTATAGTGGACACTGAAATTAAGATGGCCAGGAGGTTGGATTTTCACACTAAGCTGTGTGTGGCCTCAAGTTCTTTAGTTCTTACTCTAGTAGTAGTCATGTCTTATGTGTTGTCTCCTTAGTAATGTAGTGTTAGTAGTAAGTGTGTAGTTGATGCATTAAGCTGCTTCTGCAGATTGTATGATGATTATACGGTCACCCTTAAGTTTAGCTGAAAATGCGATGGTATGTTGAAGTGTGCAATTGGGAATTCGAGTTGATGTTTTATATC";
		String aaSequenceORF = "TWRDWTDLMLSLTRSRPIIELRPSRVEQLRVADAGSFDRLLRVLIRGKLEPGKIASRGRSDWQDGEYELLEVVFFFWLDRE*";
		try{
			// The expected protein has 82 residues including the stop, with M at index 8 (T W R D
			// W T D L M).
			ORF orf = SNPEffectPredictor.runSinglePrediction(transcriptSequence,seqName, true);
			
			Assert.assertTrue(orf.fullAminoAcidSeqWithStopCodon.equals(aaSequenceORF));
			Assert.assertTrue(orf.parentSequenceNT.equals(transcriptSequence));
			Assert.assertTrue(orf.frame.name().equals("REVERSED_THREE"));
			Assert.assertTrue(orf.containsStartCodon);
			Assert.assertEquals(8, orf.startCodonIndexonAASeq);
			Assert.assertEquals(246, orf.summedLengthOfPrecedingORFsAA);
			Assert.assertEquals(774, orf.precedingNtSeqFromOtherORFs);
			// 279 − 34 + 1 = 246 nt, which is 82 codons. The CDS is 82 − 8 = 74 codons, or 222 nt.
			Assert.assertEquals(279, orf.startOnParentSeq);
			Assert.assertEquals(34, orf.endOnParentSeq);
			// 774 preceding nt + 8 × 3 + 2 (frame offset of frame three) = 800.
			Assert.assertEquals(800, orf.lengthOf5PrimeUTR);
			Assert.assertEquals(222, orf.lengthOfCDS);
			// As in the other reversed frames, the 3' UTR start is endOnParentSeq − 1 = 33, and
			// its length equals that start.
			Assert.assertEquals(33, orf.startOf3PrimeUTR);
			Assert.assertEquals(33, orf.lengthOf3PrimeUTR);
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}

	
	@Test
	public void testCalculateSiteStats(){
		// The ORF is created empty with only codingSeq set, so the site counts come from that
		// sequence alone.
		ORF orf = new ORF();
		orf.codingSeq = "TTT";
		SNPEffectPredictor.calculateSiteStats(orf);
		// Of the nine single-base changes to TTT, only TTC keeps Phe, so 1/3 and 8/3 both fall
		// within the 0.1 tolerance of the expected pair. Synonymous and nonsynonymous sites add up
		// to about 3 per codon.
		Assert.assertEquals(0.30000001192092896f, orf.numSynSites, 0.100000001490116119384765625f);
		Assert.assertEquals(2.66659998893737792968750f, orf.numNonSynSites, 0.100000001490116119384765625f);
	
	}
	
	@Test
	public void testCalculateSiteStats2(){
		ORF orf = new ORF();
		orf.codingSeq = "GGA";
		SNPEffectPredictor.calculateSiteStats(orf);
		// For GGA every third-position change still codes Gly and every other change does not,
		// giving exactly 1 synonymous site and 2 nonsynonymous sites.
		Assert.assertEquals(1f, orf.numSynSites, 0.100000001490116119384765625f);
		Assert.assertEquals(2f, orf.numNonSynSites, 0.100000001490116119384765625f);
	
	}
	
	@Test
	public void testCalculateSiteStats3(){
		ORF orf = new ORF();
		orf.codingSeq = "AGC";
		SNPEffectPredictor.calculateSiteStats(orf);
		// For AGC only AGT keeps Ser among the nine changes, so the expected values are the same
		// as for TTT.
		Assert.assertEquals(0.30000001192092896f, orf.numSynSites, 0.100000001490116119384765625f);
		Assert.assertEquals(2.66659998893737792968750f, orf.numNonSynSites, 0.100000001490116119384765625f);
	
	}
	
	@Test
	public void testCalculateSiteStats4(){
		ORF orf = new ORF();
		orf.codingSeq = "ATGCTCTAA";
		SNPEffectPredictor.calculateSiteStats(orf);
		// ATG gives 0 synonymous sites and CTC gives 1. For the stop TAA, the changes to TAG and
		// TGA stay stops, which adds 2/3. About 1.67 synonymous and 7.33 nonsynonymous sites fall
		// within 0.1 of the expected pair.
		Assert.assertEquals(1.60000002384185791015625f, orf.numSynSites, 0.100000001490116119384765625f);
		Assert.assertEquals(7.3000001907348632812500f, orf.numNonSynSites, 0.100000001490116119384765625f);
	
	}

}
