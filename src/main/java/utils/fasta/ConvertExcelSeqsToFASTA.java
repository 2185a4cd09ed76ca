/*
 * Converts a tab-separated file of name and sequence columns into FASTA, one record per input
 * line. The sequence in the second column is trimmed and upper-cased. When the third argument is
 * "true", SNPSequence rebuilds it as left flank, a single N, and right flank, and every character
 * other than A, C, G, T or N becomes N.
 */
package utils.fasta;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import utils.entities.SNPSequence;

public class ConvertExcelSeqsToFASTA {

    static final String USAGE = "" +
        "java utils.fasta.ConvertExcelSeqsToFASTA <infile> <outfile> <convert bracket notation to N? true|false>";
    
    
    public static void main(String args[]){
        
        try {
            
            // A wrong argument count only prints the usage; execution continues, and a missing
            // argument then throws into the catch block below.
            if(args.length != 3){
                System.out.println(USAGE);
            }
            
            BufferedReader reader = new BufferedReader( new FileReader(new File(args[0])) );
            BufferedWriter writer = new BufferedWriter( new FileWriter(new File(args[1])) );
            
            String line = null;
            int count = 0;
            
            while( (line = reader.readLine()) != null){
                
                // Columns after the second are ignored; a line with fewer than two columns throws,
                // and the catch block ends the whole run.
                String tokens[] = line.split("\t");
                
                String seqName = tokens[0];
                String oldSeq = tokens[1].trim();
                
                count++;

                System.out.println("processing sequence " + seqName + ", length " + oldSeq.length());
                
                // Upper-casing comes first, so lowercase bases pass the filter below instead of
                // turning into N.
                oldSeq =  oldSeq.toUpperCase();
                
                String newSeq = oldSeq;
                
                if(args[2].equals("true")){

                    SNPSequence snpSequence = new SNPSequence(seqName, oldSeq);
                    
                    // Whatever SNPSequence parses between the two flanks becomes one N; e.g.
                    // flanks ACG and TTA give ACGNTTA.
                    String interMediateSeq = snpSequence.lhFlankingRegion + "N" + snpSequence.rhFlankingRegion;

                    char[] oldChars = interMediateSeq.toCharArray();
                    char[] newChars = new char[interMediateSeq.length()];

                    // The filter works character by character and keeps the length, so the printed
                    // new length is the two flank lengths plus one.
                    for(int i=0; i < oldChars.length; i++){

                        if(oldChars[i] == 'A' || oldChars[i] == 'C' || oldChars[i] == 'G' || oldChars[i] == 'T' || oldChars[i] == 'N'){
                            newChars[i] = oldChars[i];
                        }
                        else{
                            newChars[i] = 'N';
                        }

                    }

                    newSeq = new String(newChars);
                    System.out.println("new length = " + newSeq.length());
                    
                }

                // Each record takes two lines, with the whole sequence on one unwrapped line.
                writer.write(">" + seqName + "\n" + newSeq + "\n");
            }
            
            System.out.println("\n\nDONE");
            
            reader.close();
            writer.close();
            
        }
        catch(Exception e){
            e.printStackTrace();
        }
        
    }
    
    
}
