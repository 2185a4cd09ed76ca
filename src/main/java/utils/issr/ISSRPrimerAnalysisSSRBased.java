/*
 * Finds candidate ISSR regions by searching SSR sequences for each primer or its reverse
 * complement, where each SSR's FASTA header gives a chromosome and 1-based start and end. main
 * fills the shared static state (reference sequences, size limit and four output writers) before
 * any primer is processed, and closes the writers only after the last primer. For each primer,
 * processAllSSRs turns matching SSRs into hits, pairs a FWD hit with the REV hit that follows it
 * on the same chromosome, and groups the pairs by size. The pairs and the size groups are then
 * written out, limited by the size limit.
 */
package utils.issr;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;

import utils.Utils;
import utils.fasta.FastaParser;

public class ISSRPrimerAnalysisSSRBased 
{
	static final String USAGE = "java utils.issr.ISSRPrimerAnalysisSSRBased <SSR File, FASTA> <primers file, FASTA> <reference sequences, FASTA> <maxISSRSize>";
	
	public static final String FWD = "FWD";
	public static final String REV = "REV";
	
	/**
	 * Chromosome sequences keyed by name; initNewISSR cuts sequences out of these, so this must be
	 * filled before processing starts.
	 */
	static LinkedHashMap<String, String> refSeqs = null;
	
	/**
	 * Inclusive upper bound on ISSR size for all output, set from the fourth argument before any
	 * primer is processed.
	 */
	static int maxISSRSize = -1;
	
	static BufferedWriter allHitsWriter;
	static BufferedWriter issrWriter;
	static BufferedWriter summaryWriter;
	static BufferedWriter fastaWriter;
	
