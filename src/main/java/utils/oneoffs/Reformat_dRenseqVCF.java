package utils.oneoffs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import utils.entities.VCFEntry;
import utils.snps.vcf.parsing.VCFParser;

/**
 * One-off to reformat a dRenseq VCF into something more human-friendly
 *
 */
public class Reformat_dRenseqVCF {

    static boolean debug = false;

    static final String USAGE = "java utils.oneoffs.Reformat_dRenseqVCF  "
            + "<input, VCF format>  <phenotype input file, TAB format> "
            + "<prefix for output files>";

    // gene name => proportion of cultivars with resistance (100% coverage)
    static HashMap<String, Float> pctResLookup = new HashMap<String, Float>();
    /**
     * Gene name to (cultivar name to coverage percent), filled from the phenotype file.
     * checkResistantSamples looks up a variant's contig here, so every VCF contig must appear as a
     * gene in the phenotype file.
     */
    static HashMap<String, HashMap<String, Float>> coverageLookup = new HashMap<String, HashMap<String, Float>>();

    static String[] vcfHeaderTokens = null;
    /**
     * Sample columns of the VCF in file order. An index into this list matches the index into
     * VCFEntry.sampleInfos, which is how cultivar names are mapped to sample data.
     */
    static LinkedList<String> sampleNameList = null;

    static BufferedWriter globalStatsWriter = null;
    static BufferedWriter sampleReadCountWriter = null;

    /**
     * Never read in this class.
     */
    static float pctThresholdSecAltFreq = 0.005f;
    static int minReadDepthBySample = 20;
    /**
     * Ties to the "numAboveThreshold_5xREF" column names in the global stats header; change both
     * together.
     */
    static int minRefAlleleCountForResistantCultivars = 5;

    static DecimalFormat decimalFormat = new DecimalFormat("#.####");

