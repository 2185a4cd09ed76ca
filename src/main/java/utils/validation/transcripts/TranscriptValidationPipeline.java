/*
 * For each transcript in a FASTA file, predicts a protein with getorf and checks it against
 * reference protein sets with blastx, writing one tab-separated results table. main parses every
 * reference file into a name-to-sequence map up front. Then, per transcript, it writes temporary
 * FASTA files named from the transcript, keeps the longest getorf product, builds a BLAST database
 * from it and calls runBLAST once against that database and once per reference file. runBLAST
 * appends each result to the shared table and adds reference top hits to a per-transcript protein
 * file. That file must be closed before clustalw2 aligns it, and matching temporary files are then
 * deleted.
 */
package utils.validation.transcripts;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import utils.blast.xmlparser.BLASTResult;
import utils.blast.xmlparser.BLAST_SAXParser;
import utils.fasta.FastaParser;

public class TranscriptValidationPipeline {
	
	static final String USAGE = "java -Xmx2g utils.validation.transcripts.TranscriptValidationPipeline <transcriptsFile> <outputFile> <referenceFile1> <referenceFile2> etc.";

	public static void main(String args[])
	{
	     if (args.length < 3)
	     {
	    	 System.out.println(USAGE);
	     }

	     try
	     {
	    	 File transcriptsFile = new File(args[0]);
	    	 File outputFile = new File(args[1]);
		     
	    	 ArrayList<File> referenceFiles = new ArrayList<File>();
	    	 // Keyed by the same File objects that are later passed to runBLAST as targets, so the
	    	 // lookup there finds each map by that key.
	    	 HashMap<File, LinkedHashMap<String, String>> refSeqLookups = new HashMap<File, LinkedHashMap<String, String>>();
	    	 for (int i = 2; i < args.length; i++)
	    	 {
	    		 File refSeqFile = new File(args[i]);
	    		 referenceFiles.add(refSeqFile);
		    	 System.out.println("parsing reference file " + refSeqFile.getName());
		    	 LinkedHashMap<String, String> lookup  = FastaParser.parseFile(refSeqFile);
		    	 refSeqLookups.put(refSeqFile, lookup);
	    	 }
		     
	    	 System.out.println("parsing FASTA input file");
		     LinkedHashMap<String,String> transcripts = FastaParser.parseFile(transcriptsFile);
		     
		     BufferedWriter outputWriter = new BufferedWriter(new FileWriter(outputFile));
		     BLASTResult.writeExtendedTableHeader(outputWriter);
		      
		     int numTranscriptProcessed = 0;
		     for (String transcriptName : transcripts.keySet())
		     {
		    	 numTranscriptProcessed++;
			     System.out.print("\rprocessing sequence " + numTranscriptProcessed);

		    	 String transcriptSequence = transcripts.get(transcriptName);

			     // Starts each transcript's block of rows on a new line in the shared results
			     // table.
			     outputWriter.newLine();
	    	 		
			     //--- create query seq file ---------//
			     
		    	 String fileBase = toFileNameBase(transcriptName);
		    	 // Temporary files sit in the working directory under the sanitised name; for
		    	 // example, a transcript named seq|1 gives seq_1_queryFile.fasta.
		    	 File queryFile = new File(fileBase + "_queryFile.fasta");

			     BufferedWriter queryWriter = new BufferedWriter(new FileWriter(queryFile));
			     queryWriter.write(">" + transcriptName + "\n" + transcriptSequence + "\n");
			     queryWriter.close();
			     
			     //--- create file of seqs to submit to clustal ---------//
			     
			     File proteinsFile = new File(fileBase + "_allProteins.fasta");

			     BufferedWriter proteinSeqsWriter = new BufferedWriter(new FileWriter(proteinsFile));
			     
			     
			     //----- EXTRACT THE LONGEST ORF ----------------//
			     
		         File getORFOutputFile = new File(fileBase + "_getORFOutput.fasta");
			     String getORFCmd = "getorf -sequence " + queryFile.getName() + " -outseq " + getORFOutputFile.getName();
			     // getorf reads the query file and writes its ORF translations as FASTA, which are
			     // parsed back on the next line.
			     RunJob.runJob(getORFCmd);

			     LinkedHashMap<String, String> getORFProts = FastaParser.parseFile(getORFOutputFile);
			     
			     String longestGetORFSeqName = findLongestSeqInFASTASeqSet(getORFProts);
			     // With no ORF there is nothing to compare, so this transcript's temporary files
			     // are removed and it leaves only its blank line in the table.
			     if (longestGetORFSeqName == null)
			     {
			    	 proteinSeqsWriter.close();
			    	 queryFile.delete();
			    	 proteinsFile.delete();
			    	 getORFOutputFile.delete();
			    	 continue;
			     }
			     String longestGetORFSeq = getORFProts.get(longestGetORFSeqName);
			     
			     // The prefixed name ties the predicted protein back to its transcript in both the
			     // clustal input and the ORF database.
			     String prefixedORFSeqName = transcriptName + "_predictedProtein:" + longestGetORFSeqName;
			     proteinSeqsWriter.write(">" + prefixedORFSeqName + "\n" + longestGetORFSeq + "\n");
			     
			     File longestGetORFSeqFile = new File(fileBase + "_longestORFSeq.fasta");
			     
			     BufferedWriter orfWriter = new BufferedWriter(new FileWriter(longestGetORFSeqFile));
			     orfWriter.write(">" + prefixedORFSeqName + "\n" + longestGetORFSeq + "\n");
			     orfWriter.close();
			     
			     //----- CREATE BLAST DATABASE (need to re-do with each new file) -----// 
			     
			     String makeblastdbCmd = "makeblastdb -in " + longestGetORFSeqFile.getName() + " -dbtype prot";
			     // The database is rebuilt per transcript because it holds only this transcript's
			     // longest ORF.
			     RunJob.runJob(makeblastdbCmd);

			     //----- RUN BLAST ----------------//
			     
			     runBLAST(queryFile, false, longestGetORFSeqFile, outputWriter, proteinSeqsWriter, refSeqLookups, (float) 1e-10);

			    	 // Tracks the longest protein seen; a reference with no hit returns -1 and so
			    	 // never raises it. Example: for a 300-residue ORF with reference top hits of
			    	 // 280 and 310, maxLength ends at 310 and no note is written.
			    	 int maxLength = longestGetORFSeq.length();
				     
			    	 for (File file : referenceFiles)
			    	 {
					     int length = runBLAST(queryFile, true, file, outputWriter, proteinSeqsWriter, refSeqLookups, (float) 1e-10);
		    	       	 if (length > maxLength) maxLength = length;
			    	 }
				    

			     // Ties count as longest: with hits of 280 and 300 against a 300-residue ORF, the
			     // note is still written.
			     if (longestGetORFSeq.length() == maxLength)
			     {
			    	 outputWriter.write("\t\t\t" + "Predicted protein is longest");
					 outputWriter.newLine();
			     }
			     
			     // Closing flushes the predicted protein and the reference hits to disk before
			     // clustalw2 reads the file.
			     proteinSeqsWriter.close();

			     //----- RUN CLUSTAL ------//
			     String clustalCmd = "clustalw2 -INFILE=" + proteinsFile.getAbsolutePath() + " -ALIGN ";
			     RunJob.runJob(clustalCmd);
			     
			     //----- TIDY UP ------//
			     
			     File[] allFiles = (new File(System.getProperty("user.dir"))).listFiles();
			     for (int i = 0; i < allFiles.length; i++)
			     {
			    	 // Matches by name fragment across the whole working directory, so any file
			    	 // there containing these fragments is removed, not only this transcript's.
			    	 boolean delete = allFiles[i].getName().contains("_longestORFSeq")
			    			 || allFiles[i].getName().contains(".dnd")
			    			 || allFiles[i].getName().contains("_getORFOutput")
			    			 || allFiles[i].getName().contains("_allProteins.fasta")
									  || allFiles[i].getName().contains("_queryFile");
			    			 
			    	 if (delete) allFiles[i].delete();
			     }
		     }
		     
		     System.out.println();
		     System.out.println("done");
		     outputWriter.close();

	     }
	     catch (Exception e)
	     {
	        e.printStackTrace();
	     }
	}
	

