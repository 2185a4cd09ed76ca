/*
 * Converts a VCF into a geno file: one line per record and one digit per sample, with no
 * separators, names or header. VCFParser parses all records into memory first. convert then writes
 * them in file order, reading only the GT subfield before the first colon of each sample column.
 */
package utils.snps.vcf;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;

import utils.entities.VCFEntry;
import utils.snps.vcf.parsing.VCFParser;

public class ConvertVCFToGenoFormat {

	static boolean debug = false;
	
	static final String USAGE = "java utils.snps.vcf.ConvertVCFToGenoFormat <.vcf input file> <.geno output file> ";
	public static void main(String[] args) {

		if (args.length != 2)
		{
			System.out.println("ERROR: incorrect number of arguments supplied. Usage: " + USAGE);
			System.exit(1);
		}
		try {
			File vcfFile = new File(args[0]);
			File genoFile = new File(args[1]);
			
			System.out.println("utils.snps.vcf.ConvertVCFToGenoFormat");
			System.out.println("parsing VCF file");
			VCFParser vcfParser = new VCFParser();
			LinkedList<VCFEntry> vcfEntries = vcfParser.parseVCF(vcfFile);
			System.out.println(""+vcfEntries.size()+" VCF entries parsed");
			

			System.out.println("converting format");
			convert(vcfEntries, vcfParser, genoFile);
			System.out.println("\ndone");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void convert(LinkedList<VCFEntry> vcfEntries, VCFParser vcfParser, File genoFile) throws IOException{
		
		BufferedWriter writer = new BufferedWriter(new FileWriter(genoFile));
		
		int entriesCalled = 0;
		for (VCFEntry vcfEntry : vcfEntries)
		{
			entriesCalled++;
			// Progress is printed for every record rather than every thousandth.
			System.out.print("\rcalling entry " + entriesCalled);
			
			String SNPName = vcfEntry.contig + "_" + vcfEntry.position;
			
			if (debug) System.out.println("\n\n===========SNP on "+vcfEntry.contig  + " at " + vcfEntry.position+", ref " + vcfEntry.ref+", alt " + vcfEntry.alt);
			
			int count = 0;
			for (String sampleInfo : vcfEntry.sampleInfos)
			{
				// sample is read only for the debug output.
				String sample = vcfParser.mainHeaders[count+9];
				
				String[] tokens = sampleInfo.split(":");
				String vcfGenotype = tokens[0];
				
				int genotype = 9;
				
				switch (vcfGenotype)
				{
				// Codes count reference alleles: 2 for 0/0, 1 for 0/1 or 1/0, 0 for 1/1, 9 for
				// ./. ; phased calls are coded alike, and any other string writes 9 so each
				// sample keeps one column.
				case "0/0": case "0|0": genotype = 2; break;
				case "0/1": case "1/0": case "0|1": case "1|0": genotype = 1; break;
				case "1/1": case "1|1": genotype = 0; break;
				case "./.": case ".|.": genotype = 9; break;
				default: break;
				}
				
				if (debug) System.out.println("=================="+sample + ":"+genotype);
				// Digits are written back to back; for example, samples 0/0, 0/1 and ./. give
				// "219".
				writer.write(""+genotype);
				count++;
			}
			
			writer.newLine();
			
		}
			
		writer.close();
	}

}