    public static void main(String[] args) {

        try {

            if (args.length != 3) {
                System.out.println("Error: incorrect number of arguments supplied. "
                        + "Correct usage: ");
                System.out.println(USAGE);
                System.exit(1);
            }
            
            File inputVCF = new File(args[0]);
            File phenoypeFile = new File(args[1]);
            String outputFilePrefix = args[2];
            File outFilePropRes = new File(outputFilePrefix + "_propRes.txt");
            // Each VCF record writes one row to this file in three parts (checkMNP,
            // checkReadDepthBySample, checkResistantSamples, then extractSampleLevelReadCounts).
            // Only the last one ends the line, so that call order must match the header column
            // order.
            globalStatsWriter = new BufferedWriter(new FileWriter(outputFilePrefix + "_globalStats.txt"));
            sampleReadCountWriter = new BufferedWriter(new FileWriter(outputFilePrefix + "_sampleReadCounts.txt"));

            // write headers
            writeAllOutputfileHeaders(inputVCF);

            // parse and extract % resistance information for each gene
            parsePhenotypeFile(phenoypeFile, outFilePropRes);

            // process each SNP
            processAllSNPs(inputVCF);

            // Writers are closed only on success. After an exception, buffered output may be lost.
            globalStatsWriter.close();
            sampleReadCountWriter.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }// end of main method

    /**
     * Write the appropriate header lines for each output file. The sample names
     * are taken from the #CHROM header line of the VCF.
     *
     * @param vcfInputFile
     * @throws IOException
     */
    private static void writeAllOutputfileHeaders(File vcfInputFile) throws IOException {

        // global stats
        globalStatsWriter.write("gene\tposition\tMNP\t");
        // These columns are written in the same order as the write calls made per variant.
        // Reordering either one misaligns the table.
        globalStatsWriter.write("numSamples\tnumSubThreshold, all samples\tpropSubThreshold, all samples\tnumMissing, all samples\tprop. missing, all samples\t");
        globalStatsWriter.write("numSusceptible\tnumResistant\tnumAboveThreshold_5xREF\tnumAboveThreshold_5xREF_Sus\tnumAboveThreshold_5xREF_Res\tnumMissingSus\tnumMissingRes\tTPR\tFDR\t");
        globalStatsWriter.write("numAltAlleles\ttotalDepth\tref\talt\trefCount\trefFreq\taltCount1\taltFreq1\taltCount2\taltFreq2\n");

        // get the list of cultivar names
        BufferedReader reader = new BufferedReader(new FileReader(vcfInputFile));

        String vcfLine = null;

        while ((vcfLine = reader.readLine()) != null) {
            if (vcfLine.startsWith("#CHROM")) {
                vcfHeaderTokens = vcfLine.split("\t");
                // The first nine VCF columns are fixed fields (CHROM through FORMAT). If no #CHROM
                // line is found, sampleNameList stays null and the loop below throws.
                sampleNameList = new LinkedList<String>(Arrays.asList(vcfHeaderTokens));
                // remove the first nine columns in line
                sampleNameList.subList(0, 9).clear();
                break;
            }
        }

        // sample-level read counts
        sampleReadCountWriter.write("chrom\tpos\tref\talt\t");

        // for each cultivar: ref read count, alt1 read count, alt2 read count
        for (String sampleName : sampleNameList) {
            sampleReadCountWriter.write(sampleName + " refCount\t"
                    + sampleName + " altCount1\t"
                    + sampleName + " altCount2\t");
        }
        sampleReadCountWriter.newLine();

        reader.close();
    }

    private static void parsePhenotypeFile(File phenoypeFile, File outFilePropRes) throws IOException {

        System.out.println("parse phenotype file");
        BufferedReader reader = new BufferedReader(new FileReader(phenoypeFile));
        BufferedWriter writer = new BufferedWriter(new FileWriter(outFilePropRes));

        // header line
        writer.write("gene\tpropRes\n");

        // read header; count columns to figure out how many cultivars 
        // are represented in the file
        String[] cultivars = reader.readLine().split("\t");
        LinkedList<String> cultivarList = new LinkedList<String>(Arrays.asList(cultivars));
        // we don't need the first element, it's just a header for the gene names
        cultivarList.remove(0);

        String line = null;
        while ((line = reader.readLine()) != null) {

            String[] tokens = line.split("\t");

            String geneName = tokens[0].trim();
            // store the coverage info for this gene
            HashMap<String, Float> coverages = new HashMap<String, Float>();
            coverageLookup.put(geneName, coverages);

            if (debug) {
                System.out.println("\nline = " + line);
            }
            if (debug) {
                System.out.println("cultivarList.size() = " + cultivarList.size());
            }
            if (debug) {
                System.out.println("tokens.length = " + tokens.length);
            }

            // we have one cultivar per element in subsequent columns
            // element i corresponds to cultivar cultivarList.get(i - 1)
            for (int i = 1; i < tokens.length; i++) {
                // A row with more values than header cultivars throws IndexOutOfBoundsException.
                String cultivarName = cultivarList.get(i - 1);
                Float coverage = Float.parseFloat(tokens[i]);
                coverages.put(cultivarName, coverage);
            }

            // how many cultivars are resistant (# with 100% coverage)?            
            int resCount = 0;
            int susCount = 0;
            int totalCount = 0;

            // start at 1 bc we ignore the gene name column
            for (int i = 1; i < tokens.length; i++) {

                float coveragePct = Float.parseFloat(tokens[i]);

                // Only exactly 100 counts as resistant. Values above 100 are counted only in
                // totalCount.
                if (coveragePct == 100) {
                    resCount++;
                } else if (coveragePct < 100) {
                    susCount++;
                }
                totalCount++;
            }

            // Example: 3 of 12 cultivars at 100 gives 0.25. A row with only a gene name gives 0/0
            // = NaN.
            float propRes = resCount / (float) totalCount;
            pctResLookup.put(geneName, propRes);

            writer.write(geneName + "\t" + propRes + "\n");

            if (debug) {
                System.out.println("\ngene " + geneName);
                System.out.println("resCount = " + resCount);
                System.out.println("susCount = " + susCount);
                System.out.println("totalCount = " + totalCount);
                System.out.println("prop res = " + propRes);
            }
        }
        reader.close();
        writer.close();
    }

    private static void processAllSNPs(File vcfInputFile) throws IOException {

        System.out.println("processing SNPs");
        int numVariants = 0;

        BufferedReader reader = new BufferedReader(new FileReader(vcfInputFile));

        String vcfLine = null;

        while ((vcfLine = reader.readLine()) != null) {

            // The carriage return overwrites the same console line, so progress does not scroll.
            System.err.print("processing SNP " + numVariants + "\r");

            // ignore header lines
            if (vcfLine.startsWith("#")) {
                continue;
            }

            // check this SNP
            checkSNP(vcfLine);

            // write out sample-level read counts
            extractSampleLevelReadCounts(vcfLine);

            numVariants++;
        }

        System.out.println("\n\nnum variants in file = " + numVariants);

        reader.close();
    }

    private static void checkSNP(String vcfLine) throws IOException {

        String[] snpLineTokens = vcfLine.split("\t");

        String geneName = snpLineTokens[0];
        String position = snpLineTokens[1];

        if (debug) {
            System.out.println("\n====================================================");
            System.out.println("SNP at pos " + position + " on gene " + geneName);
            System.out.println("====================================================");
        }

        // is it an MNP? e.g., ATA instead of T?
        checkMNP(vcfLine);

        // do we have too many samples with low read depth?
        checkReadDepthBySample(vcfLine);

        // check data for resistant samples
        // e.g., number supporting the (REF) alleles for the resistant
        // samples with full coverage
        checkResistantSamples(vcfLine);

    }

    /**
     * Check if a SNP can be used effectively by examining read count data
     * for known resistant cultivars (100% coverage)
     *
     * @param vcfLine
     * @throws IOException
     */
    private static void checkResistantSamples(String vcfLine) throws IOException {

        // how many samples have at least 5 reference alleles? and what resistance
        // phenotype do those samples have?
        int numAboveThreshold = 0;
        int numAboveThresholdRes = 0;
        int numAboveThresholdSus = 0;

        // how many samples are missing data (".")

        int numMissingRes = 0;
        int numMissingSus = 0;

        // parse VCF data
        VCFEntry vcfEntry = VCFParser.parseVCFLine(vcfLine);
        // The VCF contig name is used as the gene key. A contig absent from the phenotype file
        // has no coverages, so no cultivar is counted.
        String geneName = vcfEntry.contig;
        HashMap<String, Float> coverages = coverageLookup.get(geneName);
        if (coverages == null) {
            coverages = new HashMap<String, Float>();
        }

        // identify list of resistant cultivars
        ArrayList<String> resistantCultivars = new ArrayList<String>();
        for (String cultivar : coverages.keySet()) {

            boolean resistant = false;

            float coverage = coverages.get(cultivar);
            if (coverage == 100) {
                resistant = true;
                resistantCultivars.add(cultivar);
            }

            // get data for this sample
            int index = sampleNameList.indexOf(cultivar);
            String sampleInfo = vcfEntry.sampleInfos.get(index);
            if (sampleInfo.startsWith(".")) {
                if (resistant) {
                    numMissingRes++;
                } else {
                    numMissingSus++;
                }
                continue;
            }
            HashMap<String, String> sampleInfoLookup = VCFParser.getSampleInfoLookup(vcfEntry.format, sampleInfo);

            // number of reference alleles
            int refAlleleCount = Integer.parseInt(sampleInfoLookup.get("RO"));
            if (refAlleleCount >= minRefAlleleCountForResistantCultivars) {
                numAboveThreshold++;
                if (resistant) {
                    numAboveThresholdRes++;
                } else {
                    numAboveThresholdSus++;
                }
            }

        }

        int numResistant = resistantCultivars.size();
        int numSusceptible = coverages.size() - numResistant;

        // Float division by zero does not throw; it yields NaN, which is written out as-is.
        // Example: 0/0 = NaN when no sample passes the threshold.
        float fdr = (float) numAboveThresholdSus / (float) numAboveThreshold;
        // TPR = resistant samples at or above threshold / all resistant cultivars, whether missing
        // or not. Example: 4 of 5 = 0.8.
        float tpr = (float) numAboveThresholdRes / (float) numResistant;

        globalStatsWriter.write(numSusceptible
                + "\t" + numResistant
                + "\t" + numAboveThreshold
                + "\t" + numAboveThresholdSus
                + "\t" + numAboveThresholdRes
                + "\t" + numMissingSus
                + "\t" + numMissingRes
                + "\t" + decimalFormat.format(tpr)
                + "\t" + decimalFormat.format(fdr) + "\t");
    }

    /**
     * Count the samples with missing data or with a read depth below the
     * minimum for a given SNP.
     *
     * @param vcfLine
     * @throws IOException
     */
    private static void checkReadDepthBySample(String vcfLine) throws IOException {

        // parse VCF data
        VCFEntry vcfEntry = VCFParser.parseVCFLine(vcfLine);

        // count how many samples are missing data or are below the minimum read depth
        int numMissing = 0;
        int numSubThreshold = 0;

        for (String sampleInfo : vcfEntry.sampleInfos) {

            // count missing data
            if (sampleInfo.startsWith(".")) {
                numMissing++;
                continue;
            }

            HashMap<String, String> sampleInfoLookup = VCFParser.getSampleInfoLookup(vcfEntry.format, sampleInfo);
            int sampleReadDepth = Integer.parseInt(sampleInfoLookup.get("DP"));

            if (sampleReadDepth < minReadDepthBySample) {
                numSubThreshold++;
            }
        }

        // Divides by all samples, including missing ones. Example: 3 missing out of 60 gives 0.05.
        float propMissing = (float) numMissing / (float) vcfEntry.sampleInfos.size();
        float propSubThreshold = (float) numSubThreshold / (float) vcfEntry.sampleInfos.size();

        // total number of samples
        int numSamples = vcfEntry.sampleInfos.size();

        globalStatsWriter.write(numSamples
                + "\t" + numSubThreshold
                + "\t" + decimalFormat.format(propSubThreshold)
                + "\t" + numMissing
                + "\t" + decimalFormat.format(propMissing) + "\t");

    }

    /**
     * Is a given SNP an MNP? e.g., ATA instead of T?
     *
     * @param vcfLine
     * @throws IOException
     */
    private static void checkMNP(String vcfLine) throws IOException {

        String[] snpLineTokens = vcfLine.split("\t");

        // is this a MNP?
        VCFEntry vcfEntry = VCFParser.parseVCFLine(vcfLine);

        // Column 5 is ALT. A length greater than 1 marks a multi-base first allele, such as ATA
        // versus T.
        String[] altAlleles = snpLineTokens[4].split(",");

        // only the first alt allele is checked
        globalStatsWriter.write(vcfEntry.contig + "\t"
                + vcfEntry.position + "\t"
                + (altAlleles[0].length() > 1) + "\t");

    }

    /**
     * Extract sample-level read counts and write global allele frequencies
     *
     * @param vcfLine
     * @throws IOException
     */
    private static void extractSampleLevelReadCounts(String vcfLine) throws IOException {

        VCFEntry vcfEntry = VCFParser.parseVCFLine(vcfLine);
        String[] snpLineTokens = vcfLine.split("\t");

        String chrom = snpLineTokens[0];
        String pos = snpLineTokens[1];
        String ref = snpLineTokens[3];
        String alt = snpLineTokens[4];

        sampleReadCountWriter.write(chrom + "\t" + pos + "\t" + ref + "\t" + alt + "\t");

        // number of alternative alleles
        int numAltAlleles = alt.length() - alt.replace(",", "").length() + 1;

        // counts for global frequency calculations
        int globalRefCount = 0;
        int globalAltCount1 = 0;
        int globalAltCount2 = 0;

        for (String sampleInfo : vcfEntry.sampleInfos) {

            // write out missing data
            if (sampleInfo.startsWith(".")) {
                // Missing samples still take three columns, so each row stays aligned with the
                // header.
                sampleReadCountWriter.write("0\t0\t0\t");
                continue;
            }

            // parse sample-level read count data
            HashMap<String, String> sampleInfoLookup = VCFParser.getSampleInfoLookup(vcfEntry.format, sampleInfo);

            String roCountStr = sampleInfoLookup.get("RO");
            int roCount = Integer.parseInt(roCountStr);
            String aoCountStr = sampleInfoLookup.get("AO");
            int aoCount1 = 0;
            int aoCount2 = 0;

            // multiallelic if AO holds several comma-separated counts
            boolean multiallelic = aoCountStr.contains(",");

            if (multiallelic) {
                // Only the first two ALT counts are kept. Any third or later ALT is dropped from
                // the per-sample and global counts. A "." value counts as 0.
                String[] altObs = aoCountStr.split(",");
                if (altObs[0].equals(".")) {
                    aoCount1 = 0;
                } else {
                    aoCount1 = Integer.parseInt(altObs[0]);
                }
                if (altObs[1].equals(".")) {
                    aoCount2 = 0;
                } else {
                    aoCount2 = Integer.parseInt(altObs[1]);
                }
            } else {
                // Throws if AO is "." for a biallelic site.
                aoCount1 = Integer.parseInt(aoCountStr);
            }

            // add to total counts across samples
            globalRefCount += roCount;
            globalAltCount1 += aoCount1;
            globalAltCount2 += aoCount2;

            if (debug) {
                System.out.println("sampleInfo = " + sampleInfo);
            }
            if (debug) {
                System.out.println("vcfEntry.format = " + vcfEntry.format);
            }
            if (debug) {
                System.out.println("roCountStr = " + roCountStr);
            }
            if (debug) {
                System.out.println("aoCountStr = " + aoCountStr);
            }
            if (debug) {
                System.out.println("roCount = " + roCount);
            }
            if (debug) {
                System.out.println("aoCount1 = " + aoCount1);
            }
            if (debug) {
                System.out.println("aoCount2 = " + aoCount2);
            }

            sampleReadCountWriter.write("" + roCount + "\t" + aoCount1 + "\t" + aoCount2 + "\t");
        }

        sampleReadCountWriter.newLine();

        // calculate global frequencies
        int totalCount = globalRefCount + globalAltCount1 + globalAltCount2;
        // If all counts are 0, each frequency is NaN. Example: REF 30, ALT1 10, ALT2 0 gives 0.75,
        // 0.25, 0.
        float refFreq = (float) globalRefCount / (float) totalCount;
        float altFreq1 = (float) globalAltCount1 / (float) totalCount;
        float altFreq2 = (float) globalAltCount2 / (float) totalCount;

        globalStatsWriter.write(
                numAltAlleles
                + "\t" + totalCount
                + "\t" + ref
                + "\t" + alt
                + "\t" + globalRefCount
                + "\t" + decimalFormat.format(refFreq)
                + "\t" + globalAltCount1
                + "\t" + decimalFormat.format(altFreq1)
                + "\t" + globalAltCount2
                + "\t" + decimalFormat.format(altFreq2));
        globalStatsWriter.newLine();
    }

}// end of Reformat_dRenseqVCF class
