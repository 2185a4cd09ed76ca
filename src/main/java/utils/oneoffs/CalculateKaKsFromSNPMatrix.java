/*
 * Reads an ORF stats table into per-flcDNA records grouped by chromosome, then reads a SNP
 * genotype matrix, filing each SNP under its flcDNA as synonymous or non-synonymous and storing
 * every sample's call for it. For each flcDNA, calcKaKs compares every pair of samples over each
 * SNP set, turns the difference count into a per-pair average and divides it by the site count to
 * get Ka and Ks. Results go to a per-flcDNA table and to a file of sliding-window means along each
 * chromosome. The ORF file must be parsed before the SNP file, since SNP rows are matched by
 * flcDNA name, and the static numSamples and debug must be set before parsing. Most results are
 * written into the shared FLCDNA, Chromosome and Sample objects.
 */
package utils.oneoffs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * ONE OFF CODE!
 * Computes Ka, Ks and the Ka/Ks ratio per flcDNA from a SNP genotype matrix and an ORF stats file,
 * then writes rolling averages over blocks of flcDNAs along each chromosome.
 * 
 * ORF stats file (tab separated, one header line): name	chromosome	position	num syn sites	num non-syn sites
 * 
 * SNP file (tab separated, header line holds the sample names starting at column 4):
 * SNP name	flcDNA name	...	genotypes for each sample starting at column 4 ...	syn/non-syn annotation at column numSamples + 5
 */


public class CalculateKaKsFromSNPMatrix {

	/**
	 * Turns on the verbose per-step console tracing; main overwrites it from the seventh argument
	 * before any file is read.
	 */
	static boolean debug = true;
	/**
	 * Number of consecutive flcDNAs per rolling-average window; main replaces this default from
	 * the sixth argument just before the window pass.
	 */
	static int blockSize = 50;
	
	static final String USAGE = "java utils.oneoffs.CalculateKaKsFromSNPMatrix <numSamples> <orfStatsFile> <inputfile> <outputfile> <rollingAveragesFile> <blockSize> <print debug output? true|false>";

	static final int SYNONYMOUS_CODING = 1;
	static final int NON_SYNONYMOUS_CODING = 2;

	//file layout (SNP file)
	static int numSamples = -1;
	/**
	 * Number of columns before the first genotype column. The header parse and the annotation
	 * column index depend on it, and the genotype copy in parseSNPInputfile starts at the same
	 * column 4.
	 */
	int numPrecedingColsInSNPFile = 4;

