package utils.gbys;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import utils.fasta.FastaParser;

/**
 * Scans the reads file line by line and counts reads whose restriction site leaves fewer than
 * refSeqLength characters after it. The output file is opened and closed but nothing is written to
 * it.
 */
public class ExtractRestrictionSiteRefSeqsFromReads {
    static final String USAGE = "java -Xmx4g utils.gbys.ExtractRestrictionSiteRefSeqsFromReads <inputFile> <outputFile> <restrictionSiteCutOffset> <length> <fwd|rev> <restrictionSiteSequence> <refSeqLength>";

    public static void main(String[] args) {
        if (args.length != 7) System.out.println(USAGE);
        try {
            File referenceFile = new File(args[0]);
            File inputFile = new File(args[1]);
            boolean forward = Boolean.parseBoolean(args[4]);
            String restrictionSiteSequence = args[5];
            int refSeqLength = Integer.parseInt(args[6]);
            File outputFile = new File(args[2]);
            BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
            NumberFormat formatter = new DecimalFormat("###,###");
            
            System.out.println("parsing reference data");
            FastaParser.parseFile(referenceFile, true);
            
            int restrictionSiteCutOffset = Integer.parseInt(args[3]);
            int length = Integer.parseInt(args[4]);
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
                // indexOf returns -1 when the site is absent, which makes read.length()-siteStart
                // one larger than the read length.
                int siteStart = read.indexOf(restrictionSiteSequence);
                // When forward is false, every read falls to the else branch and is counted as too
                // close.
                if (forward && ((read.length()-siteStart) >= refSeqLength)) {
                    // enough sequence after the site; nothing is done with it yet
                } else {
                    numSitesTooCloseToStartOrEnd++;
                    continue;
                }
            }
            reader.close();
            writer.close();
            System.out.println("\nDONE");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }   
}
