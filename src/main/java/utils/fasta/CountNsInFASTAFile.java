/*
 * Finds every run of N in each sequence of a FASTA file and reports each run twice. Standard
 * output gets a detailed tab-separated table. A .gaps.bed file named after the input gets one
 * three-column interval line per run. Sequences come from FastaParser and are visited in its map's
 * order.
 */
package utils.fasta;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CountNsInFASTAFile {
    
    static final String USAGE = "java -Xmx2g utils.fasta.CountNsInFASTAFile <infile>";
    
    public static void main(String args[]){
        
        try {

            if(args.length != 1){
                System.out.println("ERROR: Incorrect number of args supplied. Usage: " + USAGE);
                System.exit(1);
            }
            
            File inputFile = new File(args[0]);

            LinkedHashMap<String, String> seqs = FastaParser.parseFile(inputFile, true);

            // The status line goes to standard error, so it stays out of the table written to
            // standard output.
            System.err.println("counting Ns and outputting to file");

            System.out.println("seqName\tnCount\tisAtSeqStart\tisAtSeqEnd\tstart\tend");
            
            // Only the input's file name is used, so the BED file is written to the working
            // directory, not next to the input.
            File outputFile = new File(inputFile.getName() + ".gaps.bed");
            BufferedWriter writer = new BufferedWriter( new FileWriter(outputFile));
            
            for(String seqName : seqs.keySet()){

                String sequence = seqs.get(seqName);
                
                // N+ matches maximal runs, so five Ns in a row give one row, not five; matching is
                // case-sensitive, so lowercase n is not counted.
                Pattern p = Pattern.compile("N+");

                
                Matcher matcher = p.matcher(sequence);
                
                while(matcher.find()){
                    
                    boolean isAtSeqStart = (matcher.start() == 0);
                    // end() is exclusive, so a run that reaches the last base has end equal to the
                    // length; e.g. in ACNNN, start 2, end 5, length 5, nCount 3, isAtSeqEnd true.
                    boolean isAtSeqEnd = (matcher.end() == sequence.length());

                    int nCount = (matcher.end() - matcher.start()); 

                    System.out.println(seqName + "\t" + nCount + "\t" + isAtSeqStart + "\t" + isAtSeqEnd + "\t" + matcher.start() + "\t" + matcher.end());
                    // Start is zero-based and end exclusive, the same half-open form that BED
                    // intervals use.
                    writer.write(seqName + "\t" + matcher.start() + "\t" + matcher.end() );
                    writer.newLine();
                    
                }

            }
            
            writer.close();
            
        }
        catch(Exception e){
            e.printStackTrace();
        }
                
    }
    
    
    
}
