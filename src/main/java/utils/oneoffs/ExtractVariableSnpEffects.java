/*
 * Counts, per gene and per VCF record, the transcripts and SnpEff effect entries in the INFO EFF
 * field. Each data line's EFF value is split into comma-separated annotations. From each
 * annotation a transcript ID is pulled by regex, its gene is taken as the text before the first
 * dot, and the effect is taken as the text before the first parenthesis. Genes are collected in a
 * map rebuilt for every record, so one output row is written per gene per SNP, and counts never
 * carry over between records.
 */
package utils.oneoffs;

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
 * For SNPs in a VCF that cause variation in gene annotation, write out their
 * gene annotation
 */
public class ExtractVariableSnpEffects {

	final static String USAGE = "java utils.oneoffs.ExtractVariableSnpEffects <VCF file> <output file>";
	static boolean debug = false;

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out
					.println("ERROR: Incorrect number of arguments supplied. Correct usage:\n" + USAGE);
			System.exit(1);
		}
		try {
			File vcfFile = new File(args[0]);
			File outputFile = new File(args[1]);
			extract(vcfFile, outputFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the SNPEff annotations from the VCF and writes per gene the number
	 * of transcripts and SNP effect annotations
	 * 
	 * @throws IOException
	 */
	private static void extract(File vcfFile, File outputFile) throws IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		writer.write("chromo\tpos\tgene\t#transcripts\t#snpEffAnnotations");
		writer.newLine();
		BufferedReader reader = new BufferedReader(new FileReader(vcfFile));
		String line = null;
		while ((line = reader.readLine()) != null) {
			if (!line.startsWith("#")) {
				String[] tokens = line.split("\t");
				String chromo = tokens[0];
				String pos = tokens[1];
				// INFO is the eighth VCF column; its entries are separated by semicolons.
				String[] infoTokens = tokens[7].split(";");
				String effToken = null;
				for (int i = 0; i < infoTokens.length; i++) {
					// The first INFO entry beginning with EFF is used, and only its first match is
					// taken.
					if (infoTokens[i].startsWith("EFF")) {
						effToken = infoTokens[i];
						effToken = effToken.replaceAll("EFF=", "");
						break;
					}
				}
				if (debug) {
					System.err.println("\nchromo = " + chromo);
					System.err.println("pos = " + pos);
					System.err.println("effToken = " + effToken);
				}
				// If a data line has no EFF entry, effToken is null and the record is skipped.
				if (effToken == null) {
					continue;
				}
				String[] annotations = effToken.split(",");

				// Rebuilt for each record, so the counts below are per SNP.
				HashMap<String, Gene> geneLookup = new HashMap<String, Gene>();
				// process the SNP effect annotations
				for (int i = 0; i < annotations.length; i++) {
					/* extract the transcript ID */
					String patternString = "HORVU.Hr1G......\\.\\d+";
					// The unescaped dots match any character; only the final dot before the digits
					// is literal.
					Pattern pattern = Pattern.compile(patternString);
					Matcher matcher = pattern.matcher(annotations[i]);
					String transcriptID = null;
					// If an annotation holds several matches, the last one wins.
					while (matcher.find()) {
						transcriptID = annotations[i].substring(matcher.start(), matcher.end());
					}
					if (transcriptID != null) {
						/* extract the gene */
						String geneName = transcriptID.substring(0, transcriptID.indexOf("."));

						Gene gene = geneLookup.get(geneName);
						if (gene == null) {
							gene = new Gene();
							gene.name = geneName;
							geneLookup.put(geneName, gene);
						}
						Transcript transcript = null;
						// Always null here, so a new Transcript is stored for every matching
						// annotation.
						if (transcript == null) {
							transcript = new Transcript();
							transcript.name = transcriptID;
							gene.transcripts.put(transcriptID, transcript);
						}
						/* extract SNP effect */
						String snpEffect = annotations[i].substring(0, annotations[i].indexOf("("));
						gene.snpEffAnnotations.add(snpEffect);
						if (debug) {
							System.err.println("annotation = " + annotations[i]);
							System.err.println("geneName = " + geneName);
							System.err.println("transcriptID = " + transcriptID);
							System.err.println("snpEffect = " + snpEffect);
						}
					}
				}
				/* Write out the gene records */
				for (Gene gene : geneLookup.values()) {
					writer.write(chromo + "\t" + pos + "\t" + gene.name + "\t"
							+ gene.transcripts.size() + "\t" + gene.snpEffAnnotations.size());
					writer.newLine();
				}
			}
		}
		reader.close();
		writer.close();
	}

}