	//-----------------------------------------------------------------------------------------//

	private static String toFileNameBase(String name)
	{
	    // keep sequence-derived file names within the working directory and free of separators
	    return name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	//-----------------------------------------------------------------------------------------//

	private static String findLongestSeqInFASTASeqSet(LinkedHashMap<String, String> entries)
	{
	    // find the name of the longest sequence
	    String longestSeqName = null;
	    // Starting below zero lets even an empty sequence be chosen. An empty map returns null,
	    // and among equal lengths the first in map order wins.
	    int maxLength = Integer.MIN_VALUE;
	    for (String seqName : entries.keySet())
	    {
	        if (entries.get(seqName).length() > maxLength)
	        {
	        	longestSeqName = seqName;
	        	maxLength = entries.get(seqName).length();
	        }
	    }
	    return longestSeqName;
	}
	//-------------------------------------------------------------------------------------------//
	
	private static int runBLAST(File queryFile, boolean isReference, File targetFile, BufferedWriter outputWriter, BufferedWriter proteinSeqsWriter, HashMap<File, LinkedHashMap<String, String>> refSeqLookups, float eValue) throws IOException
	{

	     // The XML output is named from the query file, so the successive calls for one transcript
	     // reuse the same name; it is deleted after parsing.
	     File blastOutputFile = new File(queryFile.getName() + ".out.xml");
		 // Format 5 is BLAST XML, which the SAX parser reads. The reference paths must already be
		 // BLAST databases, since only the ORF file goes through makeblastdb here.
		 String blastCommand = "blastx -query " + queryFile.getName() + " -db \"" + targetFile.getAbsolutePath() + "\" -evalue " + eValue + " -outfmt 5 -num_descriptions 1 -out " + blastOutputFile.getName();
		 String xmlOutput = RunJob.runJob(blastCommand)[0];
		 
	     BLAST_SAXParser saxParser = new BLAST_SAXParser();
	     BLASTResult result = saxParser.parseBLASTOutputXML(saxParser, blastOutputFile.getAbsolutePath());
	     blastOutputFile.delete();
	     
	     // Every call appends its table rows, whether or not there were hits.
	     result.outputResultInTableFormat(outputWriter);
	     
	     // Only the first query is inspected, since each query file holds one sequence.
	     if (result.blastQueries.get(0).iterationMessage.equals("No hits found"))
	     {
	    	 return -1;
	     }
	     else
	     {
	    	 // The first hit is the top-ranked one, and its length is what main compares against
	    	 // the ORF length.
	    	 int lengthofTopBLASTHit = result.blastQueries.get(0).blastHits.get(0).length;

	    	 // write the BLAST hit to the FASTA file
	    	 if (isReference)
	    	 {
			     String subjectName = result.blastQueries.get(0).blastHits.get(0).name;
			     // The subject name from BLAST is looked up in the parsed reference FASTA to
			     // recover the full sequence for the clustal input.
			     LinkedHashMap<String, String> lookup = refSeqLookups.get(targetFile);
			     String subjectSeq = lookup.get(subjectName);

	    		 proteinSeqsWriter.write(">" + subjectName + "\n" + subjectSeq + "\n");
	    	 }
	    	 
	    	 return lengthofTopBLASTHit;
	     }
	}



}
