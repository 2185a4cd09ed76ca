/*
 * Reads two tab-separated SNP files into lists, then, for each SNP of the first list, searches the
 * second list in order for the first sequence match as judged by CompareSNPsBySequence. Each
 * matched pair is written to matches.txt in the working directory, and progress goes to standard
 * output. Any exception, including a malformed line or a missing argument, ends the run with a
 * stack trace.
 */
package utils.snps.comparison;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import utils.entities.SNPSequence;

public class BatchSNPComparisonBySequence {
	public static void main(String[] args) {
		try {
			File infile1 = new File(args[0]);
			File infile2 = new File(args[1]);
	        ArrayList<SNPSequence> snpList1 = readInSNPsFile(infile1);
	        ArrayList<SNPSequence> snpList2 = readInSNPsFile(infile2);
	        
	        BufferedWriter matchWriter = new BufferedWriter(new FileWriter(new File("matches.txt")));
	        
	        //snpList2 should be the reference list
	        int totalComparisons = snpList1.size() * snpList2.size();
	        System.out.println("comparing SNP lists");
	        System.out.println("total number of comparisons to be done = "+totalComparisons);
	        
	        int numMatches = 0;
	        int numCompsDone = 0;
		    for(SNPSequence snp1: snpList1) {
		    	System.out.println("\n================processing SNP "+snp1.name);
		      boolean matchFound = false;
		      // The break below stops this scan at the first match, so each SNP of the first list
		      // gives at most one record and numMatches counts matched SNPs, not matching pairs.
		      for(SNPSequence snp2: snpList2) {
		    	 numCompsDone++;
		         // A fresh comparer is built for each pair, since it keeps trimmed sequences as
		         // fields between its steps.
		         CompareSNPsBySequence compareSNPsBySequence = new CompareSNPsBySequence(snp1, snp2);
		         boolean seqsMatch = compareSNPsBySequence.doSNPSequencesMatch();
		         if(seqsMatch) {
		        	 numMatches++;
		        	 // Each record is four lines, name and sequence of the first SNP then of the
		        	 // second, followed by a blank line.
		        	 matchWriter.write(snp1.name);
		        	 matchWriter.newLine();
		        	 matchWriter.write(snp1.sequence);
		        	 matchWriter.newLine();
		        	 matchWriter.write(snp2.name);
		        	 matchWriter.newLine();
		        	 matchWriter.write(snp2.sequence);
		        	 matchWriter.newLine();
		        	 matchWriter.newLine();
		        	 matchFound = true;
		        	 break;
		         }
		      }
		      if(!matchFound) {
		    	  System.out.println("\nno match found for this SNP");
		      }
		    }
		    System.out.println("\n\ntotal number of matches found = "+numMatches);
		    System.out.println("total number of SNP seqs tried = "+snpList1.size());
		    matchWriter.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Each line needs at least three tab fields, or indexing throws to main's catch; the name
	 * joins the first two fields with an underscore, so fields chr1, 100 and AC[A/G]TT give name
	 * chr1_100, and any further fields are ignored.
	 */
	private static ArrayList<SNPSequence> readInSNPsFile(File infile) throws Exception{
       BufferedReader reader = new BufferedReader(new FileReader(infile));
       
       ArrayList<SNPSequence> seqs = new ArrayList<SNPSequence>();
       String line = null;
       while((line = reader.readLine()) != null) {
    	  String tokens[] = line.split("\t");
    	  String snpName = tokens[0]+"_"+tokens[1];
    	  String snpSequence = tokens[2];
    	  SNPSequence sequence = new SNPSequence(snpName, snpSequence);
    	  seqs.add(sequence);
       }
       reader.close();
		
		return seqs;
	}
}
