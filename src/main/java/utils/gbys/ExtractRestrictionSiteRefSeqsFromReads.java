package utils.gbys;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Scans the reads file (one read a line) and writes, as FASTA, the refSeqLength bases of each read
 * that start at the cut of the restriction site (fwd) or end at it (rev), and counts the reads
 * that lack the site or that have too little sequence there.
 */
public class ExtractRestrictionSiteRefSeqsFromReads {
    static final String USAGE = "java -Xmx4g utils.gbys.ExtractRestrictionSiteRefSeqsFromReads <inputFile> <outputFile> <restrictionSiteCutOffset> <length> <fwd|rev> <restrictionSiteSequence> <refSeqLength>";

    public static void main(String[] args) {
        if (args.length != 7) System.out.println(USAGE);
        try {
            File inputFile = new File(args[0]);
            boolean forward = args[4].equalsIgnoreCase("fwd");
            String restrictionSiteSequence = args[5];
            int refSeqLength = Integer.parseInt(args[6]);
            File outputFile = new File(args[1]);
            BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
            NumberFormat formatter = new DecimalFormat("###,###");
            
            int restrictionSiteCutOffset = Integer.parseInt(args[2]);
            int length = Integer.parseInt(args[3]);
            int count = 0;
            int numSitesTooCloseToStartOrEnd = 0;
            
            System.out.println("parsing input file");
            BufferedReader reader = new BufferedReader(new FileReader(inputFile));
            String line = null;
            while ((line = reader.readLine()) != null) {
                count++;
                // Progress is printed every 100 lines, and the carriage return overwrites the same
                // console line.
                if (count % 100 == 0) System.out.print("\rsites processed = " + formatter.format(count));
                String read = line;
                int siteStart = read.indexOf(restrictionSiteSequence);
                // the cut lies restrictionSiteCutOffset bases into the site, counted from its start (fwd) or its end (rev)
                int refSeqStart = forward ? siteStart + restrictionSiteCutOffset : siteStart + restrictionSiteSequence.length() - restrictionSiteCutOffset - refSeqLength;
                if (siteStart >= 0 && refSeqStart >= 0 && refSeqStart + refSeqLength <= read.length()) {
                    writer.write(">read" + count + (forward ? "_FWD" : "_REV"));
                    writer.newLine();
                    writer.write(read.substring(refSeqStart, refSeqStart + refSeqLength));
                    writer.newLine();
                } else {
                    numSitesTooCloseToStartOrEnd++;
                    continue;
                }
            }
            reader.close();
            writer.close();
            System.out.println("\nDONE");
            System.out.println("# reads without the site or with too little sequence at it = " + numSitesTooCloseToStartOrEnd);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }   
}
