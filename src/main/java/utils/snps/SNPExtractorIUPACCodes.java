/*
 * Builds probe-style sequences for every VCF variant, writing each to a tab file with its alleles
 * in brackets and to a FASTA file with N. Any other variant lying inside a flank is written as an
 * IUPAC ambiguity code instead of the reference base. Variants are first grouped per contig into
 * position-sorted maps. For each variant the flanks are cut, checkForSNPsInFlankingRegions fills
 * its left and right neighbour lists, and getFlankingRegionWithAmbigCodes rewrites each flank from
 * those lists. processSNPsOnContig runs the same steps on one contig's map and stores the result
 * in each SNP rather than writing files.
 */
package utils.snps;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import utils.entities.Contig;
import utils.entities.SNP;
import utils.entities.VCFEntryLite;
import utils.fasta.FastaParser;
import utils.snps.vcf.parsing.VCFParser;

/**
 * Program that uses the IUPAC ambiguity codes in the flanking regions of SNPs to encode other SNPs that appear in those flanking regions.
 */
public class SNPExtractorIUPACCodes {
    
    /**
     * Holds -1 until main sets it from the first argument; processAllSNPs reads this field, while
     * the public methods take the length as a parameter.
     */
    static int flankingRegionLength = -1;
    
    static final String USAGE = "USAGE: java utils.snps.SNPExtractorIUPACCodes <flankingRegionLength> <contigs in FASTA file> <vcf file> <output file, tabbed> <output file, FASTA>";
    
    public static void main(String[] args) {
        
        if (args.length != 5) {
            System.out.println(USAGE);
            System.exit(1);
        }
        
        // This parse sits outside any try, so a non-numeric length ends main with an uncaught
        // exception.
        flankingRegionLength = Integer.parseInt(args[0]);
        File referenceFASTAFile = new File(args[1]);
        File vcfFile = new File(args[2]);
        File tabbedOutputFile = new File(args[3]);
        File fastaOutputFile = new File(args[4]);
        
        processAllSNPs(tabbedOutputFile, referenceFASTAFile, vcfFile, fastaOutputFile);
    }

