package utils.paralogs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.TreeSet;

import utils.entities.GTFEntry;
import utils.entities.Gene;
import utils.various.gff.GTFParser;

/**
 * Finds overlapping genes from GTF file, and only outputs the larger of the overlapping genes
 *
 */
public class FindOverlappingGenesFromGTF {

    static boolean					debug					= true;
    static TreeSet<Gene>			usableGenes				= new TreeSet<>();
    static TreeSet<Gene>			unusableGenes			= new TreeSet<>();
    final static String				USAGE = "java -Xmx2g utils.paralogs.FindOverlappingGenesFromGTF <GTF file> <output file, usable genes> <output file, unusable genes>";
    static int					numGenesProcessed			= 0;
    static int					numGenesSkipped			= 0;

    public static void main(String[] args) {

        // A wrong argument count only prints the usage; the run still goes on and fails on the
        // first missing argument.
        if (args.length != 3)
            System.out.println(USAGE);
        try {
            // create GTFEntry objects
            File gtfFile = new File(args[0]);
            // Input order is kept: the LinkedHashMap holds contigs in first-seen order and each
            // list holds entries in file order.
            LinkedList<GTFEntry> gtfEntries = GTFParser.parse(gtfFile);
            // create lookup of contigs with lists of GTF entries from that contig
            LinkedHashMap<String, LinkedList<GTFEntry>> gtfEntryLookup = binEntriesByContig(gtfEntries);
            // create genes from GTF entries within each contig, and determine which ones can / can't be used
            binEntriesByGene(gtfEntryLookup);
            // a gene discarded in one pair may have been added as usable in its other pair
            usableGenes.removeAll(unusableGenes);

            File usableGenesFile = new File(args[1]);
            // Writers are closed by outputListOfGenes, not here.
            BufferedWriter usableGenesWriter = new BufferedWriter(new FileWriter(usableGenesFile));
            outputListOfGenes(usableGenesWriter, usableGenes);

            File unusableGenesFile = new File(args[2]);
            BufferedWriter unusableGenesWriter = new BufferedWriter(new FileWriter(unusableGenesFile));
            outputListOfGenes(unusableGenesWriter, unusableGenes);

            System.out.println("numGenesProcessed = " + numGenesProcessed);
            System.out.println("numGenesSkipped = " + numGenesSkipped);
            System.out.println("DONE");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * create lookup of lists of GTF entries, binned by contig
     * @param gtfEntries
     * @return
     */
    private static LinkedHashMap<String, LinkedList<GTFEntry>> binEntriesByContig(LinkedList<GTFEntry> gtfEntries) {
        System.out.println("==binning entries by contig");
        LinkedHashMap<String, LinkedList<GTFEntry>> gtfEntryLookup = new LinkedHashMap<>();
        for (GTFEntry gtfEntry : gtfEntries) {
            LinkedList<GTFEntry> entriesForSeq = gtfEntryLookup.get(gtfEntry.seqID);
            if (entriesForSeq == null) {
                entriesForSeq = new LinkedList<>();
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
            HashMap<String, Gene> geneLookup = new HashMap<>();
            for (GTFEntry gtfEntry : contigGTFEntries) {
                Gene gene = geneLookup.get(gtfEntry.geneID);
                if (gene == null) {
                    gene = new Gene();
                    gene.name = gtfEntry.geneID;
                    gene.contigName = contigName;
                    geneLookup.put(gene.name, gene);
                    if (debug) System.out.println("found new gene: " + gene.name);
                }
                gene.gtfExons.add(gtfEntry);
            }
            // compute overlaps between genes in the geneLookup
            computeGeneOverlap(geneLookup);
            // Counts distinct gene ids per contig, so an id seen on two contigs counts as two
            // genes.
            numGenesProcessed += geneLookup.size();
        }
    }

    /**
     * tries to find neighbouring genes on different strands that overlap.<br>
     * If they overlap, it keeps the bigger gene and discards the other<br>
     * (if lengths are equal, only one is discarded, the other usable)<br>
     * @param geneLookup
     */
    private static void computeGeneOverlap(HashMap<String, Gene> geneLookup) {
        if (debug)
            System.out.println("&&&&&&&&computeGeneOverlap");

        // first get gene start and end for each gene
        for (Gene gene : geneLookup.values()) {
            gene.start = findGeneStart(gene);
            gene.end = findGeneEnd(gene);
            // also get gene strand
            gene.strand = findGeneStrand(gene);
        }
        // then sort all genes into a treeset
        TreeSet<Gene> allGenesOnContig = new TreeSet<>();
        for (Gene gene : geneLookup.values())
            allGenesOnContig.add(gene);

        // initialise gene objects
        Iterator<Gene> iterator = allGenesOnContig.iterator();
        // A contig always has at least one gene, since it exists only because an entry was binned
        // into it, so next() cannot fail here.
        Gene currentGene = iterator.next();

        // then loop through them and find whether any of the gene pairs overlap
        while (iterator.hasNext()) {
            Gene nextGene = iterator.next();
            if (debug) System.out.println("comparing gene " + currentGene.name + " from " + currentGene.start + " to " + currentGene.end + " on strand " + currentGene.strand + " and " +  nextGene.name + " from " + nextGene.start + " to " + nextGene.end + " on strand " + nextGene.strand);
            // Assumes the TreeSet orders genes by start; an end equal to the next start counts as
            // an overlap.
            boolean genesOverlap = currentGene.end >= nextGene.start;
            boolean differentStrands = !(currentGene.strand.equals(nextGene.strand));
            if (genesOverlap && differentStrands) {
                if (debug) System.out.println("genes overlap");
                // if overlapping, the gene with more bases of sequence should be kept and the gene with fewer bases of sequence should be discarded
                Gene biggerGene = findBiggerGene(currentGene, nextGene);
                usableGenes.add(biggerGene);
                nextGene = biggerGene;
                // Output the bigger gene
                if (debug) System.out.println("only outputting bigger gene = " + biggerGene.name);
                numGenesSkipped ++;
            } else {
                // If the genes don't overlap or are on the same strand, output both genes
                if (debug) System.out.println("no overlap - outputting both genes");
                usableGenes.add(currentGene);
                usableGenes.add(nextGene);
            }
            currentGene = nextGene;
        }

        // With a single gene the loop never runs, so that gene is added here.
        if (allGenesOnContig.size() == 1) {
            if (debug) System.out.println("only one gene on contig  - outputting gene");
            usableGenes.add(currentGene);
        }
    }

    private static Gene findBiggerGene(Gene gene1, Gene gene2) {
        // Lengths are end minus start, so a one-base gene has length 0; this is consistent for
        // both genes.
        int lengthGene1 = gene1.end - gene1.start;
        int lengthGene2 = gene2.end - gene2.start;
        // On a tie gene1 is discarded and gene2 kept.
        if (lengthGene1 <= lengthGene2) {
            unusableGenes.add(gene1);
            return gene2;
        } else {
            unusableGenes.add(gene2);
            return gene1;
        }
    }

    private static String findGeneStrand(Gene gene) {
        String currentStrand = null;
        for (GTFEntry exon : gene.gtfExons) {
            // All exons of a gene must share one strand; a mismatch stops the whole program with
            // status 1 and no output files.
            if ((currentStrand == null) || (currentStrand.equals(exon.strand)))
                currentStrand = exon.strand;
            else {
                System.out.println("ERROR: exons from gene " + gene.name + " predicted on different strands!");
                System.exit(1);
            }
        }
        return currentStrand;
    }

    private static int findGeneStart(Gene gene) {
        // A gene always has at least one exon, so the sentinel MAX_VALUE is always replaced.
        int start = Integer.MAX_VALUE;
        for (GTFEntry exon : gene.gtfExons) {
            if (exon.start < start)
                start = exon.start;
        }
        return start;
    }

    private static int findGeneEnd(Gene gene) {
        int end = Integer.MIN_VALUE;
        for (GTFEntry exon : gene.gtfExons) {
            if (exon.end > end)
                end = exon.end;
        }
        return end;
    }

    private static void outputListOfGenes(BufferedWriter writer, TreeSet<Gene> genes) throws IOException {
        for (Gene gene : genes) {
            writer.write(gene.name);
            writer.newLine();
        }
        writer.close();
    }
}
