package utils.oneoffs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;

import utils.entities.VCFEntry;
import utils.fasta.FastaParser;

/**
 * Turns a marker table into minimal VCF records. For each marker, it decides which of the two
 * alleles listed in the manifest is the reference base.
 */
public class ConvertTXTtoVCF {
	
	static final String USAGE = "java utils.oneoffs.ConvertTXTtoVCF <TXT input file> <refseq file, FASTA> <manifests TXT file> <VCF output file>";
	/**
	 * Keyed by FASTA sequence name, which must match "chr" plus the chromosome column.
	 */
	static LinkedHashMap<String,String> refSeqs = null;
	static LinkedHashMap<String,String> manifests = null;

	public static void main(String[] args) {
		
		// check cmd line params
		if (args.length != 4) {
			System.out.println("Error: incorrect number of arguments.\nCorrect usage is: \njava utils.oneoffs.ConvertTXTtoVCF <TXT input file> <refseq file, FASTA> <manifests TXT file> <VCF output file>");
			System.exit(1);
		}
		
		try {
			File txtInputFile = new File(args[0]);
			File refSeqsFASTA = new File(args[1]);
			File manifestsFile = new File(args[2]);
			File vcfOutputFile = new File(args[3]);

			refSeqs = FastaParser.parseFile(refSeqsFASTA, true);
			parseManifests(manifestsFile);
			parseAndConvertTXT(txtInputFile, vcfOutputFile);
			System.out.println("done");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void parseAndConvertTXT(File inputFile, File vcfOutputFile) 
			throws IOException {
		System.out.println("converting TXT file to VCF");
		BufferedReader reader = new BufferedReader(new FileReader(inputFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(vcfOutputFile));
		
		// write the VCF header
		writeVCFHeader(writer);
		
		// advance past header line
		reader.readLine();
		
		/*
		 * 0 Marker Name
		 * 1 Chromosome
		 * 2 Position
		 * 3 (unused)
		 * 4 Functional Annotation (snpEff), optional
		 */
		String line = null;
		while ((line = reader.readLine()) != null) {
			// Lines starting with "#" are skipped as comments.
			if (!line.startsWith("#")) {
				// process
				String[] tokens = line.split("\t");
				String markerName = tokens[0];
				String chromosome = "chr" + tokens[1];
				int position = Integer.parseInt(tokens[2]);
				String snpEffAnnotation = "";
				// The annotation is used only when there are exactly five columns.
				if (tokens.length == 5) {
					snpEffAnnotation = tokens[4];
				}
				
				// scan the manifest for the alleles of interest, then look up
				// the reference base at this position and decide which of the
				// listed alleles is the reference allele based on this.
				
				String manifest = manifests.get(markerName);
				int index = manifest.indexOf("[");
				// polymorphism is written as [X/Y] in the manifest
				String polymorphism = manifest.substring(index + 1, index + 4);
				String alleleA = String.valueOf(polymorphism.charAt(0));
				String alleleB = String.valueOf(polymorphism.charAt(2));
				
				String sequence = refSeqs.get(chromosome);
				// VCF positions are 1-based and String indexes are 0-based, hence position - 1.
				String refSeqAtPos = String.valueOf(sequence.charAt(position - 1));
				
				String ref = "";
				String alt = "";
				// If neither allele matches the reference base, alleleB is still written as ref.
				if (refSeqAtPos.equals(alleleA)) {
					ref = alleleA;
					alt = alleleB;
				} else {
					ref = alleleB;
					alt = alleleA;
				}
				
				VCFEntry vcfEntry = new VCFEntry();
				vcfEntry.contig = chromosome;
				vcfEntry.position = position;
				vcfEntry.ID = markerName;
				vcfEntry.ref = ref;
				vcfEntry.alt = alt;
				// -1 stands for a missing QUAL, which is output as '.'.
				vcfEntry.qual = -1; // ie. '.'
				vcfEntry.filter = ".";
				if (!snpEffAnnotation.equals("")) {
					vcfEntry.info = "EFF=" + snpEffAnnotation;
				} else {
					vcfEntry.info = "";
				}
				// set a dummy value here ie '.' for FORMAT field
				vcfEntry.format = ".";
				
				writer.write(vcfEntry.formatForOutput() + "\n");
				
			} // end if line does not start with #
		} // end while more lines in this file
		reader.close();
		writer.close();
	}

	private static void parseManifests(File manifestsFile) throws IOException {
		
		System.out.println("parsing manifests");
		manifests = new LinkedHashMap<String,String>();
		
		BufferedReader reader = new BufferedReader(new FileReader(manifestsFile));
		String line = null;
		while ((line = reader.readLine()) != null) {
			// expected columns: marker name, manifest
			String[] tokens = line.split("\t");
			String markerName = tokens[0];
			String manifest = tokens[1];
			manifests.put(markerName, manifest);
		}
		reader.close();
	}
	
	private static void writeVCFHeader(BufferedWriter writer) throws IOException {
		// ##fileformat=VCFv4.3
		writer.write("##fileformat=VCFv4.3");
		writer.newLine();
		
		// The file date is fixed in the header and does not reflect the run date.
		writer.write("##fileDate=20180110");
		writer.newLine();
		
		// ##INFO=<ID=EFF,Number=.,Type=String,Description="Predicted effects for this variant.Format: 'Effect ( Effect_Impact | Functional_Class | Codon_Change | Amino_Acid_Change| Amino_Acid_length | Gene_Name | Transcript_BioType | Gene_Coding | Transcript_ID | Exon_Rank  | Genotype_Number [ | ERRORS | WARNINGS ] )' ">
		writer.write("##INFO=<ID=EFF,Number=.,Type=String,Description=\"Predicted effects for this variant.Format: 'Effect ( Effect_Impact | Functional_Class | Codon_Change | Amino_Acid_Change| Amino_Acid_length | Gene_Name | Transcript_BioType | Gene_Coding | Transcript_ID | Exon_Rank  | Genotype_Number [ | ERRORS | WARNINGS ] )' \">");
		writer.newLine();
		
		// #CHROM	POS	ID	REF	ALT	QUAL	FILTER	INFO	FORMAT
		writer.write("#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT");
		writer.newLine();
	}
}
