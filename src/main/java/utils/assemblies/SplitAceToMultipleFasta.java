/*
 * Reads an ACE assembly file and writes one FASTA file per contig, with each read shifted right by
 * '*' characters to its position on the padded consensus. A CO line starts a new Contig. Each AF
 * line after it adds a Read to that contig's ordered list and name lookup. An RD line finds its
 * Read by name in the current contig and fills its sequence from the lines below it. AF and RD
 * lines always act on the most recent CO contig, so a CO line must come before them. Once the
 * whole file is parsed, each contig's reads are written out in AF order.
 */
package utils.assemblies;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 *
 * reads sequences from an ACE file and creates the individual fasta alignments from them, writing them to files
 *
 */
public class SplitAceToMultipleFasta {


    public static void main(String[] args){
        Vector<Contig> contigsVec = new Vector<Contig>() ;

        try{
            // Contig and Read are non-static inner classes, so creating them needs an enclosing
            // instance; this object serves only that purpose.
            SplitAceToMultipleFasta aceFileOverhangRemoval = new SplitAceToMultipleFasta();
            File aceFile = new File("C:\\Documents and Settings\\jdoe\\Desktop\\nextgen stuff\\project\\cap3 analysis\\v7\\truncated\\allContigs.msf.cap.ace") ;
            System.out.println("===============processing file " + aceFile.getName()) ;
            //parse sequences from ACE file
            BufferedReader reader = null ;
            reader = new BufferedReader(new FileReader(aceFile)) ;
            //parse ACE file
            String line = null;
            Contig contig = null ;
            line = reader.readLine();
            while(line != null){
                if(line.startsWith("CO")) {
                    //found name of contig
                    String[] tokens = line.split(" ") ;
                    contig = aceFileOverhangRemoval.new Contig();
                    contig.name = tokens[1].trim();
                    contig.numReads = Integer.parseInt(tokens[3].trim());
                    contigsVec.add(contig) ;
                    System.out.println("==============new contig: " + contig.name +", # reads = " +contig.numReads+ " ===================================================");
                }
                else if(line.startsWith("AF")){
                    //found name of aligned read and its position on the consensus
                    String[] tokens = line.split(" ") ;
                    Read read = aceFileOverhangRemoval.new Read() ;
                    read.name = tokens[1].trim() ;
                    read.paddedConsensusPosition = Integer.parseInt(tokens[3].trim()) ;
                    read.contig = contig ;
                    contig.reads.add(read) ;
                    contig.readLookup.put(read.name, read) ;
                    System.out.println("new read "+read.name +" for contig "+contig.name) ;
                }
                else if(line.startsWith("RD")){
                    //parse sequence for a given read
                    String[] tokens = line.split(" ") ;
                    // The read is found by name only within the current contig, so its AF line
                    // must already have been seen under the same CO.
                    Read read = contig.readLookup.get(tokens[1].trim());
                    String readSequence = "" ;
                    System.out.println("reading in consensusSeq for read "+read.name + " in contig "+read.contig.name) ;
                    line = reader.readLine() ;
                    // Sequence lines are joined after trimming, up to the first empty line or the
                    // end of the file.
                    while(line != null && !line.startsWith("\n") && !line.equals("")){
                        readSequence = readSequence+line.trim() ;
                        line = reader.readLine();
                    }
                    read.sequence = readSequence;
                }
                // After an RD block this read moves past the blank line that ended the sequence,
                // so the blank line is never treated as a record.
                line = reader.readLine();
            }
            System.out.println("ACE FILE PARSE COMPLETE") ;

            //write each contig to a fasta file
            for(Contig retrievedContig:contigsVec){
                StringBuffer outputBuf = new StringBuffer() ;
                File outputFile = new File("c:\\tmp\\"+retrievedContig.name+".fasta") ;
                for(Read read:retrievedContig.reads){
                    outputBuf.append(">"+read.name+"\n") ;
                    // A read at padded position 3 with sequence ACGT is written as "***ACGT".
                    for(int i=0;i<read.paddedConsensusPosition;i++)
                        outputBuf.append("*") ;
                    outputBuf.append(read.sequence+"\n") ;
                }
                System.out.println("writing result to file "+outputFile.getAbsolutePath()) ;
                // Create file
                FileWriter fstream = new FileWriter(outputFile);
                BufferedWriter out = new BufferedWriter(fstream);
                out.write(outputBuf.toString());
                //Close the output stream
                out.close();
            }
            System.out.println("&&&&&&&&&&&&&&&&&&&&&&&&&&&&   DONE   &&&&&&&&&&&&&&&&&&&&&&&&&&&&") ;
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Holds a contig's reads in AF order, which fixes the FASTA output order, and a name-to-read
     * map used by RD lines; a repeated read name keeps both list entries but the map holds only
     * the later one.
     */
    private class Contig{
        String name ;
        int averageReadLength ;
        int numReads ;
        LinkedList<Read> reads = new LinkedList<Read>() ;
        Hashtable<String, Read> readLookup = new Hashtable<String, Read>() ;

        public Contig(){}
    }

    private class Read{
        String name ;
        int length ;
        Contig contig ;
        String sequence ;
        int paddedConsensusPosition ;

        public Read(){}
    }

}
