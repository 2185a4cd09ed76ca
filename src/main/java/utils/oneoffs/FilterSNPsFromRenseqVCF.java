/*
 * Filters a two-sample VCF, copying to resPoolHets.vcf each row where the second sample looks
 * heterozygous (FREQ 45 to 55%), the first looks homozygous (FREQ at most 5% or at least 95%), and
 * both have a depth of at least 50. When the third argument is true, a row also needs at least 10
 * reads at its position in a separate per-base depth file. main loads that file into a nested
 * contig-to-position map through parseDepthFile only when the flag is set and passes null
 * otherwise. filterSNPs reads the lookup only under the same flag.
 */
package utils.oneoffs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

public class FilterSNPsFromRenseqVCF {
	static boolean debug = true;
	static BufferedWriter resPoolHetWriterGFF = null;
	static final String USAGE = "java utils.oneoffs.FilterSNPsFromRenseqVCF <vcfFile> <depthFile> <ignore misassembled regions? true|false>";

	static float lowerCutoffResHets = 45;
	static float upperCutoffResHets = 55;
	static float upperCutoffSusHets = 95;
	static float lowerCutoffSusHets = 5;
	static int minDepth = 50;
	static int exactMatchMappingMinDepth = 10;
	static boolean ignoreMisassembledRegions = true;

	public static void main (String[] args) {
		try {
			if (args.length != 3) {
				System.out.println("Error: incorrect number of arguments supplied. Correct usage: ");
				System.out.println(USAGE);
				System.exit(1);
			}
			File vcfFile = new File(args[0]);
			File depthFile = new File(args[1]);
			resPoolHetWriterGFF = new BufferedWriter(new FileWriter("resPoolHets.vcf"));
			// The flag is parsed after the output file is opened; any text other than "true" (case
			// ignored) gives false, and the depth file argument is then still required but never
			// read.
			ignoreMisassembledRegions = Boolean.parseBoolean(args[2]);

			HashMap<String, HashMap<Integer, Integer>> depthLookup = null;
			if (ignoreMisassembledRegions) {
				System.out.println("parsing depth file");
				depthLookup = parseDepthFile(depthFile);
			}
			System.out.println("filtering SNPs");
			filterSNPs(vcfFile, depthLookup);

			resPoolHetWriterGFF.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects tab-separated contig, position and depth lines; when a contig and position pair
	 * repeats, the last depth read is kept.
	 */
	private static HashMap<String, HashMap<Integer, Integer>> parseDepthFile (File depthFile) throws IOException {
		//outer lookup on contigName, inner lookup on position in the contig
		HashMap<String, HashMap<Integer, Integer>> lookup = new HashMap<String, HashMap<Integer, Integer>>();  
		BufferedReader reader = new BufferedReader(new FileReader(depthFile));
		String line = null;
		while ((line = reader.readLine()) != null) {
			String[] tokens = line.split("\t");
			String contigName = tokens[0].trim();
			int position = Integer.parseInt(tokens[1]);
			int depth = Integer.parseInt(tokens[2]);

			HashMap<Integer, Integer> depthMap = lookup.get(contigName);
			if (depthMap == null) {
				depthMap = new HashMap<Integer, Integer>();
				lookup.put(contigName, depthMap);
			}
			depthMap.put(position, depth);
		}
		reader.close();
		return lookup;
	}

	private static void filterSNPs (File infile, HashMap<String, HashMap<Integer, Integer>> depthLookup) throws IOException {

		int numFailedMisassemblyFilter = 0;

		BufferedReader reader = new BufferedReader(new FileReader(infile));
		String line = null;
		int lineCount = 0;
		reader.readLine(); //burn header line
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("#")) continue;
			lineCount++;

			//columns 9 and 10 hold the per-sample fields of the two samples
			String[] tokens = line.split("\t");
			String contigName = tokens[0].trim();
			int position = Integer.parseInt(tokens[1]);
			// Each sample field is split on ':', with index 2 read as the depth and index 6 as a
			// FREQ value such as "48.5%"; a field with fewer than seven parts makes the row be
			// skipped.
			String sample1Info = tokens[9];
			String sample2Info = tokens[10];
			String sample1FREQStr = null;
			String sample2FREQStr = null;
			try {
				sample1FREQStr = sample1Info.split(":")[6];
				sample2FREQStr = sample2Info.split(":")[6];
			}
			catch (ArrayIndexOutOfBoundsException e) {
				continue;
			}
			// Only the text before '%' is parsed, so "48.5%" becomes 48.5; a value without '%'
			// makes substring throw, which ends the run through main's catch.
			sample1FREQStr = sample1FREQStr.substring(0, sample1FREQStr.indexOf("%"));
			sample2FREQStr = sample2FREQStr.substring(0, sample2FREQStr.indexOf("%"));
			float sample1FREQ = Float.parseFloat(sample1FREQStr);
			float sample2FREQ = Float.parseFloat(sample2FREQStr);
			int readDepthSample1 = Integer.parseInt(sample1Info.split(":")[2]);
			int readDepthSample2 = Integer.parseInt(sample2Info.split(":")[2]);
			boolean exactMatchMappingHasCoverage = true;
			if (ignoreMisassembledRegions) {
				HashMap<Integer, Integer> depthMap = depthLookup.get(contigName);
				int exactMatchMappingDepth = 0;
				// A contig absent from the lookup leaves depthMap null, and a position absent from
				// it makes get return null, which fails on unboxing; both throw
				// NullPointerException and leave the depth at 0, below the minimum of 10.
				try {
					exactMatchMappingDepth = depthMap.get(position);
				}
				catch (NullPointerException e) {}
				exactMatchMappingHasCoverage = exactMatchMappingDepth >= exactMatchMappingMinDepth;
			}


			boolean depthPass = minDepth <= readDepthSample1 && minDepth <= readDepthSample2;
			boolean BRPass = (sample2FREQ >= lowerCutoffResHets && sample2FREQ <= upperCutoffResHets);
			boolean BSPass = (sample1FREQ <= lowerCutoffSusHets || sample1FREQ >= upperCutoffSusHets);
			// This counts every row lacking coverage, including rows that fail the frequency or
			// depth tests, and stays zero when the flag is off because coverage then stays true.
			if (exactMatchMappingHasCoverage == false) {
				numFailedMisassemblyFilter++;
			}
			// When the flag is off coverage is always true, so in both cases the second clause
			// reduces to exactMatchMappingHasCoverage.
			if ((BSPass && BRPass && depthPass) 
					&& ((!ignoreMisassembledRegions) || (ignoreMisassembledRegions && exactMatchMappingHasCoverage))) {
				resPoolHetWriterGFF.write(line+"\n");
			}
		}
		System.out.println("numFailedMisassemblyFilter = "+numFailedMisassemblyFilter);
		reader.close();
	}


}
