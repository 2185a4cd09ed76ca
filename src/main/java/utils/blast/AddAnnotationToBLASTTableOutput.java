/*
 * Adds an annotation column to a tab-separated BLAST table. It first maps each annotation line's
 * leading ID to that line without its first character. Then it copies every BLAST line to the
 * output with the annotation for its subject ID appended after a tab.
 */
package utils.blast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;

public class AddAnnotationToBLASTTableOutput {
    static final String USAGE = "USAGE: java utils.blast.AddAnnotationToBLASTTableOutput <annotationFile> <blastFile> <outfile>" ;

    public static void main(String[] args){
        // A wrong argument count only prints the usage; execution continues to the argument reads
        // below.
        if(args.length!=3){
            System.out.println(USAGE) ;
        }

        try{
            File annotationFile = new File(args[0]);
            File blastOutputFile = new File(args[1]) ;
            File outfile = new File(args[2]) ;

            //parse annotation file
            BufferedReader annotationReader = new BufferedReader(new FileReader(annotationFile)) ;
            System.out.println("parsing annotation file "+annotationFile.getName()) ;
            HashMap<String, String> annotationLookup = new HashMap<String, String>();
            String annotationLine = null ;
            while((annotationLine=annotationReader.readLine()) != null){
                // The pattern " | " is a regex meaning space or space, so this splits on single
                // spaces; for ">ABC1 | desc" tokens[0] is ">ABC1", the key becomes "ABC1" and the
                // stored value "ABC1 | desc".
                String[] tokens = annotationLine.split(" | ") ;
                String subjectID = tokens[0].substring(1).trim() ;
                annotationLookup.put(subjectID, annotationLine.substring(1)) ;
            }
            annotationReader.close() ;

            //parse BLAST output and write resulting file
            BufferedReader blastReader = new BufferedReader(new FileReader(blastOutputFile)) ;
            BufferedWriter writer = new BufferedWriter(new FileWriter(outfile)) ;
            String blastLine = null ;
            System.out.println("parsing BLAST file "+blastOutputFile.getName()) ;
            int count = 0 ;
            while((blastLine=blastReader.readLine()) != null){
                count++ ;
                // The carriage return rewrites the same console line, giving a running counter.
                System.out.print("\rlines processed: "+count) ;
                String[] tokens = blastLine.split("\t") ;
                // The subject ID is the second tab column; an ID missing from the lookup makes the
                // string concatenation below append "null".
                String subjectID = tokens[1].trim() ;
                String annotation = annotationLookup.get(subjectID) ;
                writer.write(blastLine+"\t"+annotation) ;
                writer.newLine() ;
            }
            System.out.println("\ndone") ;

            blastReader.close();
            writer.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
