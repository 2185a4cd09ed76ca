package utils.various.gff;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;

import utils.entities.VCFEntry;
import utils.fasta.FastaParser;

/*
 * takes:
 * 1. gff file with coordinates for snps on top strand.
 * 2. tab-separated manifests file (Illumina marker name, simple marker name, manifest); the manifest
 * specifies the A/B alleles
 * 3. corresponding refseq fasta file
 */

public class ConvertGFFtoVCF {

	static final String USAGE = "java utils.various.gff.ConvertGFFtoVCF <GFF input file> <refseq file, FASTA> <manifests TXT file> <VCF output file>";
	static LinkedHashMap<String, String> refSeqs = null;
	static LinkedHashMap<String, String> manifests = null;
	static LinkedHashMap<String, String> nameLookup = null;

	public static void main(String[] args) {
		if (args.length != 4) {
			System.out.println("Error: incorrect number of arguments.\nCorrect usage is: \njava utils.various.gff.ConvertGFFtoVCF <GFF input file> <refseq file, FASTA> <manifests TXT file> <VCF output file>");
			System.exit(1);
		}
		try {
			File gffInputFile = new File(args[0]);
			File refSeqsFASTA = new File(args[1]);
			File manifestsFile = new File(args[2]);
			File vcfOutputFile = new File(args[3]);
			// Sequences are looked up by the GFF chromosome column, so FASTA record names have to
			// match that column exactly.
			refSeqs = FastaParser.parseFile(refSeqsFASTA, true);
			parseManifests(manifestsFile);
			parseAndConvertGFF(gffInputFile, vcfOutputFile);
			System.out.println("done");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lines are split on tabs with no header skip: column 0 is the Illumina name, 1 the simple
	 * name, 2 the manifest. A line with fewer than three columns throws. A repeated Illumina name
	 * keeps the last line's values.
	 */
	private static void parseManifests(File manifestsFile) throws IOException {
		System.out.println("parsing manifests");
		manifests = new LinkedHashMap<String, String>();
		nameLookup = new LinkedHashMap<String, String>();
		BufferedReader reader = new BufferedReader(new FileReader(manifestsFile));
		String line = null;
		while ((line = reader.readLine()) != null) {
			String[] tokens = line.split("\t");
			String markerNameSimple = tokens[1];
			String manifest = tokens[2];
			String markerNameIllumina = tokens[0];
			manifests.put(markerNameIllumina, manifest);
			nameLookup.put(markerNameIllumina, markerNameSimple);
		}
		reader.close();
	}

	private static void parseAndConvertGFF(File gffInputFile, File vcfOutputFile) throws IOException {
		System.out.println("converting GFF file");
		BufferedReader reader = new BufferedReader(new FileReader(gffInputFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(vcfOutputFile));
		String line = null;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("#")) continue;
			else {
				String[] tokens = line.split("\t");
				// parse the fields of interest
				String chromosome = tokens[0];
				int position = Integer.parseInt(tokens[3]);
					String[] attributes = tokens[8].split(";");
					// first attribute has marker ID
					// 	NB marker IDs are in the Illumina marker format here, not the VCF-compatible one!
					// second attribute (optional) has snpeff annotation 
					String markerNameIllumina = attributes[0].substring(3);
					// Null when the marker is missing from the manifests file; such a marker
					// is skipped below.
					String markerNameSimple = nameLookup.get(markerNameIllumina);
					String snpEffAnnotation = null;
					if (attributes.length == 2) {
						// Drops the first five characters of the second attribute, the key prefix.
						// With three or more attributes the annotation stays null and INFO becomes
						// "EFF=null".
						snpEffAnnotation = attributes[1].substring(5);
					}
				System.out.println("processing marker: " + markerNameIllumina);
				// parse the manifest for this marker to get the polymorphism and decide the ref and alt strings
				String manifest = manifests.get(markerNameIllumina);
				if (manifest == null) continue;
				// The allele pair is taken as the three characters after the first '[', e.g.
				// "...[A/G]..." gives "A/G". Allele A is character 0 and allele B is character 2.
				// A marker absent from the manifests is skipped above.
				int index = manifest.indexOf("[");
				String polymorphism = manifest.substring(index+1, index+4);
				System.out.println("polymorphism = " + polymorphism);
				String alleleA = String.valueOf(polymorphism.charAt(0));
				String alleleB = String.valueOf(polymorphism.charAt(2));
				// get the reference allele from the refseqs and use to decide which allele is ref and which is alt.
				String sequence = refSeqs.get(chromosome);
				// GFF positions are 1-based, so position 1 reads charAt(0).
				String refSeqAtPos = String.valueOf(sequence.charAt(position-1)); // 0-indexed
				// choose which allele is ref and which is alt
				String ref = null;
				String alt = null;
				// When the reference base equals neither allele, B is still written as ref.
				if (refSeqAtPos.equals(alleleA)) {
					ref = alleleA;
					alt = alleleB;
				}
				else {
					ref = alleleB;
					alt = alleleA;
				}
				// write out the line
				VCFEntry vcfEntry = new VCFEntry();
				// Every manifest-listed marker needs its chromosome in the FASTA, or the sequence
				// lookup above throws.
				vcfEntry.contig = chromosome;
				vcfEntry.position = position;
				vcfEntry.ID = markerNameSimple;
				vcfEntry.ref = ref;
				vcfEntry.alt = alt;
				// Meant as unknown; how -1 is printed depends on VCFEntry.formatForOutput.
				vcfEntry.qual = -1;  // unknown
				vcfEntry.filter = ".";
				vcfEntry.info = "EFF=" + snpEffAnnotation;
				vcfEntry.format = ".";
				// The writer is closed only on the normal path, so an exception part way through
				// can leave buffered lines unwritten.
				writer.write(vcfEntry.formatForOutput() + "\n");
				}
		}
		reader.close();
		writer.close();
	}
}
