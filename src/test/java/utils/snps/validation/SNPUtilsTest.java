/*
 * Unit tests for the SNPUtils helpers that benchmark comparison relies on: base complementing,
 * sequence reversal, and genotype matching; main runs the same class through JUnitCore.
 */
package utils.snps.validation;

import junit.framework.TestCase;

import org.junit.runner.JUnitCore;

import utils.snps.SNPUtils;

/**
 * Tests for the methods in SNPUtils used to check genotypes against benchmark genotypes.
 */
public class SNPUtilsTest extends TestCase
{
	public static void main(String[] args)
	{
		JUnitCore.main(new String[]{"utils.snps.validation.SNPUtilsTest"});
	}
	
	public void testComplementSequence() {
		assertEquals("TGACCG", SNPUtils.complementSequence("ACTGGC"));
		// Each base is complemented in place and the slash is kept, so "G/A" becomes "C/T" without
		// reordering alleles.
		assertEquals("C/T", SNPUtils.complementSequence("G/A"));
	}
	
	public void testGetComplementaryBase() {
		assertEquals('T', SNPUtils.getComplementaryBase('A'));
		assertEquals('A', SNPUtils.getComplementaryBase('T'));
		assertEquals('G', SNPUtils.getComplementaryBase('C'));
		assertEquals('C', SNPUtils.getComplementaryBase('G'));
	}
	
	public void testReverseSequence() {
		assertEquals("CCTAAGT", SNPUtils.reverseSequence("TGAATCC"));
	}
	
	public void testReverseComplementSequence() {
		// "ACTGGC" complements to "TGACCG", which reversed gives "GCCAGT".
		assertEquals("GCCAGT", SNPUtils.reverseComplementSequence("ACTGGC"));
	}
	
	public void testDoGenotypesMatch() {
		// Heterozygous genotypes match regardless of allele order.
		assertTrue(SNPUtils.doGenotypesMatch("G/A", "A/G"));
		assertTrue(SNPUtils.doGenotypesMatch("A", "A"));
		assertFalse(SNPUtils.doGenotypesMatch("A", "C"));
	}

}
