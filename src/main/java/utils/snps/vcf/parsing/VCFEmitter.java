package utils.snps.vcf.parsing;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import utils.entities.VCFEntry;

/**
 * Writes VCF entries, and the headers that VCFParser kept, back out as a VCF file.
 */
public class VCFEmitter
{
	/**
	 * Writes the "#CHROM" column line, then every entry.
	 */
	public static void outputWholeVCFFile(String[] headers, Collection<VCFEntry> vcfEntries, File outputFile) throws IOException
	{
		// An empty list writes no "##" lines.
		outputWholeVCFFile(new ArrayList<String>(), headers, vcfEntries, outputFile);
	}

	/**
	 * Writes the "##" lines, the "#CHROM" column line, then every entry.
	 */
	public static void outputWholeVCFFile(ArrayList<String> doubleHashHeaders, String[] headers, Collection<VCFEntry> vcfEntries, File outputFile) throws IOException
	{
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		for (String doubleHashHeader : doubleHashHeaders)
			writer.write(doubleHashHeader + "\n");
		// headers is the "#CHROM" line split on tabs, so joining with tabs restores it.
		writer.write(String.join("\t", headers) + "\n");
		for (VCFEntry vcfEntry : vcfEntries)
			outputSingleVCFEntry(writer, vcfEntry);
		writer.close();
	}

	/**
	 * Writes the header lines as given (each already ending in a line break).
	 */
	public static void outputVCFHeader(BufferedWriter writer, ArrayList<String> headerLines) throws IOException
	{
		for (String headerLine : headerLines)
			writer.write(headerLine);
	}

	/**
	 * One data line: the fixed columns from VCFEntry.formatForOutput (which ends in a tab), then
	 * the sample columns, tab-separated.
	 */
	public static void outputSingleVCFEntry(BufferedWriter writer, VCFEntry vcfEntry) throws IOException
	{
		// With no sample columns, the line ends in the tab from formatForOutput.
		writer.write(vcfEntry.formatForOutput() + String.join("\t", vcfEntry.sampleInfos) + "\n");
	}
}
