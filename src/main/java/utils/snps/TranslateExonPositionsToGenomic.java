/*
 * Lifts SNV positions from transcript coordinates onto genomic coordinates. main parses a VCF
 * whose contig column holds transcript IDs and a GTF whose exon lines are grouped by
 * transcript_id. convertSNPPositions then walks each transcript's exons to find the genomic base,
 * logging each mapping to a tab-separated map file. The converted entries are screened so only the
 * first entry per genomic contig and position survives, then written out with the parser's main
 * headers. Arguments are the VCF, GTF, output VCF and map file paths, in that order.
 */
package utils.snps;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import utils.entities.GTFEntry;
import utils.entities.VCFEntry;
import utils.snps.vcf.parsing.VCFEmitter;
import utils.snps.vcf.parsing.VCFParser;

public class TranslateExonPositionsToGenomic {

	/**
	 * When true, prints the per-exon length arithmetic to stdout.
	 */
	static boolean debug = false;

	public static void main(String[] args) {
		try {
			File vcfFile = new File(args[0]);
			File gtfFile = new File(args[1]);
			File outFile = new File(args[2]);
			File mapFile = new File(args[3]);
			//parse SNV VCF file
			System.out.println("parsing VCF file");
			VCFParser vcfParser = new VCFParser();
			LinkedList<VCFEntry> vcfEntries = vcfParser.parseVCF(vcfFile);
			System.out.println("" + vcfEntries.size() + " VCF entries parsed");
			//parse refseq,contig,exon data from GTF file
			System.out.println("parsing GTF file");
			HashMap<String, LinkedList<GTFEntry>> transcriptNameLookup = parseGTF(gtfFile);
			//convert SNV positions
			System.out.println("converting SNP positions");
			LinkedList<VCFEntry> newEntries = convertSNPPositions(vcfEntries, transcriptNameLookup, mapFile);
			//check for duplicates in converted SNPs
			System.out.println("\nchecking for duplicates");
			LinkedList<VCFEntry> cleanedEntries = screenSNPsForDuplicates(newEntries);
			//output converted SNPs to file
			System.out.println("outputting " + cleanedEntries.size() + " cleaned entries to file");
			VCFEmitter.outputWholeVCFFile(vcfParser.mainHeaders, cleanedEntries, outFile);
			System.out.println("DONE");
		} catch (Exception e) {
			// Any exception, including fewer than four arguments, is only printed here and is not
			// rethrown.
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the first entry seen for each contig and position pair and drops later ones,
	 * preserving input order.
	 */
	private static LinkedList<VCFEntry> screenSNPsForDuplicates(
			LinkedList<VCFEntry> newEntries) {
		//for each contig, keep a list of all SNP positions
		LinkedList<VCFEntry> cleanedEntries = new LinkedList<VCFEntry>();
		HashMap<String, ArrayList<Integer>> contigLookup = new HashMap<String, ArrayList<Integer>>();
		for (VCFEntry vcfEntry : newEntries) {
			ArrayList<Integer> list = contigLookup.get(vcfEntry.contig);
			if (list==null) {
				list = new ArrayList<Integer>();
				list.add(vcfEntry.position);
				contigLookup.put(vcfEntry.contig, list);
				cleanedEntries.add(vcfEntry);
			} else {
				// contains scans the whole list, so each check costs time linear in the SNPs
				// already kept on that contig.
				if (!list.contains(vcfEntry.position)) {
					list.add(vcfEntry.position);
					cleanedEntries.add(vcfEntry);
				}
			}
		}
		return cleanedEntries;
	}
	private static LinkedList<VCFEntry> convertSNPPositions(
			LinkedList<VCFEntry> vcfEntries,
			HashMap<String, LinkedList<GTFEntry>> transcriptNameLookup, File mapFile) throws IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(mapFile));
		LinkedList<VCFEntry> newEntries = new LinkedList<VCFEntry>();
		int numProcessed = 0;
		for (VCFEntry vcfEntry : vcfEntries) {
			numProcessed++;
			System.out.print("\rprocessing SNP " + numProcessed);
			// SNPs whose transcript has no GTF exons are dropped and get no map file line.
			if (!transcriptNameLookup.containsKey(vcfEntry.contig)) continue;
			writer.write(vcfEntry.contig + "\t" + vcfEntry.position + "\t");
			//the VCF contig is the transcript ID; look up its exons
			LinkedList<GTFEntry> exons = transcriptNameLookup.get(vcfEntry.contig);
			if (debug) System.out.println("num exons = " + exons.size());
			//quit if the exons are spread over different contigs
			boolean exonsOnSameContig = areExonsOnSameContig(exons);
			// A transcript split across contigs ends the whole process, before the map file is
			// closed or any VCF output is written.
			if (!exonsOnSameContig) {System.out.println("exons not on same contig!");System.exit(1);}
			int totalLength = 0;
			int newSNPPos = -1;
			int exonsCounted = 0;
			//if so, convert SNPs
			if (exons.size()!=1) {
				// Exons are taken in GTF file order, and their lengths are summed as transcript
				// offsets.
				for (GTFEntry exon : exons) {
					int length = exons.get(exonsCounted).end-exons.get(exonsCounted).start + 1;
					//skip to next exon if snp position doesn't fall inside this one
					if (totalLength+length>=vcfEntry.position) {
						break;
					}
					totalLength+=length;
					exonsCounted++;
					if (debug) {
						System.out.println("exons.get(exonsCounted).start = " + exons.get(exonsCounted).start);
						System.out.println("exons.get(exonsCounted).stop = " + exons.get(exonsCounted).end);
						System.out.println("exon length = " + length);
						System.out.println("# exons counted = " + exonsCounted);
						System.out.println("totalLength = " + totalLength);
					}
				}
				// Example: exons 100-109 (length 10) and 200-219 (length 20) with position 15. The
				// first exon gives 10 < 15, so totalLength becomes 10 and the second exon is
				// chosen. 15 - 10 + 200 = 205, and the decrement below gives 204.
				newSNPPos = vcfEntry.position - totalLength + exons.get(exonsCounted).start;
			} else {
				//single exon: offset the position from the exon start
				totalLength = exons.get(0).end-exons.get(0).start + 1;
				if (debug) System.out.println("totalLength = " + totalLength);
				// This is the multi-exon formula with totalLength 0. For example, position 1 with
				// start 500 gives 501, which the decrement turns into 500.
				newSNPPos = vcfEntry.position + exons.get(0).start;
			}
			// The decrement is needed because transcript positions count from 1, so offset 1 must
			// land on the exon start itself.
			newSNPPos--;
			// a minus-strand transcript runs from the end of its exon, so the position is mirrored
			// within that exon
			GTFEntry snpExon = exons.get(exonsCounted);
			// Example: exon 200-219 and forward position 204 give 200 + 219 - 204 = 215. Only the
			// exon holding the SNP is mirrored.
			if ("-".equals(snpExon.strand)) newSNPPos = snpExon.start + snpExon.end - newSNPPos;
			if (debug) System.out.println("++++++new SNP pos = " + newSNPPos);
			if (debug) System.out.println("new contig name = " + exons.get(0).contigName);
			// Each map file line holds transcript, original position, genomic contig and new
			// position, one line per converted SNP, duplicates included.
			writer.write(exons.get(0).contigName + "\t" + newSNPPos + "\n");
			//create new entries
			VCFEntry newEntry = new VCFEntry();
			newEntries.add(newEntry);
			newEntry.contig = exons.get(0).contigName;
			newEntry.position = newSNPPos;
			newEntry.ID = vcfEntry.ID;
			newEntry.ref = vcfEntry.ref;
			newEntry.alt = vcfEntry.alt;
			newEntry.qual = vcfEntry.qual;
			newEntry.filter = vcfEntry.filter;
			newEntry.info = vcfEntry.info;
			newEntry.format = vcfEntry.format;
			newEntry.sampleInfos = vcfEntry.sampleInfos;
		}
		writer.close();
		return newEntries;
	}
	/**
	 * An empty list or a single exon counts as being on the same contig.
	 */
	private static boolean areExonsOnSameContig(LinkedList<GTFEntry> exons) {
		boolean exonsOnSameContig = true;
		String previousContig = null;
		for (GTFEntry exon : exons) {
			if (previousContig!=null && !exon.contigName.equals(previousContig)) {
				exonsOnSameContig = false;
			}
			previousContig = exon.contigName;
		}
		return exonsOnSameContig;
	}
	private static HashMap<String, LinkedList<GTFEntry>> parseGTF(
			File gtfFile) {
		HashMap<String, LinkedList<GTFEntry>> transcriptNameLookup = new HashMap<String, LinkedList<GTFEntry>>();
		// If the file cannot be read, the trace is printed and whatever was collected so far is
		// returned, possibly empty.
		try (BufferedReader reader = new BufferedReader(new FileReader(gtfFile))) {
			String line = null;
			while ((line=reader.readLine())!=null) {
				String[] tokens = line.split("\t");
				GTFEntry gtfEntry = new GTFEntry();
				try {
				gtfEntry.contigName = tokens[0].trim();
				gtfEntry.start = Integer.parseInt(tokens[3]);
				gtfEntry.end = Integer.parseInt(tokens[4]);
				gtfEntry.strand = tokens[6].trim();
				//attribute values are quoted; the offsets skip the quotes
				int tIDstartIndex = tokens[8].indexOf("transcript_id ") + 15;
				int tIDendIndex = tokens[8].indexOf(";", tIDstartIndex) - 1;
				gtfEntry.transcriptID = tokens[8].substring(tIDstartIndex,tIDendIndex);
				int exonNoStartIndex = tokens[8].indexOf("exon_number ") + 13;
				int exonNoEndIndex = tokens[8].indexOf(";", exonNoStartIndex) - 1;
				String exonNumberStr = tokens[8].substring(exonNoStartIndex,exonNoEndIndex);
				gtfEntry.exonNumber = Integer.parseInt(exonNumberStr);
				} catch (RuntimeException e) {
					System.err.println("skipping unparsable GTF line: " + line);
					continue;
				}
				// Each list keeps the exons in file order. The stored exon number is not used to
				// sort them.
				LinkedList<GTFEntry> list = transcriptNameLookup.get(gtfEntry.transcriptID);
				if (list==null) {
					list = new LinkedList<GTFEntry>();
					transcriptNameLookup.put(gtfEntry.transcriptID, list);
				}
				list.add(gtfEntry);
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return transcriptNameLookup;
	}

}