	public static void main(String [] args)
	{
		// Exits with status 1 unless exactly seven arguments are given; later parse or I/O errors
		// are only printed by the catch below.
		if(args.length != 7)
		{
			System.out.println("ERROR: incorrect number of args. Usage: " + USAGE);
			System.exit(1);
		}

		try
		{
			debug = Boolean.parseBoolean(args[6]);

			CalculateKaKsFromSNPMatrix calculateKaKsFromSNPMatrix = new CalculateKaKsFromSNPMatrix();
			// Must be set before parseSNPInputfile, which sizes the genotype copy and finds the
			// annotation column from it.
			numSamples = Integer.parseInt(args[0]);

			// Filled by the ORF parse; a TreeMap, so the rolling-average pass walks chromosomes in
			// name order.
			TreeMap<String, Chromosome> chromosomeLookup = new TreeMap<String, Chromosome>();
			
			//parse input files
			ArrayList<Sample> sampleList = new ArrayList<Sample>();
			
			File orfStatsFile = new File(args[1]);
			System.out.println("parsing orfStatsFile");
			// Must run before the SNP parse, whose rows are skipped unless their flcDNA name is
			// already in this map.
			TreeMap<String, FLCDNA> flcDNALookup = calculateKaKsFromSNPMatrix.parseORFStatsfile(orfStatsFile, chromosomeLookup);
			
			File inputfile = new File(args[2]);
			System.out.println("parsing SNP input file");
			calculateKaKsFromSNPMatrix.parseSNPInputfile(inputfile, flcDNALookup, sampleList);
			System.out.println("done parsing -- " + sampleList.size() + " samples added to list");

			//compute Ka, Ks
			System.out.println("computing Ka and Ks");
			// Needs the samples created from the SNP header, so it comes after the SNP parse.
			calcKaKs(flcDNALookup, sampleList);

			//output
			File outputfile = new File(args[3]);
			System.out.println("outputting results");
			calculateKaKsFromSNPMatrix.outputResults(flcDNALookup, outputfile);
			
			//sort by chromosome, chr position and print out rolling averages
			File rollingAveragesFile = new File(args[4]);
			blockSize = Integer.parseInt(args[5]);
			System.out.println("computing rolling averages");
			calculateKaKsFromSNPMatrix.computeAndOutputRollingAverages(rollingAveragesFile, chromosomeLookup);

			System.out.println("DONE");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

	//----------------------------------------------
	
	private TreeMap<String, FLCDNA> parseORFStatsfile(File file, TreeMap<String, Chromosome> chromosomeLookup) throws IOException
	{
		TreeMap<String, FLCDNA> flcDNALookup = 	new TreeMap<String, FLCDNA>(); 

		BufferedReader reader = new BufferedReader(new FileReader(file));
		
		//skip header
		reader.readLine();

		String line = null;
		while ((line = reader.readLine()) != null)
		{
			// Each row needs at least five columns, or the indexing below throws.
			String[] tokens = line.split("\t");
			FLCDNA flcDNA = new FLCDNA();

			flcDNA.name = tokens[0].trim();
			
			String chromoStr = tokens[1].trim();
			// Chromosome objects are created the first time a name is seen and reused afterwards,
			// so every flcDNA on one chromosome lands in the same list.
			Chromosome chromosome = chromosomeLookup.get(chromoStr);
			if(chromosome == null)
			{
				if(debug)
					System.out.println("new chromosome: " + chromoStr);
				
				chromosome = new Chromosome();
				chromosome.name = chromoStr;
				chromosomeLookup.put(chromoStr, chromosome);
			}
			
			chromosome.flcDNAs.add(flcDNA);
			flcDNA.chromosome = chromosome;
			flcDNA.chromosomePosition = Float.parseFloat(tokens[2].trim());
			flcDNA.numSynSites = Float.parseFloat(tokens[3].trim());
			flcDNA.numNonSynSites = Float.parseFloat(tokens[4].trim());
			
			// A repeated name replaces the earlier map entry, but the earlier object stays in its
			// chromosome's list and so still feeds the rolling averages.
			flcDNALookup.put(flcDNA.name, flcDNA);		
			
			if(debug)
				System.out.println(flcDNA.name + " is on chromosome " +  flcDNA.chromosome.name);
		}
		reader.close();
		return flcDNALookup;
	}

	private void parseHeader(String header, ArrayList<Sample> sampleList)
	{
		String [] tokens = header.split("\t");
		// Sample names run from column 4 up to, but not including, the last two header columns;
		// e.g. a 9-column header yields samples from columns 4, 5 and 6. List order must match the
		// genotype column order, since genotypes are assigned by index.
		for (int i = numPrecedingColsInSNPFile; i < tokens.length - 2; i++) 
		{
			Sample sample = new Sample();
			sample.name = tokens[i].trim();
			sampleList.add(sample);
			if(debug)
				System.out.println("found new sample: " + sample.name);
		}
	}
	
	private void parseSNPInputfile(File file, TreeMap<String, FLCDNA> flcDNALookup, ArrayList<Sample> sampleList
	) throws IOException
	{

		int totalSNPCount = 0;
		int numUsableSNPs = 0;
		int numflCDNASWithHets = 0;
		int numSNPSWithoutFlcDNA = 0;
		
		BufferedReader reader = new BufferedReader(new FileReader(file));

		//read sample names from header
		String header = reader.readLine();
		parseHeader(header, sampleList);

		String line = null;
		while ((line = reader.readLine()) != null)
		{
			System.out.print("\rlines parsed: " + totalSNPCount);
			totalSNPCount++;
			// The -1 limit keeps trailing empty fields, so a blank genotype call stays as an empty
			// string, which the pairwise comparison counts as missing. The annotation index
			// follows the genotypes: with numSamples = 3 the genotypes are columns 4 to 6 and the
			// annotation is tokens[8].
			String[] tokens = line.split("\t", -1);

			//get flc from SNP data row
			String flcDNAName = tokens[1].trim();
			//syn/non-syn annotation column follows the genotype columns
			String synNonSyn = tokens[numSamples + numPrecedingColsInSNPFile + 1].trim();
			
			//get flcDNA object from lookup
			if(debug)
				System.out.println("looking up " + flcDNAName);
			
			// Rows whose flcDNA is absent from the ORF stats are only counted and skipped; no
			// genotypes are stored for them.
			FLCDNA flcDNA = flcDNALookup.get(flcDNAName);			

			if(flcDNA == null)
			{
				numSNPSWithoutFlcDNA++;
				continue;
			}

			numUsableSNPs++;

			//create new SNP object
			SNP snp = new SNP();
			snp.name = tokens[0].trim();
			
			// Any annotation other than these two exact strings leaves the SNP in neither list,
			// yet the row is still counted as usable and its genotypes are still stored.
			if( synNonSyn.equals( "SYNONYMOUS_CODING" ) )
			{
				flcDNA.synonymousSNPS.add(snp);
			}
			else if(synNonSyn.equals( "NON_SYNONYMOUS_CODING" ))
			{
				flcDNA.nonSynonymousSNPS.add( snp );
			}				

			//store sample specific genotype in each sample's lookup
			String [] genotypeCalls = new String[numSamples];
			// Genotypes are matched to samples by position, so sampleList index i must be the i-th
			// genotype column, and the header must have listed at least numSamples names.
			System.arraycopy(tokens, 4, genotypeCalls, 0, numSamples);

			for (int i = 0; i < genotypeCalls.length; i++) 
			{
				Sample sample = sampleList.get(i);
				// Calls are keyed by the SNP object itself, and SNP does not override equals or
				// hashCode, so lookups succeed only with this same instance.
				sample.genotypeLookup.put(snp, genotypeCalls[i]);
			}

		}
		reader.close();

		System.out.println();
		System.out.println("totalSNPCount = " + totalSNPCount);
		System.out.println("# SNPs processed with valid FLcDNA = " + numUsableSNPs);
		System.out.println("numSNPSWithoutFlcDNA = " + numSNPSWithoutFlcDNA);
	}

	/**
	 * For each flcDNA in name order, runs the pairwise comparison on the non-synonymous set, which
	 * fills Ka, and then on the synonymous set, which fills Ks.
	 */
	public static void calcKaKs(TreeMap<String, FLCDNA> flcDNALookup, ArrayList<Sample> sampleList)
	{

		//iterate through flcDNA objects
		//from sites, compute average number of differences
		//compute Ks and Ka

		int count = 0;

		for( FLCDNA flcDNA : flcDNALookup.values() )
		{
			count++;
			System.out.print("\rprocessing sequence " + count);
			if(debug)
			{
				System.out.println("\n\n\n\n==========================================================");
				System.out.println("\n\nprocessing flcDNA " + flcDNA.name);
				System.out.println("\n\n\n\n==========================================================");
			}
			if(debug)
				System.out.println("\n\n\n\n\n&&&&&nonSynonymousSNPS&&&&&&&&&&&&&&&&&&");
			//compute Ka:
			computeStatsForSNPSet(flcDNA, flcDNA.nonSynonymousSNPS, sampleList, false);

			if(debug)
				System.out.println("\n\n\n\n\n&&&&&synonymousSNPS&&&&&&&&&&&&&&&&&&&&&&");
			// Ka/Ks is then taken by float division, so a Ks of 0 gives Infinity or NaN rather
			// than an exception.
			computeStatsForSNPSet(flcDNA, flcDNA.synonymousSNPS, sampleList, true);

			//get Ka/Ks ratio
			flcDNA.KaKsRatio = flcDNA.Ka/flcDNA.Ks; 
			if(debug)
			{
				System.out.println("\n\n\n============COMPUTATION COMPLETE FOR  FLCDNA " + flcDNA.name);
				System.out.println("flcDNA.Ka = " + flcDNA.Ka);
				System.out.println("flcDNA.Ks = " + flcDNA.Ks);
				System.out.println("flcDNA.KaKsRatio = " + flcDNA.KaKsRatio);
			}
		}
		System.out.println();
	}

	/**
	 * Compares characters 0 and 2 as the two alleles, so "A/G" counts as heterozygous and "A/A"
	 * does not. Callers screen out empty strings first, since a string shorter than three
	 * characters throws.
	 */
	private static boolean isGenotypeHeterozygous(String genotype) 
	{
		if(debug)
			System.out.println("testing genotype " + genotype);
		
		if(genotype.charAt(0) != genotype.charAt(2))
		{
			if(debug)
				System.out.println("genotype heterozygous");
			return true;
		}
		if(debug)
			System.out.println("genotype homozygous");
			
		return false;
	}

	/**
	 * Counts genotype differences over every unordered sample pair and every SNP in snpList, then
	 * normalises by the number of usable pair-site observations. The flag chooses whether the
	 * synonymous or the non-synonymous fields of flcDNA are written.
	 */
	private static void computeStatsForSNPSet(
			FLCDNA flcDNA,
			ArrayList<SNP> snpList, 
			ArrayList<Sample> sampleList, 
			boolean synonymousSNPS)
	{
		int totalNumDiffs = 0;
		int totalNumComparisons = 0;
		int numMissingObservations = 0;
		float adjustedNumObservations = 0;

		// for each sample
		for ( Sample sample : sampleList ) 
		{
			if(debug)
			{
				System.out.println("\n\n\n\n==========================================================");
				System.out.println("=========================comparing sample " + sample.name);
				System.out.println("==========================================================");
			}

			int numSampleDiffs = 0;
			int numSampleComps = 0;
			
			//compare all pairs of samples
			int indexofLastSample = sampleList.size() - 1;
			// indexOf matches by identity, since Sample has no equals override, so each sample is
			// paired only with those after it: 4 samples give 3+2+1+0 = 6 pairs.
			int indexOfCurrentSample = sampleList.indexOf(sample);
			int numComparisons = indexofLastSample - indexOfCurrentSample;
			if(debug)
			{
				System.out.println("indexofLastSample = " + indexofLastSample);
				System.out.println("indexOfCurrentSample = " + indexOfCurrentSample);
				System.out.println("numComparisons = " + numComparisons);
			}
			
			for (int i = indexOfCurrentSample; i < indexofLastSample; i++) 
			{
				int comparedSampleIndex = i + 1;
				Sample comparedSample = sampleList.get(comparedSampleIndex);

				if(debug)
				{
					System.out.println("\n+++++++++++++++comparedSample " + comparedSample.name);
					System.out.println("i = " + i);
					System.out.println("comparedSampleIndex = " + comparedSampleIndex);
				}

				if(sample == comparedSample)
				{
					if(debug)
						System.out.println("comparison with self -- exiting");
					// The inner loop starts at the next index, so a self pair can arise only if
					// one Sample object appears twice in the list; that ends the whole run.
					System.exit(1);
				}

				//iterate through sites: all SNPs associated with this FLcDNA
				for (SNP snp : snpList) {
					if(debug)
						System.out.println("&&&SNP: " + snp.name);
					
					String benchmarkGenotype = sample.genotypeLookup.get(snp);
					String comparisonGenotype = comparedSample.genotypeLookup.get(snp);
					if(debug)
					{
						System.out.println("benchmark sample " + sample.name + ", genotype " + benchmarkGenotype);
						System.out.println("comparedSample " + comparedSample.name + ", genotype " + comparisonGenotype);
					}
					
					// A blank call on either side makes this pair-site unusable; it adds to the
					// missing count instead of the differences.
					boolean missingData = ( benchmarkGenotype.equals("") || comparisonGenotype.equals("") );
					if(missingData)
					{
						numMissingObservations++;
						if(debug)
							System.out.println("missing one or more genotype calls");
						continue;
					}

					// Only two homozygous calls are compared; a heterozygous call on either side
					// is treated like missing data.
					boolean heterozygousData = ( isGenotypeHeterozygous(benchmarkGenotype) || isGenotypeHeterozygous(comparisonGenotype));
					if( ! heterozygousData)
					{
						
						if(benchmarkGenotype.equals(comparisonGenotype) )
						{
							if(debug)
								System.out.println("genotypes match");
							continue;
						}
						else
						{
							totalNumDiffs++;
							numSampleDiffs++;
							if(debug)
								System.out.println("genotypes disagree");
						}
					}
					else
					{
						numMissingObservations++;
						if(debug)
							System.out.println("one or more heterozygous genotype calls - counting this as missing data");
					}
				}
				
				// Counted once per pair however many of its sites were missing, so missing
				// observations are subtracted later in site units.
				numSampleComps++;
				totalNumComparisons++;
			}
			if(debug)
			{
				System.out.println("\n\n$$$$$$number of differences found for this sample = " + numSampleDiffs);
				System.out.println( "number of comparisons made for this sample = " + numSampleComps);
				System.out.println("total number of differences found = " + totalNumDiffs);
			}
		}
		int numSites = snpList.size();
		// Converts pair-site observations back into an equivalent pair count: 6 pairs, 5 SNPs and
		// 3 missing give (30 - 3) / 5 = 5.4. An empty SNP set gives 0 / 0.0, which is NaN and
		// carries into the average and into Ka or Ks.
		adjustedNumObservations = ((totalNumComparisons * numSites) - numMissingObservations)/(float)numSites;
		
		if(debug)
		{
			System.out.print("\n============DONE WITH FLCDNA "  + flcDNA.name);
			if(synonymousSNPS)
				System.out.println(" synonymous SNPs");
			else
				System.out.println(" non-synonymous SNPs");
			
			System.out.println("total number of differences found = " + totalNumDiffs);
			System.out.println( "total number of comparisons = " + totalNumComparisons);
			System.out.println( "numMissingObservations = " + numMissingObservations );
			System.out.println("adjustedNumObservations = " + adjustedNumObservations);
			System.out.println( "number of sites (SNPs) for this flcDNA in this category (syn./non-syn) = " + numSites);
		}
		if(synonymousSNPS)
		{
			// Average synonymous differences per effective pair, e.g. 9 differences over 5.4 gives
			// about 1.67; dividing by numSynSites below turns it into Ks.
			flcDNA.averageNs =  totalNumDiffs / adjustedNumObservations;	
			flcDNA.numDiffsSyn = totalNumDiffs;
			flcDNA.numCompsSyn = adjustedNumObservations;
			
			flcDNA.Ks = flcDNA.averageNs/flcDNA.numSynSites;
			if(debug)
			{
				System.out.println( "flcDNA.averageNs = " + flcDNA.averageNs);			
				System.out.println( "flcDNA.numSynSites = " + flcDNA.numSynSites);
				System.out.println( "flcDNA.Ks = " + flcDNA.Ks);
			}
		}
		else
		{
			flcDNA.averageNa = totalNumDiffs / (adjustedNumObservations);
			flcDNA.numDiffsNonSyn = totalNumDiffs;
			flcDNA.numCompsNonSyn = adjustedNumObservations;
			
			// Ka is the mean number of non-synonymous differences per non-synonymous site, with
			// the site count taken from the ORF stats file.
			flcDNA.Ka = flcDNA.averageNa/flcDNA.numNonSynSites;
			if(debug)
			{
				System.out.println( "flcDNA.averageNa = " + flcDNA.averageNa);			
				System.out.println( "flcDNA.numNonSynSites = " + flcDNA.numNonSynSites);
				System.out.println( "flcDNA.Ka = " + flcDNA.Ka);
			}
		}
	}

	//----------------------------------------------

	private void outputResults(TreeMap<String, FLCDNA> flcDNALookup, File outputfile) throws IOException 
	{
		// Writes one tab-separated row per flcDNA in map key order, with columns in the same order
		// as this header and a trailing tab on each line.
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputfile));

		//header line
		writer.write("name\t");
		writer.write("chromosome\t");
		writer.write("position cM\t");
		writer.write("num Diffs Syn\t");
		writer.write("num Comps Syn\t");
		writer.write("average Ns\t");
		writer.write("num Syn Sites\t");
		writer.write("num Syn SNPs\t");
		writer.write("Ks\t");
		
		writer.write("num Diffs Non Syn\t");
		writer.write("num Comps Non Syn\t");
		writer.write("average Na\t");
		writer.write("num Non Syn Sites\t");
		writer.write("num Non Syn SNPs\t");
		writer.write("Ka\t");
		
		writer.write("Ka/Ks\t");
		writer.newLine();
		
				
		//one line per flcDNA
		for( FLCDNA flcDNA : flcDNALookup.values() )
		{
			
			writer.write(flcDNA.name + "\t");
			writer.write(flcDNA.chromosome.name + "\t");
			writer.write(flcDNA.chromosomePosition + "\t");
			writer.write(flcDNA.numDiffsSyn + "\t");
			writer.write(flcDNA.numCompsSyn + "\t");
			writer.write(flcDNA.averageNs + "\t");
			writer.write(flcDNA.numSynSites + "\t");
			writer.write(flcDNA.synonymousSNPS.size() + "\t");
			
			writer.write(flcDNA.Ks + "\t");
			
			writer.write(flcDNA.numDiffsNonSyn + "\t");
			writer.write(flcDNA.numCompsNonSyn + "\t");
			writer.write(flcDNA.averageNa + "\t");
			writer.write(flcDNA.numNonSynSites + "\t");
			writer.write(flcDNA.nonSynonymousSNPS.size() + "\t");
						
			writer.write(flcDNA.Ka + "\t");
			
			writer.write(flcDNA.KaKsRatio + "\t");
			writer.newLine();
		}
		writer.close();
	}

		
	/**
	 * For each chromosome in name order, sorts its flcDNAs by position, then writes the mean Ka,
	 * the mean Ks and their ratio for every window of blockSize consecutive flcDNAs, advancing one
	 * flcDNA at a time.
	 */
	private void computeAndOutputRollingAverages(
			File outputfile, 
			TreeMap<String, Chromosome> chromosomeLookup 
	) throws IOException 
	{
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputfile));

		//header line
		writer.write("block start #\tblock end #\tchromosome\tblock start pos\tblock end pos\t mean Ka\tmean Ks\t Ka/Ks ratio\t");
		writer.newLine();

		//iterate through chromosomes
		for( Chromosome chromosome : chromosomeLookup.values() )
		{
			if(debug)
				System.out.println("\n\n================" + "chromosome " + chromosome.name);
			//sort flcDNAs associated with this chromosome by position
			if(debug)
				System.out.println("\nsorting flcDNAs");
			
			// Sorts the chromosome's own list in place, so the window slices below are in position
			// order.
			Collections.sort(chromosome.flcDNAs);

			//iterate through list of flcDNAs, 
			//for each "rolling window of flcDNAs", compute stats and output
			int maxIndex = chromosome.flcDNAs.size() - blockSize + 1;
			// The window count is size - blockSize + 1: 120 flcDNAs with blockSize 50 give start
			// indices 0 to 70, and the last window covers 70 to 119. A chromosome with fewer than
			// blockSize flcDNAs gets no rows.
			for (int blockStartFLcDNAIndex = 0 ; blockStartFLcDNAIndex < maxIndex; blockStartFLcDNAIndex++) 
			{
				int toIndex = blockStartFLcDNAIndex + blockSize;
				// subList is a view of the sorted list with an exclusive toIndex, and that
				// exclusive value is written as the block end number.
				List<FLCDNA> flcDNAs = chromosome.flcDNAs.subList(blockStartFLcDNAIndex, toIndex);
				if(debug)
					System.out.println("\n+++block from " + blockStartFLcDNAIndex + " to " + toIndex);
		
				
				// Sorting the view reorders that range of the backing list, which is already in
				// order after the chromosome-wide sort.
				Collections.sort(flcDNAs);

				
				float totalKa = 0;
				float totalKs = 0;
				int totalKaCount = 0;
				int totalKsCount = 0;	
				
				for ( FLCDNA flcdna : flcDNAs ) 
				{
					// A NaN Ka or Ks, as produced for an flcDNA with no SNPs in that category, is
					// left out of both the sum and the count, so each mean covers only the usable
					// values.
					if(!Float.isNaN(flcdna.Ka))
					{	
						totalKa += flcdna.Ka;
						totalKaCount++;
					}
					if(!Float.isNaN(flcdna.Ks))
					{	
						totalKs += flcdna.Ks;
						totalKsCount++;
					}
										
					if(debug)
					{
						System.out.println(flcdna.name);
						System.out.println("flcdna.Ka = " + flcdna.Ka);
						System.out.println("flcdna.Ks = " + flcdna.Ks);
						System.out.println("totalKa = " + totalKa);
						System.out.println("totalKs = " + totalKs);
						System.out.println("totalKaCount = " + totalKaCount);
						System.out.println("totalKsCount = " + totalKsCount);
					}
				}
				
				// If every value in the window was NaN, the count is 0 and 0/0 gives a NaN mean
				// rather than an exception.
				float meanKa = totalKa / totalKaCount ;
				float meanKs = totalKs / totalKsCount;
				float kaKsRatio = meanKa / meanKs;
				// Block positions come from the first and last flcDNA of the position-sorted
				// window.
				float blockStart = flcDNAs.get(0).chromosomePosition;
				float blockEnd = flcDNAs.get(blockSize - 1).chromosomePosition;

				writer.write(
					blockStartFLcDNAIndex + "\t" + 
					toIndex + "\t" +
					chromosome.name + "\t"	 + 
					blockStart + "\t" +
					blockEnd + "\t" +
					meanKa + "\t" +
					meanKs + "\t" +
					kaKsRatio + "\t");
					writer.newLine();
										
				
				if(debug)
				{
					System.out.print(blockStartFLcDNAIndex  + "\t");
					System.out.print(toIndex + "\t");
					System.out.print(chromosome.name + "\t");	 
					System.out.print(blockStart + "\t");
					System.out.print(blockEnd + "\t");
					System.out.print(meanKa + "\t");
					System.out.print(meanKs + "\t");
					System.out.print(kaKsRatio + "\t");
					System.out.println();
				}																
			}
			if(debug)
				System.out.println("done with chromosome " + chromosome.name);
		}
		writer.close();
	}

	//----------------------------------------------

	//INNER CLASS DEFINITIONS:
	
	public static class FLCDNA implements Comparable<FLCDNA>
	{
		String name;
		String sequence;

		public FLCDNA() {}
		
		public FLCDNA(String name, Chromosome chromosome, float chromosomePosition) 
		{
			this.name = name;
			this.chromosome = chromosome;
			this.chromosomePosition = chromosomePosition;
		}

		/**
		 * Filled by annotation during the SNP parse; their sizes become the SNP-count columns of
		 * the output.
		 */
		ArrayList<SNP> synonymousSNPS = new ArrayList<SNP>();
		ArrayList<SNP> nonSynonymousSNPS = new ArrayList<SNP>();
		
		float numDiffsSyn;
		float numDiffsNonSyn;
		float numCompsSyn;
		float numCompsNonSyn;
		
		float averageNa, averageNs;
		float Ka, Ks;
		float KaKsRatio;
		/**
		 * Default to -1, but each record built by parseORFStatsfile has both values set from
		 * columns 3 and 4.
		 */
		float numSynSites = -1, numNonSynSites = -1;

		Chromosome chromosome;
		/**
		 * Read from the third column of the ORF stats file; the output header labels it as cM.
		 */
		float chromosomePosition;

		@Override
		public int compareTo(FLCDNA o) 
		{
			// Orders flcDNAs by chromosome position, breaking ties at equal positions by name
			// ignoring case, so Collections.sort lays them out along the chromosome.
			boolean lexiSortIsLessThanOrEqual = (name.compareToIgnoreCase(o.name)  < 0) || (name.compareToIgnoreCase(o.name)  == 0);
			boolean positionSortIsLessThan = (this.chromosomePosition < o.chromosomePosition);	
			boolean positionSortIsEqual = (this.chromosomePosition == o.chromosomePosition);	
			
			boolean isLessThan = positionSortIsLessThan || (positionSortIsEqual && lexiSortIsLessThanOrEqual);
			if(isLessThan)
				return -1;
			else if(positionSortIsLessThan && lexiSortIsLessThanOrEqual)
				return 0;
			else
				return 1;
		}

	}

	class SNP {
		String name;
		FLCDNA parent;
		int category;
		int position;
	}

	class Sample implements Comparable<String>
	{
		String name;
		/**
		 * This sample's genotype call for each SNP object, filled by the SNP parse for every row
		 * with a known flcDNA.
		 */
		HashMap<SNP, String> genotypeLookup = new HashMap<SNP, String>();
		
		@Override
		public int compareTo(String o)
		{
			return o.compareTo(name);
		}
	}
	
	public static class Chromosome
	{
		String name;
		/**
		 * All flcDNAs placed on this chromosome by the ORF parse; the rolling-average pass sorts
		 * this list by position in place.
		 */
		ArrayList<FLCDNA> flcDNAs = new ArrayList<FLCDNA>();
	}
	
}
