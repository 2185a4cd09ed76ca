/*
 * Turns a tab-separated BLAST table into a BLASTResult tree of queries, hits and HSPs. Each line
 * becomes one new HSP. Queries and hits are looked up by name first, so all lines for the same
 * query and subject collect under one query and one hit. With the extended flag, columns 12 to 15
 * supply lengths and coverages, and an optional column 16 is stored on both hit and HSP.
 */
package utils.blast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;

import utils.blast.xmlparser.BLASTHit;
import utils.blast.xmlparser.BLASTQuery;
import utils.blast.xmlparser.BLASTResult;
import utils.blast.xmlparser.BLAST_HSP;

/**
 *
 * read in the file format of BLAST outfmt 6, extended with fields 12+
 *
 */

/*
query id, subject ids, percentage identity, alignment length, mismatches, gap opens, q. start, q. end, s. start, s. end, evalue, bit score
'qseqid sseqids pident length mismatch gapopen qstart qend sstart send evalue bitscore'
*/
public class BLASTTableParser {

    final String USAGE =
            "java -Xmx2g utils.blast.BLASTTableParser "+
                    "<blastFile>" ;

    static boolean debug = false ;
    /**
     * The pattern parses e-values in scientific notation such as "2E-05"; DecimalFormat's exponent
     * symbol is upper-case 'E', hence the toUpperCase before parsing.
     */
    static DecimalFormat decimalFormat = new DecimalFormat("0.#E0") ;

    public static void main(String[] args){
        try{
            // A second argument is required; new Boolean(String) is true only for "true" in any
            // case.
            BLASTResult result = parseBLASTOutputTable(new File(args[0]), new Boolean(args[1])) ;
            result.printFullSummary() ;
            result.printShortSummary() ;
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * @param extendedFormat flag indicating if BLAST was performed with the '-outfmt 6 qlen slen qcovs qcovhsp stitle' parameter
     */
    public static BLASTResult parseBLASTOutputTable(File blastTableFile, boolean extendedFormat)  throws IOException, ParseException{
        BLASTResult blastResult = new BLASTResult() ;
        BufferedReader reader = new BufferedReader(new FileReader(blastTableFile)) ;
        String line = null ;
        int linesParsed = 0 ;
        System.out.print("parsing...") ;
        while((line = reader.readLine()) != null){
            if(debug) System.out.println("line: "+line) ;
            linesParsed++ ;
            // Columns 0 to 11 are the standard twelve fields named above; with the extended flag,
            // columns 12 to 15 are qlen, slen, qcovs and qcovhsp.
            String[] tokens = line.split("\t") ;
            String queryName = tokens[0].trim() ;
            String hitName = tokens[1].trim() ;
            String perctID = tokens[2] ;
            String alignmentLength = tokens[3] ;
            String mismatches = tokens[4] ;
            String gapOpenings = tokens[5] ;
            String queryStart = tokens[6] ;
            String queryEnd = tokens[7] ;
            String subjectStart = tokens[8] ;
            String subjectEnd = tokens[9] ;
            String eValue = tokens[10] ;
            String bitScore = tokens[11] ;
            //extended output format
            String qlen = null ;
            String slen = null ;
            String allTitles = null ;
            String qcovs = null ;
            String qcovhsp = null ;
            if(extendedFormat){
                qlen = tokens[12] ;
                slen = tokens[13] ;
                qcovs = tokens[14] ;
                qcovhsp = tokens[15] ;
                // Column 16 is read only when a line has exactly 17 columns; otherwise allTitles
                // stays null.
                if(tokens.length == 17)
                    allTitles = tokens[16] ;
            }

            //query
            BLASTQuery query = blastResult.getBLASTQueryFromLookup(queryName) ;
            // A query is built only on the first line with its name, so its length comes from that
            // line alone.
            if(query == null){
                //new query
                query = new BLASTQuery();
                query.name = queryName ;
                if(extendedFormat)
                    query.queryLength = Integer.parseInt(qlen);
                blastResult.addBLASTQuery(query) ;
            }

            if(debug) System.out.println("parsing hits for query "+query.name) ;
            //hit
            BLASTHit hit = query.getBLASTHitByName(hitName) ;
            if(hit == null){
                //new hit
                hit = new BLASTHit() ;
                query.blastHits.add(hit);
                hit.name = hitName ;
                if(extendedFormat){
                    hit.allTitles = allTitles ;
                    hit.queryLength = Integer.parseInt(qlen);
                    hit.subjectLength = Integer.parseInt(slen) ;
                    // For extended input the hit's length is taken to be the subject length.
                    hit.length = hit.subjectLength ;
                }
                if(debug) System.out.println("adding hit "+hit.name) ;
            }
            //HSP
            BLAST_HSP hsp = new BLAST_HSP() ;
            hit.hspList.add(hsp) ;
            hsp.parentHit = hit ;
            // with '-outfmt 6 ... qcovhsp btop' the last column is the HSP's BTOP string (Compute9kPositionsOnPseudomols)
            hsp.btop = allTitles ;
            hsp.identityPercent = Float.parseFloat(perctID) ;
            hsp.alignLength = Integer.parseInt(alignmentLength) ;
            hsp.numMismatches = Integer.parseInt(mismatches);
            hsp.numGapOpenings = Integer.parseInt(gapOpenings);
            hsp.queryFrom = Integer.parseInt(queryStart);
            hsp.queryTo = Integer.parseInt(queryEnd);
            hsp.hitFrom = Integer.parseInt(subjectStart);
            hsp.hitTo = Integer.parseInt(subjectEnd);
            // parse returns a Number; "2e-05" becomes "2E-05" and parses to 2.0E-5, while a string
            // whose start cannot be parsed throws ParseException.
            hsp.eValue = decimalFormat.parse(eValue.toUpperCase());
            if(extendedFormat){
                // Coverage values exist only in extended input and stay unset otherwise.
                hsp.queryCoverageHSPOnly = Float.parseFloat(qcovhsp) ;
                hsp.queryCoverageTotal = Float.parseFloat(qcovs) ;
            }
            if(debug) System.out.println("parsed e-value = "+hsp.eValue) ;
            if(debug) System.out.println("String e-value = "+eValue) ;
            if(debug) System.out.println("formatted e-value = "+decimalFormat.format(hsp.eValue)) ;
            hsp.bitScore = Float.parseFloat(bitScore);
            // The HSP number is its indexOf position in the hit's list, counting from 0 in file
            // order.
            hsp.hspNum = hit.hspList.indexOf(hsp) ;
        }
        reader.close() ;
        System.out.println() ;
        System.out.println("done parsing BLAST result") ;
        System.out.println("total # lines parsed: "+linesParsed);
        return blastResult ;
    }
}
