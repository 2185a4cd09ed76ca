/*
 * Merges per-transcript annotation from six tab-separated inputs into one tab-separated table with
 * one row per transcript in the .fai index. mergeData first writes the header. It then fills six
 * static lookups in turn: lengths, DE statistics, GO terms, InterPro entries, the DE gene list and
 * structure columns. Only then does it walk the transcripts, joining each row to the other lookups
 * by transcript name or by a gene ID cut from that name. The lookups are shared static state that
 * stays null until its parser runs, so the loop depends on every parser finishing first. A
 * transcript absent from a lookup still gets a row, with "N/A" in those cells.
 */
package utils.oneoffs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import utils.Utils;

public class CombineDEDataAndAnnotation {

    /**
     * Printed when the argument count is not exactly seven; the order of the placeholders is the
     * order main reads args[0] to args[6].
     */
    static final String USAGE = "java utils.oneoffs.CombineDEDataAndAnnotation <.fai file> <deFile> <goFile> <interproFile> <deList> <structureFile> <outputFile>";

    static HashMap<String, Integer> transcripts = null;                 // transcriptID -> length (bp)
    static ArrayList<String> deGeneIDs = null;                // "geneID"               e.g. newblerGene3860
    static HashMap<String, ArrayList<Float>> deStatsLookup = null;      // "geneID\tlogFC\tlogCPM\tf\tpvalue"   e.g. newblerGene55879	-1.0156001566  -0.7652466326  38.6829309748  0.0000000041
    /**
     * transcriptID -> column 6 of every GO line naming it, in file order; repeated lines add
     * repeated entries.
     */
    static HashMap<String, ArrayList<String>> goTermsLookup = null;
    /**
     * transcriptID -> column 3 of every InterPro line naming it, in file order.
     */
    static HashMap<String, ArrayList<String>> interproTermsLookup = null;
    /**
     * transcriptID -> [column 3, column 10, column 11] of its structure line; this list order is
     * the output column order.
     */
    static HashMap<String, ArrayList<String>> structureLookup = null;

