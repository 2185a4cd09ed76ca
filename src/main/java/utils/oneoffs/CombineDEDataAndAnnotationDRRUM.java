/*
 * Builds one tab-separated table that joins differential-expression rows with per-transcript
 * annotation. It reads a sequence index (name to length), the DE table, GO, InterPro and structure
 * tables, and optionally SNP counts and a discriminant SNP list, each into a static lookup map. It
 * then writes a header and one row for each DE entry. All parsers must run before the header and
 * merge loop, because both read the static fields the parsers fill. In gene-level mode, DE names
 * get "_i1" appended to key the annotation maps, and the length and structure columns are left
 * out.
 */
package utils.oneoffs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import utils.Utils;

public class CombineDEDataAndAnnotationDRRUM {
    static boolean debug = false;
    static final String USAGE = "java utils.oneoffs.CombineDEDataAndAnnotationDRRUM <.fai file> <deFile> <goFile> <interproFile> <structureFile> <snpCountFile> <discriminantSNPList> <outputFile> <geneLevelDeNovo true | false>";
    /**
     * Name to integer from the second column of the .fai file, which in that format is the
     * sequence length; written under the "length (bp)" heading.
     */
    static HashMap<String, Integer> transcripts = null;
    static ArrayList<String> deTranscripts = null;
    /**
     * Key is the trimmed first column of a DE data row; the value is the whole untrimmed row. A
     * later row with the same name replaces an earlier one.
     */
    static HashMap<String, String> deStatsLookup = null;
    static HashMap<String, ArrayList<String>> goTermsLookup = null;
    static HashMap<String, ArrayList<String>> interproTermsLookup = null;
    /**
     * Each list holds exactly three strings, taken from zero-based token indices 3, 10 and 11, in
     * that order; the merge loop reads them back by position 0, 1 and 2.
     */
    static HashMap<String, ArrayList<String>> structureLookup = null;
    static HashMap<String, Integer> snpCountLookup = null;
    static HashMap<String, Integer> discriminantSNPCountLookup = null;
    static String deFileHeader = null;
    /**
     * These two flags are set in main before merging, and both writerHeader and the merge loop
     * test them, so header columns and row columns stay in step.
     */
    static boolean geneLevelDeNovo = false;
    static boolean addSNPData = false;

    public static void main(String args[]){
            // All nine positional arguments are required even when SNP data is absent; the user
            // passes the literal "null" for those.
            if (args.length != 9){
                System.out.println("ERROR: Incorrect number of arguments supplied. Correct usage is:\n\n"+USAGE);
                System.exit(1);
            }
            try{
                    File fastaIndexFile = new File(args[0]);
                    File deFile = new File(args[1]);
                    File goFile = new File(args[2]);
                    File interproFile = new File(args[3]);
                    File structureFile = new File(args[4]);
                    File snpCountFile = null;
                    File discriminantSNPList = null;
                    //go through the rigamarole to allow argument entry of 'null' if user does not have SNP data
                    if (!args[5].equals("null") && !args[6].equals("null")) {
                        snpCountFile = new File(args[5]);
                        discriminantSNPList = new File(args[6]);
                        addSNPData = true;
                    }
                    File outputFile = new File(args[7]);
                    // Boolean.parseBoolean gives true only for "true" in any letter case; any
                    // other text means transcript-level mode.
                    geneLevelDeNovo = Boolean.parseBoolean(args[8]);
                    mergeDataAndOutputToFile(fastaIndexFile, deFile, goFile, interproFile, structureFile, snpCountFile, discriminantSNPList, outputFile);
            }
            catch (Exception e){
                    e.printStackTrace();
            }
    }

