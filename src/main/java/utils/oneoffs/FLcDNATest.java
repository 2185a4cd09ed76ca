/*
 * Builds three FLCDNA objects on one Chromosome, two with the same value 4.958, and adds them in
 * reverse order. It prints their names before and after Collections.sort to show the ordering set
 * by FLCDNA's compareTo. Collections.sort is stable, so if the tied pair compares equal it keeps
 * cDNA3 before cDNA2.
 */
package utils.oneoffs;

import java.util.ArrayList;
import java.util.Collections;

public class FLcDNATest {

	public static void main(String[] args) {
		ArrayList<CalculateKaKsFromSNPMatrix.FLCDNA> flcDNAs = new ArrayList<CalculateKaKsFromSNPMatrix.FLCDNA>();
		CalculateKaKsFromSNPMatrix.Chromosome chromosome1 = new CalculateKaKsFromSNPMatrix.Chromosome();
		CalculateKaKsFromSNPMatrix.FLCDNA cDNA1 = new CalculateKaKsFromSNPMatrix.FLCDNA("AK249764_FWD", chromosome1, 0.212f);
		CalculateKaKsFromSNPMatrix.FLCDNA cDNA2 = new CalculateKaKsFromSNPMatrix.FLCDNA("AK249171_FWD", chromosome1, 4.958f);
		CalculateKaKsFromSNPMatrix.FLCDNA cDNA3 = new CalculateKaKsFromSNPMatrix.FLCDNA("AK249211_FWD", chromosome1, 4.958f);
		flcDNAs.add(cDNA3);
		flcDNAs.add(cDNA2);
		flcDNAs.add(cDNA1);
		System.out.println("Unsorted:");
		for (CalculateKaKsFromSNPMatrix.FLCDNA flcdna : flcDNAs) {
			System.out.println(flcdna.name);
		}
		Collections.sort(flcDNAs);
		System.out.println("Sorted:");
		for (CalculateKaKsFromSNPMatrix.FLCDNA flcdna : flcDNAs) {
			System.out.println(flcdna.name);
		}

	}
}
