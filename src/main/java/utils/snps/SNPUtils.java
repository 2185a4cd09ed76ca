package utils.snps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeSet;

import utils.Utils;
import utils.entities.SNP;
import utils.entities.VCFEntry;
import utils.snps.vcf.parsing.VCFParser;

/**
 * Helpers for SNP work: base complements, genotype strings and IUPAC ambiguity codes.
 */
public class SNPUtils
{
	/**
	 * Complements each base in place, without reversing; characters other than bases (such as
	 * the "/" of a genotype) pass through unchanged.
	 */
	public static String complementSequence(String sequence)
	{
		StringBuilder complement = new StringBuilder(sequence.length());
		for (int i = 0; i < sequence.length(); i++)
			complement.append(getComplementaryBase(sequence.charAt(i)));
		return complement.toString();
	}

	public static char getComplementaryBase(char base)
	{
		return Utils.getComplementaryBase(base);
	}

	public static String reverseSequence(String sequence)
	{
		return new StringBuilder(sequence).reverse().toString();
	}

	public static String reverseComplementSequence(String sequence)
	{
		return Utils.reverseComplementSequence(sequence);
	}

	/**
	 * Genotypes match when they hold the same alleles, in any order: "G/A" matches "A/G", and a
	 * homozygote written as "A" matches "A/A".
	 */
	public static boolean doGenotypesMatch(String genotype1, String genotype2)
	{
		// Sets drop duplicates and ignore order, which is why "A" and "A/A" both give {A}.
		TreeSet<String> alleles1 = new TreeSet<String>();
		// Splits on '/' only, so a phased "A|G" stays a single allele.
		Collections.addAll(alleles1, genotype1.split("/"));
		TreeSet<String> alleles2 = new TreeSet<String>();
		Collections.addAll(alleles2, genotype2.split("/"));
		return alleles1.equals(alleles2);
	}

	/**
	 * The called alleles, most frequent first, joined by "/"; a single allele stands alone (a
	 * homozygote), and no allele gives null.
	 */
	public static String formatAsGenotype(ArrayList<Character> alleles)
	{
		// An empty list gives null, not an empty string.
		if (alleles.isEmpty())
			return null;
		StringBuilder genotype = new StringBuilder();
		for (Character allele : alleles)
		{
			// Keeps the list's order. The caller puts the most frequent allele first.
			if (genotype.length() > 0)
				genotype.append("/");
			genotype.append(allele);
		}
		return genotype.toString();
	}

	/**
	 * The allele counts in ascending order of count, so the most frequent allele comes last.
	 */
	public static Map<Character, Integer> sortByValue(HashMap<Character, Integer> alleleCounts)
	{
		LinkedList<Map.Entry<Character, Integer>> entries = new LinkedList<Map.Entry<Character, Integer>>(alleleCounts.entrySet());
		// Sorts ascending by count. Collections.sort is stable, so equal counts keep the HashMap's
		// iteration order.
		Collections.sort(entries, new Comparator<Map.Entry<Character, Integer>>()
		{
			public int compare(Map.Entry<Character, Integer> entry1, Map.Entry<Character, Integer> entry2)
			{
				return entry1.getValue().compareTo(entry2.getValue());
			}
		});
		// A LinkedHashMap keeps the sorted order when iterated.
		LinkedHashMap<Character, Integer> sorted = new LinkedHashMap<Character, Integer>();
		for (Map.Entry<Character, Integer> entry : entries)
			sorted.put(entry.getKey(), entry.getValue());
		return sorted;
	}

	public static HashMap<String, String> parseInfoString(VCFEntry vcfEntry)
	{
		return VCFParser.getInfoLookup(vcfEntry.info);
	}

	/**
	 * Turns a numeric VCF genotype into bases: with REF A and ALT G, "0/1" gives "A/G" and "1/1"
	 * gives "G/G". Anything other than 0 or 1 (such as ".") is kept as it is.
	 */
	public static String translateVCFGenotype(String numericGenotype, SNP snp)
	{
		StringBuilder genotype = new StringBuilder();
		// Accepts both '/' and '|', but always joins with '/'.
		for (String allele : numericGenotype.split("[/|]"))
		{
			if (genotype.length() > 0)
				genotype.append("/");
			if (allele.equals("0"))
				genotype.append(snp.refSeqAllele);
			else if (allele.equals("1"))
				genotype.append(snp.alternateAllele);
			else
				genotype.append(allele);
		}
		return genotype.toString();
	}

	/**
	 * Replaces the base at the given index with the IUPAC code of the SNP's two alleles; a variant
	 * without single-base alleles (an indel or a multi-allelic site) gives N.
	 */
	public static String replaceBaseWithIUPACCode(String sequence, SNP snp, int index)
	{
		// Indels and MNPs from VCFParser.parseVCFLite have no single-base alleles.
		if (snp.refSeqAllele == null || snp.alternateAllele == null)
			return replaceBaseWithN(sequence, snp, index);
		return replaceBase(sequence, index, getIUPACCode(snp.refSeqAllele.value, snp.alternateAllele.value));
	}

	public static String replaceBaseWithN(String sequence, SNP snp, int index)
	{
		return replaceBase(sequence, index, 'N');
	}

	/**
	 * A polymorphism such as "A/G" becomes its IUPAC code, "R".
	 */
	public static String replacePolymorphismWithIUPACCode(String polymorphism)
	{
		// Reads only characters 0 and 2, so the input must be two bases around a one-character
		// separator, as in "A/G".
		return String.valueOf(getIUPACCode(polymorphism.charAt(0), polymorphism.charAt(2)));
	}

	private static String replaceBase(String sequence, int index, char base)
	{
		StringBuilder newSequence = new StringBuilder(sequence);
		// index must lie within the sequence, or setCharAt throws.
		newSequence.setCharAt(index, base);
		return newSequence.toString();
	}

	/**
	 * The IUPAC code for two bases in either order; any other pair gives N.
	 */
	private static char getIUPACCode(char base1, char base2)
	{
		// Upper-casing gives lower-case bases the same code, and the code returned is always
		// upper-case.
		String pair = "" + Character.toUpperCase(base1) + Character.toUpperCase(base2);
		// Each entry holds two bases and their code. Both orders are tried, so "GA" also gives R.
		String[] codes = {"AGR", "CTY", "CGS", "ATW", "GTK", "ACM"};
		for (String code : codes)
		{
			if (pair.equals(code.substring(0, 2)) || pair.equals("" + code.charAt(1) + code.charAt(0)))
				return code.charAt(2);
		}
		// Identical bases such as "AA", or any pair involving N or a gap, give N.
		return 'N';
	}
}
