package utils.snps.vcf.parsing;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.LinkedList;

import utils.entities.VCFEntry;

/**
 * Writes the read depth (FORMAT DP) of every sample for each record of a gVCF: a reference block
 * spans POS to its INFO END, a variant record POS alone.
 */
public class ExtractDepthFromGVCF {

	static final String USAGE = "java utils.snps.vcf.parsing.ExtractDepthFromGVCF <gVCF file> <output file>";

	public static void main(String[] args) {

		if(args.length != 2){
			System.out.println("ERROR: incorrect number of args supplied. Usage: " + USAGE);
			System.exit(1);
		}

		try {
			VCFParser vcfParser = new VCFParser();
			LinkedList<VCFEntry> vcfEntries = vcfParser.parseVCF(new File(args[0]));
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(args[1])));
			writer.write("chrom\tstart\tend");
			for (int i = 9; i < vcfParser.mainHeaders.length; i++)
				writer.write("\t" + vcfParser.mainHeaders[i]);
			writer.newLine();
			for (VCFEntry vcfEntry : vcfEntries) {
				String end = VCFParser.getInfoLookup(vcfEntry.info).get("END");
				writer.write(vcfEntry.contig + "\t" + vcfEntry.position + "\t" + (end == null ? "" + vcfEntry.position : end));
				for (String sampleInfo : vcfEntry.sampleInfos)
					writer.write("\t" + VCFParser.getSampleInfoLookup(vcfEntry.format, sampleInfo).get("DP"));
				writer.newLine();
			}
			writer.close();
			System.out.println("done");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
