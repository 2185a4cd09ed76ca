/*
 * Measures how well a set of query sequences is covered by BLAST tabular hits. It reads the hit
 * table into queries, hits and HSPs, and reads the query sequences from a FASTA file. It then
 * drops each HSP whose query span lies strictly inside another HSP of the same hit, and drops each
 * hit whose mean HSP identity is below the cutoff. For each query it adds hits greedily in table
 * order, merging their HSP spans into covered regions, until coverage reaches the minimum
 * percentage. Results go to a per-query detail file, a file of queries covered by a single hit,
 * one GIF track diagram per query, and a summary of counts, fragmentation index and mean coverage.
 * Much of the state lives in static fields that goProcess fills in a fixed order.
 */
package utils.validation.genomes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.TreeMap;

import utils.blast.xmlparser.BLASTHit;
import utils.blast.xmlparser.BLASTQuery;
import utils.blast.xmlparser.BLASTResult;
import utils.blast.xmlparser.BLAST_HSP;
import utils.entities.CoveredRegion;
import utils.entities.GFFEntry;
import utils.ngs.diagrams.track.CreateTrackDiagramsFromGFF;
import utils.ngs.diagrams.track.ImageWriter;
import utils.ngs.diagrams.track.Track;
import utils.ngs.diagrams.track.TrackDiagramPanel;
import utils.validation.transcripts.RunJob;

/**
 * Holds the run's options as instance fields, while parsed data, writers, counters and formatters
 * are static and shared by the static steps called from goProcess.
 */
public class ValidationByBLAST {
	
	
	static final String USAGE = "java -cp utils.jar utils.validation.genomes.ValidationByBLAST [options]" 
			+ "\nOptions:"
			+ "\n-blast <BLAST results file (required)>"
			+ "\n-fasta <FASTA file with query sequences (required)>"
			+ "\n-minCov <min. % query coverage to declare query covered (required)>"
			+ "\n-minIdent <% identity cutoff (required)>"
			+ "\n-truncate [optional; truncates sequence names in FASTA file after first space]"
			+ "\n-showAll [optional; includes hits in plots even if they are not required for full coverage]"
			+ "\n-debug [optional; prints debug info]"
			+ "\n-noZip [optional; leaves all GIF images unzipped]";
	
	/**
	 * Count of queries that are fully covered by exactly one hit; these are also the rows written
	 * to the intact file.
	 */
	static int numIntactTranscripts = 0;
	
	/**
	 * Set by -debug; when true, nearly every step prints its trace to standard output.
	 */
	static boolean debug = false;
	
	/**
	 * Opened in goProcess before any query is processed and closed at its end; the static output
	 * methods write to them, so those methods must not run earlier.
	 */
	static BufferedWriter detailWriter = null;
	static BufferedWriter intactTranscriptsWriter = null;
	

	static int errorMargin = 20;
	static BLASTResult blastResult = null;

	/**
	 * Maps the number of hits needed to the number of fully covered queries that needed that many.
	 * For example, queries covered by 1, 1 and 2 hits give {1=2, 2=1}; the sorted keys give the
	 * summary table in ascending order.
	 */
	static TreeMap<Integer, Integer> countsMap = new TreeMap<Integer, Integer>();
	
	/**
	 * Query name to sequence from the FASTA file; lengths taken from here set each query's length
	 * and the width scale of its plot.
	 */
	static LinkedHashMap<String, String> transcriptSeqs = null;
	

	/**
	 * Shared formatter, also used for parsing e-values; processTranscripts switches its pattern to
	 * "#" and back, which changes every format call made in between.
	 */
	static DecimalFormat decimalFormat = new DecimalFormat("#.###");
	static NumberFormat bigNumberFormatter = new DecimalFormat("###,###");
	/**
	 * Count of queries whose greedy hit set reached the coverage cutoff, with any number of hits.
	 */
	static int numTranscriptsFullyCovered = 0;
	
	/* 
	 * minimum % query coverage required to declare a query covered.
	 */
	static float minPercentQueryCoverage = 95;
	
	
	/* 
	 * minimum % mean identity (over all HSPs) for a hit to be kept.
	 */
	static float  minPercentIdentity = 95;
	
	File fastaFile;
	
	static boolean truncateNameAtSpaceChar = false;
	
	File blastFile;
	
	/**
	 * Input file name up to its first dot, e.g. run1.blast.tsv gives run1; it prefixes the detail,
	 * intact and summary files written to the working directory.
	 */
	String blastFileNameNoExtension;
	
	/**
	 * True by default; -showAll clears it so that plots also include hits not needed for coverage.
	 */
	boolean excludeNonRequiredHitsFromPlots = true;
	
	/**
	 * True unless -noZip is given; when true, the GIFs are archived and then deleted after
	 * processing.
	 */
	boolean gzipImages = true;
	
