/*
 * Sorts transcript sequences into numbered categories using two strand signals: the frame signs of
 * their BLAST HSPs pooled from one or more XML result files, and whether an A or T run of
 * tailLength sits at or near their ends. main loads the FASTA into a name-to-sequence map and each
 * XML file into a lookup keyed by file-name prefix. For each sequence it builds a per-hit
 * orientation map, reduces it with getOrientationConsensus and picks a category. Categories 1, 2,
 * 3 and 5 go to an output FASTA through outputSequenceToFile, and each processed sequence gets a
 * name-and-category row in a tab-separated sheet.
 */
package utils.blast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import utils.Utils;
import utils.blast.xmlparser.BLASTHit;
import utils.blast.xmlparser.BLASTQuery;
import utils.blast.xmlparser.BLASTResult;
import utils.blast.xmlparser.BLAST_HSP;
import utils.blast.xmlparser.BLAST_SAXParser;
import utils.fasta.FastaParser;
import utils.various.PolyXTailFinder;

public class ClassifyBLASTResultsByTranscriptOrientation {

	final String USAGE = "java utils.blast.ClassifyBLASTResultsByTranscriptOrientation <seqsFile> <BLAST result 1, XML> .... <BLAST result n, XML>";
	final static String polyA = "AAAAAAAAAA";
	final static String polyT = "TTTTTTTTTT";
	static int tailLength = 10;

