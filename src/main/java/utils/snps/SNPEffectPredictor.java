package utils.snps;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.biojava3.core.sequence.DNASequence;
import org.biojava3.core.sequence.ProteinSequence;
import org.biojava3.core.sequence.compound.AminoAcidCompound;
import org.biojava3.core.sequence.compound.NucleotideCompound;
import org.biojava3.core.sequence.template.Sequence;
import org.biojava3.core.sequence.transcription.Frame;
import org.biojava3.core.sequence.transcription.TranscriptionEngine;

import utils.Utils;
import utils.entities.CDNASeq;
import utils.entities.ORF;
import utils.entities.SNP;
import utils.fasta.FastaParser;
import utils.snps.filtering.SNPInfoFileParser;

public class SNPEffectPredictor {

	final static String USAGE = "java -Xmx2g utils.snps.SNPEffectPredictor <fastaFile> <truncateNameAtSpaceChar> <snpFile (optional)> ";
	static boolean debug = false;

	// constants representing types of event
	final static int UTR5_PRIME = 1;
	final static int UTR3_PRIME = 3;
	final static int SYNONYMOUS_CODING = 5;
	final static int NON_SYNONYMOUS_CODING = 6;
	final static int STOP_LOST = 7;
	final static int STOP_MAINTAINED = 8;
	final static int START_GAINED = 9;
	final static int START_LOST = 10;
	final static int STOP_GAINED = 11;
	final static int OTHER = 12;
	
	static HashMap<Integer, String> eventLookup = null;
	static BufferedWriter detailWriter = null;
	static BufferedWriter summaryWriter = null;
	static BufferedWriter orfStatsWriter = null;
	static BufferedWriter cdsWriter = null;
	static BufferedWriter allFwdCdsWriter = null;
	static BufferedWriter proteinWriter = null;
	static int numSNPsTooCloseToEnd = 0;
	static int numSNPSProcessed = 0;
	static int numSNPSWithHetsFilteredOut = 0;
	
	// the number of synonymous or non-synonymous sites each alternate base accounts for
	public final static float oneThird = 0.33333334F;
	
	static boolean processSNPs = true;

