package utils.various.gff;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utils.entities.GTFEntry;
import utils.entities.Gene;

public class FindOverlappingGenesFromGTF {

	static boolean debug = false;
	/**
	 * Names of genes kept as the larger of an overlapping pair or as non-overlapping. Output
	 * filters them against unusableGenes.
	 */
	static TreeSet<String> usableGenes = new TreeSet<String>();
	static TreeSet<String> unusableGenes = new TreeSet<String>();
	static final String USAGE = "java utils.various.gff.FindOverlappingGenesFromGTF <GTF  input file> <GTF output file> ";
	static int numGenesProcessed = 0;
	static int numGenesSkipped = 0;
	/**
	 * Keyed by gene ID across all contigs, so a gene ID used on two contigs is merged into the
	 * gene from the first contig.
	 */
	static HashMap<String, Gene> globalGeneLookup = new HashMap<String, Gene>();
	
	
	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("ERROR: incorrect number of command line arguments supplied. Correct usage:\njava utils.various.gff.FindOverlappingGenesFromGTF <GTF  input file> <GTF output file> ");
			System.exit(1);
		}
		try {
			// parse args and init variables
			File gtfFile = new File(args[0]);
			// parse GTF file
			GTFParser gtfParser = new GTFParser();
			LinkedList<GTFEntry> gtfEntries = gtfParser.parse(gtfFile);
			// bin entries by their 'contig'
			// using a different name for this variable than in gffParser because this is GTFEntries.
			LinkedHashMap<String, LinkedList<GTFEntry>> gtfEntryLookup = binEntriesByContig(gtfEntries);
			binEntriesByGene(gtfEntryLookup);
			File usableGenesFile = new File(args[1]);
			BufferedWriter usableGenesWriter = new BufferedWriter(new FileWriter(usableGenesFile));
			outputListOfGenes(usableGenesWriter, usableGenes);
			System.out.println("numGenesProcessed = " + numGenesProcessed);
			System.out.println("numGenesSkipped = " + numGenesSkipped);
			System.out.println("DONE");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static LinkedHashMap<String, LinkedList<GTFEntry>> binEntriesByContig(LinkedList<GTFEntry> gtfEntries) {
		System.out.println("==binning entries by contig");
		LinkedHashMap<String, LinkedList<GTFEntry>> gtfEntryLookup = new LinkedHashMap<String, LinkedList<GTFEntry>>();
		for (GTFEntry gtfEntry : gtfEntries) {
			LinkedList<GTFEntry> entriesForSeq = gtfEntryLookup.get(gtfEntry.seqID);
			if (entriesForSeq == null) {
				entriesForSeq = new LinkedList<GTFEntry>();
				gtfEntryLookup.put(gtfEntry.seqID, entriesForSeq);
			}
			entriesForSeq.add(gtfEntry);
		}
		System.out.println("# contigs found = " + gtfEntryLookup.size());
		return gtfEntryLookup;
	}
	
	private static void binEntriesByGene(LinkedHashMap<String, LinkedList<GTFEntry>> gtfEntryLookup) {
		System.out.println("==binning entries by gene within contigs");
		for (String contigName : gtfEntryLookup.keySet()) {
			if (debug) System.out.println("\n####################contig " + contigName);
			LinkedList<GTFEntry> contigGTFEntries = gtfEntryLookup.get(contigName);
			HashMap<String, Gene> geneLookup = new HashMap<String, Gene>();		
			for (GTFEntry gtfEntry : contigGTFEntries) {
				if (debug) System.out.println("\nnew GTF entry:\n " + gtfEntry.toString());
				if (debug) System.out.println("gtfEntry.geneID: " + gtfEntry.geneID);
				if (debug) System.out.println("gtfEntry.attributeLookup:");
				// The lookup uses the gene_id attribute but the key stored is gtfEntry.geneID; the
				// two must be equal for later features to join their gene.
				Gene gene = globalGeneLookup.get(gtfEntry.attributeLookup.get("gene_id"));
				if (gene == null) {
					gene = new Gene();
					gene.name = gtfEntry.geneID;
					gene.contigName = contigName;
					gene.strand = gtfEntry.strand;
					gene.start = gtfEntry.start;
					gene.end = gtfEntry.end;
					geneLookup.put(gtfEntry.geneID, gene);
					// add first entry to gene
					gene.gtfFeatures.add(gtfEntry);
					globalGeneLookup.put(gtfEntry.geneID, gene);
					if (debug) System.out.println("\ncreated new gene: " + gene.name);
					numGenesProcessed++;
				}
				else {
					if (debug) System.out.println("feature type is not gene ");
					if (debug) System.out.println("gene: " + gene);
					gene.gtfFeatures.add(gtfEntry);
					gene.start = Math.min(gene.start, gtfEntry.start);
					gene.end = Math.max(gene.end, gtfEntry.end);
				}
			}
			if (debug) System.out.println("geneLookup.size() =  " + geneLookup.size());
				// Runs once per contig on that contig's new genes. The map is empty when all of
				// the contig's genes already existed on an earlier contig, and the contig is
				// then skipped.
				if (!geneLookup.isEmpty()) computeGeneOverlap(geneLookup);
		}
	}
	
	/*
	 * walk through the genes of a contig in their sorted order.
	 * start with first gene, compare to second gene.
	 * if they overlap on the same strand, mark the shorter one unusable and continue
	 * if don't overlap, keep both for outputting and continue
	 */
	private static void computeGeneOverlap(HashMap<String, Gene> geneLookup) {
		
		// sort genes using Gene's natural ordering
		if (debug) System.out.println("&&&&&&&&computeGeneOverlap");
		// Ordering and duplicate removal follow Gene.compareTo. Genes that compare equal collapse
		// into one, and the overlap test assumes ascending start.
		TreeSet<Gene> allGenesOnContig = new TreeSet<Gene>();
		for (Gene gene : geneLookup.values()) {
			allGenesOnContig.add(gene);
		}
		Iterator<Gene> iterator = allGenesOnContig.iterator();
        Gene currentGene = iterator.next();
        // the gene that reaches furthest so far on each strand
        HashMap<String, Gene> furthestGenes = new HashMap<String, Gene>();
        furthestGenes.put(currentGene.strand, currentGene);
        while (true) {
	        if (iterator.hasNext()) {
				Gene nextGene = iterator.next();
				if (furthestGenes.containsKey(nextGene.strand)) currentGene = furthestGenes.get(nextGene.strand);
				if (debug) System.out.println("comparing gene " + currentGene.name + " from " + currentGene.start + " to " + currentGene.end + " on strand " + currentGene.strand
						+ " and " + nextGene.name + " from " + nextGene.start + " to " + nextGene.end + " on strand " + nextGene.strand);
				// Assumes ascending start order, so only the end of the current gene is compared.
				// Touching coordinates, such as end 100 and next start 100, count as overlap. Each
				// gene is compared with the earlier gene on its strand that reaches furthest.
				boolean genesOverlap = (currentGene.end >= nextGene.start); // detect overlap between genes
				boolean sameStrand = currentGene.strand.equals(nextGene.strand);
				if (genesOverlap && sameStrand) {
					if (debug) System.out.println("genes overlap");
					Gene biggerGene = findBiggerGene(currentGene, nextGene);
					// The loser goes into unusableGenes, which wins at output even if the same
					// gene was also added as usable in another comparison.
					usableGenes.add(biggerGene.name);
					if (debug) System.out.println("only outputting bigger gene = " + biggerGene.name);
					numGenesSkipped++;
				}
				else {
					if (debug) System.out.println("no overlap - outputting both genes");
					usableGenes.add(currentGene.name);
					usableGenes.add(nextGene.name);
				}
				
	            if (!sameStrand || nextGene.end > currentGene.end) furthestGenes.put(nextGene.strand, nextGene);
	        }
	        else {
	        	break;
	        }
		}
        // A single gene never enters the loop, so it is added here.
        if (allGenesOnContig.size() == 1) {
        	if (debug) System.out.println("only one gene on contig  - outputting gene");
			usableGenes.add(currentGene.name);
		}
	}
	
	private static Gene findBiggerGene(Gene gene1, Gene gene2) {
		Gene biggerGene = null;
		// Length is end minus start, one less than the inclusive span; on equal length gene1 is
		// dropped.
		int lengthGene1 = gene1.end - gene1.start;
		int lengthGene2 = gene2.end - gene2.start;
		if (lengthGene1 <= lengthGene2) {
			if (debug) System.out.println("adding gene " + gene1.name + " to list of unusable genes");
			unusableGenes.add(gene1.name);
			biggerGene = gene2;
		}
		else {
			if (debug) System.out.println("adding gene " + gene2.name + " to list of unusable genes");
			unusableGenes.add(gene2.name);
			biggerGene = gene1;
		}
		return biggerGene;
	}
	
	private static void outputListOfGenes(BufferedWriter writer, TreeSet<String> genes) throws IOException {
		if (debug) System.out.println("\noutputting genes to GTF file");
		if (debug) System.out.println("\nunusableGenes = " + unusableGenes.toString());
		for (String geneName : genes) {
			if (debug) System.out.println("gene = " + geneName);
			if (unusableGenes.contains(geneName)) {
				if (debug) System.out.println("NOT outputting this gene");
			}
			else {
				if (debug) System.out.println("outputting this gene");
				Gene gene = globalGeneLookup.get(geneName);
				// Features are written in file order, grouped by gene, with genes in name order.
				for (GTFEntry entry : gene.gtfFeatures) {
					writer.write(entry.toString());
					writer.newLine();
				}
			}
		}
		// The writer passed in is closed here, so it cannot be used after this call.
		writer.close();
	}
	
	// extract ID
	private static String getIDFromString(String str, String regex) {
		if (debug) System.out.println("extracting ID from string " + str + " using regex " + regex);
		String id = null;
		try {
			Pattern p = Pattern.compile(regex);
	        Matcher m = p.matcher(str);
	        m.find();
	        id = str.substring(m.start(), m.end());
		}
		catch (IllegalStateException e) {
			// no match: id stays null
		}
		if (debug) System.out.println("ID extracted = " + id);
		return id;
	}
	
}
