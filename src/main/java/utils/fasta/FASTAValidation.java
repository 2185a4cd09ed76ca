/*
 * Rewrites a FASTA file: FastaParser parses it with names cut at the first space, and
 * SimpleFASTAOutputter writes the parsed records to the output path. Any exception during parsing
 * or writing is printed.
 */
package utils.fasta;

import java.io.File;
import java.util.LinkedHashMap;

public class FASTAValidation {
    
    static final String USAGE = "java -Xmx2g utils.fasta.FASTAValidation <infile> <outfile>";
    
    public static void main(String args[]){
        
        try {

            // A wrong argument count exits with status 1 before any file is read or written.
            if(args.length != 2){
                System.out.println("ERROR: Incorrect number of args supplied. Usage: " + USAGE);
                System.exit(1);
            }
            
            LinkedHashMap<String, String> seqs = FastaParser.parseFile(new File(args[0]), true);

            // output to file
            SimpleFASTAOutputter.outputSeqsToFASTA(seqs, new File(args[1]), true);
            
        }
        catch(Exception e){
            e.printStackTrace();
        }
                
    }
    
    
    
}
