/*
 * Compares two tab-separated SNP genotype matrices named on the command line and reports how many
 * reference SNPs also appear in the other file, and how many of those agree. Both files are parsed
 * into lookups keyed by "refSeq_position". Each reference SNP is then checked against the other
 * lookup sample by sample with SNPUtils.doGenotypesMatch. Matching pairs go to sharedSNPs.txt and
 * unshared reference SNPs go to nonSharedSNPs.txt, and then counts and percentages are printed.
 * The static sampleNames list is shared state: every header read overwrites it, and both the
 * percentages and the output columns use whatever it holds at that point.
 */
package utils.snps.validation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;

import utils.entities.SNP;
import utils.entities.SNPSample;
import utils.snps.SNPUtils;

public class CompareSNPGenotypeMatrices 
{
	/**
	 * Replaced by parseFileHeader each time a line starting with "ref" is read, so the last header
	 * parsed wins; parseSNPFile needs it set before the first data line.
	 */
	static ArrayList<String> sampleNames = null;
	
	final static String USAGE = "java -Xmx1024m utils.snps.validation.CompareSNPGenotypeMatrices <reference SNPS file> <other SNPs file>";
	
	public static void main(String[] args)
	{	
		try
		{
			// The reference file is parsed first, so once the next line runs, sampleNames holds
			// the other file's header.
			HashMap<String, SNP> refSNPLookup = parseSNPFile(new File(args[0]));
			HashMap<String, SNP> compSNPLookup = parseSNPFile(new File(args[1]));
			
			int sharedSNPsCount = 0;
			int nonSharedSNPsCount = 0;
			int matchingSNPsCount = 0;
			int nonMatchingSNPsCount = 0;
			ArrayList<SNP> sharedSNPs = new ArrayList<SNP>();	
			ArrayList<SNP> nonSharedSNPsInRefSet = new ArrayList<SNP>();	
			
			System.out.println("comparing SNPs....");

			// now compare SNPs
			for(String refSNPName : refSNPLookup.keySet())
			{
				SNP refSNP = refSNPLookup.get(refSNPName);
				
				// Every reference SNP gets this tag, but the compared SNP is tagged only when the
				// pair matches below.
				refSNP.comment = "refSNP";
				
				// see if comp SNP exists
				SNP compSNP = compSNPLookup.get(refSNPName);
				// The key is built from the raw position text, so the two files must write the
				// name and the position identically.
				if(compSNP != null)
				{
					sharedSNPsCount++;
					
					int numSamplesWithMatchingGenotypes = 0;
					int numSamplesWithDataForBothSNPs = 0;
					
					// check samples have matching genotypes
					for(String sampleName : refSNP.samplesLookup.keySet())
					{
						SNPSample refSample = refSNP.samplesLookup.get(sampleName);
						SNPSample compSample = compSNP.samplesLookup.get(sampleName);
						if(compSample != null)
						{
							if(refSample.getGenotype() != null && compSample.getGenotype() != null)
							{
								numSamplesWithDataForBothSNPs++;
								
								if(SNPUtils.doGenotypesMatch(refSample.getGenotype(), compSample.getGenotype()))
									numSamplesWithMatchingGenotypes++;
							}
						}
					}
					
					// The denominator is the size of the last-parsed header, not the number of
					// samples compared; for example, 8 samples with data out of 10 header names
					// gives 80.0.
					float percentSamplesSharedWithCompSNP = ((float)numSamplesWithDataForBothSNPs / (float)sampleNames.size() * 100);
					refSNP.percentSamplesSharedWithCompSNP = percentSamplesSharedWithCompSNP;
					compSNP.percentSamplesSharedWithCompSNP = percentSamplesSharedWithCompSNP;
					
					// A pair matches only if every compared sample agrees: 8 compared and 7
					// matching counts as non-matching, while 0 compared counts as matching because
					// 0 == 0.
					if(numSamplesWithMatchingGenotypes == numSamplesWithDataForBothSNPs)
					{
						matchingSNPsCount++;
						
						// The reference and compared SNPs are added one after the other, which
						// lets outputMarkedupSNPs put a blank line after every second row.
						sharedSNPs.add(refSNP);
						sharedSNPs.add(compSNP);
						compSNP.comment = "compSNP";
					}
					else
					{
						nonMatchingSNPsCount++;
					}
					
				}
				else
				{
					nonSharedSNPsCount++;
					
					nonSharedSNPsInRefSet.add(refSNP);
				}
			}
			
			// now output files showing SNPs marked up with comments
			outputMarkedupSNPs(sharedSNPs, true);
			
			outputMarkedupSNPs(nonSharedSNPsInRefSet, false);
			
			// output stats
			
			System.out.println("\nDONE");
			System.out.println();
			System.out.println("number of shared SNPs = " + sharedSNPsCount);
			System.out.println("number of SNPs not shared = " + nonSharedSNPsCount);
			// The share of reference SNPs found in the other file; for example, 90 shared and 10
			// not gives 90.0, and an empty reference file gives 0/0 = NaN.
			float percentShared = (((float)sharedSNPsCount / (float)(sharedSNPsCount + nonSharedSNPsCount))) * 100;
			System.out.println("shared SNPs percentage of total = " + percentShared);
			System.out.println();
			System.out.println("number of shared SNPs that match = " + matchingSNPsCount);
			System.out.println("number of shared SNPs that do not match = " + nonMatchingSNPsCount);
			// When no SNPs are shared, this is 0/0 and prints NaN.
			float percentMatch = (((float)matchingSNPsCount / (float)sharedSNPsCount)) * 100;
			System.out.println("percentage of matching shared SNPs = " + percentMatch);
			System.out.println();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Lines starting with "ref" are taken as headers. Every other line is split on tabs, with
	 * column 0 as the reference name, column 1 as the position, and column 2 onward as genotypes
	 * in header order. A repeated refSeq_position replaces the earlier SNP.
	 */
	private static HashMap<String, SNP> parseSNPFile(File snpFile) throws Exception
	{	
		System.out.println("parsing file " + snpFile.getName());
		
		HashMap<String, SNP> snpsLookup = new HashMap<String, SNP>(); 

		BufferedReader reader = new BufferedReader(new FileReader(snpFile));
		
		String line = null;
		while((line = reader.readLine()) != null)
		{
			if(line.startsWith("ref"))
			{
				// header line
				sampleNames = parseFileHeader(line);
			}
			else
			{
				// data line
				String[] tokens = line.split("\t");
				
				String refSeq = tokens[0];
				String startPos = tokens[1];
				
				SNP snp = new SNP();
				snp.name = refSeq + "_" + startPos;
				snp.refSeqName = refSeq;
				// A position that is not numeric throws NumberFormatException, which ends the
				// whole run in main's catch.
				snp.position = Integer.parseInt(startPos);
				
				snpsLookup.put(snp.name, snp);
				
				// add a sample entry for each sample named in the header
				for(int i = 0; i < sampleNames.size(); i++)
				{
					SNPSample snpSample = new SNPSample();
					snpSample.name = sampleNames.get(i);

					// A row shorter than the header still gets an entry for every sample. For
					// example, with 3 header samples and 4 tokens, samples 0 and 1 get tokens 2
					// and 3, and sample 2 gets no genotype text.
					if((i+2) < tokens.length)
					{
						snpSample.genotypeFromVCFAsString = tokens[i+2];
					}

					snp.samplesLookup.put(snpSample.name, snpSample);
					snp.samplesList.add(snpSample);
				}
			}
		}
		
		return snpsLookup;
	}

	/**
	 * Skips the first two columns and returns the rest in column order, which is the order
	 * parseSNPFile uses to assign genotype columns.
	 */
	private static ArrayList<String> parseFileHeader(String headerLine)
	{
		System.out.println("parsing header");
		
		ArrayList<String> sampleNames = new ArrayList<String>();
		String[] tokens = headerLine.split("\t");
		
		// first two tokens are refSeq name and start pos
		for(int i = 2; i < tokens.length; i++)
		{
			sampleNames.add(tokens[i]);
		}
		
		System.out.println("num samples found in header = " + sampleNames.size());
		
		return sampleNames;
	}

	private static void outputMarkedupSNPs(ArrayList<SNP> snps, boolean shared) throws Exception
	{
		File outfile = null;
		if(shared)
		{
			outfile = new File("sharedSNPs.txt");
		}
		else
		{
			outfile = new File("nonSharedSNPs.txt");
		}

		BufferedWriter writer = new BufferedWriter(new FileWriter(outfile));
		
		// The sample columns follow the current sampleNames, so every row in both files uses the
		// last-parsed header's order.
		writer.write("refSeqName\tstartPos\tcomment\tpercent Samples Shared With Comp SNP\t");

		for(String snpSampleName : sampleNames)
		{
			writer.write(snpSampleName + "\t");
		}
		writer.newLine();

		int numSNPsOutput = 0;

		for(SNP snp : snps)
		{
			writer.write(snp.refSeqName + "\t");
			writer.write(snp.position + "\t");
			writer.write(snp.comment + "\t");
			writer.write(snp.percentSamplesSharedWithCompSNP + "\t");

			for(String snpSampleName : sampleNames)
			{
				// A SNP parsed under a different header may lack some names in sampleNames;
				// those cells are left empty.
				SNPSample snpSample = snp.samplesLookup.get(snpSampleName);
				if(snpSample != null && snpSample.getGenotype() != null)
				{
					writer.write(snpSample.getGenotype());
				}
				writer.write("\t");
			}
			writer.newLine();
			
			numSNPsOutput++;
			
			// shared SNPs come in ref/comp pairs; separate each pair with a blank line
			if(shared && numSNPsOutput % 2 == 0)
			{
				writer.newLine();
			}
		}
		
		writer.close();
	}
}
