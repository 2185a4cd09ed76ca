/*
 * Finds each input transcript's longest stop-free translated stretch across all six reading frames
 * and reports where it lies and how long its UTRs and coding part are. main opens the protein
 * FASTA writer and parses the input; runValidation then opens the results table, and
 * processAllSequences translates each sequence with BioJava. findFrameWithLongestORF picks the
 * winning frame via findLongestORF. configureORF derives positions from it and writes one table
 * row through writeTranscriptInfo and one protein record through writeORFToFile. Both writers are
 * static fields, so both must be open before any sequence is processed.
 */
package utils.validation.transcripts;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.biojava3.core.sequence.DNASequence;
import org.biojava3.core.sequence.ProteinSequence;
import org.biojava3.core.sequence.compound.AminoAcidCompound;
import org.biojava3.core.sequence.template.Sequence;
import org.biojava3.core.sequence.transcription.Frame;
import org.biojava3.core.sequence.transcription.TranscriptionEngine;

import utils.Utils;
import utils.entities.CDNASeq;
import utils.entities.ORF;
import utils.fasta.FastaParser;

/* This class examines the predicted transcripts and outputs summary data on each transcript's 
/* longest ORF. Output data include: the reading frame, the start on the parent sequence, the length of the 5' UTR,
/* the length of the mRNA, the length of the CDS sequence, the length of the 3' UTR and whether the transcript 
/* looks full length. This data is output to <filename>_validationResults.txt, and the coding protein 
/* sequences are written to <prefix>_proteins.fasta.
*/
        
public class TranscriptValidator {
	
	static final String USAGE = "java -Xmx2g utils.validation.transcripts.TranscriptValidator <fastaFile> <output prefix>";
	/**
	 * When true, each sequence gets a detailed console trace instead of the periodic progress
	 * counter.
	 */
	static boolean debug = false;
	/**
	 * Opened by runValidation and written by configureORF for each sequence that has a winning
	 * frame.
	 */
	static BufferedWriter detailWriter = null;
	/**
	 * Assigned only in main; a caller that uses runValidation directly must set it first, because
	 * writeORFToFile writes to it.
	 */
	static BufferedWriter proteinWriter = null;
	static String prefix = null;

