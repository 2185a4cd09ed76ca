/*
 * Converts plain-text gene prediction output into FASTA protein records. main scans for "# start
 * gene" lines and passes the shared reader to parseBlock. parseBlock consumes lines through "# end
 * gene", so main's loop resumes after that block. Each record header joins the contig name, taken
 * from the line after the start marker, with the gene ID.
 */
package utils.various;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * extract protein seqs from augustus flat text output
 */
public class ExtractProteinsFromAugustusOutput {
    
    public static void main(String [] args){
        
        try {
            File inputFile = new File(args[0]);
            File outputFile = new File(args[1]);
            BufferedReader reader = new BufferedReader(new FileReader(inputFile));
            BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
            
            String line = null;
            while((line = reader.readLine()) != null){
                
                if(line.startsWith("# start gene")){
                    System.out.println("found new gene :"+line);
                    String tokens[] = line.split(" ");
                    // The fourth space-separated word is the gene ID: "# start gene g12" splits
                    // into "#", "start", "gene", "g12", giving "g12".
                    String geneID = tokens[3];
                    parseBlock(line, reader, writer, geneID);
                }
            }
            
           reader.close();
           writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static void parseBlock(String line, BufferedReader reader, BufferedWriter writer, String geneID)throws IOException{
        // The line after the start marker is assumed to be tab-separated, with the contig name in
        // its first field.
        line = reader.readLine();//skip line containing gene
        String tokens[] = line.split("\t");
        String contigName = tokens[0];
        // Reaching end of input before a "# protein" line makes readLine return null, and
        // startsWith then throws NullPointerException into main's catch.
        while(!line.startsWith("# protein")){
            line = reader.readLine();
        }
        StringBuilder proteinSeq = new StringBuilder(line);
        while(!line.startsWith("# end gene")){
            line = reader.readLine();
            proteinSeq.append(line);
        }
        // The sequence lies between the first "[" and the first "]" of the joined comment lines.
        // Example: "# protein sequence = [MKT" + "# AL]" gives "MKT# AL", which the next two steps
        // reduce to "MKTAL".
        String outputProteinSeq = proteinSeq.substring(proteinSeq.indexOf("[")+1, proteinSeq.indexOf("]"));
        outputProteinSeq = outputProteinSeq.replaceAll("#", "");
        outputProteinSeq = outputProteinSeq.replaceAll(" ","");
        System.out.println("found new protein in contig "+contigName+":\n"+proteinSeq.toString());
        System.out.println("processed protein seq: \n"+outputProteinSeq);
        // The FASTA header is ">" followed by contig name, an underscore and gene ID, e.g.
        // ">chr1_g12".
        writer.write(">"+contigName+"_"+geneID);
        writer.newLine();
        writer.write(outputProteinSeq);
        writer.newLine();
        
    }
}