	public static void main(String[] args) {
		try {
			File transcriptSeqsFile = new File(args[0]);
			String fastaFileName = "orientationCheck_" + transcriptSeqsFile.getName();
			String spreadSheetFileName = fastaFileName + ".txt";
			ArrayList<File> blastResultFiles = new ArrayList<File>();
			for (int i = 1; i < args.length; i++) {
				blastResultFiles.add(new File(args[i]));
			}
			File fastaOutputFile = new File(fastaFileName);
			File spreadSheetFile = new File(spreadSheetFileName);
			BufferedWriter fastaWriter = new BufferedWriter(new FileWriter(fastaOutputFile));
			BufferedWriter spreadSheetWriter = new BufferedWriter(new FileWriter(spreadSheetFile));
			System.out.println("parsing FASTA file");
			LinkedHashMap<String,String> sequenceLookup = FastaParser.parseFile(transcriptSeqsFile, true);
			Hashtable<String,BLASTResult> blastResultsLookup = new Hashtable<String,BLASTResult>();
			System.out.println("parsing BLAST results");
			for (File file : blastResultFiles) {
				BLAST_SAXParser parser = new BLAST_SAXParser();
				System.out.println("parsing file " + file.getName());
				BLASTResult blastResult = parser.parseBLASTOutputXML(parser, file.getAbsolutePath());
				int dotIndex = file.getName().indexOf(".");
				// Keys are the name up to the first dot, so results.v1.xml becomes results; a
				// later file sharing that prefix replaces the earlier one in the lookup.
				String filenameNoExtension = dotIndex == -1 ? file.getName() : file.getName().substring(0, dotIndex);
				blastResultsLookup.put(filenameNoExtension, blastResult);
			}
			int sequenceCount = 0;
			for (String sequenceName : sequenceLookup.keySet()) {
				sequenceCount++;
				System.out.print("\rprocessing sequence " + sequenceCount);
				String sequence = sequenceLookup.get(sequenceName);
				
				//ignore tiny fragments
				if (sequence.length() < tailLength) {
					// Skipped sequences get no spreadsheet row either, because the loop moves on
					// before the write at its end.
					continue;
				}
				
				//record orientation of hits
				HashMap<BLASTHit,Integer> orientationLookup = new HashMap<BLASTHit,Integer>();
				int category = -1;
				
				for (String blastResultName : blastResultsLookup.keySet()) {
					BLASTResult blastResult = blastResultsLookup.get(blastResultName);
					// A sequence absent from one result file is skipped for that file only; hits
					// from all files pool into the same map.
					BLASTQuery query = blastResult.getBLASTQueryByName(sequenceName);
					if (query == null) {continue;}
					LinkedList<BLASTHit> hits = query.blastHits;
					for (BLASTHit hit : hits) {
						// A hit's orientation is set by its last HSP with a non-zero frame, since
						// later HSPs overwrite earlier ones; a hit whose frames are all zero stays
						// 0 and counts toward neither strand.
						int queryOrientation = 0;
						for (BLAST_HSP hsp : hit.hspList) {
							if (hsp.queryFrame < 0) {
								queryOrientation = -1;
							} else if(hsp.queryFrame > 0) {
								queryOrientation = 1;
							}
						}
						orientationLookup.put(hit, queryOrientation);
					}
				}
				PolyXTailFinder tailFinder = new PolyXTailFinder(sequence, tailLength);
				boolean sequenceEndsWithPolyA = tailFinder.sequenceEndsWithPolyA();
				boolean sequenceStartsWithPolyT = tailFinder.sequenceStartsWithPolyT();
				boolean sequenceContainsPolyATail = tailFinder.sequenceContainsPolyATail();
				boolean sequenceContainsPolyTTail = tailFinder.sequenceContainsPolyTTail();
				boolean polyXPresent = sequenceContainsPolyATail || sequenceContainsPolyTTail;
				int majorityOrientation = getOrientationConsensus(orientationLookup);
				int sequenceOrientation = 0;
				int tailOrientation = 0;
				
				// A tail gives 1 with hits and 5 without; a lone A tail means 1 and a lone T tail
				// -1, and a disagreeing consensus turns 1 into 7, so a tie (0) against an A tail
				// also gives 7; both tails give 6; a tail not flush with its end overrides all of
				// these with 8.
				if (polyXPresent) {
					if (orientationLookup.keySet().size() > 0) {
						category = 1;
					} else if (orientationLookup.keySet().size() == 0) {
						category = 5;
					}
					if (sequenceContainsPolyATail && !sequenceContainsPolyTTail) {
						tailOrientation = 1;
						if (category == 1 && majorityOrientation != tailOrientation) {
							category = 7; //mixed orientation
						}
					} else if (sequenceContainsPolyTTail && !sequenceContainsPolyATail) {
						tailOrientation = -1;
						if (category == 1 && majorityOrientation != tailOrientation) {
							category = 7; //mixed orientation
						}
					} else if (sequenceContainsPolyATail && sequenceContainsPolyTTail) {
						category = 6;
					}
					boolean sequenceAfterTail = 
						(sequenceContainsPolyATail && !sequenceEndsWithPolyA) 
						|| (sequenceContainsPolyTTail && !sequenceStartsWithPolyT);
					if (sequenceAfterTail) {
						category = 8;
					}
				}				else if(orientationLookup.keySet().size() >= 1 && (majorityOrientation == 1 || majorityOrientation == -1) ) {
					category = 2;
				} else if (orientationLookup.keySet().size() >= 1 && majorityOrientation == 0) {
					category = 3;
				} else if (orientationLookup.keySet().size() == 0) {
					category = 4;
				}
				// Category 5 has no hits, so only the tail can supply its orientation.
				if (category == 5 || category == 1) {
					sequenceOrientation = tailOrientation;
				} else  if (category == 2)  {
					sequenceOrientation = majorityOrientation;
				}
				// A tie gives no strand, so both the sequence and its reverse complement are
				// written, tagged _ORI1 and _ORI2; categories 4, 6, 7 and 8 reach the sheet only.
				if (category == 3) {
					String modSeqName1 = sequenceName + "_ORI1";
					outputSequenceToFile(modSeqName1, sequence, fastaWriter, category);
					String modSeqName2 = sequenceName + "_ORI2";
					outputSequenceToFile(modSeqName2, Utils.reverseComplementSequence(sequence), fastaWriter, category);
				} else if (category == 1 || category == 2 || category == 5) {
					// Sequences with orientation -1 are replaced by their reverse complement and
					// renamed with _RCD before being written.
					if (sequenceOrientation == -1) {
						sequence = Utils.reverseComplementSequence(sequence);	
						sequenceName = sequenceName + "_RCD";
					}
					outputSequenceToFile(sequenceName, sequence, fastaWriter, category);
				}
				// The row uses the possibly renamed name, so a flipped sequence appears as
				// name_RCD, while category 3 rows keep the plain name.
				spreadSheetWriter.write(sequenceName + "\t" + category + "\n");
				
			} 
			fastaWriter.close();
			spreadSheetWriter.close();
			System.out.println("\n\nDONE\n");
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Counts hits voting 1 and -1, ignoring 0, and returns the sign of the difference: 3 forward
	 * and 2 reverse give 1, 2 and 2 give 0, and an empty map gives 0.
	 */
	private static int getOrientationConsensus(HashMap<BLASTHit,Integer> orientationLookup) {
		int forwardCount = 0;
		int reverseCount = 0;
		for (Integer orientationInt : orientationLookup.values()) {
			if (orientationInt.intValue() == 1) {
				forwardCount++;
			} else if (orientationInt.intValue() == -1) {
				reverseCount++;
			}
		}
		if (forwardCount > reverseCount) {
			return 1;
		} else if (forwardCount < reverseCount) {
			return -1;
		}
		return 0;
	}

	/**
	 * Writes one FASTA record with the category appended to the header, so seq7_RCD with category
	 * 2 becomes >seq7_RCD_CAT2, then the sequence on one line.
	 */
	private static void outputSequenceToFile(String sequenceName,
			String sequence, BufferedWriter fastaWriter, int category) throws IOException {
		fastaWriter.write(">");
		fastaWriter.write(sequenceName + "_CAT" + category);
		fastaWriter.newLine();
		fastaWriter.write(sequence);
		fastaWriter.newLine();
	}

}
