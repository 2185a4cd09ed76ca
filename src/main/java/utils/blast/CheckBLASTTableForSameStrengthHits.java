/*
 * Classifies rows from a tab-separated mismatch file against a parsed BLAST table. Each row gives
 * a SNP name, the ID of its BLAST hit and the ID of its database entry. Both IDs get a "U35_"
 * prefix so they match the table's hit names. Each row is checked in a fixed order: missing query,
 * missing first hit, missing second hit, same hit, equal e-values, smaller e-value for the BLAST
 * hit. Only those case counts are totalled at the end.
 */
package utils.blast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import scri.commons.file.FileUtils;

import utils.blast.xmlparser.BLASTHit;
import utils.blast.xmlparser.BLASTQuery;
import utils.blast.xmlparser.BLASTResult;
import utils.blast.xmlparser.BLAST_HSP;

/**
 *
 * checks list of already pre-computed mismatches for those that were not expected and
 * printed out, saying if those mismatches may be due to BLAST giving equal e-values
 * for queries hitting both probe sequences.
 *
 */
public class CheckBLASTTableForSameStrengthHits {

    static final String USAGE =
            "java -Xmx2g utils.blast.CheckBLASTTableForSameStrengthHits " +
                    "<list of SNP names> <blastFile>" ;

    public static void main(String[] args) {
        if(args.length!=2){
            System.out.println("\nERROR: Wrong argument count. Correct usage: "+USAGE) ;
            System.exit(1) ;
        }

        try{
            File blastFile = new File(args[1]) ;
            // The table is parsed in standard twelve-column form, so no lengths or coverages are
            // filled in.
            BLASTResult result = BLASTTableParser.parseBLASTOutputTable(blastFile, false);
            //parse mismatch file
            File mismatchFile = new File(args[0]) ;
            //compare reults
            analyseResult(result, mismatchFile) ;
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file, splits it on newlines and trims each line, which also strips a
     * trailing carriage return; names are returned in file order.
     */
    private static ArrayList<String> parseList(File file) throws IOException{
        System.out.println("parsing list of SNP names") ;
        ArrayList<String> list = new ArrayList<String>() ;
        String fileContent = FileUtils.readFile(file) ;
        String[] lines = fileContent.split("\n");
        for(int i=0;i<lines.length;i++){
            list.add(lines[i].trim());
        }
        System.out.println("# SNP names added = "+list.size()) ;
        return list ;
    }

    private static void analyseResult(BLASTResult result, File mismatchFile) throws IOException{
        System.out.println("analysing") ;
        int numQueriesWithMultipleEqualBLASTHits=0;
        int numQueriesWithPoorerDBEntryBLASTHit=0;
        int numDBEntriesWithoutBLASTHit=0;
        int numQueriesWithoutBLASTHit=0;
        BufferedReader reader = new BufferedReader(new FileReader(mismatchFile)) ;
        String line = null ;
        while((line = reader.readLine()) != null){
            // Each row needs at least three tab-separated columns: SNP name, BLAST hit ID and
            // database-entry ID.
            String[] tokens = line.split("\t") ;
            String snpName = tokens[0] ;
            System.out.print(snpName+"\t") ;
            // For the row "snp1\t123\t456" the two hit names become "U35_123" and "U35_456".
            String blastHit = "U35_"+tokens[1].trim() ;
            String dbEntry = "U35_"+tokens[2].trim() ;
            //now check result for same strength hits
            BLASTQuery query = result.getBLASTQueryByName(snpName);
            // A missing query and a missing BLAST hit are counted in the same category.
            if(query == null){
                numQueriesWithoutBLASTHit++;
                System.out.println("query without BLAST hit");
                continue ;
            }
            BLASTHit hit1 = query.getBLASTHitByName(blastHit) ;
            BLASTHit hit2 = query.getBLASTHitByName(dbEntry) ;
            //check hit 1
            if(hit1 == null){
                numQueriesWithoutBLASTHit++ ;
                System.out.println("query without BLAST hit");
                continue ;
            }
            //check hit 2
            if(hit2 == null){
                numDBEntriesWithoutBLASTHit++;
                System.out.println("existing unigene designation not among BLAST hits");
                continue ;
            }
            //check for same hit
            if(hit1.name.equals(hit2.name)){
                System.out.println("same top hit");
                continue ;
            }
            //check if e-values of the two BLAST hits are the same
            BLAST_HSP hsp1 = hit1.hspList.get(0) ;
            BLAST_HSP hsp2 = hit2.hspList.get(0) ;
            // This is an exact equality test on the parsed e-values, so only identical values such
            // as two zeros count as equal strength.
            boolean match = hsp1.eValue.doubleValue() == hsp2.eValue.doubleValue() ;
            if(match){
                numQueriesWithMultipleEqualBLASTHits++;
                System.out.println("query with multiple equal BLAST hits");
                continue ;
            }
            //BLAST hit 1 must outperform BLAST hit 2
            if(hsp1.eValue.floatValue() < hsp2.eValue.floatValue()){
                numQueriesWithPoorerDBEntryBLASTHit++;
                System.out.println("query with poorer BLAST hit for existing unigene designation");
                continue ;
            }
        }
        System.out.println("\n\nDONE") ;
        System.out.println("numQueriesWithMultipleEqualBLASTHits = "+numQueriesWithMultipleEqualBLASTHits);
        System.out.println("numQueriesWithPoorerDBEntryBLASTHit = "+numQueriesWithPoorerDBEntryBLASTHit);
        System.out.println("numDBEntriesWithoutBLASTHit = "+numDBEntriesWithoutBLASTHit);
        System.out.println("numQueriesWithoutBLASTHit = "+numQueriesWithoutBLASTHit);
        // Rows with the same hit and rows that reach the end of the loop without a match are left
        // out of this total, so it can be less than the number of rows.
        int total = numQueriesWithMultipleEqualBLASTHits + numDBEntriesWithoutBLASTHit + numQueriesWithoutBLASTHit + numQueriesWithPoorerDBEntryBLASTHit;
        System.out.println("# cases categorised = "+total);
    }
}
