/*
 * Lists SNPs that split producer lines across two alleles and fall inside a fixed position window.
 * The phenotype file is parsed first into the shared static sets, then the transposed matrix is
 * scanned one SNP row at a time. Each row's samples are grouped by allele; only rows with exactly
 * two allele values, each carried by at least one producer, are kept. Kept SNP names whose
 * position lies strictly between start and end are printed to standard output.
 */
package utils.oneoffs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * For a given FLC cDNA, extract all the SNPs that meet a certain criteria. Ie
 * all SNPs for which all different alleles are present in at least one
 * EPHproducer. I.e. for the FLC cDNAs, which SNPs show a signal of having
 * changed due to an EPH selection
 */
public class ExtractPolymorphicSNPsInEPHProducers {

	final static String USAGE = "java utils.oneoffs.ExtractPolymorphicSNPsInEPHProducers <inputFile (.dat, transposed)> <phenotypeFile>";

	static TreeSet<String> producers = new TreeSet<String>();
	static TreeSet<String> nonProducers = new TreeSet<String>();
	static boolean debug = false;
	/**
	 * Exclusive bounds of the window checked in extract; positions equal to either bound are not
	 * printed.
	 */
	static int start = 16065576;
	static int end = 17163948;

	public static void main(String[] args) {
		if (args.length != 2) {
			if (debug) {
				System.err.println("ERROR: Incorrect number of arguments supplied. Correct usage is:\n\n" + USAGE);
			}
			if (debug) {
				System.exit(1);
			}
		}
		try {
			File inputFile = new File(args[0]);
			File phenotypeFile = new File(args[1]);
			// Must run before extract, which reads the producers set this call fills.
			parsePhenotypeData(phenotypeFile);
			extract(inputFile);
			if (debug) {
				System.err.println("done");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void parsePhenotypeData(File inputFile) throws IOException {
		if (debug) {
			System.err.println("parsing phenotype file");
		}
		BufferedReader reader = new BufferedReader(new FileReader(inputFile));
		String line = null;
		// skip the header
		for (int i = 0; i < 3; i++) {
			// The first three lines are skipped, so data rows begin on the fourth line.
			reader.readLine();
		}
		while ((line = reader.readLine()) != null) {
			// Each row needs at least two tab-separated columns; phenotypes other than P and N
			// leave the line in neither set.
			String[] tokens = line.split("\t");
			String lineName = tokens[0];
			String phenotype = tokens[1];
			if (phenotype.equals("P")) {
				producers.add(lineName);
			} else if (phenotype.equals("N")) {
				nonProducers.add(lineName);
			}
		}
		reader.close();
	}

	private static void extract(File inputFile) throws IOException {
		if (debug) {
			System.err.println("parsing .dat file");
		}
		BufferedReader reader = new BufferedReader(new FileReader(inputFile));
		String line = null;
		// The header row gives sample names by column, so lineNames[i] names the sample whose
		// allele is tokens[i]; column 0 is the SNP name column.
		String[] lineNames = reader.readLine().split("\t");
		while ((line = reader.readLine()) != null) {
			String[] tokens = null;
			String snpName = null;
			try {
				tokens = line.split("\t");
				snpName = tokens[0];
				if (debug) {
					System.out.println("\nSNP " + snpName);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}

			/* contains as key the alleles and as values the cultivars */
			HashMap<String, TreeSet<String>> lookup = new HashMap<String, TreeSet<String>>();
			for (int i = 1; i < tokens.length; i++) {
				String allele = tokens[i];
				String sample = lineNames[i];
				TreeSet<String> samples = lookup.get(allele);
				if (samples == null) {
					samples = new TreeSet<String>();
					lookup.put(allele, samples);
				}
				samples.add(sample);
			}

			// Rows with one allele or with three or more are dropped.
			if (lookup.keySet().size() == 2) {
				// get the 2 different alleles
				String[] alleles = new String[2];
				// HashMap key order is not fixed, but both sets are tested the same way, so which
				// allele lands first does not change the result.
				lookup.keySet().toArray(alleles);
				// get the 2 different cultivar sets
				Set<String> set1 = lookup.get(alleles[0]);
				Set<String> set2 = lookup.get(alleles[1]);
				if (debug) {
					System.out.println("allele 1 = " + alleles[0]);
				}
				if (debug) {
					System.out.println("allele 2 = " + alleles[1]);
				}
				if (debug) {
					System.out.println("set 1 = " + set1);
				}
				if (debug) {
					System.out.println("set 2 = " + set2);
				}

				// Copies are intersected so retainAll does not alter the sets held in lookup.
				Set<String> intersection1 = new HashSet<String>(set1);
				intersection1.retainAll(producers);

				Set<String> intersection2 = new HashSet<String>(set2);
				intersection2.retainAll(producers);

				if (debug) {
					System.out.println("intersection1.size() = " + intersection1.size());
				}
				if (debug) {
					System.out.println("intersection2.size() = " + intersection2.size());
				}

				boolean bothSetsContainProducers = intersection1.size() > 0 && intersection2.size() > 0;

				// Position is everything after the first underscore, e.g. "x_16500000" gives
				// 16500000. A name with a further underscore fails parseInt, and the exception
				// ends the whole run in main's catch.
				int snpPos = Integer.parseInt(snpName.substring(snpName.indexOf("_") + 1));
				boolean inDeletion = start < snpPos && snpPos < end;

				if (bothSetsContainProducers && inDeletion) {
					System.out.println(snpName);
				}
			}
		}
		reader.close();
	}
}