	/**
	 * @param args
	 *  - contigs FASTA file
	 *  - whether to truncate sequence names at the first space character
	 *  - SNP file (optional)
	 */
	public static void main(String[] args){
		if (args.length < 2){
			System.out.println("ERROR: Incorrect number of arguments supplied. Usage: java -Xmx2g utils.snps.SNPEffectPredictor <fastaFile> <truncateNameAtSpaceChar> <snpFile (optional)> ");
			System.exit(1);
		}
		
		try {			
			File fastaFile = new File(args[0]);
			// The extension is cut at the first '.', so "a.b.fa" gives "a".
			String fastaFileNameNoExt = fastaFile.getName().indexOf(".") < 0 ? fastaFile.getName() : fastaFile.getName().substring(0, fastaFile.getName().indexOf("."));
			boolean truncateNameAtSpaceChar = Boolean.parseBoolean(args[1]);
			System.out.println("parsing FASTA file");
			LinkedHashMap<String,String> sequences = FastaParser.parseFile(fastaFile, truncateNameAtSpaceChar);
			
			File snpFile = null;
			String snpFileNameNoExt = null;
			// try and process SNPs file
			if (args.length == 3){
				snpFile = new File(args[2]);
				snpFileNameNoExt = snpFile.getName().indexOf(".") < 0 ? snpFile.getName() : snpFile.getName().substring(0, snpFile.getName().indexOf("."));
				System.out.println("parsing SNP file");
				ArrayList<SNP> snps = SNPInfoFileParser.parse(snpFile);
				runBatchPrediction(snps, sequences, snpFileNameNoExt, fastaFileNameNoExt);
			} else {
				// just predict ORFs and output ORF information
				System.out.println("no SNPs to process -- proceeding with ORF prediction only");
				// processSNPs is static and consulted deep inside processAllSequences, so it must
				// be set before runBatchPrediction.
				processSNPs = false;
				runBatchPrediction(null, sequences, null, fastaFileNameNoExt);
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * predicts the ORF with the longest CDS for a single sequence
	 * @param transcriptSequence
	 * @param seqName
	 * @param annotateLongestORF
	 * @return the ORF, or null if none was found or it could not be configured
	 * @throws IOException
	 */
	public static ORF runSinglePrediction(
			String transcriptSequence,
			String seqName,
			boolean annotateLongestORF) throws IOException{
		
		if (debug) System.out.println("\n\n######################processing sequence "+seqName);
		
		// Creates or overwrites ORFStats.txt in the working directory. Writers are static fields,
		// so concurrent calls share and replace them.
		orfStatsWriter = new BufferedWriter(new FileWriter(new File("ORFStats.txt")));
		
		ORF orfWithLongestCDS = null;
			
		CDNASeq cdnaSeq = new CDNASeq();
		cdnaSeq.name = seqName;
		cdnaSeq.sequence = new DNASequence(transcriptSequence);
		
		// translate supplied sequence in each frame
		Map<Frame, Sequence<AminoAcidCompound>> resultsFWD = translateSequence(cdnaSeq);
		
		// find the longest CDS within the complete sequence (in all frames, including reverse frames)
		orfWithLongestCDS = findFrameWithLongestCDSOverall(resultsFWD, cdnaSeq);
		
		boolean orfOK = true;
		if (annotateLongestORF && orfWithLongestCDS != null){
			// first must configure the ORFs coordinates to work
			orfOK = configureORF( orfWithLongestCDS, true);
		}
		
		orfStatsWriter.close();
		
		if (orfOK){
			return orfWithLongestCDS;
		} else {
			return null;
		}
	}
	
	/**
	 * predicts the ORF with the longest CDS for a single sequence and the effects of the given SNPs on it
	 * @param transcriptSequence
	 * @param seqName
	 * @param annotateLongestORF
	 * @param snpList
	 * @return map of SNP name to SNP effect
	 * @throws IOException
	 */
	public static LinkedHashMap<String, Integer> runSinglePredictionWithSNP(
			String transcriptSequence,
			String seqName,
			boolean annotateLongestORF,
			ArrayList<SNP> snpList) throws IOException{
		
		if (debug) System.out.println("\n\n######################processing sequence "+seqName);
		
		LinkedHashMap<String, Integer> results = new LinkedHashMap<String, Integer>();
		
		// The lookup is rebuilt on each call, so event names are always available to processSNPs.
		eventLookup = new HashMap<Integer, String>();
		initEventLookup(eventLookup);
		
		orfStatsWriter = new BufferedWriter(new FileWriter(new File("ORFStats.txt")));
			
		detailWriter = new BufferedWriter(new FileWriter(new File("SNPeffects_detail.txt")));
		summaryWriter = new BufferedWriter(new FileWriter(new File("SNPeffects_summary.txt")));
		
		ORF orfWithLongestCDS = null;
			
		CDNASeq cdnaSeq = new CDNASeq();
		cdnaSeq.name = seqName;
		cdnaSeq.sequence = new DNASequence(transcriptSequence);
		
		// translate supplied sequence in each frame
		Map<Frame, Sequence<AminoAcidCompound>> resultsFWD = translateSequence(cdnaSeq);
		
		// find the longest CDS within the complete sequence (in all frames, including reverse frames)
		orfWithLongestCDS = findFrameWithLongestCDSOverall(resultsFWD, cdnaSeq);
		
		boolean orfOK = true;
		if (annotateLongestORF && orfWithLongestCDS != null){
			// first must configure the ORFs coordinates to work
			orfOK = configureORF( orfWithLongestCDS, true);
		}
	
		// SNPs are processed only when a frame was chosen and the ORF configured; otherwise the
		// sequence is reported as having no complete ORF.
		if (cdnaSeq.frame != null && orfOK){
			processSNPs(snpList, cdnaSeq, results, orfWithLongestCDS);
		} else {
			if (debug) System.out.println("\nno complete ORF found for "+seqName);
			summaryWriter.write(seqName+"\tno complete ORF found\n");
			orfStatsWriter.write(seqName+"\tno complete ORF found\n");
		}
		
		orfStatsWriter.close();
		detailWriter.close();
		summaryWriter.close();
		
		return results;
	}
	
	public static LinkedHashMap<String, Integer> runBatchPrediction(
			ArrayList<SNP> snps, 
			LinkedHashMap<String,String> sequences,
			String snpFileNameNoExt,
			String fastaFileNameNoExt){
		
		LinkedHashMap<String, Integer> results = new LinkedHashMap<String, Integer>();
		
		try{
		
			// All output writers are static and must be opened before processAllSequences, which
			// writes through them without null checks.
			orfStatsWriter = new BufferedWriter(new FileWriter(fastaFileNameNoExt+"_ORFStats.txt"));
			printORFStatsHeader();

			cdsWriter = new BufferedWriter(new FileWriter(fastaFileNameNoExt+"_CDS.fasta"));
			allFwdCdsWriter = new BufferedWriter(new FileWriter(fastaFileNameNoExt+"_CDS_allFWD.fasta"));
		
			proteinWriter = new BufferedWriter(new FileWriter(fastaFileNameNoExt+"_proteins.fasta"));

			// predict ORFs
			if (processSNPs){
				
				eventLookup = new HashMap<Integer, String>();
				initEventLookup(eventLookup);
				
				detailWriter = new BufferedWriter(new FileWriter(snpFileNameNoExt+"_SNPeffects_detail.txt"));
				writeHeader(detailWriter);
				
				summaryWriter = new BufferedWriter(new FileWriter(snpFileNameNoExt+"_SNPeffects_summary.txt"));
				// This runs after initEventLookup, because the header column names come from
				// eventLookup.
				printSummaryFileHeader();
				
				// make a lookup table of SNPs by the reference sequence with which they are associated
				LinkedHashMap<String, ArrayList<SNP>> snplistLookup = makeSNPListLookup(snps);
				
				processAllSequences(snplistLookup, sequences, results);

				detailWriter.close();
				
				summaryWriter.close();

			} else {
				
				// just make ORF predictions and print ORF info to the ORF stats file
				
				// find longest CDS in each frame
				processAllSequences(null, sequences, null);
				
			}
			
			orfStatsWriter.close();
			
			cdsWriter.close();

			allFwdCdsWriter.close();

			proteinWriter.close();

			System.out.println("\nDONE");
		
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return results;
	}
	
	/**
	 * create a map whereby the key is a reference sequence ID, and the value is a list of SNPs associated with that reference sequence
	 * @param snps
	 * @return
	 */
	private static LinkedHashMap<String, ArrayList<SNP>> makeSNPListLookup(ArrayList<SNP> snps) {
		System.out.println("making lookup table");
		// LinkedHashMap keeps contigs in the order their first SNP appears, and SNPs keep file
		// order within each list.
		LinkedHashMap<String, ArrayList<SNP>> snplistLookup = new LinkedHashMap<String, ArrayList<SNP>>();
				
		for (SNP snp : snps){
			ArrayList<SNP> snpListForSeq = snplistLookup.get(snp.refSeqName);
			if (snpListForSeq == null){
				snpListForSeq = new ArrayList<SNP>();
				snplistLookup.put(snp.refSeqName, snpListForSeq);
			}
			snpListForSeq.add(snp);
		}
		System.out.println("number of contigs found with SNPs = "+snplistLookup.keySet().size());
		return snplistLookup;
	}
	
	private static Map<Frame, Sequence<AminoAcidCompound>> translateSequence(CDNASeq cdnaSeq){
		// create a Transcription Engine which is used for converting transcript to protein
		TranscriptionEngine engine = getTranscriptionEngine();
		
		// translate DNA in each frame (i.e. starting from position 1, 2 or 3 of the sequence)
		Frame[] framesFWD = Frame.getForwardFrames();

		Map<Frame, Sequence<AminoAcidCompound>> resultsFWD = engine.multipleFrameTranslation((Sequence<NucleotideCompound>) cdnaSeq.sequence, framesFWD);

		// translate DNA in each frame (i.e. ending at the sequence length minus 0, 1 or 2)
		Frame[] framesREV = Frame.getReverseFrames();

		Map<Frame, Sequence<AminoAcidCompound>> resultsREV = engine.multipleFrameTranslation((Sequence<NucleotideCompound>) cdnaSeq.sequence, framesREV);
		// Forward and reverse frame keys are distinct, so putAll merges all six translations into
		// one map.
		resultsFWD.putAll(resultsREV);
		
		return resultsFWD;
	}
	
	private static TranscriptionEngine getTranscriptionEngine(){
		// create a Transcription Engine which is used for converting transcript to protein		
		TranscriptionEngine.Builder b = new TranscriptionEngine.Builder();

		// The first residue stays as translated so that a real M can be found, and the trailing
		// '*' is kept because the ORF search splits on it.
		b.table(1)//use standard codon table
		.initMet(false)//do not CHANGE first amino acid to a methionine
		.trimStop(false)//do not remove ending stop codon (if any)
		;
		
		TranscriptionEngine engine = b.build();
		return engine;
	}
	
	/*
	 * - translates each sequence in all 6 frames and finds the ORF with the longest CDS
	 * - check this ORF is "OK" i.e. has a start and stop codon
	 * - if SNPs are being processed, apply each SNP of the reference sequence and check its effect
	 * - write the ORF details to file
	 */
	private static void processAllSequences(LinkedHashMap<String, ArrayList<SNP>> snplistLookup,
			LinkedHashMap<String,String> sequences, LinkedHashMap<String, Integer> results) throws IOException{
		
		int seqsProcessed = 0;
		int numSeqsProcessedWithSNPs = 0;
		
		// iterate over reference sequences
		for (String seqName : sequences.keySet()){
			
			seqsProcessed++;
			
			if (debug){
				System.out.println();
				System.out.println();
				System.out.println("++++++++++++++++++++++++++++++++++++++++++++");
				System.out.println("++++++++++++++processing sequence "+seqName);
				System.out.println("++++++++++++++++++++++++++++++++++++++++++++");
			} else {
				// show progress
				System.out.print("\rprocessing sequence "+seqsProcessed);
			}
			
			
			// populate object representing ORF details required for input into ORF find algo
			CDNASeq cdnaSeq = new CDNASeq();
			// Uppercasing keeps translation and the A/C/G/T comparisons in calculateSiteStats
			// consistent.
			cdnaSeq.sequence = new DNASequence(sequences.get(seqName).toUpperCase());
			cdnaSeq.name = seqName;
			
			// translate supplied sequence in each frame
			Map<Frame, Sequence<AminoAcidCompound>> resultsFWD = translateSequence(cdnaSeq);
			
			// find the longest CDS within the complete sequence (in all frames, including reverse frames)
			ORF orfWithLongestCDS  = findFrameWithLongestCDSOverall(resultsFWD, cdnaSeq);
			
			// check ORF is OK
			if (cdnaSeq.frame != null && orfWithLongestCDS != null) {
				orfWithLongestCDS.parentSeqNTName = cdnaSeq.name;
				// first must configure the ORFs coordinates to work
				boolean orfOK = configureORF( orfWithLongestCDS, true);
				
				if (debug) { System.out.println("orfOK for longest ORF overall = "+orfOK ); };
				if (orfOK){
								
					// iterate over SNPs corresponding to the ref sequence
					if (processSNPs){
						// Sequences with no SNP entry are still written to the summary as "no
						// SNPs", but their ORF is not written to the ORF files.
						ArrayList<SNP> snpList = snplistLookup.get(seqName);
						if (snpList != null){
							// run the SNP prediction logic
							processSNPs(snpList, cdnaSeq, results, orfWithLongestCDS);		
							numSeqsProcessedWithSNPs++;
							
							// write coordinates etc for this ORF to file
							writeORFToFile( orfWithLongestCDS);
						} else {
							summaryWriter.write(seqName+"\tno SNPs\n");
							orfStatsWriter.write(seqName+"\tno SNPs\n");
						}
					} else {
						writeORFToFile( orfWithLongestCDS);
					}
					
				}
				
			} else {
				if (debug) System.out.println("\nno complete ORF found for "+seqName);
				if (processSNPs){
					summaryWriter.write(seqName+"\tno complete ORF found\n");

				}
				orfStatsWriter.write(seqName+"\tno complete ORF found\n");
			} // end processing this contig's sequence
		}
		System.out.println();
		System.out.println("total number of sequences processed "+seqsProcessed);
		System.out.println("numSeqsProcessedWithSNPs = "+numSeqsProcessedWithSNPs);
		System.out.println("numSNPsTooCloseToEnd = "+numSNPsTooCloseToEnd);
		System.out.println("numSNPSWithHetsFilteredOut = "+numSNPSWithHetsFilteredOut);
		System.out.println("numSNPSProcessed = "+numSNPSProcessed);
	}
	
	/**
	 * takes the translations of a sequence in all 6 frames. For each frame, it identifies the ORF representing the longest CDS,
	 * and returns the ORF with the longest CDS over all frames, setting it and its frame on the given sequence
	 * @param resultsFWD
	 * @param cdnaSeq
	 * @throws IOException 
	 */
	private static ORF findFrameWithLongestCDSOverall(Map<Frame, Sequence<AminoAcidCompound>> resultsFWD, CDNASeq cdnaSeq) throws IOException{
		
		Frame frameWithLongestCDS = null;
		
		ORF orfWithlongestCDSOverall = null;
		
		int lengthOfLongestCDS = 0;
		
		for (Frame frame : resultsFWD.keySet()){
			
			if (debug) {
				System.out.println();
				System.out.println("----------------------------");
				System.out.println("processing frame "+frame);
				System.out.println("----------------------------");
			}
			
			ProteinSequence proteinSequence = new ProteinSequence(resultsFWD.get(frame).getSequenceAsString());
	
			// find longest ORF in this frame
			ORF longestCDSORF  = findORFWithLongestCDS(proteinSequence, cdnaSeq, frame);
			
			if (debug) System.out.println("longestCDSORF = "+longestCDSORF);

			if (longestCDSORF != null ){
				
				longestCDSORF.parentCDNASeq = cdnaSeq;

				// Strict greater-than keeps the frame met first in map iteration order when CDS
				// lengths tie.
				if (longestCDSORF.lengthOfCDS > lengthOfLongestCDS){
					orfWithlongestCDSOverall = longestCDSORF;
					lengthOfLongestCDS = longestCDSORF.lengthOfCDS;
					frameWithLongestCDS = frame;
					if (debug) System.out.println("current longest CDS overall is length "+orfWithlongestCDSOverall.lengthOfCDS);
					longestCDSORF.frame = frame;
				}
				
				if (debug){
					System.out.println("longestORF.lengthOfCDSOnNTSeq = "+longestCDSORF.lengthOfCDS);
					System.out.println("longestORFOverall.lengthOfCDSOnNTSeq = "+orfWithlongestCDSOverall.lengthOfCDS);
					System.out.println("translation for frame "+frame.name()+" = "+resultsFWD.get(frame));
					System.out.println("ORF with longest CDS in sequence = "+longestCDSORF.fullAminoAcidSeq);
					System.out.println("cdnaSeq.sequence = "+cdnaSeq.sequence.getSequenceAsString());
					System.out.println("cdnaSeq.sequence in rev comp = "+Utils.reverseComplementSequence(cdnaSeq.sequence.getSequenceAsString()));
					System.out.println("longestCDSORF.codingSeq = \n"+longestCDSORF.codingSeq);
					System.out.println("current ORF with longest CDS, CDS length = "+orfWithlongestCDSOverall.lengthOfCDS);
				}
			}
		}
		if (orfWithlongestCDSOverall != null){
			cdnaSeq.longestORF = orfWithlongestCDSOverall;
			cdnaSeq.frame = frameWithLongestCDS;
			orfWithlongestCDSOverall.frame = frameWithLongestCDS;
			orfWithlongestCDSOverall.parentCDNASeq = cdnaSeq;
		}
		
		return orfWithlongestCDSOverall;
	}
	
	/**
	 * parses the given sequence using the full amino acid sequence from the parent Sequence object
	 * 
	 * for the ORFs identified in this method, sets the following:
	 * - start and stop site of the ORF on the nucleotide sequence
	 * - length of UTRs
	 * 	 
	 * @param proteinSequence
	 * @param cdnaSeq
	 * @param frame
	 * @return
	 * @throws IOException 
	 */
	private static ORF findORFWithLongestCDS(ProteinSequence proteinSequence, CDNASeq cdnaSeq, Frame frame) throws IOException{
		
		
		if (debug) System.out.println("iterating over ORFS in sequence "+cdnaSeq.name);
		
		// split drops trailing empty strings, and adjacent stops yield empty tokens. Each token is
		// the run of residues between stops.
		String tokens[] = proteinSequence.getSequenceAsString().split("\\*");
		
		ORF longestORF = null;
		
		int maxCDSLength = 0;
						
		if (debug) System.out.println("proteinSequence.getSequenceAsString() = "+proteinSequence.getSequenceAsString());
		
		// examine all sub strings which end with * (i.e. contain complete ORFs)
		for (int i = 0; i < tokens.length; i++){
				
			if (debug) System.out.println("\n++++ORF "+i);
				
			// populate with preliminary information required to filter ORFs -- further parameters are added to the ORF object as
			// more information becomes available
			ORF orf = new ORF();
			orf.fullAminoAcidSeq = tokens[i];
			orf.parentCDNASeq = cdnaSeq;
			orf.parentSequenceNT = cdnaSeq.sequence.getSequenceAsString();
			orf.parentSequenceAA = proteinSequence.getSequenceAsString();
			orf.frame = frame;
			orf.proteinSequence = proteinSequence;
			
			// indexOf finds the first occurrence, so a repeated token maps to its earliest
			// position in the translation.
			int tokenStart = proteinSequence.getSequenceAsString().indexOf(tokens[i]);
			
			int tokenEnd = tokenStart + tokens[i].length();
			try{
				// Takes the token plus the following character. This throws for the last token
				// when no stop follows it, leaving the with-stop field as the ORF object set it.
				orf.fullAminoAcidSeqWithStopCodon = proteinSequence.getSequenceAsString().substring(tokenStart, tokenEnd+1);
			} catch (StringIndexOutOfBoundsException e){
				// no stop codon in sequence? this is when the token end position is an index which exceeds the length of the string,
				// which would happen if no stop codon directly followed the token
				if (debug) System.out.println("no stop codon?");
			}
			
			if (debug) {
				System.out.println("orf.fullAminoAcidSeq = "+orf.fullAminoAcidSeq);
				System.out.println("orf.fullAminoAcidSeqWithStopCodon = "+orf.fullAminoAcidSeqWithStopCodon);
			}
			
			// only false if the ORF sequence lacks a start or a stop codon
			boolean orfOK = configureORF( orf, false);
			
			// Strict greater-than keeps the earliest token when two have equal CDS length.
			if ( (orfOK || orf.containsStopCodon) && orf.lengthOfCDS > maxCDSLength){
				longestORF = orf;
				maxCDSLength = orf.lengthOfCDS;
				if (debug){
					System.out.println("current longest CDS length in this frame = "+orf.lengthOfCDS);
					System.out.println();
				}
			}
		}
		
		return longestORF;
	}
	
	private static void summariseORF(ORF orf){

		System.out.println("\n\n////////////////////////////////////////");
		System.out.println("ORF summary: ");
		System.out.println("////////////////////////////////////////");
		System.out.println("orf.parentCDNASeq.name = "+orf.parentCDNASeq.name);
		System.out.println("frame "+orf.frame.name());
		System.out.println("cdnaSeq.sequence = \n"+orf.parentCDNASeq.sequence.getSequenceAsString());
		System.out.println("cdnaSeq.sequence in rev comp = \n"+Utils.reverseComplementSequence(orf.parentCDNASeq.sequence.getSequenceAsString()));
		System.out.println("orf.proteinSequence = "+orf.proteinSequence);
		System.out.println("orf.codingSeq =  \n"+orf.codingSeq);
		System.out.println("orf.fullAminoAcidSeq = \n"+orf.fullAminoAcidSeq);
		System.out.println("orf.fullAminoAcidSeqWithStopCodon = \n"+orf.fullAminoAcidSeqWithStopCodon);
		System.out.println("orf.codingAminoAcidSeq = "+orf.codingAminoAcidSeq);
		System.out.println("orf.codingAminoAcidSeq.length() = "+orf.codingAminoAcidSeq.length());
		System.out.println("orf.fullAminoAcidSeq.length() = "+orf.fullAminoAcidSeq.length());
		System.out.println("orf.lengthOfCDS = "+orf.lengthOfCDS);
		System.out.println("orf.precedingNtSeqFromOtherORFs = "+orf.precedingNtSeqFromOtherORFs);
		System.out.println("summedLengthOfPrecedingORFsAA = "+orf.summedLengthOfPrecedingORFsAA);
		System.out.println("orf.startOnParentSeq = "+orf.startOnParentSeq);
		System.out.println("orf.endOnParentSeq = "+orf.endOnParentSeq);
		System.out.println("orf.lengthOf5PrimeUTR = "+orf.lengthOf5PrimeUTR);
		System.out.println("orf.parentSequenceNT.length() = "+orf.parentSequenceNT.length());
		System.out.println("orf.startOfCDSOnNTSeq = "+orf.startOfCDSOnNTSeq);
		System.out.println("orf.endOfCDSOnNTSeq = "+orf.endOfCDSOnNTSeq);
		System.out.println("orf.startOf3PrimeUTR = "+orf.startOf3PrimeUTR);
		System.out.println("orf.lengthOf3PrimeUTR = "+orf.lengthOf3PrimeUTR);
		System.out.println("startCodonIndexonAASeq = "+orf.startCodonIndexonAASeq);
		System.out.println("sequence annotation FWD:");
		System.out.println(orf.parentCDNASeq.sequence.getSequenceAsString());
		if (! orf.frame.name().startsWith("REVERSED")){
			for (int i = 0; i < orf.lengthOf5PrimeUTR; i++){
				System.out.print("5");
			}
			for (int i = 0; i < orf.lengthOfCDS; i++){
				System.out.print("C");
			}
			for (int i = 0; i < orf.lengthOf3PrimeUTR; i++){
				System.out.print("3");
			}
		} else {
			for (int i = 0; i < orf.lengthOf3PrimeUTR; i++){
				System.out.print("3");
			}
			for (int i = 0; i < orf.lengthOfCDS; i++){
				System.out.print("C");
			}
			for (int i = 0; i < orf.lengthOf5PrimeUTR; i++){
				System.out.print("5");
			}
		}
		System.out.println();
	}
	
	private static boolean configureORF(ORF orf, boolean outputToFile) throws IOException{
		
		if (debug) System.out.println("configureORF");
		
		boolean orfOK  = true;

		try{
		// find the total length of all the ORFs in the sequence up to this ORF
			orf.summedLengthOfPrecedingORFsAA = 0;
			
			int numStops = 0;
			String tokens[] = orf.proteinSequence.getSequenceAsString().split("\\*");
			for (int i = 0; i < tokens.length; i++){
				if ( tokens[i].equals(orf.fullAminoAcidSeq) ){
					break;
				} else {
					orf.summedLengthOfPrecedingORFsAA += tokens[i].length();
					numStops++;
				}
			}
			
			// now have the length of the other ORFs up to this ORF in nucleotides (plus 3 nt for the stop codon of each preceding ORF)
			orf.precedingNtSeqFromOtherORFs = (orf.summedLengthOfPrecedingORFsAA + numStops) * 3;
		
			// identify the nucleotide on the parent sequence where this ORF starts i.e. position 1
			if (! orf.frame.name().startsWith("REVERSED")){
				// if there were no preceding ORFs, the start codon is the first codon on the parent seq
				if (orf.precedingNtSeqFromOtherORFs > 0){
					orf.startOnParentSeq =  orf.precedingNtSeqFromOtherORFs+1;
				} else {
					orf.startOnParentSeq = 1;
				}
				
				if ( orf.frame.name().equalsIgnoreCase("TWO")){
					orf.startOnParentSeq++;
				} else if ( orf.frame.name().equalsIgnoreCase("THREE")){
					orf.startOnParentSeq += 2;
				}
				
				// Only the first M in the token is used, so the CDS is the longest one this token
				// can hold.
				orf.startCodonIndexonAASeq = orf.fullAminoAcidSeq.indexOf("M");
				if (orf.startCodonIndexonAASeq == -1){
					if (debug) System.out.println("no methionine found in AA sequence of this ORF");
					return false;
				}							
				
				// The 5' UTR covers everything before the first M of this ORF. For example, with M
				// at index 2 and a start at 25, it is 2*3 + 25 - 1 = 30, so the CDS starts at 31.
				orf.lengthOf5PrimeUTR = (orf.startCodonIndexonAASeq * 3) + orf.startOnParentSeq - 1;
				if (orf.lengthOf5PrimeUTR < 0){
					orf.lengthOf5PrimeUTR = 0;
				}
				
				orf.startOfCDSOnNTSeq = orf.lengthOf5PrimeUTR + 1;
				
				String subStringAAFromStartCodon = orf.fullAminoAcidSeq.substring(orf.startCodonIndexonAASeq);
				
				orf.codingAminoAcidSeq = subStringAAFromStartCodon;
				orf.lengthOfCDS = orf.codingAminoAcidSeq.length()*3;
				if (debug) System.out.println("orf.lengthOfCDS = "+orf.lengthOfCDS);
				
				if (debug) System.out.println("orf.fullAminoAcidSeqWithStopCodon = "+orf.fullAminoAcidSeqWithStopCodon);
				
				boolean stopcodonFound = orf.fullAminoAcidSeqWithStopCodon.endsWith("*");
				
				if (!stopcodonFound) {
					if (debug) System.out.println("NO STOP CODON IN CDS");
					orf.containsStopCodon = false;
					return false;
				}

				// Adds the stop codon to the CDS length. For example, 10 coding residues give 30 +
				// 3 = 33 nt; with a 30 nt 5' UTR the CDS ends at 63 and the 3' UTR starts at 64.
				orf.lengthOfCDS += 3;
				
				orf.startOf3PrimeUTR = orf.lengthOf5PrimeUTR+orf.lengthOfCDS + 1;
				orf.endOfCDSOnNTSeq = orf.lengthOf5PrimeUTR + orf.lengthOfCDS;
				
				// 3' UTR length is parent length minus its 1-based start plus one, except when the
				// start equals the length exactly, which yields 0.
				if (orf.startOf3PrimeUTR == orf.parentSequenceNT.length()){
					// stop codon is at end of sequence, thus, zero bases in 3' UTR
					orf.lengthOf3PrimeUTR = 0;
				} else {
					orf.lengthOf3PrimeUTR = orf.parentSequenceNT.length() - orf.startOf3PrimeUTR + 1;
				}
				if (orf.lengthOf3PrimeUTR < 0){
					orf.lengthOf3PrimeUTR = 0;
				}
				orf.endOnParentSeq = orf.startOf3PrimeUTR - 1;
				
				// codingSeq is the forward-strand slice from the CDS start through the stop codon,
				// as a 0-based substring.
				orf.codingSeq = orf.parentCDNASeq.sequence.getSequenceAsString().substring(orf.lengthOf5PrimeUTR, orf.endOfCDSOnNTSeq);
			
			} else {
				
				if (orf.precedingNtSeqFromOtherORFs > 0){
					orf.startOnParentSeq = orf.parentSequenceNT.length() - orf.precedingNtSeqFromOtherORFs;
				} else {
					orf.startOnParentSeq = orf.parentSequenceNT.length();
				}
				if (orf.frame.name().equalsIgnoreCase("REVERSED_TWO")){
					orf.startOnParentSeq--;
				} else if (orf.frame.name().equalsIgnoreCase("REVERSED_THREE")){
					orf.startOnParentSeq -= 2;
				}
				
				orf.startCodonIndexonAASeq = orf.fullAminoAcidSeq.indexOf("M");
				if (orf.startCodonIndexonAASeq == -1){
					if (debug) System.out.println("no methionine found in AA sequence of this ORF");
					return false;
				}							
				
				// 5' UTR length on a reverse frame is measured from the end of the parent
				// sequence. For example, with length 100, start 76 and M at amino acid index 1, it
				// is 100-76+3 = 27.
				orf.lengthOf5PrimeUTR = orf.parentSequenceNT.length() - orf.startOnParentSeq + (orf.startCodonIndexonAASeq*3);
				if (orf.lengthOf5PrimeUTR < 0){
					orf.lengthOf5PrimeUTR = 0;
				}
				orf.startOfCDSOnNTSeq = orf.parentSequenceNT.length() - orf.lengthOf5PrimeUTR;
				
				String subStringAAFromStartCodon = orf.fullAminoAcidSeq.substring(orf.startCodonIndexonAASeq);

				orf.codingAminoAcidSeq = subStringAAFromStartCodon;
				orf.lengthOfCDS = orf.codingAminoAcidSeq.length()*3;
		
				boolean stopcodonFound = orf.fullAminoAcidSeqWithStopCodon.endsWith("*");
				
				if (!stopcodonFound) {
					if (debug) System.out.println("NO STOP CODON IN CDS");
					orf.containsStopCodon = false;
					return false;
				}

				orf.lengthOfCDS += 3;
				
				orf.startOf3PrimeUTR = orf.parentSequenceNT.length() - orf.lengthOf5PrimeUTR-orf.lengthOfCDS;
				orf.endOfCDSOnNTSeq = orf.startOf3PrimeUTR + 1;
			
				if (orf.lengthOf5PrimeUTR+orf.lengthOfCDS >= orf.parentSequenceNT.length()){
					orf.lengthOf3PrimeUTR = 0;
				} else {
					orf.lengthOf3PrimeUTR = orf.parentSequenceNT.length() - orf.lengthOf5PrimeUTR - orf.lengthOfCDS ;
				}
				if (orf.lengthOf3PrimeUTR < 0){
					orf.lengthOf3PrimeUTR = 0;
				}
				if (orf.startOf3PrimeUTR < 0){
					orf.startOf3PrimeUTR++;
				}
				orf.endOnParentSeq = orf.startOf3PrimeUTR + 1;
				
				// For reverse frames codingSeq is still sliced from the forward strand, so it
				// reads as the reverse complement of the coding strand.
				orf.codingSeq = orf.parentCDNASeq.sequence.getSequenceAsString().substring(orf.startOf3PrimeUTR, orf.parentSequenceNT.length() - orf.lengthOf5PrimeUTR);
			}
			
			// Site statistics are computed only when writing output. The search over every token
			// passes false so that candidate ORFs are not scored.
			if (outputToFile){
				calculateSiteStats(orf);
			}
			
			if (debug && outputToFile) summariseORF( orf);
		} catch (StringIndexOutOfBoundsException e){
		}
		return orfOK;
	}
	
	private static void writeORFToFile(ORF orf) throws IOException{
		
		orfStatsWriter.write(orf.parentCDNASeq.name+"\t");
		orfStatsWriter.write(orf.frame+"\t");
		orfStatsWriter.write(orf.startOnParentSeq+"\t");
		orfStatsWriter.write(orf.endOnParentSeq+"\t");
		orfStatsWriter.write(orf.startOfCDSOnNTSeq+"\t");
		orfStatsWriter.write(orf.endOfCDSOnNTSeq+"\t");
		orfStatsWriter.write(orf.lengthOfCDS+"\t");
		orfStatsWriter.write(orf.lengthOf5PrimeUTR+"\t");
		orfStatsWriter.write(orf.startOf3PrimeUTR+"\t");
		orfStatsWriter.write(orf.lengthOf3PrimeUTR+"\t");
		orfStatsWriter.write(orf.parentSequenceNT.length()+"\t");
		orfStatsWriter.write(orf.numSynSites+"\t");
		orfStatsWriter.write(orf.numNonSynSites+"\t");
		orfStatsWriter.newLine();
		
		if (cdsWriter != null){
			// coding sequence as taken from the parent sequence, not re-oriented for REV frames
			cdsWriter.write(">"+orf.parentCDNASeq.name+"-CDS_From_"+orf.startOfCDSOnNTSeq+"_To_"+orf.endOfCDSOnNTSeq+"\n"+orf.codingSeq+"\n");
		}
		
		if (allFwdCdsWriter != null){
			// REV frame sequences are reverse complemented here so that every entry in this file
			// reads 5' to 3' on the coding strand.
			if (orf.frame.name().startsWith("REV")){
				// re-orient REV frame seqs
				String revCompCodingSeq = Utils.reverseComplementSequence(orf.codingSeq);
				allFwdCdsWriter.write(">"+orf.parentCDNASeq.name+"-CDS_From_"+orf.startOfCDSOnNTSeq+"_To_"+orf.endOfCDSOnNTSeq+"\n"+revCompCodingSeq+"\n");
			} else {
				allFwdCdsWriter.write(">"+orf.parentCDNASeq.name+"-CDS_From_"+orf.startOfCDSOnNTSeq+"_To_"+orf.endOfCDSOnNTSeq+"\n"+orf.codingSeq+"\n");
			}
		}
		
		if (proteinWriter != null){
			proteinWriter.write(">"+orf.parentCDNASeq.name+"-codingProteinSeq\n"+orf.codingAminoAcidSeq+"\n");
		}
	
	}
	
	private static void printORFStatsHeader() throws IOException{
		orfStatsWriter.write("parent sequence"+"\t");
		orfStatsWriter.write("frame"+"\t");
		orfStatsWriter.write("ORF start on parent sequence"+"\t");
		orfStatsWriter.write("ORF end on parent sequence"+"\t");
		orfStatsWriter.write("start of coding sequence"+"\t");
		orfStatsWriter.write("end of coding sequence"+"\t");
		orfStatsWriter.write("length of coding sequence"+"\t");
		orfStatsWriter.write("length of 5' UTR"+"\t");
		orfStatsWriter.write("start of 3' UTR"+"\t");
		orfStatsWriter.write("length of 3' UTR"+"\t");
		orfStatsWriter.write("length of parent sequence"+"\t");
		orfStatsWriter.write("# synon. sites"+"\t");
		orfStatsWriter.write("# non-syn. sites"+"\t");
		orfStatsWriter.newLine();
	}
	
	/**
	 * returns the codon sequence containing the SNP position
	 * @param frame
	 * @param snp
	 * @param sequence
	 * @return
	 */
	private static String getCodonContainingSNP(Frame frame, SNP snp, DNASequence sequence){
		
		// convert to zero based pos
		int snpPosZeroBased = snp.position - 1;
		
		String seq = null;
		String codon = null;
		
		if (! frame.name().startsWith("REVERSED")){
			// extract codon
			seq = sequence.getSequenceAsString();
			if ( frame.name().equalsIgnoreCase("TWO")){
				// eliminate first base in sequence
				seq = seq.substring(1);
				snpPosZeroBased--;
			} else if ( frame.name().equalsIgnoreCase("THREE")){
				// eliminate first two bases in sequence
				seq = seq.substring(2);
				snpPosZeroBased -= 2;
			}
			// A SNP lying in the bases trimmed off for the frame belongs to no codon in this
			// frame, so null is returned.
			if (snpPosZeroBased < 0){
				return null;
			}
			
			// find the codon using the SNP position
			int numPrecedingCodons = snpPosZeroBased/3;
			
			int codonStartIndex = numPrecedingCodons * 3;
			
			int codonEndIndex = codonStartIndex + 3;
			
			// A codon cut short at the end of the sequence makes substring throw; null tells the
			// caller to report the SNP as too close to the end.
			try{
				codon = seq.substring(codonStartIndex, codonEndIndex);
			} catch (StringIndexOutOfBoundsException e){
				return null;
			}
			
			snp.positionInCodon = snpPosZeroBased%3;
			
		} else {
		
			// reconstruct the rev comp seq to extract the codon
			String revCompSeq = Utils.reverseComplementSequence(sequence.getSequenceAsString());
			
			// Mirrors the 0-based position onto the reverse complement. For example, with length
			// 20 and SNP position 5, the zero-based 4 becomes 20-4-1 = 15.
			snpPosZeroBased = sequence.getLength() - snpPosZeroBased - 1;
			
			if (frame.name().equalsIgnoreCase("REVERSED_TWO")){
				// eliminate first base in sequence
				revCompSeq = revCompSeq.substring(1);
				snpPosZeroBased--;
			} else if (frame.name().equalsIgnoreCase("REVERSED_THREE")){
				// eliminate first two bases in sequence
				revCompSeq = revCompSeq.substring(2);
				snpPosZeroBased -= 2;
			}

			if (snpPosZeroBased < 0){
				return null;
			}

			// find the codon using the SNP position
			int numPrecedingCodons = snpPosZeroBased/3;

			int codonStartIndex = numPrecedingCodons * 3;
			
			int codonEndIndex = codonStartIndex + 3;
			
			try{
				codon = revCompSeq.substring(codonStartIndex, codonEndIndex);
			} catch (StringIndexOutOfBoundsException e){
				return null;
			}
			
			snp.positionInCodon = snpPosZeroBased%3;
		}

		return codon;
	}
	
	private static Sequence<AminoAcidCompound> translateCodon(String codon){
		// create a Transcription Engine which is used for converting transcript to protein
		TranscriptionEngine engine = getTranscriptionEngine();
		Sequence<AminoAcidCompound> aa = engine.translate(new DNASequence(codon));
		return aa;
	}
	
	private static void processSNPs(ArrayList<SNP> snpList, CDNASeq cdnaSeq, LinkedHashMap<String, Integer> results, ORF orfWithLongestCDS) throws IOException{
		
		// create structure to hold counts for this contig
		LinkedHashMap<Integer, Integer> countsMap = initEventCountMap(); 
		
		// iterate over this element's list of SNPs
		for (SNP snp : snpList){
			
			numSNPSProcessed++;
			
			detailWriter.write(snp.name+"\t");
			detailWriter.write(snp.refSeqName+"\t");
			detailWriter.write(snp.position+"\t");
			
			// skip if SNP is too close to end of sequence
			boolean frameFWDAndSNPAtEnd = (! orfWithLongestCDS.frame.name().startsWith("REVERSED") && snp.position > (cdnaSeq.sequence.getLength()-2));				
			boolean frameREVAndSNPAtStart = (orfWithLongestCDS.frame.name().startsWith("REVERSED") && snp.position <= 2);
			if (debug) {
				System.out.println("-----------------");
				System.out.println("cdnaSeq.frame = "+cdnaSeq.frame);
				System.out.println("snp.name       \t"+snp.name);
				System.out.println("snpPosition   \t"+snp.position);
				System.out.println("snp.refSeqAllele = "+snp.refSeqAllele);
				System.out.println("snp.majorAllele = "+snp.majorAllele);
				System.out.println("snp.minorAllele = "+snp.minorAllele);
				System.out.println("snp.alternateAllele = "+snp.alternateAllele);
				System.out.println("frameFWDAndSNPAtEnd   \t"+frameFWDAndSNPAtEnd);
				System.out.println("frameREVAndSNPAtStart   \t"+frameREVAndSNPAtStart);
			}
			if (frameFWDAndSNPAtEnd || frameREVAndSNPAtStart){
				detailWriter.write("SNP too close to end of reference sequence\n");
				if (debug) System.out.println("SNP too close to end of reference sequence\n");
				numSNPsTooCloseToEnd++;
				// next SNP
				continue;
			}
			
			boolean ORFHasStartCodon = orfWithLongestCDS.containsStartCodon;
			if (! ORFHasStartCodon){
				detailWriter.write("ORF has no start codon\n");
				if (debug) System.out.println("ORF has no start codon\n");
				// next SNP
				continue;
			}
			
			// extract codon
			String codonWithSNP = getCodonContainingSNP(cdnaSeq.frame, snp, cdnaSeq.sequence);
			
			if (codonWithSNP != null){
					
				// translate codon
				Sequence<AminoAcidCompound> aa = translateCodon(codonWithSNP);
				
				// get the alternate codon, using the given SNP position in codon
				char[] refCodonChars = codonWithSNP.toCharArray();
				// This shares the array with refCodonChars. codonWithSNP itself stays unchanged,
				// because toCharArray returns a new array.
				char[] altCodonChars = refCodonChars;
				
				// For reverse frames the codon is read from the reverse complement, so the
				// alternate base must be complemented to match.
				if (cdnaSeq.frame.name().startsWith("REVERSED")){
					altCodonChars[snp.positionInCodon] = Utils.getComplementaryBase(snp.alternateAllele.value);
				} else {
					altCodonChars[snp.positionInCodon] = snp.alternateAllele.value;
				}
				
				String alternateCodon =  new String(altCodonChars);
				
				// translate the alternate codon
				Sequence<AminoAcidCompound> aaAlt = translateCodon(alternateCodon);
				
				if (debug){
					System.out.println("codonWithSNP = "+codonWithSNP);
					System.out.println("translation = "+aa);
					System.out.println("snpPosInCodon = "+snp.positionInCodon);
					System.out.println("alternateCodon = "+alternateCodon);
					System.out.println("aaAlternative = "+aaAlt);
				}
				
				snp.refAlleleTranslation = aa.getSequenceAsString();
				snp.altAlleleTranslation = aaAlt.getSequenceAsString();
				
				detailWriter.write(codonWithSNP.toUpperCase()+"\t");
				detailWriter.write(aa+"\t");
				detailWriter.write(snp.positionInCodon+"\t");
				detailWriter.write(alternateCodon.toUpperCase()+"\t");
				detailWriter.write(aaAlt+"\t");
				
				String aaStr = aa.getSequenceAsString();
				String aaAltStr = aaAlt.getSequenceAsString();
								
				int event = -1;
				
				// consider if SNP is in UTR first, then if not in UTR, look at whether the reference
				// allele translates to M or *
				
				if (checkSNPIsIn5PrimeUTR(snp, cdnaSeq)){
					event = UTR5_PRIME;
					
				} else if (checkSNPIsIn3PrimeUTR(snp, cdnaSeq)){
					event = UTR3_PRIME;
				
				} else if ((aaStr.equals("*")) || (aaStr.equals("M"))){
					
					if ((aaStr.equals("*"))){
						// stop codon in reference 
						if (aaAltStr.equals("*")){
							// stop->stop
							event = STOP_MAINTAINED;
						} else if (aaAltStr.equals("M")){
							// stop->M
							event = START_GAINED;
						} else {
							// stop->X
							event = STOP_LOST;
						}

					} else if (aaStr.equals("M")){
						// M codon in reference
						if ( (aaAltStr.equals("*")) || (aaAltStr.equals("M")) ){
							
							if (aaAltStr.equals("*")){
								// M->*
								event = STOP_GAINED;
							}
							// M->M leaves the event unassigned

						} else {
							// M->X
							event = START_LOST;
						}
					}
					
				} else {
						
						// X codon in reference
						if ( (aaAltStr.equals("*")) ){
							event = STOP_GAINED;
						
						} else if  ( (aaAltStr.equals("M")) ){
							event = START_GAINED;
							
						} else {
							
							if (aaStr.equals(aaAltStr)){
								// X->X
								event = SYNONYMOUS_CODING;
							} else {
								// X->DIFF_X
								event = NON_SYNONYMOUS_CODING;
							}
					}
				}
			
				// M->M leaves event at -1, which has no counter, so get returns null and the
				// resulting exception reclassifies it as OTHER.
				try{
					countsMap.put(event, countsMap.get(event)+1);
				} catch (NullPointerException e){
					// event has no counter, i.e. it was not assigned
					event = OTHER;
				}
				results.put(snp.name, event);
				// The effect is stored on the SNP and in results under snp.name; a later SNP with
				// the same name overwrites the earlier entry.
				snp.snpEffect = new Integer(event).intValue();
				if (eventLookup.get(event) == null){
					detailWriter.write("none\t");
				} else {
					detailWriter.write(eventLookup.get(event)+"\t");
				}
				
				if (debug) System.out.println("event description = "+eventLookup.get(event));
			} else {
				detailWriter.write("SNP too close to end of reference\t");
			}
			detailWriter.write(cdnaSeq.frame.name());
			detailWriter.newLine();
		}
		
		outputEventCounts(countsMap, cdnaSeq.name);
	}
		
	private static void writeHeader(BufferedWriter detailWriter) throws IOException{
		detailWriter.write("SNP name"+"\t");
		detailWriter.write("reference sequence"+"\t");
		detailWriter.write("SNP position"+"\t");
		detailWriter.write("codon With SNP"+"\t");
		detailWriter.write("translation"+"\t");
		detailWriter.write("SNP position in codon"+"\t");
		detailWriter.write("alternate codon"+"\t");
		detailWriter.write("alternate translation"+"\t");
		detailWriter.write("SNP effect"+"\t");
		detailWriter.write("frame"+"\t");
		detailWriter.newLine();
	}
		
	/**
	 * Every event constant except the unset value -1 gets a counter starting at zero; the order
	 * here matches the summary columns.
	 */
	private static LinkedHashMap<Integer, Integer> initEventCountMap(){
		
		LinkedHashMap<Integer, Integer> countsMap = new LinkedHashMap<Integer, Integer>();
		countsMap.put(UTR5_PRIME, 0);
		countsMap.put(UTR3_PRIME, 0);
		countsMap.put(SYNONYMOUS_CODING, 0);
		countsMap.put(NON_SYNONYMOUS_CODING, 0);
		countsMap.put(STOP_GAINED, 0);
		countsMap.put(STOP_MAINTAINED, 0);
		countsMap.put(STOP_LOST, 0);
		countsMap.put(START_GAINED, 0);
		countsMap.put(START_LOST, 0);
		countsMap.put(OTHER, 0);
		
		return countsMap;
	}
	
	private static void printSummaryFileHeader() throws IOException{
		summaryWriter.write("contig"+"\t");
		summaryWriter.write(eventLookup.get(UTR5_PRIME)+"\t");
		summaryWriter.write(eventLookup.get(UTR3_PRIME)+"\t");
		summaryWriter.write(eventLookup.get(SYNONYMOUS_CODING)+"\t");
		summaryWriter.write(eventLookup.get(NON_SYNONYMOUS_CODING)+"\t");
		summaryWriter.write(eventLookup.get(STOP_GAINED)+"\t");
		summaryWriter.write(eventLookup.get(STOP_MAINTAINED)+"\t");
		summaryWriter.write(eventLookup.get(STOP_LOST)+"\t");
		summaryWriter.write(eventLookup.get(START_GAINED)+"\t");
		summaryWriter.write(eventLookup.get(START_LOST)+"\t");
		summaryWriter.write(eventLookup.get(OTHER)+"\n");
	}
	
	/**
	 * Column order must match printSummaryFileHeader.
	 */
	private static void outputEventCounts(LinkedHashMap<Integer, Integer> countsMap, String refSeqName) throws IOException{
		// print to file
		summaryWriter.write(refSeqName+"\t");
		summaryWriter.write(countsMap.get(UTR5_PRIME)+"\t");
		summaryWriter.write(countsMap.get(UTR3_PRIME)+"\t");
		summaryWriter.write(countsMap.get(SYNONYMOUS_CODING)+"\t");
		summaryWriter.write(countsMap.get(NON_SYNONYMOUS_CODING)+"\t");
		summaryWriter.write(countsMap.get(STOP_GAINED)+"\t");
		summaryWriter.write(countsMap.get(STOP_MAINTAINED)+"\t");
		summaryWriter.write(countsMap.get(STOP_LOST)+"\t");
		summaryWriter.write(countsMap.get(START_GAINED)+"\t");
		summaryWriter.write(countsMap.get(START_LOST)+"\t");
		summaryWriter.write(countsMap.get(OTHER)+"\n");	
	}

	private static void initEventLookup(HashMap<Integer, String> eventLookup) {
		eventLookup.put(UTR5_PRIME, "UTR5_PRIME");
		eventLookup.put(UTR3_PRIME, "UTR3_PRIME");
		eventLookup.put(SYNONYMOUS_CODING, "SYNONYMOUS_CODING");
		eventLookup.put(NON_SYNONYMOUS_CODING, "NON_SYNONYMOUS_CODING");
		eventLookup.put(STOP_LOST, "STOP_LOST");
		eventLookup.put(STOP_MAINTAINED, "STOP_MAINTAINED");
		eventLookup.put(START_GAINED, "START_GAINED");
		// START_LOST is reported under a combined label, because losing the M codon also changes
		// the amino acid.
		eventLookup.put(START_LOST, "START_LOST/NON_SYNONYMOUS");
		eventLookup.put(STOP_GAINED, "STOP_GAINED");
		eventLookup.put(OTHER, "OTHER");
	}
	
	private static boolean checkSNPIsIn5PrimeUTR(SNP snp, CDNASeq cdnaSeq){
		if (! cdnaSeq.frame.name().startsWith("REVERSED")){
			return snp.position <= cdnaSeq.longestORF.lengthOf5PrimeUTR;
		} else {
			// On reverse frames the 5' UTR lies at the high-coordinate end of the forward
			// sequence.
			return snp.position > (cdnaSeq.sequence.getSequenceAsString().length() - cdnaSeq.longestORF.lengthOf5PrimeUTR);
		}
	}
	
	private static boolean checkSNPIsIn3PrimeUTR(SNP snp, CDNASeq cdnaSeq){
		if (! cdnaSeq.frame.name().startsWith("REVERSED")){
			return snp.position >= cdnaSeq.longestORF.startOf3PrimeUTR;
		} else {
			// On reverse frames the 3' UTR lies at the low-coordinate end, so the comparison is
			// flipped.
			return snp.position <= cdnaSeq.longestORF.startOf3PrimeUTR;
		}

	}
	
	/**
	 * determines the number of potential non-synonymous/synonymous sites
	 * @param orf
	 */
	public static void calculateSiteStats(ORF orf){
		
		if (debug) System.out.println("calculateSiteStats");
		
		char[] nucleotideList = {'A','C','G','T'};
		
		// segment coding sequence into codons
		LinkedList<String> codons = getCodons(orf);
		// for each codon
		for (String codon : codons){
			// get associated AA
			Sequence<AminoAcidCompound> translation = translateCodon(codon);
			// iterate over each char in the codon
			char[] codonCharArray = codon.toCharArray();
			// Each position has three alternative bases worth one third of a site each, so every
			// codon adds 3 sites in total. For example, 10 codons give syn + non-syn of about 30.
			for (int i = 0; i < codonCharArray.length; i++){
				// iterate over the nucleotideList
				for (int j = 0; j < nucleotideList.length; j++){
					// do not include no-change
					if (codonCharArray[i] != nucleotideList[j]){
						// get alternate codon
						char[] altCharArray = new char[codonCharArray.length];
						System.arraycopy(codonCharArray, 0, altCharArray, 0, codonCharArray.length);
						altCharArray[i] = nucleotideList[j];
						String alternateCodon =  new String(altCharArray);
						// get alternate AA
						Sequence<AminoAcidCompound> aaAlt = translateCodon(alternateCodon);
						// if syn or non-syn, increment the appropriate site counter
						if (translation.getSequenceAsString().equals(aaAlt.getSequenceAsString())){
							// oneThird is a float, so these sums carry rounding error and may not
							// be exact multiples of one third.
							orf.numSynSites += oneThird;
						} else {
							orf.numNonSynSites += oneThird;
						}
					}
				}
			}
		}
	}
	
	/*
	 * splits the coding sequence into consecutive codons
	 */
	private static LinkedList<String> getCodons(ORF orf){
		LinkedList<String> codons = new LinkedList<String>();
		// REV frame coding sequences are taken from the parent sequence, so re-orient them first
		String codingSeq = (orf.frame != null && orf.frame.name().startsWith("REV")) ? Utils.reverseComplementSequence(orf.codingSeq) : orf.codingSeq;
		// Integer division drops any trailing 1 or 2 bases that do not make a full codon.
		int numCodons = codingSeq.length() / 3;
		for (int i = 0; i < numCodons; i++){
			codons.add(codingSeq.substring(i*3, (i+1)*3));
		}
		return codons;
	}
	
}
