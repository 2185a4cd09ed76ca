package utils.snps.validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import utils.entities.SNPSequence;
import utils.snps.SNPUtils;

/**
 * <P>Stores all the information about the SNP on a per sample, per SNP basis.</P>
 * <P>
 * SNPScoringResult has methods to 1) add allele counts to the instance and 2) compute and return the genotype
 * from the allele counts.  The genotype is formatted using SNPUtils.formatAsGenotype().
 * </P>
 *
 */
public class SNPScoringResult {

	/**  The name(/label) of the SNP. */
	public String snpName;
	/** The class containing info about where the reference base is for this SNP, and whether the SNP sequence is reverse complemented relative to the reference genome. */
	public SNPSequence snpSequence;
	/** the name of the sample */
	public String sampleName;
	/**
	 * Holds per-instance messages about this SNP/sample result.
	 */
	StringBuilder errorMessage;
	/** a data structure to hold the number of each allele (alleles are of course the keys) */
	HashMap<Character,Integer> alleleCounts = new HashMap<Character , Integer>();
	/** the benchmark genotype for the same SNP and sample */ 
	public String benchmarkGenotype;
	/** this variable stores whether the genotype derived from the SNP scoring matches the benchmark genotype */
	public boolean genotypeMatchesBenchmark = false;

	/**
	 * Call this method to add an allele occurrence to the existing count (or begin the count if there
	 * hasn't been any yet).
	 * @param allele A or C or G or T, naturally
	 */
	public void addAlleleCount(Character allele){
		Integer alleleCount = alleleCounts.get(allele);
		// start the count if no value exists for the allele yet
		if (alleleCount == null){
			alleleCount = 1;
			alleleCounts.put(allele , alleleCount);
		} else {
			// otherwise update the count
			alleleCounts.put(allele , alleleCounts.get(allele) + 1);			
		}
	}
	
	/**
	 * <P>
	 * Determines the genotype from the allele counts and returns it.
	 * </P>
	 * <UL>
	 * <LI>the most frequently occurring allele is included if it occurs at least SNPValidator.minNumOccurrences times</LI>
	 * <LI>the second most frequently occurring allele is included if it occurs at least SNPValidator.minNumOccurrences times,
	 * its frequency exceeds SNPValidator.significanceThreshold, and no other allele has the same count</LI>
	 * </UL>
	 */
	public String getGenotype() {
		ArrayList<Character> alleles = new ArrayList<Character>();
		int totalAlleleCount = 0;
		for (Character allele : alleleCounts.keySet()) {
			int currentCount = alleleCounts.get(allele);
			totalAlleleCount = totalAlleleCount + currentCount;
		}

		// at this point, totalAlleleCount will equal sum of all counts for all alleles

		alleleCounts = (HashMap)SNPUtils.sortByValue(alleleCounts);
		LinkedList<Map.Entry<Character, Integer>> sortedCountsList = new LinkedList<Map.Entry<Character, Integer>>();
		for (Map.Entry<Character, Integer> entry : alleleCounts.entrySet()) {
			sortedCountsList.add(entry);
		}
		//now all we need to do is consider the simple list it represents
		int numAlleles = sortedCountsList.size();
		// With no counted alleles numAlleles is 0 and this index is -1, so at least one
		// addAlleleCount call must come first.
		Map.Entry<Character,Integer> firstEntry = sortedCountsList.get(numAlleles - 1);
		
		// make sure the most frequently occurring allele is statistically significant
		if (firstEntry.getValue() >= SNPValidator.minNumOccurrences){
			alleles.add(sortedCountsList.get(numAlleles - 1).getKey()); 
		}
		
		if (numAlleles > 1){  // if there were multiple alleles to map over
			Map.Entry<Character,Integer> secondEntry = sortedCountsList.get(numAlleles - 2);
			int secondCount = secondEntry.getValue(); 
			// For example, with A=8 and G=3 the total is 11 and G's frequency is about 0.27. G is
			// kept only if that exceeds significanceThreshold and 3 reaches minNumOccurrences.
			float secondFrequency = (float) secondCount / (float) totalAlleleCount;
			// make sure the second most frequently occurring allele:
			// is statistically significant
			// occurs at a sufficiently high frequency relative to the total allele count
			// that its count doesn't match that of another allele
			if (secondCount >= SNPValidator.minNumOccurrences && secondFrequency > SNPValidator.significanceThreshold && ! doesEntryValueMatchAnotherInList(firstEntry, secondEntry, sortedCountsList)){					
				alleles.add(sortedCountsList.get(numAlleles - 2).getKey());
			}
		}
		return SNPUtils.formatAsGenotype(alleles);
	}
	

	/**
	 * Utility method that determines whether the value of the second entry (allele occurrence count) matches that of another allele entry in the list.
	 * @param firstEntry the entry for the allele with the most occurrences
	 * @param secondEntry the entry for the allele with the second most occurrences
	 * @param list the list of entries, one entry for each allele.
	 * @return true if another allele has the same count as the second entry
	 */
	private boolean doesEntryValueMatchAnotherInList(Map.Entry<Character,Integer> firstEntry, Map.Entry<Character,Integer> secondEntry, LinkedList<Map.Entry<Character,Integer>> list){
		boolean match = false;
		for (Map.Entry<Character,Integer> compareEntry : list) {
			// don't compare an allele against itself, or as compared to the first or second by count.  Just the others.
			if (compareEntry.getKey() == firstEntry.getKey() || compareEntry.getKey() == secondEntry.getKey()) continue;
			if (compareEntry.getValue().intValue() == secondEntry.getValue().intValue()){
				match = true;
				break;
			}
		}
		return match;
	}
	
	
} // end of SNPScoringResult class
