/*
 * Loads a FASTA reference into a map keyed by sequence name, then reads a tab-separated GFF of
 * restriction sites line by line and writes up to two FASTA records per site. The FWD record is
 * the length bases starting at the cut offset from the site start. The REV record is the length
 * bases ending the cut offset before the site end. Windows that fall outside their contig are
 * skipped and counted, and totals are printed at the end.
 */
package utils.gbys;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.LinkedHashMap;

import utils.fasta.FastaParser;

public class ExtractSequenceAtRestrictionSites {
    static final String USAGE = "java -Xmx4g utils.gbys.ExtractSequenceAtRestrictionSites <referenceFile> <gffFile> <outputFile> <restrictionSiteCutOffset> <length>";

    public static void main(String[] args) {
        if (args.length != 5) System.out.println(USAGE);
        try {
            File referenceFile = new File(args[0]);
            File gffFile = new File(args[1]);
            File outputFile = new File(args[2]);
            BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
            NumberFormat formatter = new DecimalFormat("###,###");

        
            System.out.println("parsing reference data");
            LinkedHashMap<String, String> references = FastaParser.parseFile(referenceFile, true);
            
            int restrictionSiteCutOffset = Integer.parseInt(args[3]);
            // Each side of a site gets exactly this many bases.
            int length = Integer.parseInt(args[4]);
            int count = 0;
            int countSitesTooCloseToStart = 0;
            int countSitesTooCloseToEnd = 0;
            int sitesOutputFWD = 0;
            int sitesOutputREV = 0;
            
            System.out.println("parsing restriction sites in GFF file");
            BufferedReader reader = new BufferedReader(new FileReader(gffFile));
            String line = null;
            while ((line = reader.readLine()) != null) {
                count++;
                if (count % 100 == 0) System.out.print("\rsites processed = " + formatter.format(count));
                String[] tokens = line.split("\t");
                
                // Columns four and five hold the site's 1-based start and end.
                int restrictionSiteStart = Integer.parseInt(tokens[3]);
                int restrictionSiteEnd = Integer.parseInt(tokens[4]);

                // The first column is trimmed so that it matches the reference map keys.
                String contigSeq = references.get(tokens[0].trim());
                // Subtracting 1 turns the 1-based start into a 0-based index. For example, start
                // 100, offset 1 and length 50 give substring(100,150), which is 0-based bases 100
                // to 149.
                int subSeqStartFwd = restrictionSiteStart + restrictionSiteCutOffset - 1;
                int subSeqEndFwd = subSeqStartFwd + length;
                boolean outputFWDSeq = true;
                String subSeqFwd = null;
                // substring throws when the window passes the contig bounds, so the exception
                // serves as the range check, and the site is counted as too close to the end.
                try {
                    subSeqFwd = contigSeq.substring(subSeqStartFwd, subSeqEndFwd);
                } catch (StringIndexOutOfBoundsException e) {
                    outputFWDSeq = false;
                    countSitesTooCloseToEnd++;
                }
                if (outputFWDSeq) {
                    String fwdSubSeqName = tokens[0] + "_pos" + restrictionSiteStart + "_FWD";
                    writer.write(">" + fwdSubSeqName);
                    writer.newLine();
                    writer.write(subSeqFwd);
                    writer.newLine();
                    sitesOutputFWD++;
                }
                
                // The 1-based site end minus the offset is used as an exclusive 0-based end. For
                // example, end 105, offset 1 and length 50 give substring(54,104), which is
                // 1-based bases 55 to 104.
                int subSeqEndRev = restrictionSiteEnd - restrictionSiteCutOffset;
                int subSeqstartRev = subSeqEndRev - length;
                String subSeqRev = null;
                boolean outputREVSeq = true;
                try {
                    // An out-of-range REV window is counted as too close to the start.
                    subSeqRev = contigSeq.substring(subSeqstartRev, subSeqEndRev);
                } catch (StringIndexOutOfBoundsException e) {
                    outputREVSeq = false;
                    countSitesTooCloseToStart++;
                }
                if (outputREVSeq) {
                    // The REV name also uses the site start, so a site's FWD and REV records share
                    // one position label.
                    String revSubSeqName = tokens[0] + "_pos" + restrictionSiteStart + "_REV";
                    writer.write(">" + revSubSeqName);
                    writer.newLine();
                    writer.write(subSeqRev);
                    writer.newLine();
                    sitesOutputREV++;
                }
            }
            reader.close();
            // Closing the writer flushes the buffered records to the output file.
            writer.close();
            System.out.println("\nDONE");
            System.out.println("# restriction sites processed = " + count);
            System.out.println("# sites too close to start of parent sequence = " + countSitesTooCloseToStart);
            System.out.println("# sites too close to end of parent sequence = " + countSitesTooCloseToEnd);
            System.out.println("# sequences output FWD = " + sitesOutputFWD);
            System.out.println("# sequences output REV = " + sitesOutputREV);
            System.out.println("# sequences output total  = " + (sitesOutputFWD + sitesOutputREV));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }   
}
