package utils.snps.vcf;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

public class SubsetVCFFromBEDFile
{
	final static String USAGE = "java utils.snps.vcf.SubsetVCFFromBEDFile <VCF file> <BED file> <outputFile>";
	
	public static void main(String[] args)
	{	
		if (args.length != 3)
		{
			System.out.println("ERROR: Incorrect number of arguments supplied. \n" +
					"Correct usage is:\n" + USAGE);
			System.exit(1);
		}
		
		try
		{
			File vcfFile = new File(args[0]);
			File bedFile = new File(args[1]);
			File outputFile = new File(args[2]);
			
			// parse the BED file
			HashMap<String, String> snpNames = parseBEDFile(bedFile);
			
			// write overlaps to output file
			subsetVCF(vcfFile, snpNames, outputFile);
		}
		
		catch (Exception x)
		{
			x.printStackTrace();
		}
	}
	
	/**
	 * Object to output the header lines and the lines of a VCF file whose position is in the given SNP lookup.
	 * @param vcfFile
	 * @param snpNames
	 * @param outputFile
	 * @throws IOException
	 */
	public static void subsetVCF(File vcfFile, HashMap<String, String> snpNames, File outputFile) throws IOException
	{	
		System.out.println("parsing VCF file");
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		
		// subset the VCF file with our list of SNPs
		BufferedReader reader = new BufferedReader(new FileReader(vcfFile));
		int count = 0;
		String line = null;
		
		while ((line = reader.readLine()) != null)
		{
			count++;
			if (count % 1000 == 0) System.out.print("\rparsing line " + count); 
			
			// copy any lines with one or more #'s to output file
			if (line.startsWith("#") || line.startsWith("##")) {
				writer.write(line);
				writer.newLine();
			}
			else
			
			{
				String[] tokens = line.split("\t");
				String chromo = tokens[0];
				String pos = tokens[1];
				// Key must match the BED key exactly: chromosome naming ("chr1" vs "1") must agree;
				// the BED start was made 1-based when the BED file was read.
				String snpName = chromo + "_" + pos;
				
				// search for this SNP
				String hit = snpNames.get(snpName);
				if (hit != null)
				{				
					// write to output
					writer.write(line);
					writer.newLine();
				}
			}
		}
		
		// we're done
		reader.close();
		writer.close();
		System.out.println("\ndone parsing VCF file");
	}
	
	/**
	 * Object to parse a BED file and return a hashmap of the coordinates we found. The bed file needs to have chromosome in column 0, coordinate in column 1.
	 * @return a Hashmap with key = coordinate name in format chrx_pos and value = the same.
	 */
	private static HashMap<String, String> parseBEDFile(File bedFile) throws IOException
	{
		System.out.println("parsing BED file");
		HashMap<String, String> coordinateLookup = new HashMap<String, String>();
		BufferedReader reader = new BufferedReader(new FileReader(bedFile));
		String line = null;
		while ((line = reader.readLine()) != null)
		{
			// Every line must have at least two tab fields; a track or browser header line throws.
			// Only the start column is used, so each line matches one position, not a range.
			// A BED start is 0-based and a VCF POS 1-based, so "chr1 99 100" is POS 100.
			String[] tokens = line.split("\t");
			String chromo = tokens[0];
			String pos = "" + (Integer.parseInt(tokens[1]) + 1);
			String snpName = chromo + "_" + pos;
			// Duplicates collapse to one key; only presence is tested later.
			coordinateLookup.put(snpName, snpName);
		}
		
		reader.close();
		return coordinateLookup;
	}
}