    public static void main(String[] args) {

        // Any count other than seven prints the usage and exits with status 1 before any file is
        // opened.
        if (args.length != 7) {
            System.out.println("ERROR: Incorrect number of arguments supplied. Correct usage is:\n\n" + USAGE);
            System.exit(1);
        }

        try {
            File fastaIndexFile = new File(args[0]);
            File deFile = new File(args[1]);
            File goFile = new File(args[2]);
            File interproFile = new File(args[3]);
            File deList = new File(args[4]);
            File structureFile = new File(args[5]);
            File outputFile = new File(args[6]);
            mergeData(fastaIndexFile, deFile, goFile, interproFile, deList, structureFile, outputFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void mergeData(File fastaIndexFile, File deFile, File goFile, File interproFile, File deList, File structureFile, File outputFile) throws IOException {
        // The output file is created or truncated here, before any input is read, so a failure in
        // a later parser still leaves the output file emptied.
        BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));

        // The header's ten column names must stay in step with the ten values each row writes
        // below.
        writerHeader(writer);
        // Each parser replaces its static lookup; all six must run before the loop, which uses
        // every map without a null check on the map itself.
        parseTranscriptList(fastaIndexFile);
        parseDEFile(deFile);
        parseGOFile(goFile);
        parseInterproFile(interproFile);
        parseDEList(deList);
        parseStructureFile(structureFile);

        // Rows come out in HashMap iteration order, not in .fai order, and only transcripts in the
        // index get a row, so names found only in other inputs are dropped.
        for (String transcriptName : transcripts.keySet()) {

            // derive GeneID from transcriptID
            String geneID = transcriptName.substring(0, transcriptName.length() - 3);

            // The gene ID is the transcript name minus its last three characters, and a name
            // shorter than three characters throws StringIndexOutOfBoundsException. DE stats and
            // the DE list are keyed by that gene ID, while GO, InterPro and structure are keyed by
            // the full transcript name.
            ArrayList<Float> deStats = deStatsLookup.get(geneID);
            ArrayList<String> goTerms = goTermsLookup.get(transcriptName);
            ArrayList<String> interproTerms = interproTermsLookup.get(transcriptName);
            // contains scans the whole list, so this costs one pass over the DE list per
            // transcript; an ID listed twice changes nothing.
            boolean isDE = deGeneIDs.contains(geneID);
            ArrayList<String> structData = structureLookup.get(transcriptName);


            writer.write(transcriptName + "\t");                        //transcript
            writer.write(transcripts.get(transcriptName) + "\t");       //length (bp)
            // Structure values go out in the order parseStructureFile stored them: input columns
            // 3, 10 and 11.
            if (structData != null) {
                writer.write(structData.get(0) + "\t");              //full frame info
                writer.write(structData.get(1) + "\t");              //meta_annotation
                writer.write(structData.get(2) + "\t");              //meta_annotation_score
            } else {
                writer.write("N/A" + "\t");              //full frame info
                writer.write("N/A" + "\t");              //meta_annotation
                writer.write("N/A" + "\t");              //meta_annotation_score
            }

            if (deStats != null) {
                // Index 0 is logFC, the first numeric DE column.
                writer.write(deStats.get(0) + "\t");                        //log FC
                // Index 3 is the fourth stored value, parsed from the fifth input column
                // (tokens[4]); indexes 1 and 2 are stored but not written.
                writer.write(deStats.get(3) + "\t");                        //adj p-value
            } else {
                writer.write("N/A" + "\t");                        //log FC
                writer.write("N/A" + "\t");                        //adj p-value
            }
            // Written as the literal true or false.
            writer.write(isDE + "\t");

            if (goTerms != null) {
                for (String goTerm : goTerms) {
                    // Each term is followed by "; ", so a non-empty cell ends with a separator;
                    // terms a and b give "a; b; ".
                    writer.write(goTerm + "; ");
                }
            } else {
                writer.write("N/A");
            }
            // The tab follows the GO cell in both branches so the InterPro column stays aligned.
            writer.write("\t");

            if (interproTerms != null) {
                for (String interproTerm : interproTerms) {
                    writer.write(interproTerm + "; ");
                }
            } else {
                writer.write("N/A");
            }

            // The InterPro cell is the last column, so no tab follows it.
            writer.newLine();
        }

        System.out.println("DONE");
        // Closing flushes the buffered rows to the file; "DONE" is printed just before this.
        writer.close();
    }

    private static void writerHeader(BufferedWriter writer) throws IOException {
        writer.write("transcript" + "\t");
        writer.write("length (bp)" + "\t");
        writer.write("full frame info" + "\t");
        writer.write("meta_annotation" + "\t");
        writer.write("meta_annotation_score" + "\t");
        writer.write("log FC" + "\t");
        writer.write("adj. p value" + "\t");
        writer.write("sign. DE?" + "\t");
        writer.write("GO terms" + "\t");
        writer.write("Interpro terms");
        writer.newLine();
    }

    private static void parseTranscriptList(File file) throws IOException {
        System.out.println("parseTranscriptList");
        transcripts = new HashMap<>();
        String fileContent = Utils.readFile(file);
        // String.split drops trailing empty strings, so a final newline is harmless, but a blank
        // line in the middle fails at tokens[1].
        String[] lineTokens = fileContent.split("\n");
        for (int i = 0; i < lineTokens.length; i++) {
            //structure of a fai file looks like this:
            //transcriptID      length (bp)     offset_length_1     length_line_1       length_line_1(\n)
            //newbler1	5764	427193	61	62
            String[] tokens = lineTokens[i].split("\t");
            // Only the first two fai columns are used; the name is trimmed but the length is not,
            // and a repeated name keeps the last length.
            transcripts.put(tokens[0].trim(), Integer.parseInt(tokens[1]));
        }
        System.out.println("# transcripts parsed = " + transcripts.size());
    }

    private static void parseDEFile(File file) throws IOException {
        System.out.println("parseDEFile");
        deStatsLookup = new HashMap<>();
        String fileContent = Utils.readFile(file);
        String[] lineTokens = fileContent.split("\n");
        //skip first line (header)
        for (int i = 1; i < lineTokens.length; i++) {
            //structure of the file looks like this:
            //"geneID","logFC","logCPM","F","PValue"
            //"newblerGene55879"	-1.0156001566	-0.7652466326	38.6829309748	0.0000000041
            String[] tokens = lineTokens[i].split("\t");
            // Quotes are stripped so the ID matches the unquoted gene IDs cut from transcript
            // names. The four values are stored in column order logFC, logCPM, F, PValue, and a
            // repeated ID keeps its last line.
            String transcript = tokens[0].trim().replaceAll("\"", "");
            ArrayList<Float> deValues = new ArrayList<>();
            deValues.add(Float.parseFloat(tokens[1]));
            deValues.add(Float.parseFloat(tokens[2]));
            deValues.add(Float.parseFloat(tokens[3]));
            deValues.add(Float.parseFloat(tokens[4]));
            deStatsLookup.put(transcript, deValues);
        }
        System.out.println("# genes parsed = " + deStatsLookup.size());
    }

    private static void parseGOFile(File file) throws IOException {
        System.out.println("parseGOFile");
        goTermsLookup = new HashMap<>();
        String fileContent = Utils.readFile(file);
        String[] lineTokens = fileContent.split("\n");
        for (int i = 0; i < lineTokens.length; i++) {
            //structure of the file looks like this:
            //GO_REF:0000033	newbler1000	IEA	UniProtKB	GO:0016829	C:small molecule binding protein complex	CellComp
            String[] tokens = lineTokens[i].split("\t");
            // Column 1 is the transcript; lines are grouped by it, and the list is created the
            // first time a name appears.
            String transcriptName = tokens[1].trim();
            ArrayList<String> goTermList = goTermsLookup.get(transcriptName);
            if (goTermList == null) {
                goTermList = new ArrayList<>();
                goTermsLookup.put(transcriptName, goTermList);
            }
            // Keeps column 6, the seventh field, of each line; a line with fewer fields throws
            // ArrayIndexOutOfBoundsException.
            goTermList.add(tokens[6]);
        }
        System.out.println("# GO entries = " + goTermsLookup.size());
    }

    private static void parseInterproFile(File file) throws IOException {
        System.out.println("parseInterproFile");
        interproTermsLookup = new HashMap<>();
        String fileContent = Utils.readFile(file);
        String[] lineTokens = fileContent.split("\n");
        for (int i = 0; i < lineTokens.length; i++) {
            //structure of the file looks like this:
            //APZA01000761.1	newbler1_1	691	91e89e907e28c05e66ff3b179c3254e9	IPR013781	ABC transporter, substrate-binding domain superfamily	GO:0042626| GO:0042623	Recombinational repair
            String[] tokens = lineTokens[i].split("\t");
            String transcriptName = tokens[1].trim();
            ArrayList<String> termList = interproTermsLookup.get(transcriptName);
            if (termList == null) {
                termList = new ArrayList<>();
                interproTermsLookup.put(transcriptName, termList);
            }
            // Keeps column 3, the fourth field, of each line; the other columns are ignored.
            termList.add(tokens[3]);
        }
        System.out.println("# Interpro entries = " + interproTermsLookup.size());
    }

    private static void parseDEList(File file) throws IOException {
        System.out.println("parseDEList");
        deGeneIDs = new ArrayList<>();
        String fileContent = Utils.readFile(file);
        String[] lineTokens = fileContent.split("\n");
        for (int i = 0; i < lineTokens.length; i++) {
            // Each whole line, trimmed, is one gene ID, compared in mergeData with the IDs derived
            // from transcript names.
            deGeneIDs.add(lineTokens[i].trim());
        }
        System.out.println("# gene IDs parsed = " + deGeneIDs.size());
    }

    private static void parseStructureFile(File file) throws IOException {
        // skipping first line
        System.out.println("parseStructureFile");
        structureLookup = new HashMap<>();
        String fileContent = Utils.readFile(file);
        String[] lineTokens = fileContent.split("\n");
        // Starts at 1 to skip the header; each row needs at least twelve tab fields or tokens[11]
        // throws.
        for (int i = 1; i < lineTokens.length; i ++) {
            //structure of the file looks like this (important columns: 0, 3, 10, 11):
            //newbler1	0	5764	full	13,3,0,0,0,0,0,0,0,0	rboh_auas2186[200-660](95/99)|qf_strp[0-5764]	0.0|0.0
            String[] tokens = lineTokens[i].split("\t");
            String transcript = tokens[0].trim();
            ArrayList<String> structureEntries = new ArrayList<>();
            structureEntries.add(tokens[3]);
            structureEntries.add(tokens[10]);
            structureEntries.add(tokens[11]);
            // A transcript that appears twice keeps only its last row.
            structureLookup.put(transcript, structureEntries);
        }
        System.out.println("# genes parsed = " + structureLookup.size());
    }
}
