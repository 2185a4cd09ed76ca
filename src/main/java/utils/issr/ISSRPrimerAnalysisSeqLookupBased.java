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
import java.util.TreeSet;

import utils.Utils;
import utils.fasta.FastaParser;

/**
 * Finds ISSRs by looking up the binding sites of each primer and its reverse complement
 * directly in the reference sequences, then pairing adjacent FWD / REV hits.
 */
public class ISSRPrimerAnalysisSeqLookupBased {

	/**
	 * Arguments are positional: primers file first, reference sequences second, then the largest
	 * ISSR size in bases that is written out.
	 */
	static final String USAGE = "java utils.issr.ISSRPrimerAnalysisSeqLookupBased <primers file, FASTA> <reference sequences, FASTA> <maxISSRSize>";

	public static final String FWD = "FWD";
	public static final String REV = "REV";
	
	/**
	 * Filled once in setupAndAnalyse and read by every later step, so processing must not start
	 * before the reference file is parsed.
	 */
	static LinkedHashMap<String, String> refSeqs = null;
	static int maxISSRSize = -1;
	static boolean debug = false;
	
	
	static BufferedWriter allHitsWriter;
	static BufferedWriter issrWriter;
	static BufferedWriter summaryWriter;
	static BufferedWriter fastaWriter;
	

	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("Error: incorrect number of args supplied. Usage: " + USAGE);
			System.exit(1);
		}
		
		ISSRPrimerAnalysisSeqLookupBased issrPrimerAnalysisSSRBased = new ISSRPrimerAnalysisSeqLookupBased();
		
		issrPrimerAnalysisSSRBased.setupAndAnalyse(args);
	}
	
	/**
	 * Loads resources and initiates primer analysis
	 * @param args
	 */
	private void setupAndAnalyse(String[] args) {
		try {
			File refSeqsFile = new File(args[1]);
			
			System.out.println("==========parsing ref seqs file " + refSeqsFile.getName());
			
			
			refSeqs = FastaParser.parseFile(refSeqsFile, true);
			File primersFile = new File(args[0]);
			
			System.out.println("parsing primers");
			
			LinkedHashMap<String, String> primers = FastaParser.parseFile(primersFile);
			
			
			// A non-numeric value throws here, after the FASTA files are parsed but before any
			// output file is created.
			maxISSRSize = Integer.parseInt(args[2]);
			
			// Output names take the reference file name up to its first dot, so "chr1.v2.fa" gives
			// "chr1". A name with no dot makes indexOf return -1 and substring throws.
			String refseqsName = refSeqsFile.getName().substring(0, refSeqsFile.getName().indexOf("."));
			
			allHitsWriter = new BufferedWriter(new FileWriter(new File(refseqsName + "_ISSR_Analysis_allHits.txt")));
			issrWriter = new BufferedWriter(new FileWriter(new File(refseqsName + "_ISSR_Analysis_ISSRs.txt")));
			
			summaryWriter = new BufferedWriter(new FileWriter(new File(refseqsName + "_ISSR_Analysis_non-uniqueISSRs.txt")));
			fastaWriter = new BufferedWriter(new FileWriter(new File(refseqsName + "_ISSR_Analysis_ISSRs.fasta")));
						
			
			allHitsWriter.write("primerName\tprimerSeq\tchromo\tstartOnChromo\tendOnChromo\torientation\n");
			issrWriter.write("name\tprimer name\tprimer\tFWD hit chromo\tFWD hit startOnChromo\tFWD hit endOnChromo\tREV hit chromo\tREV hit startOnChromo\tREV hit endOnChromo\tISSR size\tmatches\tsequence\n");
			summaryWriter.write("primer\tISSR size\tmatches\tsequences unique?\tchromosomes unique?\n");
			
			
			System.out.println("processing primers");
			
			processPrimers(primers);
			
			// The writers are closed only on success. An exception skips these closes, so buffered
			// output already written may never reach disk.
			allHitsWriter.close();
			issrWriter.close();
			
			summaryWriter.close();
			fastaWriter.close();
			
			System.out.println("DONE");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Finds the hits and ISSRs of each primer and writes them out.
	 * @param primers
	 * @throws IOException
	 */
	private void processPrimers(LinkedHashMap<String, String> primers) throws IOException {
		for (String primerName : primers.keySet()) {
			// A new set and size table are built per primer, so ISSRs are never paired or
			// size-matched across different primers.
			TreeSet<Hit> allHits = new TreeSet<Hit>();
			HashMap<Integer, ArrayList<ISSR>> issrSizeLookup = new HashMap<Integer, ArrayList<ISSR>>();
			
			String primerSeq = primers.get(primerName);
	
			System.out.println("\n===========checking primer = " + primerName + ", sequence " + primerSeq);
			// Forward hits are gathered first, then reverse-complement hits, into one sorted set,
			// so FWD and REV hits of the same primer interleave by position.
			checkPrimerForMatches(primerSeq, false, primerName, allHits);
			
			String primerRevComp = Utils.reverseComplementSequence(primerSeq);
			if (debug) System.out.println("========checking reverse complement:  " + primerRevComp);
			checkPrimerForMatches(primerRevComp, true, primerName, allHits);
			
			// write any hits for the primer to file
			if (debug) System.out.println("writing hits to file");
						
			for (Hit hit : allHits) {
				allHitsWriter.write(hit.primerName + "\t" + 
									hit.primerSeq + "\t" +
									hit.chromoName + "\t" +
									hit.startOnChromo + "\t" +
									hit.endOnChromo + "\t" +
									hit.orientation + "\n");
			}
			
			System.out.println("checking for ISSRs");
			LinkedList<ISSR> allISSRs = checkForISSRs(allHits, issrSizeLookup, primerSeq, primerName);
			
			
			System.out.println("# ISSRs found for this primer = " + allISSRs.size());
			
			// Must run before the size-cluster summary, but the size table is already complete
			// because configureISSR fills it during pairing.
			outputAllISSRsForPrimer(allISSRs, issrSizeLookup);
			
			System.out.println("analyseMultipleISSRsInSizeCluster");
			
			analyseMultipleISSRsInSizeCluster(issrSizeLookup, primerSeq);
		}
	}

	/**
	 * Searches all ref genome sequences for occurrences of the primer. When found these
	 * are stored as 'hits'.
	 * @param primer
	 * @param isRevComp	FWD or REV
	 * @param allHits The TreeSet of all hits found so far
	 */
	private void checkPrimerForMatches(String primer, boolean isRevComp, String primerName, TreeSet<Hit> allHits) throws IOException {
		// for each sequence
		for (String sequenceName : refSeqs.keySet()) {
			
			if (debug) System.out.println("+++++checking sequence " + sequenceName);
			
			// check sequence for primer matches
			String sequence = refSeqs.get(sequenceName);
			if (sequence != null) {
				// the search starts one past currentIndex, so begin before the first position
				int currentIndex = -1;
				boolean endOfSequenceReached = false;
				boolean noMoreHits = false;
				int primerIndex = -1;

				while (!endOfSequenceReached && !noMoreHits) {
					// Checked before the search, so the loop normally ends through noMoreHits once
					// indexOf returns -1.
					endOfSequenceReached = currentIndex > sequence.length();
					
					primerIndex = sequence.indexOf(primer, currentIndex+1);
					
					if (primerIndex != -1) {
						if (debug) System.out.println("&&&found new hit at " + primerIndex);
						
						Hit hit = configureHit(sequenceName, sequence, primer, primerIndex, isRevComp, primerName);
						allHits.add(hit);
						
						currentIndex = primerIndex;
					}
					else {
						noMoreHits = true;
						if (debug) System.out.println("no more hits found for this primer sequence");
					}
				}
			}
		}
	}

	/**
	 * Checks the current primer for ISSRs
	 * @param allHits
	 * @param issrSizeLookup
	 * @param primer
	 * @param primerName
	 * @return
	 */
	private LinkedList<ISSR> checkForISSRs(TreeSet<Hit> allHits, HashMap<Integer, ArrayList<ISSR>> issrSizeLookup, String primer, String primerName) {
		LinkedList<ISSR> allISSRs = new LinkedList<ISSR>();
		Hit previousHit = null;
		for (Hit hit : allHits) {

			// finds if a pair of FWD / REV hits together mark out an ISSR
			boolean thisIsAnFWD_REV_pair = (previousHit != null && previousHit.orientation.equals(FWD) && hit.orientation.equals(REV) && hit.chromoName.equals(previousHit.chromoName));
			if (thisIsAnFWD_REV_pair) {							
				ISSR issr =	configureISSR(previousHit, hit, issrSizeLookup, primer, primerName);
				
				allISSRs.add(issr);
			}

			previousHit = hit;
		}
		return allISSRs;
	}

	/**
	 * Starts construction of a 'hit' object
	 * @param sequenceName
	 * @param sequence
	 * @param primer
	 * @param primerIndex
	 * @param isRevComp
	 * @param primerName
	 * @throws IOException
	 */
	private Hit configureHit(String sequenceName, String sequence, String primer, int primerIndex, boolean isRevComp, String primerName) throws IOException {
		Hit hit = new Hit();
		
		// work out whether this is a FWD or REV_COMP hit
		if (!isRevComp) {
			hit.orientation = FWD;
		}
		else {
			hit.orientation = REV;
		}

		
		if (debug) System.out.println("sequenceName = " + sequenceName);

		hit.chromoName = sequenceName;
		hit.startOnChromo = primerIndex;
		// End is inclusive: a 10-base primer at index 5 gives start 5 and end 14.
		hit.endOnChromo = primerIndex+primer.length()-1;
		hit.sequence = sequence;
		hit.primerSeq = primer;
		hit.primerName = primerName;
		
		return hit;
	}
	
	/**
	 * Outputs all ISSRs found for the current primer, and  identifies ISRs for inclusion in the iSSR table
	 * @param allISSRs
	 * @param issrSizeLookup
	 * @throws IOException
	 */
	private void outputAllISSRsForPrimer(LinkedList<ISSR> allISSRs, HashMap<Integer, ArrayList<ISSR>> issrSizeLookup) throws IOException {
		int numISSRsOutput = 0;
		for (ISSR issr : allISSRs) {
			
			// DO NOT include an ISSR if it exceeds the max ISSR size
			if (issr.size <= maxISSRSize) {
				
				outputISSR(issr, issrSizeLookup);
				
				numISSRsOutput++;
			}
		}
		System.out.println("numISSRsOutput = " + numISSRsOutput);
	}
	
	/**
	 * Analyses the ISSRs to determine whether any of them are of the same size. If so, their sequences
	 * will be compared in order to highlight problems in the ISSR set for the current primer.
	 * @param issrSizeLookup
	 * @param primer Current primer sequence
	 * @throws IOException
	 */
	private void analyseMultipleISSRsInSizeCluster(HashMap<Integer, ArrayList<ISSR>> issrSizeLookup, String primer) throws IOException {
		Set<Integer> issrSizes = issrSizeLookup.keySet();
		for (Integer issrSize : issrSizes) {
			ArrayList<ISSR> list = issrSizeLookup.get(issrSize);
			
			if (debug) System.out.println("size cluster " + issrSize + " has " + list.size() + " members");
			
			// Only sizes shared by two or more ISSRs are reported in the non-unique summary.
			if (list.size() > 1) {
				
				if (issrSize <= maxISSRSize) {
					
					boolean allSeqsAreUnique = checkSeqsInListAreUnique(list);
					boolean allChromosAreUnique = checkChromosInListAreUnique(list);
					
					if (!allSeqsAreUnique) {
						System.out.println("!!!!!!found non-unique sequences!!!!!!!!!!");
					}
					if (!allChromosAreUnique) {
						System.out.println("!!!!!!found sequences of same size on different chromosomes!!!!!!!!");
					}
					
					summaryWriter.write(primer + "\t");
					summaryWriter.write(issrSize + "\t");
					for (ISSR groupMember : list) {
						summaryWriter.write(groupMember.name + " | ");
					}
					summaryWriter.write("\t");
					summaryWriter.write(allSeqsAreUnique + "\t");
					summaryWriter.write(allChromosAreUnique + "\n");
				}	
			}
		}
	}

	/**
	 * Checks whether all of the specified ISSRs which are in the same size 'cluster' are on different chromosomes
	 * @param list
	 * @return true if no two ISSRs in list are on the same chromosome
	 */
	private boolean checkChromosInListAreUnique(ArrayList<ISSR> list) {
		boolean allChromosAreUnique = true;
		for (ISSR issr : list) {
			for (ISSR iSSR : list) {
				// Compared by identity so an ISSR is not matched against itself. Any second ISSR
				// on the same sequence sets the result false.
				if (issr != iSSR && issr.chromoName.equals(iSSR.chromoName)) {
					allChromosAreUnique = false;
				}
			}
		}
		return allChromosAreUnique;
	}

	/**
	 * Checks whether a list of ISSRs (which are all of the same size) are unique on the basis of their complete sequences.
	 * @param list
	 * @return true if all ISSRs represented by the list are unique.
	 */
	private boolean checkSeqsInListAreUnique(ArrayList<ISSR> list) {
		boolean allSeqsAreUnique = true;
		for (ISSR issr : list) {
			for (ISSR iSSR : list) {
				// completeSequence can be null if extraction failed, and equals would then throw.
				if (issr != iSSR && issr.completeSequence.equals(iSSR.completeSequence)) {
					allSeqsAreUnique = false;
				}
			}
		}
		return allSeqsAreUnique;
	}
	
	/**
	 * Writes details of a given ISSR to the appropriate file
	 * @param issr
	 * @param issrSizeLookup 
	 * @throws IOException
	 */
	private void outputISSR(ISSR issr, HashMap<Integer, ArrayList<ISSR>> issrSizeLookup) throws IOException {
		// output the ISSR to file
		issrWriter.write(issr.name + "\t");
		issrWriter.write(issr.primerName + "\t");
		issrWriter.write(issr.primerSeq + "\t");
		issrWriter.write(issr.fwdHit.chromoName + "\t");
		issrWriter.write(issr.fwdHit.startOnChromo + "\t");
		issrWriter.write(issr.fwdHit.endOnChromo + "\t");
		issrWriter.write(issr.revCompHit.chromoName + "\t");
		issrWriter.write(issr.revCompHit.startOnChromo + "\t");
		issrWriter.write(issr.revCompHit.endOnChromo + "\t");
		issrWriter.write(issr.size + "\t");

		// check for size matches
		ArrayList<ISSR> matches = issrSizeLookup.get(issr.size);
		// The lookup always holds the ISSR itself, so this branch is not reached for an ISSR built
		// by configureISSR. A cell holding only the trailing tab means no other ISSR has that
		// size.
		if (matches == null) {
			issrWriter.write("-" + "\t");
		}
		else {
			for (ISSR match : matches) {
				if (issr != match) {
					issrWriter.write(match.name + "  ");
				}
			}
			// put the tab back on the end of the cell
			issrWriter.write("\t");
			
		}

		issrWriter.write(issr.completeSequence + "\n");
		
		fastaWriter.write(">" + issr.name + "\n" + issr.completeSequence + "\n");
	}

	/**
	 * Configure an ISSR object from the constituent parts supplied
	 * @param fwdHit
	 * @param revCompHit
	 * @param issrSizeLookup 
	 * @param primer
	 * @param primerName
	 * @return
	 */
	private ISSR configureISSR(Hit fwdHit, Hit revCompHit, HashMap<Integer, ArrayList<ISSR>> issrSizeLookup, String primer, String primerName) {
		//TODO might need to also ensure that the FWD / REV hits are in the correct plane as well
		
		// .... we have found a complete ISSR
		ISSR issr = new ISSR();
		
		issr.fwdHit = fwdHit;
		issr.revCompHit = revCompHit;
		
		issr.primerName = primerName;
		issr.primerSeq = primer;

		// setup the ISSR
		issr.chromoName = issr.fwdHit.chromoName;

		if (!fwdHit.chromoName.equals(revCompHit.chromoName)) {
			System.out.println("ERROR: ISSR is split between two chromosomes");
			System.exit(1);
		}
		
		// note that size calculations are inclusive
		issr.size = revCompHit.endOnChromo - fwdHit.startOnChromo + 1;
		// The name encodes sequence, start, end and size, so two ISSRs with identical coordinates
		// get identical names.
		issr.name = "ISSR_" + fwdHit.chromoName + "_" + fwdHit.startOnChromo + "_to_" + revCompHit.endOnChromo + "_size_" + issr.size;

		// extract the ISSR from the chromosome's complete sequence.
		String chromoSeq = refSeqs.get(fwdHit.chromoName);
		if (chromoSeq != null) {
			
			try {
				//might throw a StringIndexOutOfBoundsException
				if (revCompHit.endOnChromo+1 > chromoSeq.length()) {
					// Keeps the substring end within the sequence length when the REV end lies
					// past it.
					issr.completeSequence = chromoSeq.substring(fwdHit.startOnChromo, revCompHit.endOnChromo);
				}
				else {
					issr.completeSequence = chromoSeq.substring(fwdHit.startOnChromo, revCompHit.endOnChromo+1);	
				}
				
				// This is the part between the two binding sites: from one past the FWD end up to,
				// but not including, the REV start. It throws if the two sites overlap.
				issr.interSSRSequence = chromoSeq.substring(fwdHit.endOnChromo+1, revCompHit.startOnChromo);
				
			}
			catch (StringIndexOutOfBoundsException e) {
				System.out.println("chromoSeq.length() = " + chromoSeq.length());
				System.out.println("revCompHit.endOnChromo = " + revCompHit.endOnChromo);
				e.printStackTrace();
			}
			
			
			
		}
		if (debug) {
			System.out.println("------------initing new ISSR: " + issr.name);
			System.out.println("position is " + fwdHit.chromoName + " from " + fwdHit.startOnChromo + " to " + revCompHit.endOnChromo);
			System.out.println("primer seq FWD = " + issr.fwdHit.primerSeq);
			System.out.println("primer seq REV = " + issr.revCompHit.primerSeq);
			System.out.println("issr.completeSequence = " + issr.completeSequence);
			System.out.println("issr.interSSRSequence = " + issr.interSSRSequence);
		}
		
	
		// store the ISSR in the ISSR size lookuptable 
		ArrayList<ISSR> matches = issrSizeLookup.get(issr.size);
		if (matches == null) {
			matches = new ArrayList<ISSR>();
			issrSizeLookup.put(issr.size, matches);
		}
		matches.add(issr);
		
		return issr;
	}

	/**
	 * A primer binding site on a reference sequence.
	 */
	static class Hit implements Comparable<Hit> {
		String primerSeq;
		String primerName;
		String chromoName;
		String sequence;
		String orientation;
		int startOnChromo;
		int endOnChromo;

		/**
		 * Defines ordering within clusters and across the chromosomes
		 */
		@Override
		public int compareTo(Hit comparedHit) {
			
			boolean sameChromo = (chromoName.equals(comparedHit.chromoName));
			// Sequence names are ordered case-insensitively, then by start within the same
			// sequence. Equal starts return -1, never 0, so a FWD and a REV hit at the same start
			// are both kept in the TreeSet.
			boolean lexiSortIsLessThan = (chromoName.compareToIgnoreCase(comparedHit.chromoName) < 0);
			boolean isLessThan = lexiSortIsLessThan || (sameChromo && this.startOnChromo <= comparedHit.startOnChromo);
			// Reached for any hit not less than the other, so 0 is never returned.
			boolean isGreaterThan = !lexiSortIsLessThan || (sameChromo && this.startOnChromo > comparedHit.startOnChromo);
			
			if (isLessThan) {
				return -1;
			}
			else if (isGreaterThan) {
				return 1;
			}
			else {
				return 0;
			}
		}
	}
	
	/**
	 * ISSR is a container for the ISSR contigs that sit between the FWD + REV COMP
	 * primer binding sites.
	 */
	static class ISSR {
		String name;
		String primerName;
		String primerSeq;
		String completeSequence; // the complete mini-contig sequence that the ISSR forms
		String interSSRSequence; // the subsequence which does not include the two primer binding sites
		String chromoName;
		Hit fwdHit;
		Hit revCompHit;
		int size;
		int start;
		int end;
		
		/**
		 * Never filled; size matches are tracked through the per-primer size table instead.
		 */
		ArrayList<ISSR> sizeMatches = new ArrayList<ISSR>();
	}
	
}
