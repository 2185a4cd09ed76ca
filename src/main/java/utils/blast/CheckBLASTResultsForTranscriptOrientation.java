package utils.blast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import utils.blast.xmlparser.BLASTHit;
import utils.blast.xmlparser.BLASTQuery;
import utils.blast.xmlparser.BLASTResult;
import utils.blast.xmlparser.BLAST_HSP;
import utils.blast.xmlparser.BLAST_SAXParser;
import utils.fasta.FastaParser;

public class CheckBLASTResultsForTranscriptOrientation {

    final String USAGE =
            "java utils.blast.CheckBLASTResultsForTranscriptOrientation "+
                    "<seqsFile> <BLAST result 1, XML> .... <BLAST result n, XML>" ;

    static final String polyA="AAAAAAAAAA" ;
    static final String polyT="TTTTTTTTTT" ;
    static final String detailFileName = "orientationCheck_detail.txt" ;
    static final String summaryFileName= "orientationCheck_summary.txt" ;

    public static void main(String[] args){
        try{
            File seqsFile = new File(args[0]);
            ArrayList<File> blastResultFiles = new ArrayList<File>() ;
            for(int i=1;i<args.length;i++){
                blastResultFiles.add(new File(args[i])) ;
            }
            File detailedOutputFile = new File(detailFileName);
            BufferedWriter detailWriter = new BufferedWriter(new FileWriter(detailedOutputFile)) ;
            File summaryFile = new File(summaryFileName) ;
            BufferedWriter summaryWriter = new BufferedWriter(new FileWriter(summaryFile)) ;
            //write headers
            writeHeaders(detailWriter);
            //read in sequences
            LinkedHashMap<String, String> sequenceLookup = FastaParser.parseFile(seqsFile, true);
            //read in BLAST results
            Hashtable<String, BLASTResult> blastResultsLookup = new Hashtable<String, BLASTResult>() ;
            for(File file:blastResultFiles){
                BLAST_SAXParser parser = new BLAST_SAXParser();
                System.out.println("parsing file "+file.getName());
                BLASTResult blastResult = parser.parseBLASTOutputXML(parser, file.getAbsolutePath());
                // The lookup key is the file name up to the first '.'. Two files sharing that
                // prefix overwrite each other, and a name without '.' throws.
                String filenameNoExtension = file.getName().substring(0, file.getName().indexOf(".")) ;
                blastResultsLookup.put(filenameNoExtension, blastResult);
            }

            //iterate over sequences
            int sequenceCount = 0 ;
            for(String sequenceName:sequenceLookup.keySet()){
                sequenceCount++;
                System.out.print("\rprocessing sequence "+sequenceCount) ;
                // A sequence is listed in the summary only if it has HSPs and every HSP across all
                // results has a non-zero frame sign equal to its poly-A/T direction.
                boolean allOrientationsMatch = true ;   //flag marking whether all orientations match the polyAT direction
                HashMap<BLAST_HSP, Integer> orientationLookup = new HashMap<BLAST_HSP, Integer>() ;
                //iterate over BLAST results
                for(String blastResultName:blastResultsLookup.keySet()){
                    BLASTResult blastResult = blastResultsLookup.get(blastResultName);
                    //get hits for the current sequence
                    BLASTQuery query = blastResult.getBLASTQueryByName(sequenceName) ;
                    LinkedList<BLASTHit> hits = query.blastHits ;
                    //iterate over hits and HSPs
                    for(BLASTHit hit:hits){
                        for(BLAST_HSP hsp:hit.hspList){
                            //write the information to the detailed output file
                            detailWriter.write(blastResultName+"\t");  //BLAST result
                            detailWriter.write(query.name + "\t");     //query name
                            detailWriter.write(hit.name + "\t");        //hit name
                            detailWriter.write(hsp.hspNum + "\t");      //HSP number
                            detailWriter.write(hsp.queryFrame + "\t");      //query frame
                            //get query orientation
                            int queryOrientation=0;
                            if(hsp.queryFrame < 0)
                                queryOrientation=-1;
                            else if(hsp.queryFrame > 0)
                                queryOrientation=1;
                            detailWriter.write(queryOrientation+"\t");
                            detailWriter.write(hsp.eValue+"\t");    //e-value
                            detailWriter.write(query.queryLength+"\t");             //query length
                            detailWriter.write(hsp.queryFrom+"\t");      //query from
                            detailWriter.write(hsp.queryTo+"\t");       //query to
                            detailWriter.write(hsp.hitFrom+"\t");       //hit from
                            detailWriter.write(hsp.hitTo+"\t");         //hit to
                            //check if the sequence contains a polyA stretch, or a polyT stretch
                            //1 -> polyA, -1 -> polyT
                            String sequence = sequenceLookup.get(sequenceName) ;
                            int polyAOrientation=0 ;
                            // Poly-A is checked first, so a sequence holding both ten A's and ten
                            // T's counts as 1.
                            if(sequence.contains(polyA))
                                polyAOrientation = 1 ;
                            else if(sequence.contains(polyT))
                                polyAOrientation = -1 ;
                            detailWriter.write(polyAOrientation+"\t");         //poly AT orientation
                            detailWriter.newLine() ;
                            orientationLookup.put(hsp, polyAOrientation) ;      //store result for summary info
                            //update overall match flag
                            if(polyAOrientation==0 || queryOrientation != polyAOrientation)
                                allOrientationsMatch = false ;
                        }
                    }
                }
                //write summary info, if applicable
                if(allOrientationsMatch && !orientationLookup.isEmpty()){
                    summaryWriter.write(sequenceName) ;
                    summaryWriter.newLine() ;
                }
                // A blank line separates each sequence's block of rows in the detail file.
                detailWriter.newLine();
            }
            detailWriter.close();
            summaryWriter.close() ;
            System.out.println("\n\nDONE\n") ;
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Header columns must stay in the same order as the per-HSP writes in main.
     */
    private static void writeHeaders(BufferedWriter detailWriter){

        try{
            detailWriter.write("BLAST Result\t") ;              //blast result
            detailWriter.write("query name\t");                  //query name
            detailWriter.write("hit name\t") ;                   //hit name
            detailWriter.write("HSP number\t") ;                 //HSP number
            detailWriter.write("query Frame\t") ;                 //query frame
            detailWriter.write("query orientation\t") ;         //query orientation
            detailWriter.write("e-Value\t") ;                   //e-value
            detailWriter.write("query length\t") ;                 //query length
            detailWriter.write("query from\t") ;                 //query from
            detailWriter.write("query to\t") ;                   //query to
            detailWriter.write("hit from\t") ;                   //hit from
            detailWriter.write("hit to\t") ;                     //hit to
            detailWriter.write("poly-a direction\t") ;          //poly AT direction
            detailWriter.newLine() ;
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
