package utils.oneoffs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utils.blast.BLASTTableParser;
import utils.blast.xmlparser.BLASTHit;
import utils.blast.xmlparser.BLASTQuery;
import utils.blast.xmlparser.BLASTResult;
import utils.blast.xmlparser.BLAST_HSP;
import utils.entities.SNPSequence;

/**
 * Maps each manifest SNP onto the pseudomolecules through its top-scoring BLAST HSPs, writing one
 * line per HSP that ties for the top bitscore and is not on chrUn.
 */
public class Compute9kPositionsOnPseudomols {
    static final String USAGE = "java utils.oneoffs.Compute9kPositionsOnPseudomols <manifestsFile> <blastFile> <outputFile>";
    static boolean debug = false;
    static BufferedWriter writer = null;
    static HashMap<String, SNPSequence> manifestLookup = null;

    public static void main(String[] args) {
        if (args.length != 3){
            System.out.println("\nERROR: incorrect number of args supplied. Correct usage is: \n\n"+USAGE);
            System.exit(1);
        }
        try {
            File manifestsFile = new File(args[0]);
            File blastFile = new File(args[1]);
            File outputFile = new File(args[2]);
            
            // The header is written before any parsing, so a failed run still leaves a header-only
            // file.
            writer = new BufferedWriter(new FileWriter(outputFile));
            writeHeader();

            goProcess(manifestsFile, blastFile);

            writer.close();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void goProcess(File manifestsFile, File blastFile) throws Exception {
        System.out.println("parsing SNPs");
        manifestLookup = parseSNPs(manifestsFile);
        
        System.out.println("parsing BLAST result");
        BLASTResult blastResult = BLASTTableParser.parseBLASTOutputTable(blastFile, true);

        //now we have the map representing the BLAST result
        //call a helper method to process the hits
        processBLASTHits(blastResult);
    }

    private static void processBLASTHits(BLASTResult blastResult) throws IOException {
        //process hits for each query in manifestLookup
        //we need to process the SNP seqs and BLAST result in order of the manifest,
        //not in order of SNP name, so go off the manifest
        for (String manifestName : manifestLookup.keySet()){
            BLASTQuery query = blastResult.getBLASTQueryFromLookup(manifestName);
            //only proceed if there is a BLAST hit
            if (query != null){
                if (debug) System.out.println("\n\nfound BLAST query "+query.name);

                //construct an ArrayList of all HSPs, and rank this list.
                //those at the top of the list with the top bitscore are the highest hits
                ArrayList<BLAST_HSP> allHSPs = new ArrayList<BLAST_HSP>();
                for (BLASTHit hit : query.blastHits){
                    if (debug) System.out.println("hit's HSP list # entries = "+hit.hspList.size());
                    for (BLAST_HSP hsp : hit.hspList){
                        allHSPs.add(hsp);
                    }
                }
                //now rank (sort) this list by bitscore, highest first (the natural order of BLAST_HSP is by query position)
                Collections.sort(allHSPs, (a, b) -> Float.compare(b.bitScore, a.bitScore));
                if (debug){
                    System.out.println("all HSPs:");
                    for (BLAST_HSP hsp : allHSPs) System.out.println(hsp);
                }

                //get only the top HSP(s)
                if (debug) System.out.println("top HSP(s):");
                // Reaching here means a query with no HSPs at all would throw on get(0).
                float topBitscore = allHSPs.get(0).bitScore;
                int count = 0;
                // Every HSP tied at the top bitscore is written, so one SNP can produce several
                // lines.
                while (allHSPs.size() > count && topBitscore == allHSPs.get(count).bitScore){
                    //now only go ahead and write the position to file if the hit is not on chrUn
                    if (!allHSPs.get(count).parentHit.name.equals("chrUn")) writeHSPToFile(query, allHSPs.get(count));
                    count++;
                }
            }
        }
    }

    private static void writeHeader() throws IOException {
        writer.write("SNP name\t");
        writer.write("chromosome\t");
        writer.write("SNP position\t");
        writer.write("SNP alleles\t");
        writer.write("revcomp\t");
        writer.write("indels\t");
        writer.newLine();
    }

    private static void writeHSPToFile(BLASTQuery query, BLAST_HSP hsp) throws IOException{
        //need to take into account the SNP position within its sequence and the position of the BLAST hit
        //in order to compute the SNP position on the subject seq

        int snpPosOnSubject = getSNPPositionOnSubjectSeq(query, hsp);
        SNPSequence snpSequence = manifestLookup.get(query.name);
        String polymorphism = snpSequence.getPolymorphism();

        // Any gap opening in the HSP marks the SNP as having indels, even a gap after the SNP.
        boolean hasIndels = hsp.numGapOpenings > 0;

        writer.write(query.name+"\t");
        writer.write(hsp.parentHit.name+"\t");
        writer.write(snpPosOnSubject+"\t");
        writer.write(polymorphism+"\t");
        writer.write(snpSequence.isReverseComplemented+"\t");
        writer.write(hasIndels+"\t");
        writer.newLine();
    }

    private static int getSNPPositionOnSubjectSeq(BLASTQuery query, BLAST_HSP hsp) {
        SNPSequence snpSequence = manifestLookup.get(query.name);

        int snpPositionOnSNPSeq = -1;
        int snpPositionOnRefSeq = -1;

        //discover if this is a forward hit or a reverse-complemented hit
        boolean forwardHit = hsp.hitFrom < hsp.hitTo;

        if (forwardHit){
            snpSequence.isReverseComplemented = false;
            
            snpPositionOnSNPSeq = calcSnpPositionOnSNPSeq(false, snpSequence);
            //now combine this snpPosOnSeq with the hitFrom to compute the overall SNP pos
            //counting from the HSP's own query start, which sits at the hitFrom
            snpPositionOnRefSeq = snpPositionOnSNPSeq + hsp.hitFrom - hsp.queryFrom;
            
        }
        else {
            snpSequence.isReverseComplemented = true;

            snpPositionOnSNPSeq = calcSnpPositionOnSNPSeq(true, snpSequence);
            //combine this snpPosOnRevD seq with the hitTo, in which the hitTo is the 3' end of the subject alignment
            //counting from the HSP's own query end, which sits at the hitTo
            snpPositionOnRefSeq = snpPositionOnSNPSeq + hsp.hitTo - 1 - (query.queryLength - hsp.queryTo);
        }

        //adjust for any indels
        int indelAdjustment = computeIndelAdjustment(hsp, snpPositionOnSNPSeq, snpSequence);
        snpPositionOnRefSeq += indelAdjustment;

        if (debug) System.out.println("snpPositionOnSNPSeq = "+snpPositionOnSNPSeq);
        if (debug) System.out.println("snpPositionOnRefSeq (not adjusted for indels)  = "+snpPositionOnRefSeq);
        // Both of these lines print the value after the indel adjustment.
        if (debug) System.out.println("SNP position on ref seq adjusted = "+snpPositionOnRefSeq);

        return snpPositionOnRefSeq;
    }

    private static int calcSnpPositionOnSNPSeq(boolean revcomp, SNPSequence snpSequence) {
        if (debug) System.out.println("revcomp = "+revcomp);
        int snpPositionOnSNPSeq = -1;

        if (!revcomp){
            //if forward, then SNP pos is simply the lhflanking length + 1 (1 for 1 based)
            //if revcomp, then SNP pos is simply the rhflanking length + 1
            snpPositionOnSNPSeq = snpSequence.lhFlankingRegion.length() + 1;
        } else{
            snpSequence.isReverseComplemented = true;
            //maintain output informing user that this seq was rev D
            snpPositionOnSNPSeq = snpSequence.rhFlankingRegion.length() + 1;
        }
        return snpPositionOnSNPSeq;
    }

    /**
     * Walks the BTOP elements in alignment order and sums insertions (subtracted) and deletions
     * (added) up to the SNP, from the BTOP string of the hsp (the last column of the BLAST table).
     */
    private static int computeIndelAdjustment(BLAST_HSP hsp, int snpPositionOnSNPSeq, SNPSequence snpSequence) {
        int indelAdjustment = 0;
        int totalInsertionPositionsBeforeSNP = 0;
        int totalDeletionPositionsBeforeSNP = 0;
        int currentPos = hsp.queryFrom - 1;

        //take the btop string and parse into these segments
        ArrayList<String> btopElements = parseBTOPString(hsp.btop);

        //for each element, decide if an indel is present.
        for (String btopElementString : btopElements){
            //now decide if this element represents a length of int or a string e.g. AA or A-
            //need to know this for incrementing the position correctly
            //do this by seeing if the string is made up of only non-digits
            Pattern p = Pattern.compile("[^0-9]+");
            Matcher m = p.matcher(btopElementString);
            boolean isString = m.matches();

            int length = 0;
            // A mismatch or gap pair such as "AC" or "A-" moves one column, 2/2 = 1; a number
            // moves that many matched columns.
            if (isString) length = btopElementString.length()/2; //halve the length since for eg 'AC' this would increment position by 1 (i.e. 1/2)
            else length = Integer.parseInt(btopElementString);
            //a query gap (e.g. '-G') occupies no query position, so it does not move the counter;
            //it sits after query base currentPos
            boolean isQueryGap = btopElementString.startsWith("-");
            if (!isQueryGap) currentPos += length;

            if (debug) System.out.println("BTOP element: "+btopElementString+", length "+length);
            if (debug) System.out.println("currentPos = "+currentPos);

            //decide if we need to proceed with the snpPos-based stuff.
            //i.e. if currentPos < SNP position on seq, then proceed
            //else, just increment currentPos as necessary and skip to the next element
            boolean dontProceed =
                    (!snpSequence.isReverseComplemented && (currentPos > snpPositionOnSNPSeq || (isQueryGap && currentPos == snpPositionOnSNPSeq))) ||
                    (snpSequence.isReverseComplemented && currentPos < snpSequence.lhFlankingRegion.length());
            if (dontProceed) continue;
            
            //decide if it has an indel
            boolean isIndel = btopElementString.contains("-");
            if (isIndel){
                //decide if it's an insertion or deletion
                //i.e. does gap appear at end of string or start of string?
                //needs to be at end to be an insertion
                boolean isInsertion = isIndelInsertion(btopElementString);
                // Insertions are stored as negatives so the final sum subtracts them.
                if (isInsertion) totalInsertionPositionsBeforeSNP -= length;
                else totalDeletionPositionsBeforeSNP += length;
            }
        }

        indelAdjustment = totalInsertionPositionsBeforeSNP + totalDeletionPositionsBeforeSNP;

        if (debug) System.out.println("totalInsertionPositionsBeforeSNP = "+totalInsertionPositionsBeforeSNP);
        if (debug) System.out.println("totalDeletionPositionsBeforeSNP = "+totalDeletionPositionsBeforeSNP);
        if (debug) System.out.println("indelAdjustment = "+indelAdjustment);

        return indelAdjustment;
    }

    private static boolean isIndelInsertion(String indelString) {
        //a query insertion relative to the subject will read as follows: T-
        //a deletion will look like this: -G
        //so if a query ends in a dash, then it's an insertion,
        //if it starts with a dash, it's a deletion
        int dashCount = indelString.length() - indelString.replace("-", "").length();
        if (dashCount >1){
            System.out.println("found indel String with more than one dash: "+indelString);
        }
        // Only the trailing dash decides; a string with several dashes is logged and still
        // classified this way.
        return indelString.endsWith("-");
    }

    private static ArrayList<String> parseBTOPString(String btop) {
        // Letters and dashes form one token, digits another. The "|" inside the class is a literal
        // character, not alternation.
        Pattern pattern = Pattern.compile("[A-Z|-]+|\\d+");
        Matcher matcher = pattern.matcher(btop);

        ArrayList<String> allMatches = new ArrayList<String>();

        while(matcher.find()) {
            //add the current group element found per each subsequent call.
            String match = matcher.group();

            //determine if this match is made up of a series of concatenated mismatches (eg ACGT corresponds to two mismatches)...
            Pattern p = Pattern.compile("[^0-9]+"); //is the match composed only of non-digits?
            Matcher m = p.matcher(match);
            if (m.matches()) {
                //each pair of characters represents a separate mismatch
                for (int currentPos=0; currentPos < match.length(); currentPos+=2){
                    //split it up into mismatches!
                    String subElement = match.substring(currentPos, currentPos+2);
                    allMatches.add(subElement);
                }
            }
            else { //not a composite of multiple mismatches, add to the list as usual
                allMatches.add(match);
            }
        }
        return allMatches;
    }


    private static LinkedHashMap<String, SNPSequence> parseSNPs(File infile) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(infile));
	
	LinkedHashMap<String, SNPSequence> manifestLookup = new LinkedHashMap<String, SNPSequence>();

	String line = null;
	
	// Each line needs a name and a raw sequence in the first two tab columns. A repeated name
	// replaces the sequence but keeps its first position in the order.
	while ((line = reader.readLine()) != null){
            String[] tokens = line.split("\t");
            String snpName = tokens[0];
            String rawSeq = tokens[1];
            SNPSequence snpSequence = new SNPSequence(snpName, rawSeq);

            manifestLookup.put(snpName, snpSequence);
	}
	
	reader.close();
	
	return manifestLookup;
    }

}