	public static void main(String[] args) 
	{
		ISSRPrimerAnalysisSSRBased issrPrimerAnalysisSSRBased = new ISSRPrimerAnalysisSSRBased();
		
		if (args.length != 4)
		{
			System.out.println("Error: incorrect number of args supplied. Usage: " + USAGE);
			
			System.exit(1);
		}
		
		try
		{
			File primersFile = new File(args[1]);
			
			System.out.println("parsing primers");
			LinkedHashMap<String, String> primers = FastaParser.parseFile(primersFile);
			
			File refSeqsFile = new File(args[2]);
			
			System.out.println("parsing ref seqs");
			
			refSeqs = FastaParser.parseFile(refSeqsFile, true);
			
			maxISSRSize = Integer.parseInt(args[3]);
			
			// All four files go to the working directory under fixed names, are overwritten on
			// each run and are shared by every primer.
			allHitsWriter = new BufferedWriter(new FileWriter(new File("ISSR_Analysis_allHits.txt")));
			issrWriter = new BufferedWriter(new FileWriter(new File("ISSR_Analysis_pairedHits.txt")));
			summaryWriter = new BufferedWriter(new FileWriter(new File("ISSR_Analysis_summary.txt")));
			fastaWriter = new BufferedWriter(new FileWriter(new File("ISSR_Analysis_sequences.fasta")));
			
			File ssrFile = new File(args[0]);
			
			System.out.println("parsing SSRs");
			// Each SSR header must split on single spaces into at least six tokens, with start and
			// end at tokens 4 and 5; a malformed header throws and ends the run through the catch
			// below.
			LinkedHashMap<String, String> ssrs = FastaParser.parseFile(ssrFile);
			
			allHitsWriter.write("hit sequence\thit chromo\thit startOnChromo\thit endOnChromo\thit orientation\n");
			
			issrWriter.write("name\tprimer name\tprimer\tFWD hit sequence\tFWD hit chromo\tFWD hit startOnChromo\tFWD hit endOnChromo"
					+ "\t" + "REV hit sequence\tREV hit chromo\tREV hit startOnChromo\tREV hit endOnChromo"
					+ "\t" + "ISSR size\tmatches\tsequence\n");
			
			System.out.println("processing primers, one at a time:");
			for (String primerName : primers.keySet())
			{
				String primerSeq = primers.get(primerName);
				
				System.out.println("\n===========primer = " + primerName + ", sequence " + primerSeq);
				
				String primerRevComp = Utils.reverseComplementSequence(primerSeq);
				
				System.out.println("reverse complement of this =  " + primerRevComp);
				
				issrPrimerAnalysisSSRBased.processAllSSRs(ssrs, primerSeq, primerRevComp, primerName);
			}
			
			allHitsWriter.close();
			issrWriter.close();
			summaryWriter.close();
			fastaWriter.close();
			
			System.out.println("DONE");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Hits are paired only when adjacent in map order; an SSR with neither primer form is skipped
	 * without resetting previousHit, so a FWD hit can pair with a REV hit several SSRs later if
	 * the chromosome matches. The size map and ISSR list are local, so groups never mix primers.
	 */
	private void processAllSSRs(LinkedHashMap<String, String> sequences, String primer, String primerRevComp, String primerName) throws IOException
	{
		String[] tokens;
		
		Hit previousHit;
		
		HashMap<Integer, ArrayList<ISSR>> issrSizeLookup = new HashMap<Integer, ArrayList<ISSR>>();
		
		LinkedList<ISSR> allISSRs = new LinkedList<ISSR>();
		
		System.out.println("analysing SSRs");
		
		previousHit = null;
		
		for (String sequenceName : sequences.keySet())
		{
			String sequence = sequences.get(sequenceName);
			
			if (sequence != null && (sequence.contains(primer) || sequence.contains(primerRevComp)))
			{
				Hit hit = new Hit();
				
				tokens = sequenceName.split(" ");
				
				
				hit.chromo = tokens[0].trim();
				hit.startOnChromo = Integer.parseInt(tokens[4]);	// 1-based
				hit.endOnChromo = Integer.parseInt(tokens[5]);
				hit.sequence = sequence;
				
				// A sequence containing both the primer and its reverse complement is treated as
				// FWD.
				if (sequence.contains(primer))
				{
					hit.orientation = FWD;
				}
				else
				{
					hit.orientation = REV;
				}
				
				allHitsWriter.write(hit.sequence
						+ "\t" + hit.chromo
						+ "\t" + hit.startOnChromo
						+ "\t" + hit.endOnChromo
						+ "\t" + hit.orientation
						+ "\n");
				
				// REV then FWD, or two hits with the same orientation, are not paired, and each
				// hit can end at most one ISSR on each side.
				if (previousHit != null  && previousHit.orientation.equals(ISSRPrimerAnalysisSSRBased.FWD) && hit.orientation.equals(ISSRPrimerAnalysisSSRBased.REV) && hit.chromo.equals(previousHit.chromo))
				{
					ISSR issr = initNewISSR(previousHit, hit, issrSizeLookup, primer, primerName);
					
					allISSRs.add(issr);
				}
					
				previousHit = hit;					
			}
		}
		
		System.out.println("# ISSRs found for this primer = " + allISSRs.size());
		
		outputAllISSRsForPrimer(allISSRs, issrSizeLookup);
		
		analyseMultipleISSRsInSizeCluster(issrSizeLookup, primer);
	}


	/**
	 * ISSRs above maxISSRSize are still in the size map but are left out of the paired-hits and
	 * FASTA files.
	 */
	private void outputAllISSRsForPrimer(LinkedList<ISSR> allISSRs, HashMap<Integer, ArrayList<ISSR>> issrSizeLookup) throws IOException
	{
		for (ISSR issr : allISSRs)
		{
			if (issr.size <= maxISSRSize)
			{
				outputISSR(issr, issrSizeLookup);
			}
		}
	}


	/**
	 * Writes the summary header on every call, then one row per size that at least two ISSRs share
	 * and that is within maxISSRSize; HashMap iteration leaves row order unspecified.
	 */
	private void analyseMultipleISSRsInSizeCluster(HashMap<Integer, ArrayList<ISSR>> issrSizeLookup, String primer) throws IOException {
		Set<Integer> issrSizes;
		
		ArrayList<ISSR> list;
		
		boolean allSeqsAreUnique;
		boolean allChromosAreUnique;
		
		summaryWriter.write("primer"
				+ "\t" + "ISSR size"
				+ "\t" + "matches"
				+ "\t" + "sequences unique?"
				+ "\t" + "chromosomes unique?"
				+ "\n");
		
		issrSizes = issrSizeLookup.keySet();
		
		for (Integer issrSize : issrSizes) 
		{
			list =  issrSizeLookup.get(issrSize);
			
			if (list.size() > 1)  // only output ISSRs with size matches
			{
				if (issrSize <= maxISSRSize)
				{
					allSeqsAreUnique = checkSeqsInListAreUnique(list);
					allChromosAreUnique = checkChromosInListAreUnique(list);
					
					summaryWriter.write(primer
							+ "\t" + issrSize
							+ "\t");
					
					for (ISSR groupMember : list)
					{
						summaryWriter.write(groupMember.name + "  ");
					}
					
					summaryWriter.write("\t");
					
					summaryWriter.write(allSeqsAreUnique
							+ "\t");
					
					summaryWriter.write(allChromosAreUnique
							+ "\n");
				}
			}
		}
		
	}


	/**
	 * Compares every pair of distinct members by reference, so any two ISSRs on one chromosome
	 * make the result false; a single-member list gives true.
	 */
	private boolean checkChromosInListAreUnique(ArrayList<ISSR> list) {
		boolean allChromosAreUnique = true;
		
		for (ISSR issr : list)
		{
			for (ISSR comparedISSR : list)
			{
				if (issr != comparedISSR)
				{
					if (issr.chromo.equals(comparedISSR.chromo))
					{
						allChromosAreUnique = false;
					}
				}
			}
		}
		return allChromosAreUnique;
	}


	private boolean checkSeqsInListAreUnique(ArrayList<ISSR> list) {
		boolean allSeqsAreUnique = true;
		
		for (ISSR issr : list)
		{
			for (ISSR comparedISSR : list)
			{
				if (issr != comparedISSR)
				{
					// completeSequence stays null if the reference lacked the chromosome, and such
					// an ISSR is not counted as a duplicate.
					if (issr.completeSequence != null && issr.completeSequence.equals(comparedISSR.completeSequence))
					{
						allSeqsAreUnique = false;
					}
				}
			}
		}
		return allSeqsAreUnique;
	}


	/**
	 * The matches column lists the other ISSRs of exactly this size, two spaces apart; a size with
	 * no partner leaves the column empty. A null complete or inter-SSR sequence is written as the
	 * text null.
	 */
	private void outputISSR(ISSR issr, HashMap<Integer, ArrayList<ISSR>> issrSizeLookup) throws IOException 
	{
		ArrayList<ISSR> matches;
		
		issrWriter.write(issr.name
				+ "\t" + issr.primerName
				+ "\t" + issr.primerSeq
				+ "\t" + issr.fwdHit.sequence
				+ "\t" + issr.fwdHit.chromo
				+ "\t" + issr.fwdHit.startOnChromo
				+ "\t" + issr.fwdHit.endOnChromo
				+ "\t" + issr.revCompHit.sequence
				+ "\t" + issr.revCompHit.chromo
				+ "\t" + issr.revCompHit.startOnChromo
				+ "\t" + issr.revCompHit.endOnChromo
				+ "\t" + issr.size
				+ "\t");
		
		matches =  issrSizeLookup.get(issr.size);
		
		if (matches == null)
		{
			issrWriter.write("-\t");
		}
		else
		{
			for (ISSR match : matches)
			{
				if (issr != match)
					issrWriter.write(match.name + "  ");
			}
			
			issrWriter.write("\t");
		}
		
		issrWriter.write(issr.completeSequence
				+ "\n");
		
		fastaWriter.write(">" + issr.name + "\n" + issr.interSSRSequence + "\n");
	}

	private ISSR initNewISSR(Hit fwdHit, Hit revCompHit, HashMap<Integer, ArrayList<ISSR>> issrSizeLookup, String primer, String primerName)
	{
		ISSR issr = new ISSR();
		
		issr.fwdHit = fwdHit;
		issr.revCompHit = revCompHit;
		issr.primerName = primerName;
		issr.primerSeq = primer;
		
		if (fwdHit.chromo.equals(revCompHit.chromo))
		{
			issr.chromo = fwdHit.chromo;
		}
		else
		{
			System.out.println("ERROR: ISSR is split between two chromosomes");
			System.exit(1);
		}
		
		// size is inclusive: start 101 and end 300 give 200
		issr.size = revCompHit.endOnChromo - fwdHit.startOnChromo + 1;
		
		issr.name = "ISSR_" + fwdHit.chromo + "_" + fwdHit.startOnChromo + "_to_" + revCompHit.endOnChromo + "_size_" + issr.size;
		
		String chromoSeq = refSeqs.get(fwdHit.chromo);
		
		// With start 101 and end 300 the complete sequence is substring(100, 300), 200 bases,
		// equal to size; a chromosome missing from the reference leaves both sequences null while
		// the ISSR is still named, sized and grouped.
		if (chromoSeq != null && fwdHit.endOnChromo < revCompHit.startOnChromo)
		{
			//subtract one from start to get start pos in 0-based coords
			
			issr.completeSequence = chromoSeq.substring(fwdHit.startOnChromo - 1, revCompHit.endOnChromo);
			
			// This takes the bases strictly between the two SSRs: FWD end 120 and REV start 281
			// give substring(120, 280), which is 1-based positions 121..280. Both sequences stay
			// null if the hits overlap or are out of order.
			issr.interSSRSequence = chromoSeq.substring(fwdHit.endOnChromo, revCompHit.startOnChromo - 1);
		}
		
		// Groups by exact size regardless of maxISSRSize; these lists feed both the matches column
		// and the summary.
		ArrayList<ISSR> matches = issrSizeLookup.get(issr.size);
		
		if (matches == null)
		{
			matches = new ArrayList<ISSR>();
			
			issrSizeLookup.put(issr.size, matches);
		}
		
		matches.add(issr);
		
		return issr;
	}
	
	
	static class Hit
	{
		String name;
		String chromo;
		String sequence;
		String orientation;
		int startOnChromo;
		int endOnChromo;
	}
	
	static class ISSR
	{
		String name;
		String primerName;
		String primerSeq;
		String completeSequence;
		String interSSRSequence;
		Hit fwdHit;
		Hit revCompHit;
		int size;
		String chromo;
		int start, end;
		
		ArrayList<ISSR> sizeMatches = new ArrayList<ISSR>();
	}
}
