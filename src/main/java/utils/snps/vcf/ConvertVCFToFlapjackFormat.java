/*
 * Converts a VCF into a Flapjack-style genotype table plus a map file. All records are parsed into
 * memory first. initOutputStrings then creates one row buffer for marker names, one for reference
 * alleles and one per sample. callGenotypes appends one cell to every buffer per record while
 * writing that record's map line. Only afterwards does outputGenotypesInFlapjackFormat write the
 * buffers, so markers run across as columns and samples down as rows.
 */
package utils.snps.vcf;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;

import utils.entities.VCFEntry;
import utils.snps.vcf.parsing.VCFParser;

public class ConvertVCFToFlapjackFormat {

	/**
	 * Row buffers in output order: index 0 holds marker names, index 1 reference alleles, and
	 * index 2 onward the samples in header order starting at VCF column 9.
	 */
	static LinkedList<StringBuilder> outputStringBuilders = new LinkedList<StringBuilder>();
	static boolean debug = false;
	
	static final String USAGE = "java utils.snps.vcf.ConvertVCFToFlapjackFormat <vcfFile> <genotypeFile> <mapFile> ";
	public static void main(String[] args) {

		if (args.length != 3)
		{
			System.out.println("ERROR: incorrect number of arguments supplied. Usage: " + USAGE);
			System.exit(1);
		}
		try {
			File vcfFile = new File(args[0]);
			File genotypeFile = new File(args[1]);
			File mapFile = new File(args[2]);
			
			System.out.println("parsing VCF file");
			VCFParser vcfParser = new VCFParser();
			LinkedList<VCFEntry> vcfEntries = vcfParser.parseVCF(vcfFile);
			System.out.println(""+vcfEntries.size()+" VCF entries parsed");
			
			initOutputStrings(vcfParser);

			System.out.println("calling genotypes");
			callGenotypes(vcfEntries, vcfParser, mapFile);
			System.out.println("\noutputting data");
			outputGenotypesInFlapjackFormat(genotypeFile);
			System.out.println("done");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each buffer becomes one line; because every cell already ends in a tab, each line also ends
	 * with a tab.
	 */
	private static void outputGenotypesInFlapjackFormat(File outFile) throws IOException{

		BufferedWriter writer = new BufferedWriter(new FileWriter(outFile));
		
		for (StringBuilder outStr : outputStringBuilders)
		{
			writer.write(outStr.toString());
			writer.newLine();
		}
		
		writer.close();
	
	}

	private static void initOutputStrings(VCFParser vcfParser) {

		StringBuilder markerNameStringBuilder = new StringBuilder();
		markerNameStringBuilder.append("\t"); // empty first cell of the marker name row
		outputStringBuilders.add(markerNameStringBuilder);
		
		StringBuilder referenceStringBuilder = new StringBuilder();
		referenceStringBuilder.append("reference\t");
		outputStringBuilders.add(referenceStringBuilder);
		
		for (int i=9; i<vcfParser.mainHeaders.length; i++)
		{
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(vcfParser.mainHeaders[i]+"\t");
			outputStringBuilders.add(stringBuilder);
		}
	}

	private static void callGenotypes(LinkedList<VCFEntry> vcfEntries, VCFParser vcfParser, File mapFile) throws IOException{
		
		// The map file gets one line per record: marker name, contig and position, tab-separated.
		BufferedWriter writer = new BufferedWriter(new FileWriter(mapFile));
		
		int entriesCalled = 0;
		for (VCFEntry vcfEntry : vcfEntries)
		{
			entriesCalled++;
			if (entriesCalled%1000==0)System.out.print("\rcalling entry " + entriesCalled);
			
			String SNPName = vcfEntry.contig + "_" + vcfEntry.position;
			
			if (debug) System.out.println("\n\n===========SNP on "+vcfEntry.contig  + " at " + vcfEntry.position+", ref " + vcfEntry.ref+", alt " + vcfEntry.alt);
			
			// marker name
			outputStringBuilders.get(0).append(SNPName + "\t");
			writer.write(SNPName + "\t"+vcfEntry.contig +"\t"+vcfEntry.position);
			writer.newLine();
			
			// reference sequence
			if (debug) System.out.println("reference:" + vcfEntry.ref);
			
			outputStringBuilders.get(1).append(vcfEntry.ref+"\t");
			
			int count = 0;
			for (String sampleInfo : vcfEntry.sampleInfos)
			{
				// Header column count+9 and buffer count+2 refer to the same sample, both offset
				// past the fixed columns or rows; sample is used only for the debug output.
				String sample = vcfParser.mainHeaders[count+9];
				
				String[] tokens = sampleInfo.split(":");
				String genotype = null;
				
				// Only the genotype before the first ":" is read, phased or not; multi-allele or
				// missing calls fall through to "-".
				if (tokens[0].equals("0/0") || tokens[0].equals("0|0"))
				{
					genotype = vcfEntry.ref;
				}
				else if (tokens[0].equals("0/1") || tokens[0].equals("1/0") || tokens[0].equals("0|1") || tokens[0].equals("1|0"))
				{
					// Heterozygotes are written as ref/alt whatever the phase or order in GT, so
					// ref A and alt G give "A/G"; homozygotes are written as a single allele.
					genotype = vcfEntry.ref + "/" + vcfEntry.alt;
				}
				else if (tokens[0].equals("1/1") || tokens[0].equals("1|1"))
				{
					genotype = vcfEntry.alt;
				}
				
				if (debug) System.out.println("=================="+sample + ":"+genotype);
				
				if (genotype != null)
				{
					if (debug) System.out.println("genotype call pass");
					outputStringBuilders.get(count+2).append(genotype+"\t");
				}
				else
				{
					if (debug) System.out.println("sample fail -- no genotype output");
					outputStringBuilders.get(count+2).append("-\t");
				}
				count++;
			}
		}
			
		writer.close();
	}

}
