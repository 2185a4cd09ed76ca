/*
 * Builds a tab-separated table that lines up each probe in a design file with the target that each
 * BLAST result file reports for it. The mappings file gives a lookup from new probe names to old
 * ones, and each BLAST file becomes its own query-to-target lookup, kept in argument order. Each
 * design line's new name becomes an old name, is trimmed to a query name, and is looked up in
 * every BLAST lookup to fill one column per file.
 */
package utils.blast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Hashtable;

import scri.commons.file.FileUtils;

/**
 * This class matches up queries from the SNP2k design file with BLAST hits from various BLAST files for those queries.
 *
 */
public class GetBLASTHitsFromMultipleFiles{

    static final String USAGE = "java utils.blast.GetBLASTHitsFromMultipleFiles <designFile> <mappingsFile> <BLAST result1> <BLAST result2> etc. ";

    public static void main(String[] args){

        try{
            // Everything from the third argument on is taken as a BLAST result file, so at least
            // one is needed.
            if(args.length<3){
                System.out.println("ERROR: incorrect number of args provided. Usage: " + USAGE);
                System.exit(1);
            }

            File probeFile = new File(args[0]);
            File mappingsFile = new File(args[1]);
            File[] blastResultFiles = new File[args.length-2];
            for(int i = 0; i < blastResultFiles.length; i++){
                blastResultFiles[i] = new File(args[i + 2]);
            }

            File outFile = new File("blastResultsTable.txt");
            BufferedWriter writer = new BufferedWriter(new FileWriter(outFile));

            //write the name header
            writer.write("probe name new\tprobe name old\t");
            // Header columns follow argument order, which is the order the lookups are added to
            // blastLookupList, so each hit lands under its own file's name.
            for(int i = 0; i < blastResultFiles.length; i++){
                writer.write(blastResultFiles[i].getName() + "\t");
            }
            writer.newLine();

            System.out.println("parsing mappings file");
            Hashtable<String, String> probeNameLookup = new Hashtable<>();
            String[] mappingFileLines = FileUtils.readFile(mappingsFile).split("\n");
            for(int i = 0; i < mappingFileLines.length; i++){
                String[] tokens = mappingFileLines[i].split("\t");
                // Column 2 (new name) maps to column 1 (old name); no header is skipped, a line
                // with fewer than two tab fields throws, and a repeated new name keeps its last
                // line.
                probeNameLookup.put(tokens[1].trim(), tokens[0].trim());
            }

            System.out.println("parsing BLAST hits");
            ArrayList<Hashtable<String, String>> blastLookupList = new ArrayList<>();
            for(int i = 0; i < blastResultFiles.length; i++){
            	System.out.println("processing file " +  blastResultFiles[i].getName());
                Hashtable<String, String> blastLookup = new Hashtable<>();
                String[] blastLines = FileUtils.readFile(blastResultFiles[i]).split("\n");
                for(int j = 0; j < blastLines.length; j++){
                    String[] tokens = blastLines[j].split("\t");
                    // Column 1 is the query and column 3 the target; for a query with several
                    // rows, the last row read wins.
                    blastLookup.put(tokens[0].trim(), tokens[2].trim()); // get the name of the target contig hit
                }
                blastLookupList.add(blastLookup);
            }

            System.out.println("parsing probe file");
            String[] probeLines = FileUtils.readFile(probeFile).split("\n");
            int linesProcessed = 0;
            for(int i = 0; i < probeLines.length; i++){
            	linesProcessed++;
	            if(linesProcessed % 100 == 0){
	    			System.out.print("\rlinesProcessed = " + linesProcessed);
	    		}
                String[] tokens = probeLines[i].split("\t");
                String newProbeName = tokens[1].trim();
                String oldName = probeNameLookup.get(newProbeName);
                // Drops the last five characters, then four more if the rest ends in "RCD", e.g.
                // "probe1_RCD_0001" gives "probe1_RCD" and then "probe1", the key used in the
                // BLAST lookups.
                String chompedName = oldName.substring(0, (oldName.length()-5));
                if(chompedName.endsWith("RCD")){
                    chompedName = chompedName.substring(0, (chompedName.length()-4));
                }
                StringBuilder resultsLine = new StringBuilder();
                for(Hashtable<String, String> blastLookup:blastLookupList){
                    String hit = blastLookup.get(chompedName);
                    // A file with no hit still gets an empty field, so later columns stay under
                    // their headers.
                    if(hit!=null)
                        resultsLine.append(blastLookup.get(chompedName) + "\t");
                    else
                        resultsLine.append("\t");
                }
                writer.write(newProbeName + "\t" + oldName + "\t" + resultsLine.toString() + "\n");
            }

            writer.close();

            System.out.println("\ndone");

        }catch(Exception e){
            e.printStackTrace();
        }

    }

}
