/*
 * Cuts each VCF variant out of its contig with up to a fixed number of bases on each side and
 * writes it twice. The first copy is a tab-separated line with the alleles in brackets, and the
 * second a FASTA record with N at the variant. main opens both writers into static fields before
 * extract runs and closes them afterwards, which flushes the buffered output.
 */
package utils.snps;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import utils.entities.SNP;
import utils.entities.VCFEntryLite;
import utils.fasta.FastaParser;
import utils.snps.vcf.parsing.VCFParser;

/**
 * Program to extract SNPs from a VCF file and output them in a tabbed file as well as in edited FASTA format.
 */
public class SNPExtractor {
    
    /**
     * Default only; main replaces it with the first argument before extract reads it.
     */
    static int flankingRegionLength = 60;
    static final String USAGE = "USAGE: java utils.snps.SNPExtractor <flankingRegionLength> <contigs in FASTA file> <VCF input file> <base name for output files>";
    static BufferedWriter spreadsheetWriter;
    static BufferedWriter fastaWriter;

    public static void main(String[] args) {
        
        if (args.length != 4) {
            System.out.println(USAGE);
            System.exit(1);
        }
        
        try {
            flankingRegionLength = Integer.parseInt(args[0]);
            File fastaFile = new File(args[1]);
            File vcfFile = new File(args[2]);
            String nameBase = args[3];
            
            spreadsheetWriter = new BufferedWriter(new FileWriter(new File(nameBase + ".txt")));
            fastaWriter = new BufferedWriter(new FileWriter(new File(nameBase + ".fasta")));
            
            extract(fastaFile, vcfFile);
            
            spreadsheetWriter.close(); 
            fastaWriter.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void extract(File fastaFile, File vcfFile) throws IOException {
        
        LinkedHashMap<String, String> contigLookup = FastaParser.parseFile(fastaFile, true);
        System.out.println("======parsing VCF file");
        HashMap<String, VCFEntryLite> vcfEntries = VCFParser.parseVCFLite(vcfFile);
        
        int numSNPSOutput = 0;
        int count = 0;
        System.out.println("iterating over SNPS");
        
        // Values come from a HashMap, so output order follows its iteration order rather than the
        // VCF's line order.
        for (VCFEntryLite vcfEntry : vcfEntries.values()) {
            count++;
            System.out.print("\rSNP number " + count);
            SNP snp = new SNP();
            snp.position = vcfEntry.position;
            snp.refSeqName = vcfEntry.contig;
            snp.ref = vcfEntry.ref;
            snp.alt = vcfEntry.alt;
            
            String contigSequence = contigLookup.get(snp.refSeqName);
            
            // Positions are 1-based, so the variant sits at index position-1. With a flank of 60
            // and position 100, start is 39 and stop 160, giving left indices 39..98 and right
            // indices 100..159, 60 bases each.
            int start = snp.position-flankingRegionLength-1;
            int stop = snp.position+flankingRegionLength;
            
            // Near either contig end the flanks are clipped; for example, position 10 gives a
            // 9-base left flank.
            if (start < 0) {
                start = 0;
            }
            
            if (stop > contigSequence.length()) {
                stop = contigSequence.length();
            }
            
            // SNPs whose flanking regions cannot be cut from the contig are skipped
            try {
                // A position past the contig's end makes the right substring's end precede its
                // start, which throws and is caught below, dropping that variant without counting
                // it.
                String lhFlankingRegion = contigSequence.substring(start, snp.position-1);
                String rhFlankingRegion = contigSequence.substring(snp.position, stop);
                String snpSequenceWithBrackets = lhFlankingRegion+"["+snp.ref+"/"+snp.alt+"]"+rhFlankingRegion;
                String snpSequenceWithN = lhFlankingRegion+"N"+rhFlankingRegion;
                String snpName = snp.refSeqName+"_"+snp.position;
                
                spreadsheetWriter.write(snpName+"\t"+snpSequenceWithBrackets+"\n");
                fastaWriter.write(">"+snpName+"\n"+snpSequenceWithN+"\n");
                numSNPSOutput++;
            }
            catch (StringIndexOutOfBoundsException e) {}
        }
        
        System.out.println("\n\nDONE");
        System.out.println("numSNPSOutput = " + numSNPSOutput);
    }
}
