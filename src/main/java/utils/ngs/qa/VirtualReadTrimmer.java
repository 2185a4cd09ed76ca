package utils.ngs.qa;

import java.util.TreeMap;

import utils.ngs.ReadTrimmer;

/**
 * Virtually trims quality scores of a set of given quality strings and add their
 * length statistics to a given data structure.
 * 
 * 
 */
public class VirtualReadTrimmer {

	/**
	 * 
	 * Creates quality threshold trimming stats using a given list of quality
	 * scores associated with a read, and adds them to a given data structure.
	 * Calculates a read trimming result for each possible quality score and
	 * stores the trimmed length for each quality threshold in the
	 * readTrimStatsMap. These stats will then be displayed on a graph in the
	 * report.
	 * 
	 * @param qualScores
	 *            the quality scores of the read
	 */
	public static void calcTrimmedLength(int untrimmedSeqLength,
			String qualScores, TreeMap<Integer, ReadTrimStats> readTrimStatsMap){
		// for each possible score see what the
		// trimmed read would have been if it had been trimmed with that score
		for (Integer qualScoreCutoff : SequenceStats.possibleScoreValues) {
			// For every cut-off score, the trimmed length of this read is added to that cut-off's
			// stats, so each read adds one sample per possible score.
			int trimmedLength = 0;
			
			ReadTrimmer readTrimmer = new ReadTrimmer(untrimmedSeqLength,qualScores, qualScoreCutoff );
			readTrimmer.calcTrimmedLength();

			int trimmedReadStart = readTrimmer.getTrimmedSeqStart();
			int trimmedReadEnd = readTrimmer.getTrimmedSeqEnd();
			// This value is always replaced below; the length is taken from the start and end trim
			// amounts instead.
			trimmedLength = trimmedReadEnd - trimmedReadStart;
			int trimmedFromStart = trimmedReadStart;
			// Assumes trimmedReadEnd is an inclusive index; e.g. length 100 with end 89 gives 10
			// trimmed from the end.
			int trimmedFromEnd = (untrimmedSeqLength - trimmedReadEnd -1);
			
			int totalTrimmed =trimmedFromStart+trimmedFromEnd;
			
			// the whole read was trimmed
			if (totalTrimmed >= untrimmedSeqLength){
				trimmedLength = 0;
			}
			else{
				trimmedLength = untrimmedSeqLength - totalTrimmed;
			}
			
			// add the new read trim stats to the map if necessary
			if (!readTrimStatsMap.keySet().contains(qualScoreCutoff)) {
				readTrimStatsMap.put(qualScoreCutoff, new ReadTrimStats(
						qualScoreCutoff));
			}
			// add the new read trim length to the calculation
			readTrimStatsMap.get(qualScoreCutoff).addNewTrimmedLength(
					trimmedLength);

		}
	}
}