    private static void mergeDataAndOutputToFile(File fastaIndexFile, File deFile, File goFile, File interproFile, File structureFile, File snpCountFile, File discriminantSNPList, File outputFile) throws IOException {
        BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));

        // parseDEFile must run before writerHeader, because it sets deFileHeader.
        parseTranscriptList(fastaIndexFile);
        parseDEFile(deFile);
        parseGOFile(goFile);
        parseInterproFile(interproFile);
        parseStructureFile(structureFile);
        if (addSNPData) {
            parseSNPCount(snpCountFile);
            parseDiscriminantSNPList(discriminantSNPList);
        }

        writerHeader(writer);

        System.out.println("merging all data");
        // Rows follow HashMap key order, which is unspecified, not the order of the DE file.
        for (String entryName : deStatsLookup.keySet()) {
            String deStats = deStatsLookup.get(entryName);

            if (deStats != null){
                String transcriptName = null;
                // Example: DE entry "comp10_c0" is looked up as "comp10_c0_i1" in the GO,
                // InterPro, structure and SNP maps.
                if (geneLevelDeNovo) transcriptName = entryName+"_i1";
                else transcriptName = entryName;
                ArrayList<String> goTerms = goTermsLookup.get(transcriptName);
                ArrayList<String> interproTerms = interproTermsLookup.get(transcriptName);

                ArrayList<String> structData = structureLookup.get(transcriptName);

                // These defaults also hold when SNP data is off, but they are then never written.
                int snpCount = 0;
                int discriminantSNPCount = 0;
                if (addSNPData) {
                    //some may be null, so pad with zero
                    if (snpCountLookup.get(transcriptName) != null) snpCount = snpCountLookup.get(transcriptName);
                    else snpCount = 0;
                    if (discriminantSNPCountLookup.get(transcriptName) != null) discriminantSNPCount = discriminantSNPCountLookup.get(transcriptName);
                    else discriminantSNPCount = 0;
                }

                if (debug){
                    System.out.println("transcript = " + transcriptName);

                    System.out.println("deStats = " + deStats);
                    System.out.println("goTerms = " + goTerms);
                    System.out.println("interproTerms = " + interproTerms);
                    System.out.println("structData = " + structData);
                }

                //write data out
                writer.write(deStats+"\t");

                // Every term is followed by "; ", so two terms give the cell "GO:a; GO:b; " with a
                // trailing separator.
                if (goTerms != null){
                    for (String goTerm : goTerms){
                        writer.write(goTerm + "; ");
                    }
                }
                else{
                    writer.write("N/A");
                }
                writer.write("\t");

                if (interproTerms != null){
                    for (String interproTerm : interproTerms){
                        writer.write(interproTerm + "; ");
                    }
                }
                else{
                    writer.write("N/A");
                }
                writer.write("\t");

                if (!geneLevelDeNovo) {
                    // A transcript absent from the index file makes get return null, and the text
                    // "null" is written.
                    writer.write(transcripts.get(transcriptName) + "\t");
                    if (structData != null) {
                        // Positions 0, 1 and 2 match the "full frame info", "meta_annotation" and
                        // "meta_annotation_score" headings.
                        writer.write(structData.get(0) + "\t");
                        writer.write(structData.get(1) + "\t");
                        writer.write(structData.get(2) + "\t");
                    }
                    else {
                        writer.write("N/A\t");
                        writer.write("N/A\t");
                        writer.write("N/A\t");
                    }
                }
                if (addSNPData) {
                    writer.write(snpCount + "\t");
                    writer.write(discriminantSNPCount + "\t");
                }

                // Each field ends in a tab, so every row, like the header, has a trailing tab
                // before the newline.
                writer.newLine();
            }
        }

        System.out.println("DONE");

        writer.close();
    }

    private static void parseDiscriminantSNPList(File file) throws IOException {
        System.out.println("parse discriminant SNP list");
        discriminantSNPCountLookup = new HashMap<String, Integer>();

        String fileContent = Utils.readFile(file);
        String[] lineTokens = fileContent.split("\n");
        for (int i = 0; i < lineTokens.length; i++) {
            String[] tokens = lineTokens[i].split("\t");
            String snpName = tokens[0];

            // The SNP name loses its last underscore-delimited suffix to give the transcript:
            // "tr5_c0_412" becomes "tr5_c0". A name with no underscore makes lastIndexOf return
            // -1, and substring then throws.
            int lastUnderscoreIndex = snpName.lastIndexOf("_");
            String transcriptName = snpName.substring(0, lastUnderscoreIndex);

            // This counts lines, not distinct SNPs, so a SNP listed twice adds 2.
            Integer count = discriminantSNPCountLookup.get(transcriptName);
            if (count == null) {
                //create new entry
                discriminantSNPCountLookup.put(transcriptName, 1);
            }
            else {
                discriminantSNPCountLookup.put(transcriptName, count+1);
            }
        }
        // This counts every split line, including any blank ones, so it can exceed the number of
        // SNPs.
        System.out.println("# lines parsed = " + lineTokens.length);
        System.out.println("# transcripts found = " + discriminantSNPCountLookup.size());
    }

    private static void parseSNPCount(File file) throws IOException {
        System.out.println("parse SNP count file");
        snpCountLookup = new HashMap<String, Integer>();

        String fileContent = Utils.readFile(file);
        String[] lineTokens = fileContent.split("\n");
        for (int i = 0; i < lineTokens.length; i++) {
            String[] tokens = lineTokens[i].split("\t");
            // A non-numeric second column throws NumberFormatException and aborts the whole run; a
            // repeated name keeps its last count.
            snpCountLookup.put(tokens[0].trim(), Integer.parseInt(tokens[1]));
        }
        // This prints the map size, so repeated names make it smaller than the real line count.
        System.out.println("# lines parsed = " + snpCountLookup.size());
    }

    private static void writerHeader(BufferedWriter writer) throws IOException {
        // The DE header is put after a leading tab, so the header gains one empty cell in front of
        // the DE column names.
        writer.write("\t"+deFileHeader+"\t");
        writer.write("GO terms\t");
        writer.write("Interpro terms\t");
        // These conditions must mirror the ones in the merge loop, or headings and values shift
        // out of alignment.
        if (!geneLevelDeNovo) {
            writer.write("length (bp)\t");
            writer.write("full frame info\t");
            writer.write("meta_annotation\t");
            writer.write("meta_annotation_score\t");
        }
        if (addSNPData) {
            writer.write("SNP count\t");
            writer.write("discriminantSNPCount\t");
        }
        writer.newLine();
    }


    private static void parseTranscriptList(File file) throws IOException {
        System.out.println("parseTranscriptList");
        transcripts = new HashMap<String, Integer>();

        String fileContent = Utils.readFile(file);
        String[] lineTokens = fileContent.split("\n");
        for (int i = 0; i < lineTokens.length; i++) {
            String[] tokens = lineTokens[i].split("\t");
            // The name is trimmed and the second column must parse as an int; only these two
            // columns of each .fai line are used.
            transcripts.put(tokens[0].trim(), Integer.parseInt(tokens[1]));
        }
        System.out.println("# transcripts parsed = " + transcripts.size());
    }

    private static void parseDEFile(File file) throws IOException {
        System.out.println("parseDEFile");

        deStatsLookup = new HashMap<String, String>();

        String fileContent = Utils.readFile(file);
        String[] lineTokens = fileContent.split("\n");
        //assume first line is header, write this as the header of the final output file
        deFileHeader = lineTokens[0].trim();
        // The loop starts at 1 so the header row is not stored as a transcript.
        for (int i = 1; i < lineTokens.length; i++) {
            String[] tokens = lineTokens[i].split("\t");
            String transcript = tokens[0].trim();
            //for the value, put the full row
            deStatsLookup.put(transcript, lineTokens[i]);
        }
        System.out.println("# transcripts parsed = " + deStatsLookup.size());
    }

    private static void parseGOFile(File file) throws IOException {
        System.out.println("parseGOFile");

        goTermsLookup = new HashMap<String, ArrayList<String>>();

        String fileContent = Utils.readFile(file);
        String[] lineTokens = fileContent.split("\n");
        for (int i = 0; i < lineTokens.length; i++) {
            String[] tokens = lineTokens[i].split("\t");

            // The GO file is keyed on its second column (index 1), and the term comes from index
            // 6. Each line needs at least seven tab fields, or the array access throws.
            String transcriptName = tokens[1].trim();
            ArrayList<String> goTermList = goTermsLookup.get(transcriptName);
            if (goTermList == null){
                //create new entry
                goTermList = new ArrayList<String>();
                goTermsLookup.put(transcriptName, goTermList);
            }
            // Terms add up in file order; a term repeated for one transcript is kept twice.
            goTermList.add(tokens[6]);
        }
        System.out.println("# GO entries = " + goTermsLookup.size());
    }

    private static void parseInterproFile(File file) throws IOException {
        System.out.println("parseInterproFile");

        interproTermsLookup = new HashMap<String, ArrayList<String>>();

        String fileContent = Utils.readFile(file);
        String[] lineTokens = fileContent.split("\n");
        for (int i = 0; i < lineTokens.length; i++) {
            String[] tokens = lineTokens[i].split("\t");

            // As with GO, the transcript name is the second column, while the InterPro term is
            // taken from index 3.
            String transcriptName = tokens[1].trim();
            ArrayList<String> termList = interproTermsLookup.get(transcriptName);
            if (termList == null){
                //create new entry
                termList = new ArrayList<String>();
                interproTermsLookup.put(transcriptName, termList);
            }
            termList.add(tokens[3]);
        }
        System.out.println("# Interpro entries = " + interproTermsLookup.size());
    }

    private static void parseStructureFile(File file) throws IOException {
        System.out.println("parseStructureFile");

        //structureLookup; arraylist consists of columns 3, 10 and 11 of the structure file

        structureLookup = new HashMap<String, ArrayList<String>>();

        String fileContent = Utils.readFile(file);
        String[] lineTokens = fileContent.split("\n");
        // The header is skipped here, unlike in the GO and InterPro parsers, which treat every
        // line as data.
        for (int i = 1; i < lineTokens.length; i++) { //need to skip first line (which is header)
            String[] tokens = lineTokens[i].split("\t");
            String transcript = tokens[0].trim();
            //assign the 3 fields of info to this list for each entry
            ArrayList<String> structureEntries = new ArrayList<String>();
            //add 3 entries in correct order
            structureEntries.add(tokens[3]);
            // Rows with fewer than twelve tab fields throw ArrayIndexOutOfBoundsException here.
            structureEntries.add(tokens[10]);
            structureEntries.add(tokens[11]);
            // A later row for the same transcript replaces the earlier entry.
            structureLookup.put(transcript, structureEntries);
        }
        System.out.println("# transcripts parsed = " + structureLookup.size());
    }

}
