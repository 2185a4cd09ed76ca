package utils.snps.snpEff;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utils.entities.Gene;
import utils.entities.Transcript;

/**
 * Program to reformat the output from snpEff. The reformatted output is much simpler.
 * Produces a tab-separated output file.
 */
public class SnpEffAnnotationReformatter {

	/**
	 * Input is VCF with a snpEff EFF entry in the INFO column and a tab-separated gene annotation
	 * file.
	 */
	static final String USAGE = "java utils.snps.snpEff.SnpEffAnnotationReformatter " +
			"<VCF file> <annotationFile> <output file>";
	static boolean debug = false;
	
	public static void main(String[] args) {
		
		// check arguments
		if (args.length != 3) {
			System.out.println("ERROR: Incorrect number of arguments supplied. Correct usage:\n"+USAGE);
			System.exit(1);
		}
		
		try {
			
			// init files
			File vcfFile = new File(args[0]);
			File annotationFile = new File(args[1]);
			File outputFile = new File(args[2]);
			
			// parse annotation file
			HashMap<String, String> annotationLookup = parseAnnotationFile(annotationFile);
			
			// parse VCF file and extract relevant entries to output file
			extract(vcfFile, outputFile, annotationLookup);
			
			System.out.println("done");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Parses the given VCF file, extracts the relevant result info and writes it to a newly
	 * created output file.
	 * 
	 * @param vcfFile - path to vcf format file containing snpEff annotations
	 * @param outputFile - path to tab-separated text file to write to
	 * @param annotationLookup - mapping of gene IDs to flat functional annotation strings
	 */
	private static void extract(File vcfFile, File outputFile,
			HashMap<String, String> annotationLookup) throws IOException {
		
		/*
		 * Each output line holds the chromosome and position, followed by these
		 * columns for every gene hit at that position:
		 * geneID, the snpEff annotations of its transcripts separated by ;, functional annotation
		 */
		
		// load output file
		System.out.println("parsing VCF file");
		int snpCount = 0;
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		// The header names only the first two columns; the per-gene columns that follow it vary in
		// count from line to line.
		writer.write("chromosome\tposition");
		writer.newLine();
		
		// load VCF file
		BufferedReader reader = new BufferedReader(new FileReader(vcfFile));
		String line = null;
		
		while ((line = reader.readLine()) != null) {
			
			// skip any comment lines
			if (line.startsWith("#")) {
				continue;
			}
			
			// extract tokens of interest
			String tokens[] = line.split("\t");
			String chromo = tokens[0];
			String pos = tokens[1];
			
			// split tokens in info column
			String[] infoTokens = tokens[7].split(";");
			
			// find the effect token
			String effToken = null;
			for (int i=0; i<infoTokens.length; i++) {
				if (infoTokens[i].startsWith("EFF")) {
					effToken = infoTokens[i];
					// now remove unwanted stuff from start of token
					effToken = effToken.replaceAll("EFF=", "");
					break;
				}
			}
			
			if (debug) {
				System.err.println("\n\n\n=============================");
				System.err.println("chromo = "+chromo);
				System.err.println("pos = "+pos);
				System.err.println("effToken = "+effToken);
			}
			
			// split the effToken into annotations
			String[] annotations = effToken.split(",");
			
			// parse these into lists of genes and transcripts
			HashMap<String, Gene> geneLookup = new HashMap<String, Gene>();
			
			for (int i=0; i<annotations.length; i++) {
								
				// key to choosing correct entry in annotations token:
				// HORVU.Hr1G......\.\d+ should match transcript IDs e.g. HORVU.Hr1G000050.1
				String patternString = "HORVU.Hr1G......\\.\\d+";
				Pattern pattern = Pattern.compile(patternString);
				Matcher matcher = pattern.matcher(annotations[i]);
				
				String transcriptID = null;
				// If an annotation holds several matches, only the last one is kept.
				while(matcher.find()) {
					transcriptID = annotations[i].substring(matcher.start(), matcher.end());
				}
				
				if (transcriptID != null) {
					
					// extract the gene ID
					String geneName = transcriptID.substring(0, transcriptID.lastIndexOf("."));
					
					// find the parent gene for this transcript
					Gene gene = geneLookup.get(geneName);
					if (gene == null) {
						gene = new Gene();
						gene.name = geneName;
						geneLookup.put(geneName, gene);
					}
					
					// set the transcript
					Transcript transcript = gene.transcripts.get(transcriptID);
					if (transcript == null) {
						transcript = new Transcript();
						transcript.name = transcriptID;
						gene.transcripts.put(transcriptID, transcript);
					}
					
					// add the SNPEFF annotation and debug info
					transcript.snpEffAnnotations.add(annotations[i]);
					if (debug) {
						System.err.println("annotation = "+annotations[i]);
						System.err.println("geneName = "+geneName);
						System.err.println("transcriptID = "+transcriptID);
					}
					
				}
				
			}
			
			// write positions
			writer.write(chromo+"\t"+pos+"\t");
			
			// output lists of genes and transcripts
			for (Gene gene : geneLookup.values()) {
				writer.write(gene.name+"\t");
				
				if (debug) {
					System.err.println("\noutputting gene "+gene.name);
				}
				
				// print transcripts and snpEffAnnotations
				for (Transcript t : gene.transcripts.values()) {
					for (String annotation : t.snpEffAnnotations) {
						writer.write(annotation+";");
					}
				}
				writer.write("\t");
				
				// print the functional annotation for this gene
				String functionalAnnotation = annotationLookup.get(gene.name);
				if (functionalAnnotation == null) {
					writer.write("no functional annotation available");
				} else {
					writer.write(functionalAnnotation);
				}
				
				if (debug) {
					System.err.println("functional annotation:\n"+functionalAnnotation);
				}
				
				writer.write("\t");
			}
			
			// end this line
			writer.newLine();
			
			// update var
			snpCount++;
			
		}
		
		// report
		System.out.println("processed "+snpCount+ " SNPs");
		
		// tidy up
		reader.close();
		writer.close();
		
	}

	/**
	 * Parses the annotation file and returns a lookup between HORVU IDs and
	 * flat annotation strings.
	 */
	private static HashMap<String, String> parseAnnotationFile(File annotationFile) throws IOException {
		System.out.println("parsing annotation file");
		
		// init lookup
		HashMap<String, String> annotationLookup = new HashMap<String, String>();
		
		// parse the file
		BufferedReader reader = new BufferedReader(new FileReader(annotationFile));
		String line = null;
		
		while ((line = reader.readLine()) != null) {
			
			String[] tokens = line.split("\t");
			String geneID = tokens[1];	// e.g. HORVU.Hr1G014650
			String ahrdAnnotation = tokens[4];
			String goCodes = tokens[5];
			String pfamCodes = tokens[6];
			String iprCodes = tokens[7];
			
			// create a flat, textual annotation from these tokens
			StringBuilder sb = new StringBuilder();
			sb.append(geneID+";");
			sb.append(ahrdAnnotation+";");
			sb.append(goCodes+";");
			sb.append(pfamCodes+";");
			sb.append(iprCodes+";");
			
			// add to lookup
			annotationLookup.put(geneID, sb.toString());
			
		}
		
		reader.close();
		
		return annotationLookup;
		
	}
	
}