	/**
	 * Any exception from parsing or processing is printed, and main then returns normally;
	 * parseCommandLine itself ends the JVM on bad or too few arguments.
	 */
	public static void main(String[] args) {


		try {
			ValidationByBLAST  validationByBLAST = new ValidationByBLAST();
			
			boolean success = validationByBLAST.parseCommandLine(args);
			
			if (success) {
				validationByBLAST.goProcess();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		



	}

	/**
	 * Reads options while arguments start with a dash; scanning stops at the first other token,
	 * and unrecognised dash options are skipped silently. A value-taking option at the end with no
	 * value sets success to false, and the method then exits with status 1, so a false result
	 * never reaches the caller. -minCov and -minIdent go through Float.parseFloat, which throws
	 * NumberFormatException on a non-number.
	 */
	private boolean parseCommandLine(String[] args) {
		boolean success = true;
		
		ArrayList<String> flags = new ArrayList<String>();
		
		int i = 0;
		while (i < args.length && args[i].startsWith("-")) {
			String arg = args[i++];

		
			if (arg.equals("-help"))
				{
					System.out.println("Usage: " + USAGE);
					System.exit(0);
				}
			else if (arg.equals("-truncate")) {
				truncateNameAtSpaceChar = true;
				flags.add("-truncate"); // only used for tracking command line
			}
			else if (arg.equals("-showAll")) {
				excludeNonRequiredHitsFromPlots = false;
				flags.add("-showAll"); // only used for tracking command line
			}
			else if (arg.equals("-debug")) {
				debug = true;
				flags.add("-debug"); // only used for tracking command line
			}
			else if (arg.equals("-noZip")) {
				gzipImages = false;
				flags.add("-noZip"); // only used for tracking command line
			}
			else if (arg.equals("-blast")) {
				if (i < args.length)
					blastFile = new File(args[i++]);
				else {
					System.err.println("ERROR: -blast requires a filename");
					success = false;
				}
			}
			else if (arg.equals("-fasta")) {
				if (i < args.length)
					fastaFile = new File(args[i++]);
				else {
					System.err.println("ERROR: -fasta requires a filename");
					success = false;
				}
			}
			else if (arg.equals("-minCov")) {
				if (i < args.length)
					minPercentQueryCoverage = Float.parseFloat(args[i++]);
				else {
					System.err.println("ERROR: -minCov requires a value");
					success = false;
				}
			}
			else if (arg.equals("-minIdent")) {
				if (i < args.length)
					minPercentIdentity = Float.parseFloat(args[i++]);
				else {
					System.err.println("ERROR: -minIdent requires a value");
					success = false;
				}
			}
		}
		
		if (!success) {
			System.exit(1);
		}
		
		// Only the token count is checked. Four required options with their values make eight
		// tokens, but any eight tokens pass, and an option left out keeps its field's default,
		// e.g. 95 for the two percentages.
		if (args.length < 8) {
			System.out.println("=======ERROR: missing required command line arguments.=======");
		
			System.out.println("Usage: java -cp utils.jar utils.validation.genomes.ValidationByBLAST [options]" 
					+ "\nOptions:"
					+ "\n-blast <BLAST results file (required)>"
					+ "\n-fasta <FASTA file with query sequences (required)>"
					+ "\n-minCov <min. % query coverage to declare query covered (required)>"
					+ "\n-minIdent <% identity cutoff (required)>"
					+ "\n-truncate [optional; truncates sequence names in FASTA file after first space]"
					+ "\n-showAll [optional; includes hits in plots even if they are not required for full coverage]"
					+ "\n-debug [optional; prints debug info]"
					+ "\n-noZip [optional; leaves all GIF images unzipped]");
			
			System.exit(1);
		}
		
		return success;
	}

	/**
	 * Order matters here. The FASTA map must exist before processTranscripts looks up lengths, and
	 * the detail header must precede any rows. Preprocessing must finish before coverage is
	 * computed, and the summary reads counters filled during processing.
	 */
	private void goProcess() throws IOException, ParseException {
		System.out.println("parsing BLAST output");
		// Parsed in the plain twelve-column format, so the extended columns are never read on this
		// path.
		blastResult = parseBLASTOutputTable(blastFile, false);
		// Cuts at the first dot, so a name with several dots keeps only its first part.
		int extensionIndex = blastFile.getName().indexOf(".");
		blastFileNameNoExtension = extensionIndex == -1 ? blastFile.getName() : blastFile.getName().substring(0, extensionIndex);

		transcriptSeqs = parseFASTAFile(fastaFile, truncateNameAtSpaceChar);

		// set up detailed output
		File detailedOutputFile = new File(blastFileNameNoExtension + "_detail.txt");
		// Output files are created in the working directory, and FileWriter overwrites any
		// existing file of the same name.
		detailWriter = new BufferedWriter(new FileWriter(detailedOutputFile));
		writeDetailedFileHeader();

		// set up intact transcripts file - tab delimited
		File intactTranscriptsFile = new File(blastFileNameNoExtension + "_intactTranscripts.txt");
		intactTranscriptsWriter = new BufferedWriter(new FileWriter(intactTranscriptsFile));

		prepareInputDataForProcessing();

		processTranscripts(blastResult, blastFileNameNoExtension, excludeNonRequiredHitsFromPlots);

		if (gzipImages)
			gzipAllImages();

		outputSummary(blastFileNameNoExtension, blastFile);

		detailWriter.close();
		intactTranscriptsWriter.close();
	}

	/**
	 * Pruning runs before filtering, so each hit's mean identity is averaged over only its
	 * surviving HSPs.
	 */
	private static void prepareInputDataForProcessing() {
		System.out.println("preparing BLAST data for processing");
		System.out.println("removing redundant secondary HSPs within hits");
		preprocess_RemoveRedundantHSPs();

		System.out.println("filtering BLAST hits by average % identity");
		preprocess_filterBLASTHits();

	}

	/**
	 * Replaces each hit's HSP list with its pruned list; the hit objects themselves stay in place
	 * in the query's list.
	 */
	private static void preprocess_RemoveRedundantHSPs() {
		for (BLASTQuery blastQuery : blastResult.blastQueries) {
			if (debug)
				System.out.println("\npreparing query " + blastQuery.name);

			for (BLASTHit hit : blastQuery.blastHits) {

				if (debug)
					System.out.println("----removing redundant HSPs of hit " + hit.name);

				// prune redundant HSPs from this hit
				LinkedList<BLAST_HSP> nonRedundantHSPs = stripOutRedundantHSPs(hit.hspList);

				// swap HSP list for this hit with new trimmed down list
				hit.hspList = nonRedundantHSPs;
			}
		}
	}

	/**
	 * Keeps a hit when the plain mean of its HSP identities, not weighted by length, reaches
	 * minPercentIdentity. For example, HSPs at 98 and 90 give 94, which fails a 95 cutoff. The
	 * query's hit list is replaced, so filtered hits vanish from coverage, plots and the detail
	 * file alike.
	 */
	private static void preprocess_filterBLASTHits() {
		for (BLASTQuery blastQuery : blastResult.blastQueries) {
			if (debug)
				System.out.println("\nfiltering query " + blastQuery.name);

			LinkedList<BLASTHit> filteredHits = new LinkedList<BLASTHit>();

			for (BLASTHit hit : blastQuery.blastHits) {
				if (debug)
					System.out.println("----checking hit " + hit.name);

				float totalPercentID = 0f;

				for (BLAST_HSP hsp : hit.hspList) {
					if (debug)
						System.out.println("checking " + hsp);

					if (debug)
						System.out.println("hsp.identityPercent = " + hsp.identityPercent);

					totalPercentID += hsp.identityPercent;

				}

				// The parser gives every hit at least one HSP, and pruning always leaves at least
				// one HSP that no other contains, so the size is not zero here.
				float meanPercentID = totalPercentID / hit.hspList.size();

				if (debug)
					System.out.println("totalPercentID " + totalPercentID);

				if (debug)
					System.out.println("hit.hspList.size(); " + hit.hspList.size());

				if (debug)
					System.out.println("meanPercentID " + meanPercentID);

				if (meanPercentID >= minPercentIdentity) {

					if (debug)
						System.out.println("hit has passed");

					filteredHits.add(hit);
				} else {
					if (debug)
						System.out.println("hit has failed");
				}

			}

			if (debug)
				System.out.println("# hits pre filtering = " + blastQuery.blastHits.size());

			blastQuery.blastHits = filteredHits;

			if (debug)
				System.out.println("# hits post filtering = " + blastQuery.blastHits.size());
		}
	}

	/**
	 * Archives and then deletes the GIFs through RunJob; the delete command runs after the archive
	 * command.
	 */
	private static void gzipAllImages() {
		System.out.println("tarring up all GIF images into file gifs.tar.gz");
		String tarCommand = "tar -czf gifs.tar.gz *.gif";
		RunJob.runJob(tarCommand);

		System.out.println("deleting all GIF images from working directory");
		String cleanUp = "rm *.gif";
		RunJob.runJob(cleanUp);
	}

	/**
	 * Handles each query in table order. It sets the query's length from the FASTA map and picks
	 * the covering hits, then updates counters and the intact file for covered queries. It writes
	 * a detail row and a plot for every query, covered or not.
	 */
	private static void processTranscripts(BLASTResult blastResult, String blastFileNameNoExtension, boolean excludeNonRequiredHitsFromPlots) throws IOException {
		System.out.println("starting validation now");

		int count = 0;
		intactTranscriptsWriter.write("BLAST Query\tHit\tQuery Coverage (%)\t % identity (all HSPs)\tHSP lengths\n");

		// for each BLAST query
		for (BLASTQuery blastQuery : blastResult.blastQueries) {
			count++;
			// The carriage return keeps the progress count on one console line.
			System.out.print("\rprocessing query " + bigNumberFormatter.format(count));

			if (debug)
				System.out.println("\n=========processing query " + blastQuery.name);

			// look up the actual query sequence
			String sequence = transcriptSeqs.get(blastQuery.name);
			// Every BLAST query name must be a key of the FASTA map, after -truncate and
			// trailing-dot removal; otherwise sequence is null and length() throws, ending the
			// run.
			blastQuery.queryLength = sequence.length();

			// find hits required to cover query
			LinkedList<BLASTHit> listOfHitsRequiredForFullCoverage = getHitsRequiredToCoverTranscript(blastQuery);

			if (listOfHitsRequiredForFullCoverage != null) {
				// increment total # of transcripts fully covered, if fully covered
				if (blastQuery.isFullyCovered) {
					numTranscriptsFullyCovered++;

					// add count of this # of hits to running tally, to generate stats for summary
					Integer numQueriesWithGivenCount = countsMap.get(listOfHitsRequiredForFullCoverage.size());

					if (numQueriesWithGivenCount == null) { // no queries with this count yet
						countsMap.put(listOfHitsRequiredForFullCoverage.size(), 1);
					} else { // >= 1 queriy with this count so far
						countsMap.put(listOfHitsRequiredForFullCoverage.size(), countsMap.get(listOfHitsRequiredForFullCoverage.size()) + 1);
					}

					// Exactly one hit reaching the cutoff makes the query intact, and one
					// tab-separated row is written for it.
					if (listOfHitsRequiredForFullCoverage.size() == 1) {
						numIntactTranscripts++;

						// Whole-number pattern for this row, e.g. 97.6 prints as 98. It stays in
						// force until after the loop, so later plot labels in this loop are
						// rounded too.
						decimalFormat.applyPattern("#");

						// save details of top hit (only one hit used for full coverage)
						BLASTHit topHit = listOfHitsRequiredForFullCoverage.getFirst();
						intactTranscriptsWriter.write(blastQuery.name + "\t" + topHit.name + "\t" + decimalFormat.format(blastQuery.queryCoverage) + "\t");

						for (BLAST_HSP hsp : topHit.hspList) {
							intactTranscriptsWriter.write("" + decimalFormat.format(hsp.identityPercent));

							// Separator between values with none after the last, e.g. 99, 97.
							if (topHit.hspList.indexOf(hsp) != topHit.hspList.size() - 1)
								intactTranscriptsWriter.write(", ");
						}
						intactTranscriptsWriter.write("\t");

						for (BLAST_HSP hsp : topHit.hspList) {
							intactTranscriptsWriter.write("" + hsp.alignLength);

							if (topHit.hspList.indexOf(hsp) != topHit.hspList.size() - 1)
								intactTranscriptsWriter.write(", ");
						}

						intactTranscriptsWriter.newLine();
					}
				}

				// print summary to detail file
				outputResultToDetailedFile(blastQuery, listOfHitsRequiredForFullCoverage);

				visualise(blastQuery, listOfHitsRequiredForFullCoverage, excludeNonRequiredHitsFromPlots);

				if (debug)
					System.out.println("numUniqueHits = " + listOfHitsRequiredForFullCoverage.size());
			}

		}
		// Restores the three-decimal pattern before the summary formats its percentages.
		decimalFormat.applyPattern("#.###");

		System.out.println();
		System.out.println("done processing sequences");

	}

	/**
	 * Find the hits required to cover the query. Adds hits in list order, keeping each one that improves coverage,
	 * until the coverage reaches the minimum % query coverage.
	 * 
	 * @param blastQuery
	 * @return
	 */
	private static LinkedList<BLASTHit> getHitsRequiredToCoverTranscript(BLASTQuery blastQuery) {
		if (debug)
			System.out.println("\n\n======================getHitsRequiredToCoverTranscript for query " + blastQuery.name);

		// check whether the query's current coverage already meets the cutoff
		boolean hitsCoverAllOfQuery = blastQuery.queryCoverage >= minPercentQueryCoverage;

		if (debug)
			System.out.println("\nworking out number of hits required to cover query");

		// find hits required to cover query
		LinkedList<BLASTHit> currentHitList = new LinkedList<BLASTHit>(); // list for required hits

		// Greedy pass in hit-list order, which is the order in which hits first appear in the
		// table. Example with length 1000 and cutoff 95: hit A spans 1..600 (60%), then hit B
		// spans 550..1000, and the merged 1..1000 gives 100%, which stops the loop. A hit lying
		// inside 1..600 would leave coverage at 60% and be skipped.
		for (int count = 0; !hitsCoverAllOfQuery && count < blastQuery.blastHits.size(); count++) {
			BLASTHit currentHit = blastQuery.blastHits.get(count);

			if (debug)
				System.out.println("\n+++++++++++++++++");
			if (debug)
				System.out.println("++++++currentHit = " + currentHit.name);
			if (debug)
				System.out.println("+++++++++++++++++\n");

			if (debug)
				System.out.println("calculating new coverage with new hit included");
			float newCoverage = calcNewCoverageWithHitIncluded(currentHitList, currentHit, blastQuery);

			// if this hit improves query coverage, add it to the list
			boolean hitImprovesCoverage = newCoverage > blastQuery.queryCoverage;

			if (debug)
				System.out.println("old coverage = " + blastQuery.queryCoverage);
			if (debug)
				System.out.println("newCoverage = " + newCoverage);
			if (debug)
				System.out.println("hitImprovesCoverage = " + hitImprovesCoverage);

			// Coverage is rebuilt from the kept hits plus one more, so a drop ends the whole
			// program with status 1.
			if (newCoverage < blastQuery.queryCoverage) {
				System.out.println("ERROR: Adding hit has decreased coverage");
				System.exit(1);
			}

			if (hitImprovesCoverage) {
				currentHitList.add(currentHit);
				// This stored coverage is what the detail file, the intact file and the mean
				// coverage later report.
				blastQuery.queryCoverage = newCoverage;
				hitsCoverAllOfQuery = blastQuery.queryCoverage >= minPercentQueryCoverage;

				if (hitsCoverAllOfQuery) {
					if (debug)
						System.out.println("query covered -- breaking out of loop");
					break;
				}
			}


		}
		if (debug) {
			System.out.println("\nhitsCoverAllOfQuery = " + hitsCoverAllOfQuery);

			if (hitsCoverAllOfQuery)
				System.out.println("# hits required to cover query = " + currentHitList.size());
			System.out.println();

		}

		if (hitsCoverAllOfQuery) {
			blastQuery.isFullyCovered = true;
		} else
			blastQuery.isFullyCovered = false;

		return currentHitList;
	}

	/**
	 * Concatenates the hits' HSPs in hit order; add stores references, so the HSP objects are
	 * shared with the hits.
	 */
	private static LinkedList<BLAST_HSP> poolHSPs(LinkedList<BLASTHit> hitList) {
		if (debug)
			System.out.println("pooling all HSPs");

		LinkedList<BLAST_HSP> allHSPs = new LinkedList<BLAST_HSP>();

		for (BLASTHit hit : hitList) {

			// add all HSPs of this hit to pool
			for (BLAST_HSP hsp : hit.hspList) {
				allHSPs.add(hsp);
			}

			if (debug)
				System.out.println("added " + hit.hspList.size() + " HSPs from hit " + hit.name);
		}
		return allHSPs;
	}

	/**
	 * Finds HSPs contained in other larger HSPs, and strips them out. Retains HSPs which are not contained in any
	 * other HSP.
	 * 
	 * @param hspList
	 * @return
	 */
	private static LinkedList<BLAST_HSP> stripOutRedundantHSPs(LinkedList<BLAST_HSP> hspList) {
		if (debug)
			System.out.println("pruning redundant HSPs");

		// Containment is judged on query coordinates only. An HSP is dropped when another one
		// starts no later and ends no earlier, with at least one end strictly inside, e.g. 10..50
		// inside 10..100. Two HSPs with identical spans contain neither other, so both stay. Each
		// HSP is compared with all the others, so the cost grows with the square of the list size.
		LinkedList<BLAST_HSP> prunedHSPList = new LinkedList<BLAST_HSP>();

		// for each HSP
		for (BLAST_HSP hsp : hspList) {
			if (debug)
				System.out.println("+++++++++checking " + hsp);

			// loop thru the other HSPs
			boolean isFullyContained = false;
			boolean isDuplicate = false;

			boolean listAlreadyContainsDuplicate = false;

			for (BLAST_HSP comparedHSP : hspList) {
				// ignore self
				if (hsp == comparedHSP) {
					continue;
				}

				// Reassigned on each comparison, so after the loop it reflects only the last HSP
				// compared.
				isDuplicate = hsp.queryFrom == comparedHSP.queryFrom && hsp.queryTo == comparedHSP.queryTo;

				if (isDuplicate) {
					if (debug)
						System.out.println(hsp + " is duplicate of  " + comparedHSP);

					// if this is a duplicate, then check if it is already present in the list of pruned HSPs
					listAlreadyContainsDuplicate = doesListContainDuplicateHSP(hsp, prunedHSPList);
				}

				isFullyContained = (hsp.queryFrom > comparedHSP.queryFrom && hsp.queryTo <= comparedHSP.queryTo)
						|| (hsp.queryFrom >= comparedHSP.queryFrom && hsp.queryTo < comparedHSP.queryTo);

				if (isFullyContained) {
					if (debug)
						System.out.println(hsp + " is fully contained in " + comparedHSP);
					// The break keeps isFullyContained true; without it, the next comparison would
					// overwrite the flag.
					break;
				}
			}

			// if HSP is not fully contained, add it to the pruned list
			if (!isFullyContained || (!isFullyContained && isDuplicate && !listAlreadyContainsDuplicate)) {
				if (debug)
					System.out.println("adding this HSP to pruned list ");

				prunedHSPList.add(hsp);
			}

		}

		if (debug)
			System.out.println("old list size = " + hspList.size() + ", new list size = " + prunedHSPList.size());

		return prunedHSPList;
	}

	/**
	 * Returns true when another object in the list has the same query start and end; self is
	 * skipped by reference, and the rest are compared by coordinates.
	 */
	private static boolean doesListContainDuplicateHSP(BLAST_HSP hsp, LinkedList<BLAST_HSP> prunedHSPList) {
		boolean listContainsDuplicate = false;

		// loop thru pruned list
		for (BLAST_HSP comparedHSP : prunedHSPList) {
			// ignore self
			if (hsp == comparedHSP)
				continue;

			listContainsDuplicate = hsp.queryFrom == comparedHSP.queryFrom && hsp.queryTo == comparedHSP.queryTo;

			// The break keeps the true result; a later non-matching HSP would otherwise reset it.
			if (listContainsDuplicate)
				break;
		}
		return listContainsDuplicate;
	}

	private static float calcCoverage(LinkedList<BLASTHit> hitList, BLASTQuery blastQuery) {
		if (debug)
			System.out.println("calcCoverage ");

		// Builds covered regions from the hits' HSPs: it pools them, prunes contained spans,
		// sorts, and then merges each HSP with its successor when they overlap or touch. The
		// pooled list must hold at least one HSP, since get(0) follows.
		LinkedList<BLAST_HSP> allHSPs = poolHSPs(hitList);

		// remove contained HSPs
		LinkedList<BLAST_HSP> prunedHSPs = stripOutRedundantHSPs(allHSPs);

		// Sorted by BLAST_HSP's own ordering; the merge below compares only neighbours in this
		// order.
		Collections.sort(prunedHSPs);

		// Position of the current HSP, used to fetch the next one by index.
		int index = 0;
		boolean overlappingOrAdjacentToNextHSP = false;

		LinkedList<CoveredRegion> coveredRegions = new LinkedList<CoveredRegion>();

		if (debug)
			System.out.println("\nmaking and adding new covered region to query " + blastQuery.name);
		CoveredRegion coveredRegion = new CoveredRegion();
		coveredRegions.add(coveredRegion);

		coveredRegion.start = prunedHSPs.get(0).queryFrom;
		if (debug)
			System.out.println("setting start of covered region to " + coveredRegion.start);

		if (debug)
			System.out.println("\niterating over " + prunedHSPs.size() + " HSPs");

		for (BLAST_HSP currentHSP : prunedHSPs) {

			if (debug)
				System.out.println("\nHSP from " + currentHSP.queryFrom + " to " + currentHSP.queryTo + " , hit " + currentHSP.parentHit.name);

			// A region created at a gap gets its start here from the following HSP, when its start
			// still holds -1.
			if (coveredRegion.start == -1) {
				coveredRegion.start = currentHSP.queryFrom;
				if (debug)
					System.out.println("setting start of covered region to " + coveredRegion.start);
			}

			// A single HSP forms one region with its own span.
			if (prunedHSPs.size() == 1) {
				overlappingOrAdjacentToNextHSP = true; // irrelevant for this case
				coveredRegion.end = currentHSP.queryTo;
			} else {
				// check if the HSP is the last one in list. If so, break out of loop
				if (prunedHSPs.indexOf(currentHSP) == prunedHSPs.size() - 1) {
					if (debug)
						System.out.println("last HSP -- breaking out of loop");

					if (debug)
						System.out.println("growing covered region to " + currentHSP.queryTo);
					coveredRegion.end = currentHSP.queryTo;

					break;
				}

				// otherwise compare next HSP
				BLAST_HSP nextHSP = prunedHSPs.get(index + 1);

				// Touching counts as continuous: 1..100 followed by 101..150 merge, while 1..100
				// followed by 102..150 leave base 101 uncovered and start a new region.
				overlappingOrAdjacentToNextHSP = currentHSP.queryTo >= nextHSP.queryFrom - 1;

				if (debug)
					System.out.println("nextHSP = " + nextHSP);

				if (debug)
					System.out.println("overlappingOrAdjacentToNextHSP = " + overlappingOrAdjacentToNextHSP);

				// are HSPs discontinuous?
				if (!overlappingOrAdjacentToNextHSP) { // yes -- they are discontinuous
					if (debug)
						System.out.println("HSPs discontinuous - breaking loop");
					// Closes this region at the current end. Example: HSPs 1..100, 90..200 and
					// 300..400 give regions 1..200 and 300..400, which is 301 bases, or 60.2% of a
					// length of 500.
					coveredRegion.end = currentHSP.queryTo;

					if (debug)
						System.out.println("making and adding new covered region to query " + blastQuery.name);
					coveredRegion = new CoveredRegion();
					coveredRegions.add(coveredRegion);
				} else {
					// grow current covered region, if applicable
					if (currentHSP.queryTo >= coveredRegion.end) {
						if (debug)
							System.out.println("growing covered region to " + currentHSP.queryTo);
						coveredRegion.end = currentHSP.queryTo;
					}
				}

			}

			index++;
		}

		float coverage = calcQueryCoveragePercentFromCoveredRegions(blastQuery, coveredRegions);

		if (debug) {
			System.out.println();
			System.out.println("first HSP queryFrom = " + prunedHSPs.get(0).queryFrom);
			System.out.println("last HSPqueryTo = " + prunedHSPs.get(prunedHSPs.size() - 1).queryTo);
			System.out.println("blastQuery.name = " + blastQuery.name);
			System.out.println("blastQuery.length = " + blastQuery.queryLength);

			System.out.println("covered regions:");
			for (CoveredRegion region : coveredRegions) {
				System.out.println("start " + region.start + ", end " + region.end);
			}

		}
		return coverage;
	}

	public static float calcQueryCoveragePercentFromCoveredRegions(BLASTQuery blastQuery,
			LinkedList<CoveredRegion> coveredRegions) {
		int sumOfBasesCovered = 0;
		for (CoveredRegion region : coveredRegions) {
			// Both ends count: with query length 200 and regions 1..100 and 150..200, the result is
			// (100 + 51) / 200 * 100 = 75.5%.
			int length = region.end - region.start + 1;
			sumOfBasesCovered += length;
		}

		// Float division, so a query length of 0 gives Infinity rather than an exception.
		return ((float) sumOfBasesCovered / (float) blastQuery.queryLength) * 100;
	}

	/**
	 * Calculates what the percent coverage of the query would be if the given hit were added to the given list.
	 * 
	 * @param currentHitList
	 * @param newHit
	 * @param blastQuery
	 * @return
	 */
	private static float calcNewCoverageWithHitIncluded(LinkedList<BLASTHit> currentHitList, BLASTHit newHit, BLASTQuery blastQuery) {
		// Works on a copy, so the caller's list is unchanged when the hit turns out not to help.
		LinkedList<BLASTHit> newList = new LinkedList<BLASTHit>();
		newList.addAll(currentHitList);
		newList.add(newHit);

		return calcCoverage(newList, blastQuery);
	}

	/**
	 * Percentages of intact, covered and hit-bearing sequences use the FASTA sequence count as
	 * denominator, while mean coverage divides by the number of BLAST queries. A query counts as
	 * having hits if it appears in the table, even when the identity filter removed all its hits.
	 * The text is both printed and written to the _summary file.
	 */
	private static void outputSummary(String blastFileNameNoExtension, File blastTable) throws IOException {
		StringBuilder summaryString = new StringBuilder();

		File summaryFile = new File(blastFileNameNoExtension + "_summary.txt");
		BufferedWriter summaryWriter = new BufferedWriter(new FileWriter(summaryFile));

		int numTranscriptsWithHits = blastResult.blastQueries.size();
		int totalNumTranscripts = transcriptSeqs.keySet().size();

		float pctTranscriptWithHits = ((float) numTranscriptsWithHits / (float) transcriptSeqs.keySet().size()) * 100;
		float pctIntactQueries = ((float) numIntactTranscripts / (float) totalNumTranscripts) * 100;
		float pctQueriesFullyCovered = ((float) numTranscriptsFullyCovered / (float) totalNumTranscripts) * 100;

		summaryString.append("\ntotal number of sequences used as queries\t" + totalNumTranscripts + "\n");
		summaryString.append("number of sequences with hits\t" + numTranscriptsWithHits + "\n");
		summaryString.append("% sequences with hits\t" + decimalFormat.format(pctTranscriptWithHits) + "\n");
		summaryString.append("# intact sequences\t" + numIntactTranscripts + "\n");
		summaryString.append("% intact sequences\t" + decimalFormat.format(pctIntactQueries) + "\n");
		summaryString.append("number of sequences fully covered\t" + numTranscriptsFullyCovered + "\n");
		summaryString.append("% sequences fully covered\t" + decimalFormat.format(pctQueriesFullyCovered) + "\n");
		summaryString.append("fragmentation index for fully covered queries\t"+decimalFormat.format(computeFragmentationIndex(numTranscriptsFullyCovered))+"\n");
		summaryString.append("mean query coverage (all queries)\t" + decimalFormat.format(computeMeanQueryCoverage()) + "\n");

		summaryString.append("\n# hits\tinstances\n");

		// output counts map
		for (Integer count : countsMap.keySet()) {
			int numInstances = countsMap.get(count);

			summaryString.append(count + "\t" + numInstances + "\n");
		}

		System.out.println("\n===========================\nResults summary for file " + blastTable.getName() + ":");
		System.out.println(summaryString.toString());

		summaryWriter.write(summaryString.toString());
		summaryWriter.close();

	}

	/**
	 * Averages the stored coverage of every BLAST query, covered or not; with no queries, the
	 * float division gives NaN.
	 */
	private static float computeMeanQueryCoverage() {
		float totalQueryCoverage = 0;

		for (BLASTQuery blastQuery : blastResult.blastQueries) {
			totalQueryCoverage += blastQuery.queryCoverage;
		}

		return totalQueryCoverage / (float) blastResult.blastQueries.size();
	}

	/**
	 * Mean number of hits needed per fully covered query: with counts {1=2, 2=1}, (1*2 + 2*1) / 3
	 * = 1.333. With no fully covered queries this is 0/0, which formats as NaN.
	 */
	private static float computeFragmentationIndex(int numTranscriptsFullyCovered) {
		int totalNumFrags = 0;

		for (Integer count : countsMap.keySet()) {
			int numFrags = count * countsMap.get(count);

			totalNumFrags += numFrags;
		}

		return (float) totalNumFrags / (float) numTranscriptsFullyCovered;
	}

	/**
	 * Builds one GFF entry per HSP on the query's coordinates, labelled with the hit name and
	 * carrying identity as the score, and draws them as tracks into a GIF named after the query in
	 * the working directory. By default only hits chosen for coverage appear; with -showAll every
	 * remaining hit appears, and chosen hits get a trailing star.
	 */
	private static void visualise(BLASTQuery blastQuery, LinkedList<BLASTHit> listOfHitsRequiredForFullCoverage, boolean excludeNonRequiredHitsFromPlots) throws IOException {
		if (debug)
			System.out.println("visualise " + blastQuery.name);

		int panelWidth = 1000;

		LinkedHashMap<String, LinkedList<GFFEntry>> gffEntryLookup = new LinkedHashMap<String, LinkedList<GFFEntry>>();

		// == create GFF entries to be fed to the track diagram visualisation API
		LinkedList<GFFEntry> entriesForSeq = new LinkedList<GFFEntry>();
		gffEntryLookup.put(blastQuery.name, entriesForSeq);

		// make GFF entries and add them to lookup
		for (BLASTHit hit : blastQuery.blastHits) {
			boolean hitRequiredForCover = listOfHitsRequiredForFullCoverage.contains(hit);

			// create GFF entry for each HSP entry, so it can be displayed as an exon in track
			// diagram to show subalignment of hit to seq
			for (BLAST_HSP hsp : hit.hspList) {
				GFFEntry gffEntry = null;

				if (excludeNonRequiredHitsFromPlots && hitRequiredForCover) {
					gffEntry = new GFFEntry(blastQuery.name, "BLAST",
							new String(hsp.parentHit.name),
							hsp.queryFrom, hsp.queryTo, ".", ".", ".",
							decimalFormat.format(hsp.identityPercent) + "");
					entriesForSeq.add(gffEntry);
				} else if (!excludeNonRequiredHitsFromPlots) {
					if (hitRequiredForCover) {
						gffEntry = new GFFEntry(blastQuery.name, "BLAST",
								new String(hsp.parentHit.name) + "*",
								hsp.queryFrom, hsp.queryTo, ".", ".", ".",
								decimalFormat.format(hsp.identityPercent) + "");
					} else {
						gffEntry = new GFFEntry(blastQuery.name, "BLAST",
								hsp.parentHit.name,
								hsp.queryFrom, hsp.queryTo, ".", ".", ".",
								decimalFormat.format(hsp.identityPercent) + "");
					}

					entriesForSeq.add(gffEntry);
				}

			}
		}

		// The lookup holds only this query's entries, so the tracks belong to this query alone.
		LinkedList<Track> tracks = CreateTrackDiagramsFromGFF.getTracks(blastQuery.name, gffEntryLookup);

		// compose output file
		File outputFile = new File(blastQuery.name + ".gif");


		// get required track width and height from the track diagram module
		int maxTrackLength = transcriptSeqs.get(blastQuery.name).length();
		// Height grows with the number of tracks, e.g. 3 tracks need 3 × (trackHeight +
		// trackSpacing) plus one buffer above and one below.
		int panelHeight = (tracks.size() * (TrackDiagramPanel.trackHeight + TrackDiagramPanel.trackSpacing)) + (TrackDiagramPanel.verticalBuffer * 2);

		TrackDiagramPanel tdPanel = new TrackDiagramPanel(blastQuery.name, tracks, maxTrackLength, panelWidth, panelHeight);
		tdPanel.setSize(panelWidth, panelHeight);


		ImageWriter iw = new ImageWriter();
		ImageWriter.writeChartToFile(outputFile, tdPanel);

	}

	/**
	 * One tab-separated row per query, in the header's column order. Coverage prints as a raw
	 * float, and hit names are separated by single spaces with one trailing space.
	 */
	private static void outputResultToDetailedFile(BLASTQuery blastQuery, LinkedList<BLASTHit> hitList)
			throws IOException {
		detailWriter.write(blastQuery.name + "\t");
		detailWriter.write(blastQuery.queryLength + "\t");
		detailWriter.write(blastQuery.queryCoverage + "\t");
		detailWriter.write(blastQuery.isFullyCovered + "\t");

		detailWriter.write(hitList.size() + "\t");

		for (BLASTHit hit : hitList) {
			detailWriter.write(hit.name + " ");

		}
		detailWriter.newLine();
	}

	private static void writeDetailedFileHeader() throws IOException {
		detailWriter.write("sequence name\t");
		detailWriter.write("sequence length\t");
		detailWriter.write("% sequence covered\t");
		detailWriter.write("sequence fully covered?\t");

		detailWriter.write("number of hits \t");
		detailWriter.write("list of hits  ");

		detailWriter.newLine();
	}

	/**
	 * Reads records into a map in file order; a later record with the same name replaces the
	 * earlier one, though seqCount counts both. Errors, including a missing file, are printed, and
	 * whatever was parsed so far is returned.
	 */
	public static LinkedHashMap<String, String> parseFASTAFile(File fastaFile, boolean truncateNameAtSpaceChar)
	{
		LinkedHashMap<String, String> sequences = new LinkedHashMap<String, String>();

		int seqCount = 0;
		int lineCount = 0;

		int standardLineLength = -1;

		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(fastaFile));

			String seqName = "";

			StringBuffer sequenceBuf = null;

			String line = reader.readLine();
			lineCount++;

			// check file appears to be FASTA
			if (!line.startsWith(">"))
			{
				System.out.println("ERROR: file is not FASTA format");
				return null;
			}

			System.out.println("parsing FASTA file " + fastaFile.getName());

			while (line != null)
			{
				// The inner loop always stops at a header or at end of file, so this outer loop
				// sees only headers and null.
				if (line.startsWith(">"))
				{
					int spaceIndex = line.indexOf(" ");

					// With -truncate, '>seq1 desc' gives seq1; without it, the whole header after
					// '>' is the name.
					if (spaceIndex != -1 && truncateNameAtSpaceChar)
						seqName = line.substring(1, spaceIndex);
					else
						seqName = line.substring(1);

					// remove trailing '.' if present
					if (seqName.endsWith("."))
						seqName = seqName.substring(0, seqName.length() - 1);

					sequenceBuf = new StringBuffer();

					line = reader.readLine();
					lineCount++;

					if (standardLineLength == -1)
						standardLineLength = line.trim().length();

					// read until '>' or EOF reached
					while (line != null && !line.startsWith(">"))
					{
						boolean lineBlank = false;

						// Only an empty line or a single space counts as blank; such lines are
						// reported and skipped.
						if (line.equals("") || line.equals(" "))
						{
							System.out.println("blank line found on line " + lineCount + " in sequence " + seqName);
							lineBlank = true;
						}

						if (!lineBlank)
							sequenceBuf.append(line+ "\n");

						line = reader.readLine();
						lineCount++;
					}

					// remove line breaks
					String sequence = sequenceBuf.toString().replaceAll("\n", "");

					// Add entry to map
					sequences.put(seqName, sequence);

					seqCount++;
				}
			}

			reader.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		System.out.println("done -- parsed " + bigNumberFormatter.format(seqCount) + " FASTA sequences");
		return sequences;
	}


	/**
	 * Reads tab-separated BLAST tabular rows, one HSP per line, with at least twelve columns. The
	 * columns come in the usual order: query, subject, identity, alignment length, mismatches, gap
	 * openings, query start and end, subject start and end, e-value and bit score. Queries and
	 * hits are grouped by name and created when first seen, so hit order is the order of first
	 * appearance, which later drives greedy selection. A short row throws
	 * ArrayIndexOutOfBoundsException and a non-numeric field throws NumberFormatException.
	 */
	public static BLASTResult parseBLASTOutputTable(File blastTableFile, boolean extendedFormat) throws IOException, ParseException
	{
		BLASTResult blastResult = new BLASTResult(); 
		BufferedReader reader = new BufferedReader(new FileReader(blastTableFile));
		String line = null;

		int linesParsed = 0;
		while( (line = reader.readLine() ) != null)
		{
			if (debug)
				System.out.println("line: " + line);

			linesParsed++;

			if (linesParsed % 100 == 0)
				System.out.print("\rlines parsed: " + bigNumberFormatter.format(linesParsed));

			String[] tokens = line.split("\t");

			String queryName = tokens[0].trim();
			String hitName = tokens[1].trim();
			String perctID = tokens[2];
			String alignmentLength = tokens[3];
			String mismatches = tokens[4];
			String gapOpenings = tokens[5];
			String queryStart = tokens[6];
			String queryEnd = tokens[7];
			String subjectStart = tokens[8];
			String subjectEnd = tokens[9];
			String eValue = tokens[10];
			String bitScore = tokens[11];

			// extra data from extended format BLAST output (causes % query coverage
			//  to be included in results)
			String qlen = null;
			String slen = null;
			String salltitles = null;
			String qcovs = null;
			String qcovhsp = null;

			// Extended rows need five more columns: query length, subject length, subject titles,
			// query coverage per subject and query coverage per HSP.
			if (extendedFormat) {
				qlen = tokens[12];
				slen = tokens[13];
				salltitles = tokens[14];
				qcovs = tokens[15];
				qcovhsp = tokens[16];
			}

			// look up query (if already parsed)
			BLASTQuery query = blastResult.getBLASTQueryFromLookup(queryName);

			if (query == null)
			{
				query = new BLASTQuery();
				query.name = queryName;

				blastResult.addBLASTQuery(query);
			}


			// look up hit if it has already been processed for this query
			if (debug)
				System.out.println("parsing hits for query " + query.name);

			BLASTHit hit = query.getBLASTHitByName(hitName);

			if (hit == null)
			{
				hit = new BLASTHit();
				query.blastHits.add(hit);
				hit.name = hitName;

				// Extended values are taken from the hit's first row only; later rows for the same
				// hit add HSPs but do not update them.
				if (extendedFormat) {
					hit.allTitles = salltitles;
					hit.totalQueryCoverage = Integer.parseInt(qcovs);
					hit.queryLength = Integer.parseInt(qlen);
					hit.subjectLength = Integer.parseInt(slen);
				}

				if (debug) 
					System.out.println("adding hit " + hit.name);
			}


			BLAST_HSP hsp = new BLAST_HSP();
			hit.hspList.add(hsp);
			hsp.parentHit = hit;

			hsp.identityPercent = Float.parseFloat(perctID);
			hsp.alignLength = Integer.parseInt(alignmentLength);
			hsp.numMismatches = Integer.parseInt(mismatches);
			hsp.numGapOpenings = Integer.parseInt(gapOpenings);
			hsp.queryFrom = Integer.parseInt(queryStart);
			hsp.queryTo = Integer.parseInt(queryEnd);
			hsp.hitFrom = Integer.parseInt(subjectStart);
			hsp.hitTo = Integer.parseInt(subjectEnd);

			// Upper-cased before parsing with the shared formatter; DecimalFormat.parse reads the
			// longest number it can from the start and throws ParseException only when nothing
			// parses.
			hsp.eValue = (Number) decimalFormat.parse(eValue.toUpperCase());

			if (extendedFormat)
				hsp.queryCoverageHSPOnly = Integer.parseInt(qcovhsp);

			if (debug)
				System.out.println("parsed e-value = " + hsp.eValue);

			if (debug)
				System.out.println("String e-value = " + eValue);

			if (debug)
				System.out.println("formatted e-value = " + decimalFormat.format(hsp.eValue));

			hsp.bitScore = Float.parseFloat(bitScore);

			// Zero-based position of this HSP within its hit, in table order.
			hsp.hspNum = hit.hspList.indexOf(hsp);
		}

		reader.close();

		System.out.println();
		System.out.println("done parsing BLAST result");

		System.out.println("total # lines parsed: " + bigNumberFormatter .format(linesParsed));

		return blastResult;
	}


}
