/*
 * Compares two FASTA files by sequence content and writes a tab-separated report that pairs each
 * entry of the first file with the entry of the second file that holds the same sequence. main
 * passes the two input paths and the report path to goCompare. goCompare writes a header, builds a
 * name-keyed map of each file through FastaParser and a sequence-keyed map of each through the
 * local parseFile, then walks the first file's names in order. For each name it looks up the
 * sequence in the second file's sequence-keyed map to find a partner name, writes a row, and
 * prints four tallies at the end.
 */
package utils.fasta;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class CompareFASTAFiles {

    
    /**
     * Expects three arguments in this order: first FASTA file, second FASTA file, report path; a
     * missing argument raises an index exception, which is caught and printed here.
     */
    public static void main(String args[]){
        
        try{
            File file1 = new File(args[0]);
            File file2 = new File(args[1]);
            File outfile = new File(args[2]);
            goCompare(file1,file2,outfile);
            
        }
        catch(Exception e){
            e.printStackTrace();
        }
        
    }
    
    private static void goCompare(File file1, File file2, File outfile) throws IOException{
        
        // The writer is opened before any parsing, so the report file is created or truncated even
        // if parsing later fails.
        BufferedWriter writer = new BufferedWriter( new FileWriter(outfile));
        
        writer.write("File1: " + file1.getName()); writer.newLine();
        writer.write("File2: " + file2.getName()); writer.newLine();
        writer.write("seq1name\tseq2name\tnamesMatch\tseqsMatch\tseq1\tseq2"); writer.newLine();
        
        // parse FASTA to get lookup with names as keys
        LinkedHashMap<String, String> seqs1NameLookup = FastaParser.parseFile(file1, true);
        LinkedHashMap<String, String> seqs2NameLookup = FastaParser.parseFile(file2, true);
        
        // parse FASTA to get lookup with sequences as keys
        LinkedHashMap<String, String> seqs1SeqLookup = parseFile(file1, true);
        // Sequence-keyed maps let the loop find an entry in the second file from its sequence
        // alone, whatever its name; where a sequence appears more than once, the name kept is the
        // last one read.
        LinkedHashMap<String, String> seqs2SeqLookup = parseFile(file2, true);

        int namesMatchAndSeqsMatch = 0;
        int namesMatchAndSeqsDiffer = 0;
        int namesDifferAndSeqsMatch = 0;
        int namesDifferAndSeqsDiffer = 0;
        String seq1name, seq1, seq2name, seq2;
        for(Iterator<String> it = seqs1NameLookup.keySet().iterator(); it.hasNext(); ){
            
            seq1name = it.next();
            seq1 = seqs1NameLookup.get(seq1name);
            // If the first file's sequence is absent from the second file, seq2name is null,
            // LinkedHashMap.get(null) gives null for seq2, both flags below become false, and the
            // row prints "null" in the second file's columns.
            seq2name = seqs2SeqLookup.get(seq1);
            seq2 = seqs2NameLookup.get(seq2name);
            
            boolean seqsMatch = seq1.equals(seq2);
            boolean namesMatch = seq1name.equals(seq2name);
            
            // The four branches cover every combination of the two flags, so each row adds to
            // exactly one tally; e.g. a sequence stored under "a" in file one and under "b" in
            // file two counts as namesDifferAndSeqsMatch.
            if(seqsMatch && namesMatch){
                namesMatchAndSeqsMatch++;
            }
            else if(namesMatch && !seqsMatch){
                namesMatchAndSeqsDiffer++;
            }
            else if(!namesMatch && seqsMatch){
                namesDifferAndSeqsMatch++;
            }
            else if(!namesMatch && !seqsMatch){
                namesDifferAndSeqsDiffer++;
            }
            
            writer.write(seq1name + "\t" + seq2name + "\t" + namesMatch + "\t" + seqsMatch + "\t" + seq1 + "\t" + seq2);
            writer.newLine();
        }
        
        
        System.out.println("done");
        System.out.println("namesMatchAndSeqsMatch = " + namesMatchAndSeqsMatch);
        System.out.println("namesMatchAndSeqsDiffer = " + namesMatchAndSeqsDiffer);
        System.out.println("namesDifferAndSeqsMatch = " + namesDifferAndSeqsMatch);
        System.out.println("namesDifferAndSeqsDiffer = " + namesDifferAndSeqsDiffer);
        // Closing flushes the buffered report rows to disk.
        writer.close();

    }
    
    
    /**
     * Reads individual FASTA sequences from the input file and constructs 
     * a lookup table with the sequences as the key and the sequence name as the value
     * 
     * @param fastaFile
     * @return 
     */
    public static LinkedHashMap<String, String> parseFile(File fastaFile, boolean truncateNameAtSpaceChar){
        
        // Groups digits in the progress message, e.g. 12000 prints as 12,000.
        NumberFormat formatter = new DecimalFormat("###,###");
        LinkedHashMap<String, String> sequences = new LinkedHashMap<String, String>();
        int seqCount = 0;
        
        try{
            
            BufferedReader reader = new BufferedReader(new FileReader(fastaFile));
            String seqName = "";
            StringBuffer sequenceBuf = null;
            String line = reader.readLine();
            // Only the first line is checked; a file whose first line is not a header gives null
            // instead of a map.
            if(!line.startsWith(">")){
                System.out.println("ERROR: file is not FASTA format");
                return null;
            }
            
            while(line != null){
                
                if(line.startsWith(">")){
                    int spaceIndex = line.indexOf(" ");
                    // With truncation on, a header "seq1 sample A" gives the name "seq1"; with
                    // truncation off, or with no space, the whole header after ">" is the name.
                    if(spaceIndex != -1 && truncateNameAtSpaceChar){ seqName = line.substring(1, spaceIndex); }
                    else{ seqName = line.substring(1); }
                    sequenceBuf = new StringBuffer();
                    line = reader.readLine();
                    // Gathers lines up to the next header or end of file; on exit, line already
                    // holds the next header, so the outer loop reads nothing further here.
                    while(line != null && !line.startsWith(">")){
                        sequenceBuf.append(line + "\n");
                        line = reader.readLine();
                    }   
                    // Newlines are appended and then stripped, so the stored sequence is the
                    // record's lines joined with no separator, e.g. lines ACG and TT give ACGTT.
                    String sequence = sequenceBuf.toString().replaceAll("\n", "");
                    // Keyed by sequence: a later record with the same sequence replaces the
                    // earlier name, so the map can hold fewer entries than seqCount.
                    sequences.put(sequence, seqName);
                    
                    
                    // The test uses the count from before this record, and the carriage return
                    // rewrites one console line, so progress refreshes once per thousand records.
                    if(seqCount >= 1000 && seqCount % 1000 == 0){ System.out.print("\r# sequences parsed = " + formatter.format(seqCount));}
                    seqCount++;
                }
            }
            
        }
        catch(Exception e){
            // Read errors are printed, and whatever was parsed before the error is still returned.
            e.printStackTrace();
        }
        
        System.out.println("\ndone -- parsed " + seqCount + " FASTA sequences");
        
        return sequences;
        
    }
    
    
}