    private static void processAllSNPs(File tabbedOutputFile, File referenceFASTAFile, File vcfFile, File fastaOutputFile) {
        
        try {
            BufferedWriter tabFileWriter = new BufferedWriter(new FileWriter(tabbedOutputFile));
            BufferedWriter fastaFileWriter = new BufferedWriter(new FileWriter(fastaOutputFile));
            LinkedHashMap<String, String> contigLookup = FastaParser.parseFile(referenceFASTAFile);
            
            System.out.println("processing VCF file");
            HashMap<String, VCFEntryLite> vcfEntries = VCFParser.parseVCFLite(vcfFile);
            
            System.out.println("preparing lookup table");
            HashMap<String, TreeMap<Integer, SNP>> snpLookup = new HashMap<String, TreeMap<Integer, SNP>>();
            
            // Every FASTA contig gets a map, even one with no variants; such maps are iterated
            // with nothing to do.
            for (String refSeq : contigLookup.keySet()) {
                snpLookup.put(refSeq, new TreeMap<Integer, SNP>());
            }
            
            System.out.println("extracting description info for SNPs");
            for (VCFEntryLite vcfEntry : vcfEntries.values()) {
                // Keyed by position, so two VCF entries at the same contig and position keep only
                // the one put last; the TreeMap then yields variants in ascending position order.
                snpLookup.get(vcfEntry.snp.refSeqName).put(vcfEntry.snp.position, vcfEntry.snp);
            }
            
            System.out.println("extracting flanking regions");
            int snpCount = 0;
            
            for (String refSeqName : snpLookup.keySet()) {
                TreeMap<Integer, SNP> treeMap = snpLookup.get(refSeqName);
                Iterator it = treeMap.entrySet().iterator();
                
                while (it.hasNext()) {
                    Map.Entry<Integer, SNP> entry = (Map.Entry)it.next();
                    SNP snp = entry.getValue();
                    snpCount++;
                    System.out.print("\rSNP " + snpCount);
                    String contigSequence = contigLookup.get(snp.refSeqName);
                    
                    // This is the same 1-based window as the plain extractor: position 100 with
                    // length 60 gives left contig indices 39..98 and right indices 100..159. There
                    // is no per-variant catch, so an out-of-range position throws into the outer
                    // handler and stops all remaining variants.
                    int flankingRegionStart = snp.position-flankingRegionLength-1;
                    int flankingRegionStop = snp.position+flankingRegionLength;
                    
                    if (flankingRegionStart < 0) {
                        flankingRegionStart = 0;
                    }
                                                
                    if (flankingRegionStop > contigSequence.length()) {
                        flankingRegionStop = contigSequence.length();
                    }
                    
                    snp.lhFlankingRegion = contigSequence.substring(flankingRegionStart, snp.position-1);
                    snp.rhFlankingRegion = contigSequence.substring(snp.position, flankingRegionStop);
                    
                    // Neighbours must be collected before output, because outputSNP rewrites the
                    // flanks from those lists.
                    checkForSNPsInFlankingRegions(snp, treeMap, flankingRegionLength);
                    outputSNP(snp, tabFileWriter, fastaFileWriter);
                }
            }
            
            tabFileWriter.close();
            fastaFileWriter.close();
            System.out.println("\nDONE");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Works on contig.consensusSeq and stores the bracketed sequence in snp.sequence, writing
     * nothing. The neighbour lists are not cleared here before checkForSNPsInFlankingRegions
     * appends to them.
     */
    public static void processSNPsOnContig(TreeMap<Integer, SNP> treeMap, int flankingRegionLength, Contig contig){
        
        Iterator it = treeMap.entrySet().iterator();
        
        while (it.hasNext()) {
            Map.Entry<Integer, SNP> entry = (Map.Entry)it.next();
            SNP snp = entry.getValue();
            
            String contigSequence =  contig.consensusSeq;
                        
            int flankingRegionStart = snp.position-flankingRegionLength-1;
            int flankingRegionStop = snp.position+flankingRegionLength;
            
            if (flankingRegionStart < 0) {
                flankingRegionStart = 0;
            }
                                        
            if (flankingRegionStop > contigSequence.length()) {
                flankingRegionStop = contigSequence.length();
            }
            
            snp.lhFlankingRegion = contigSequence.substring(flankingRegionStart, snp.position-1);
            snp.rhFlankingRegion = contigSequence.substring(snp.position, flankingRegionStop);
            
            checkForSNPsInFlankingRegions(snp, treeMap, flankingRegionLength);
            String lhFlankingRegionWithAmbigCodes = getFlankingRegionWithAmbigCodes(snp, true);
            String rhFlankingRegionWithAmbigCodes = getFlankingRegionWithAmbigCodes(snp, false);
            snp.sequence = lhFlankingRegionWithAmbigCodes+"["+snp.getPolymorphism()+"]"+rhFlankingRegionWithAmbigCodes;
        }        
    }
    
    private static void outputSNP(SNP snp, BufferedWriter tabFileWriter, BufferedWriter fastaFileWriter) throws IOException {
        
        String lhFlankingRegionWithAmbigCodes = getFlankingRegionWithAmbigCodes(snp, true);
        String rhFlankingRegionWithAmbigCodes = getFlankingRegionWithAmbigCodes(snp, false);
        String snpSequence = lhFlankingRegionWithAmbigCodes+"["+snp.getPolymorphism()+"]"+rhFlankingRegionWithAmbigCodes;
        // The tab line holds the contig, the 1-based position, then the ambiguity-coded flanks
        // around the bracketed polymorphism; the FASTA header below uses contig_position as the
        // name.
        tabFileWriter.write(snp.refSeqName+"\t"+snp.position+"\t"+snpSequence+"\n");
                
        String fastaSequence = lhFlankingRegionWithAmbigCodes+"N"+rhFlankingRegionWithAmbigCodes;
        fastaFileWriter.write(">"+snp.refSeqName+"_"+snp.position+"\n"+fastaSequence+"\n");
    }

    /**
     * The left flank always ends just before the target and the right flank always starts just
     * after it, even when clipped, so a neighbour's index follows from its distance d alone. On
     * the left the index is L-d: for target 100 with a 60-base left flank, a neighbour at 95 gives
     * index 55, which is contig index 94, position 95. On the right the index is d-1: a neighbour
     * at 103 gives index 2, which is contig index 102.
     */
    public static String getFlankingRegionWithAmbigCodes(SNP targetSNP, boolean isLeftFlankingRegion) {
        
        String flankingRegSeq = null;
        ArrayList<SNP> snpsInFlankingRegion = null;
        
        if (isLeftFlankingRegion) {
            snpsInFlankingRegion = targetSNP.snpsInLeftFlankingRegion;
            flankingRegSeq = targetSNP.lhFlankingRegion;
        }
        else {
            snpsInFlankingRegion = targetSNP.snpsInRightFlankingRegion;
            flankingRegSeq = targetSNP.rhFlankingRegion;
        }
        
        for (SNP flankingSNP : snpsInFlankingRegion) {
            int snpPosOnFlankingReg = -1;
            int distance = Math.abs(targetSNP.position - flankingSNP.position);
            
            if (isLeftFlankingRegion) {
                snpPosOnFlankingReg = (targetSNP.lhFlankingRegion.length()-1) - (distance-1);
            }
            else {
                snpPosOnFlankingReg = distance - 1;
            }
            
            // The returned string replaces the flank, so each further neighbour is applied on top
            // of earlier replacements.
            flankingRegSeq = SNPUtils.replaceBaseWithIUPACCode(flankingRegSeq, flankingSNP, snpPosOnFlankingReg);
        }
        
        return flankingRegSeq;
    }
    
    /**
     * Records every other SNP within flankingRegionLength bases on the side where it lies. A SNP
     * exactly that distance away is at the flank's outermost base and is encoded too.
     * Each call scans the whole contig, so the work is quadratic per contig.
     */
    private static void checkForSNPsInFlankingRegions(SNP targetSNP, TreeMap<Integer, SNP> sortedMapofSNPsOnUnigene, int flankingRegionLength) {
        
        Iterator it = sortedMapofSNPsOnUnigene.entrySet().iterator();
        
        while (it.hasNext()) {
            Map.Entry<Integer, SNP> entry = (Map.Entry)it.next();
            SNP snp = entry.getValue();
            
            // Compared by identity; the TreeMap holds one SNP per position, so this only skips the
            // target itself.
            if (targetSNP != snp) {
                int distance = targetSNP.position - snp.position;
                
                // distance is target minus neighbour, so a negative value means the neighbour lies
                // to the right.
                if (Math.abs(distance) <= flankingRegionLength) {
                    if (distance < 0) {
                        targetSNP.snpsInRightFlankingRegion.add(snp);
                    }
                    else {
                        targetSNP.snpsInLeftFlankingRegion.add(snp);
                    }
                    // The flag is set on the neighbour, not the target; because the test is
                    // symmetric, both members of a close pair end up flagged once each has been
                    // the target.
                    snp.otherSNPsInFlankingRegion = true;
                }
            }
        }
    }
    
}
