package utils.snps.vcf.parsing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import utils.entities.Allele;
import utils.entities.SNP;
import utils.entities.VCFEntry;
import utils.entities.VCFEntryLite;

/**
 * Reads VCF files into VCFEntry objects. The "##" lines and the "#CHROM" column line of the last
 * file parsed are kept, so that VCFEmitter can write them back out.
 */
public class VCFParser
{
	// the "#CHROM" line split on tabs: sample i is at index 9+i
	public String[] mainHeaders = null;
	// the "##" lines, in file order, without line breaks
	public ArrayList<String> doubleHashHeaders = new ArrayList<String>();

	public VCFParser()
	{
	}

	/**
	 * One VCFEntry per data line, in file order.
	 */
	public LinkedList<VCFEntry> parseVCF(File vcfFile) throws IOException
	{
		LinkedList<VCFEntry> vcfEntries = new LinkedList<VCFEntry>();
		BufferedReader reader = new BufferedReader(new FileReader(vcfFile));
		String line = null;
		while ((line = reader.readLine()) != null)
		{
			// Checked before "#", because "##" lines also start with "#".
			if (line.startsWith("##"))
				doubleHashHeaders.add(line);
			else if (line.startsWith("#"))
				mainHeaders = line.split("\t");
			else if (!line.trim().equals(""))
				vcfEntries.add(parseVCFLine(line));
		}
		reader.close();
		return vcfEntries;
	}

	/**
	 * Splits one data line into its columns; a "." quality is stored as -1, which
	 * VCFEntry.formatForOutput writes back as ".". Sample columns are kept as they are.
	 */
	public static VCFEntry parseVCFLine(String line)
	{
		// At least eight tab-separated columns are required, or the indexing below throws.
		String[] tokens = line.split("\t");
		VCFEntry vcfEntry = new VCFEntry();
		vcfEntry.contig = tokens[0];
		vcfEntry.position = Integer.parseInt(tokens[1]);
		vcfEntry.ID = tokens[2];
		vcfEntry.ref = tokens[3];
		vcfEntry.alt = tokens[4];
		if (tokens[5].equals("."))
			vcfEntry.qual = -1;
		else
			vcfEntry.qual = Float.parseFloat(tokens[5]);
		vcfEntry.filter = tokens[6];
		vcfEntry.info = tokens[7];
		// FORMAT and the samples are optional. A sites-only line leaves format unset and
		// sampleInfos empty.
		if (tokens.length > 8)
			vcfEntry.format = tokens[8];
		if (tokens.length > 9)
			vcfEntry.sampleInfos.addAll(Arrays.asList(tokens).subList(9, tokens.length));
		return vcfEntry;
	}

	/**
	 * The data lines keyed by contig + "_" + position, each with the SNP it describes. The SNP's
	 * single-base alleles are set only when REF and ALT are one base each; otherwise it is marked
	 * as an MNP (several ALT alleles) or an indel.
	 */
	public static HashMap<String, VCFEntryLite> parseVCFLite(File vcfFile) throws IOException
	{
		HashMap<String, VCFEntryLite> vcfEntries = new HashMap<String, VCFEntryLite>();
		BufferedReader reader = new BufferedReader(new FileReader(vcfFile));
		String line = null;
		while ((line = reader.readLine()) != null)
		{
			// Every '#' line is skipped, so this method keeps no headers.
			if (line.startsWith("#") || line.trim().equals(""))
				continue;
			String[] tokens = line.split("\t");
			VCFEntryLite vcfEntry = new VCFEntryLite();
			vcfEntry.contig = tokens[0];
			vcfEntry.position = Integer.parseInt(tokens[1]);
			vcfEntry.ID = tokens[2];
			vcfEntry.ref = tokens[3];
			vcfEntry.alt = tokens[4];

			SNP snp = new SNP();
			snp.refSeqName = vcfEntry.contig;
			snp.position = vcfEntry.position;
			snp.name = snp.refSeqName + "_" + snp.position;
			snp.ref = vcfEntry.ref;
			snp.alt = vcfEntry.alt;
			// Only a single-base REF and ALT get Allele objects. getPolymorphism falls back to
			// REF/ALT for the rest.
			if (snp.ref.length() == 1 && snp.alt.length() == 1)
			{
				snp.refSeqAllele = new Allele(snp.ref);
				snp.alternateAllele = new Allele(snp.alt);
			}
			else
			{
				// A comma in ALT marks several alternate alleles. Any other multi-base REF or ALT
				// is marked as an indel, whatever the lengths.
				snp.isMNP = snp.alt.contains(",");
				snp.isIndel = !snp.isMNP;
			}
			vcfEntry.snp = snp;
			// A later line at the same contig and position replaces the earlier one.
			vcfEntries.put(snp.name, vcfEntry);
		}
		reader.close();
		return vcfEntries;
	}

	/**
	 * Maps each INFO key to its value; a flag key (no "=") maps to an empty string.
	 */
	public static HashMap<String, String> getInfoLookup(String info)
	{
		HashMap<String, String> lookup = new HashMap<String, String>();
		for (String keyValue : info.split(";"))
		{
			// Splits at the first '=' only, so a value containing '=' stays whole. An INFO of "."
			// gives the key "." with an empty value.
			int equalsIndex = keyValue.indexOf("=");
			if (equalsIndex == -1)
				lookup.put(keyValue, "");
			else
				lookup.put(keyValue.substring(0, equalsIndex), keyValue.substring(equalsIndex + 1));
		}
		return lookup;
	}

	/**
	 * Pairs the FORMAT keys with one sample's values by position. Trailing fields that the sample
	 * leaves out (a missing call written as "./." only) get the place holder ".".
	 */
	public static HashMap<String, String> getSampleInfoLookup(String format, String sampleInfo)
	{
		HashMap<String, String> lookup = new HashMap<String, String>();
		String[] formatTokens = format.split(":");
		String[] sampleTokens = sampleInfo.split(":");
		// Sample fields beyond the FORMAT keys are ignored.
		for (int i = 0; i < formatTokens.length; i++)
		{
			// For example, FORMAT "GT:DP:RO" with sample "./." gives GT "./.", DP "." and RO ".".
			if (i < sampleTokens.length)
				lookup.put(formatTokens[i], sampleTokens[i]);
			else
				lookup.put(formatTokens[i], ".");
		}
		return lookup;
	}
}