	public static void main(String args[])
	{	     
		// Exactly two arguments are required; any other count exits with status 1.
		if (args.length != 2)
		{
			System.out.println("ERROR: Incorrect number of arguments supplied. Usage: " + USAGE);
			System.exit(1);
		}

		try
		{	
			System.out.println("parsing FASTA file");
			File fastaFile = new File(args[0]);
			prefix = args[1];
			proteinWriter = new BufferedWriter(new FileWriter(prefix + "_proteins.fasta"));

			LinkedHashMap<String, String> sequences = FastaParser.parseFile(fastaFile);

			runValidation(sequences, fastaFile);
			
			proteinWriter.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static LinkedHashMap<String, Integer> runValidation(LinkedHashMap<String, String> sequences, File fastaFile)
	{
		LinkedHashMap<String, Integer> results = new LinkedHashMap<String, Integer>();
		
		try
		{	
			// The table is named from the input file name cut at its first dot; for example,
			// reads.v2.fasta gives reads_validationResults.txt in the working directory.
			String fileNameNoExt = fastaFile.getName().indexOf(".") > -1 ? fastaFile.getName().substring(0, fastaFile.getName().indexOf(".")) : fastaFile.getName();
			detailWriter = new BufferedWriter(new FileWriter(fileNameNoExt + "_validationResults.txt"));
			
			// The header must come first so that its columns line up with the rows written by
			// writeTranscriptInfo.
			writeHeader(detailWriter);
			processAllSequences(sequences, results);
			
			System.out.println("\nDONE");
			
			detailWriter.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return results;
	}

	//---------------------------------
	
	private static void processAllSequences(LinkedHashMap<String, String> sequences, LinkedHashMap<String, Integer> results) throws IOException 
	{
		int seqsProcessed = 0;
		int numSeqsProcessedWithSNPs = 0;
		
		for (String seqName : sequences.keySet())
		{
			seqsProcessed++;
			
			if (debug)
			{
				System.out.println();
				System.out.println();
				System.out.println("++++++++++++++++++++++++++++++++++++++++++++");
				System.out.println("++++++++++++++processing sequence " + seqName);
				System.out.println("++++++++++++++++++++++++++++++++++++++++++++");
			}
			else
			{	
				// Progress prints every 100 sequences, and the carriage return overwrites the same
				// console line each time.
				if (seqsProcessed % 100 == 0) System.out.print("\rprocessing sequence " + seqsProcessed);
			}	
			
			CDNASeq cdnaSeq = new CDNASeq();
			cdnaSeq.sequence = new DNASequence(sequences.get(seqName).toUpperCase());
			cdnaSeq.name = seqName;
			
			TranscriptionEngine te = TranscriptionEngine.getDefault();

			Frame[] framesFWD = Frame.getForwardFrames();
			// The raw cast lets the DNASequence be passed to the generically typed translation
			// call.
			Map<Frame, Sequence<AminoAcidCompound>> resultsFWD = te.multipleFrameTranslation((Sequence) cdnaSeq.sequence, framesFWD);

			Frame[] framesREV = Frame.getReverseFrames();
			Map<Frame, Sequence<AminoAcidCompound>> resultsREV = te.multipleFrameTranslation((Sequence) cdnaSeq.sequence, framesREV);

			// combine
			resultsFWD.putAll(resultsREV);

			// Forward and reverse frames are distinct keys, so the combined map holds all six
			// translations for a single comparison.
			findFrameWithLongestORF(resultsFWD, cdnaSeq);
			
			// The frame stays null when no frame's longest ORF is longer than the freshly
			// constructed ORF's sequence; then no row or protein is written.
			if (cdnaSeq.frame == null) System.out.println("no translation possible");
		}
		
		System.out.println();
		System.out.println("total number of sequences processed " + seqsProcessed);
	}

	//-----------------------------------------------------------------------------------------------------//
	
	// here we find the frame with the longest orf, report it and configure it
	private static void findFrameWithLongestORF(Map<Frame, Sequence<AminoAcidCompound>> resultsFWD, CDNASeq cdnaSeq) throws IOException
	{
		Frame frameWithLongestORF = null;
		ORF longestORFOverall = new ORF();
		for (Frame frame : resultsFWD.keySet())
		{

			ProteinSequence proteinSequence = new ProteinSequence(resultsFWD.get(frame).getSequenceAsString());

			ORF longestORF = findLongestORF(proteinSequence, cdnaSeq.sequence, frame);
			longestORF.parentCDNASeq = cdnaSeq;
			
			// Only a strictly longer ORF replaces the current one, so on equal lengths the frame
			// met first in the map's iteration order is kept.
			if (longestORF.fullAminoAcidSeq.length() > longestORFOverall.fullAminoAcidSeq.length())
			{	
				longestORFOverall = longestORF;
				frameWithLongestORF = frame;
				// Frame and translation are recorded only on the winning ORF, because configureORF
				// and the summary read them from it.
				longestORF.frame = frame;
				longestORF.proteinSequence = proteinSequence;
			}
		}
		
		if (debug && frameWithLongestORF != null) summariseLongestORF(longestORFOverall);

		cdnaSeq.longestORF = longestORFOverall;
		cdnaSeq.frame = frameWithLongestORF;
		
		// without a frame there is no ORF to configure
		if (frameWithLongestORF != null) configureORF(longestORFOverall);
	}


	//-----------------------------------------------------------------------------------------------------//	
	
	private static ORF findLongestORF(ProteinSequence proteinSequence, DNASequence sequence, Frame frame)
	{
		// Splitting the translation at stop symbols yields the stop-free stretches; for
		// MKV*AB*MPQRS they are MKV, AB and MPQRS, and MPQRS is kept.
		String[] tokens = proteinSequence.getSequenceAsString().split("\\*");

		String longestORFSeq = "";	    // keep the longest one only
		for (int i = 0; i < tokens.length; i++)
		{
			// The strict comparison keeps the first of several equally long stretches; a
			// translation with no residues leaves the empty string.
			if (tokens[i].length() > longestORFSeq.length())
			{
				longestORFSeq = tokens[i];
			}
		}
		
		
		// This ORF runs from stop to stop and need not begin with M; configureORF looks for the
		// start codon later.
		ORF longestORF = new ORF();
		longestORF.fullAminoAcidSeq = longestORFSeq;
		longestORF.parentSequenceNT = sequence.getSequenceAsString();
		longestORF.parentSequenceAA = proteinSequence.getSequenceAsString();
			
		return longestORF;
	}
	
	//-----------------------------------------------------------------------------------------------------//

	private static ORF summariseLongestORF(ORF longestORF)
	{
		// Debug-only dump of the winning frame's translation and its stretches; it returns its
		// argument unchanged.
		System.out.println("longest ORF summary:\n");
				
		System.out.println("cdnaSeq.sequence = \n" + longestORF.parentCDNASeq.sequence.getSequenceAsString());
		System.out.println();

		System.out.println("cdnaSeq.sequence in rev comp = \n" + Utils.reverseComplementSequence(longestORF.parentCDNASeq.sequence.getSequenceAsString()));
		System.out.println();

		System.out.println("translation for frame " + longestORF.frame.name() + " = \n" + longestORF.proteinSequence);
		System.out.println();
		
		String[] tokens = longestORF.proteinSequence.getSequenceAsString().split("\\*");
		
		System.out.println("ORFs found:");
		for (int i = 0; i < tokens.length; i++)
		{
			System.out.println(tokens[i]);
		}
		System.out.println();
		
		System.out.println("# ORFs in translated seq = " + tokens.length);
		System.out.println("longest ORF in sequence = \n" + longestORF.fullAminoAcidSeq);
		System.out.println("longestORFSeq.length() = " + longestORF.fullAminoAcidSeq.length());

		return longestORF;
	}
	
	//-----------------------------------------------------------------------------------------------------//
	
	private static void configureORF(ORF orf) throws IOException
	{
		
		int summedLengthOfPrecedingORFs = 0;
		int numStops = 0;
		
		// Re-splitting the same translation reproduces the tokens findLongestORF chose from, so
		// the stretch can be found again by equality.
		String[] tokens = orf.proteinSequence.getSequenceAsString().split("\\*");

		for (int i = 0; i < tokens.length; i++)
		{
			// Stops at the first token equal to the ORF, counting only the stretches and stops
			// that come before it.
			if (tokens[i].equals(orf.fullAminoAcidSeq)) break;
			summedLengthOfPrecedingORFs += tokens[i].length();
			numStops++;
		}
		
		// Example: with tokens AB, C and MPQRS, the preceding stretches hold 3 residues followed
		// by 2 stops, giving (3 + 2) * 3 = 15 nucleotides.
		int precedingSeq = (summedLengthOfPrecedingORFs + numStops) * 3;  // each preceding residue and each stop corresponds to a codon
		if (precedingSeq > 0)
		{
			// Continuing the example, 15 preceding nucleotides put the ORF at index 15. When nothing
			// precedes the ORF, the start keeps the value already held by the ORF.
			orf.startOnParentSeq = precedingSeq;
		}
		else
			precedingSeq = 0;

		// add on the nucleotide offset of the frame:
		if (orf.frame.name().equalsIgnoreCase("TWO") || orf.frame.name().equalsIgnoreCase("REVERSED_TWO"))
		{
			// Frames TWO and THREE begin one and two nucleotides in, so that offset is added; in
			// frame THREE the example start becomes 15 + 2 = 17.
			orf.startOnParentSeq += 1;
		}
		else if (orf.frame.name().equalsIgnoreCase("THREE") || orf.frame.name().equalsIgnoreCase("REVERSED_THREE"))
		{
			orf.startOnParentSeq += 2;
		}
		
		// With M at index 0 of MPQRS and a start of 17, the 5' UTR is 17 nucleotides.
		orf.lengthOf5PrimeUTR = (orf.fullAminoAcidSeq.indexOf("M") * 3) + orf.startOnParentSeq;
	
		try
		{
			// With no "M", indexOf gives -1 and substring(-1) throws; the catch below then marks
			// the ORF as lacking a start codon, zeroes the 5' UTR and leaves the remaining fields unset.
			orf.lengthOfCDS = orf.fullAminoAcidSeq.substring(orf.fullAminoAcidSeq.indexOf("M")).length() * 3;
			// Continuing, the CDS is 5 residues times 3 = 15, so the 3' UTR starts at 32, and on a
			// 40-nucleotide parent it is 8 long. The stop codon is not part of the CDS, so it is
			// counted in the 3' UTR.
			orf.startOf3PrimeUTR = orf.lengthOf5PrimeUTR + orf.lengthOfCDS;
			if (orf.startOf3PrimeUTR == orf.parentSequenceNT.length())
			{
				orf.lengthOf3PrimeUTR = 0;
			}
			else
			{	
				orf.lengthOf3PrimeUTR = orf.parentSequenceNT.length() - orf.startOf3PrimeUTR;
			}
		
			orf.startCodonIndexonAASeq = orf.fullAminoAcidSeq.indexOf("M");
			if (orf.startCodonIndexonAASeq == -1) 
			{
				if (debug) System.out.println("no methionine found in AA sequence of this ORF");
			}
			
			orf.lengthOf5PrimeUTR = (orf.startCodonIndexonAASeq * 3) + orf.startOnParentSeq;   // the 0-based index of the start codon
			if (orf.lengthOf5PrimeUTR < 0) orf.lengthOf5PrimeUTR = 0;
			// Converts to a 1-based position: a 17-nucleotide 5' UTR puts the CDS start at 18.
			orf.startOfCDSOnNTSeq = orf.lengthOf5PrimeUTR + 1;

			String subStringAAFromStartCodon = orf.fullAminoAcidSeq.substring(orf.startCodonIndexonAASeq);
			// This M-onward sequence is what writeORFToFile emits.
			orf.codingAminoAcidSeq = subStringAAFromStartCodon;
		}
		catch (StringIndexOutOfBoundsException e)
		{
			// Reached when the ORF has no M; the table row is still written below.
			orf.containsStartCodon = false;
			orf.lengthOf5PrimeUTR = 0;
		}
		
		writeTranscriptInfo(detailWriter, orf); // write summary info to text file
		writeORFToFile(orf);	// write the ORF to FASTA file
		
		if (debug)
		{
			System.out.println("summedLengthOfPrecedingORFs = " + summedLengthOfPrecedingORFs);
			System.out.println("numStops = " + numStops);
			System.out.println("orf.startOnParentSeq = " + orf.startOnParentSeq);
			System.out.println("orf.aminoAcidSeq.indexOf(M) = " + orf.fullAminoAcidSeq.indexOf("M"));
			System.out.println("orf.lengthOf5PrimeUTR = " + orf.lengthOf5PrimeUTR);
			System.out.println("orf.parentSequenceNT.length() = " + orf.parentSequenceNT.length());
			System.out.println("orf.lengthOfCDSOnNTSeq = " + orf.lengthOfCDS);
			System.out.println("orf.startOf3PrimeUTR = " + orf.startOf3PrimeUTR);
			System.out.println("orf.lengthOf3PrimeUTR = " + orf.lengthOf3PrimeUTR);

			System.out.println();
		}
	}
	
	//-----------------------------------------------------------------------------------------------------//
	
	private static void writeTranscriptInfo(BufferedWriter detailWriter, ORF orf) throws IOException
	{
		
		// Columns follow the order in writeHeader, so changing one requires changing the other.
		detailWriter.write(orf.parentCDNASeq.name + "\t");
		detailWriter.write(orf.frame.name() + "\t");
		detailWriter.write(orf.startOnParentSeq + "\t");         
		detailWriter.write(orf.lengthOf5PrimeUTR + "\t");
		detailWriter.write(orf.parentSequenceNT.length() + "\t");
		detailWriter.write(orf.lengthOfCDS + "\t");
		detailWriter.write(orf.lengthOf3PrimeUTR + "\t");
		
		// Full length means some sequence lies on both sides of the coding part.
		boolean isFullLength = (orf.lengthOf5PrimeUTR > 0 && orf.lengthOf3PrimeUTR > 0);
		String fullLengthStr = new Boolean(isFullLength).toString();
		
		// At a start of 0 nothing lies before the ORF in its frame, so the verdict is replaced by
		// UNKNOWN.
		if (orf.startOnParentSeq == 0)
			fullLengthStr = "UNKNOWN";

		detailWriter.write(fullLengthStr + "\t");
		detailWriter.newLine();
	}

	//-----------------------------------------------------------------------------------------------------//
	
	private static void writeHeader(BufferedWriter detailWriter) throws IOException
	{
		detailWriter.write("sequence name" + "\t");
		detailWriter.write("frame" + "\t");
		detailWriter.write("orf.startOnParentSeq" + "\t");         
		detailWriter.write("orf.lengthOf5PrimeUTR" + "\t");
		detailWriter.write("orf.parentSequenceNT.length()" + "\t");
		detailWriter.write("orf.lengthOfCDSOnNTSeq" + "\t");
		detailWriter.write("orf.lengthOf3PrimeUTR" + "\t");
		
		detailWriter.write("isFullLength" + "\t");
		detailWriter.newLine();
	}
	
	//-----------------------------------------------------------------------------------------------------//
	
	private static void writeORFToFile(ORF orf) throws IOException
	{
	    // Only ORFs with a non-empty M-onward sequence get a protein record; the no-start-codon
	    // path never assigns one.
	    if (orf.codingAminoAcidSeq != null && !orf.codingAminoAcidSeq.equals(""))
	    {
	        proteinWriter.write(">" + orf.parentCDNASeq.name + "-codingProteinSeq" + "\n" + orf.codingAminoAcidSeq + "\n");
	    }
	}
}
