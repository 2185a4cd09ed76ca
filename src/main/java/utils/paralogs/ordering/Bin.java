/*
 * Represents an interval on one chromosome with the genes assigned to it, plus helpers that cut a
 * sub-interval out of a bin and join two bins. A gene's membership depends only on its start
 * position.
 */
package utils.paralogs.ordering;

import java.util.ArrayList;
import java.util.List;

public class Bin {
	
	static boolean debug = false;
	public List<Gene> genes = new ArrayList<Gene>();
	public Chromosome chromosome = null; 
	public float start, end;
	public int binNumber;
	
	public Bin(){}
	
	public Bin(float aStart, float anEnd, Chromosome aChromo, int aBinNumber){
		start = aStart;
		end = anEnd;
		chromosome = aChromo;
		binNumber = aBinNumber;
	}
	
	/**
	 * Copies into a new bin the parent's genes whose start lies in the interval, in parent order,
	 * and leaves the parent unchanged. The flag decides whether a gene starting exactly at
	 * intervalStart is taken. For example, splitting at 5.0 with true for the left piece and false
	 * for the right sends a gene at 5.0 to the left piece only.
	 */
	public static Bin makeSubBin(float intervalStart, float intervalEnd, Bin parentBin, int subBinNumber,
			boolean includeGenesAtIntervalStart){
		if (debug) System.out.println("\n########makeSubBin\n");
		
		Bin subBin = new Bin(intervalStart, intervalEnd, parentBin.chromosome, subBinNumber);
		if (debug) System.out.println("intervalStart = " + intervalStart);
		if (debug) System.out.println("intervalEnd = " + intervalEnd);
		if (debug) System.out.println("includeGenesAtIntervalStart = " + includeGenesAtIntervalStart);
		
		for (Gene gene : parentBin.genes){
			if (debug) System.out.println("gene " + gene.name + " at pos " + gene.start);
			if (includeGenesAtIntervalStart){
				if (gene.start >= intervalStart && gene.start <= intervalEnd){
					subBin.genes.add(gene);
					if (debug) System.out.println("adding gene");
				}
				else if (debug) System.out.println("NOT adding gene");
			}
			else if (gene.start > intervalStart && gene.start <= intervalEnd){
				subBin.genes.add(gene);
				if (debug) System.out.println("adding gene");
			}
			else if (debug) System.out.println("NOT adding gene");
		}
		return subBin;
	}
	
	/**
	 * Genes of bin1 come before those of bin2, and duplicates are kept. The new bounds come from
	 * the arguments, not from the two bins.
	 */
	public static Bin mergeBins(Bin bin1, Bin bin2, float start, float end, Chromosome chromo, int binNumber){
		if (debug) System.out.println("mergeBins");
		Bin mergedBin = new Bin(start, end, chromo, binNumber);
		mergedBin.genes.addAll(bin1.genes);
		mergedBin.genes.addAll(bin2.genes);
		return mergedBin;
	}

}
