package utils.ngs.qa;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.Vector;

import org.jfree.data.xy.DefaultXYDataset;

/**
 * Class which encapsulates all the stats and statistical calculations on a set
 * of sequences from a Fasta or Fastq file.
 * 
 */
public abstract class SequenceStats {

	/**
	 * Running totals start at zero and the extremes at the opposite ends of the int range, so the
	 * first length or quality added always replaces both the max and the min.
	 */
	public long sequenceCount = 0;
	public int maxSeqLength = Integer.MIN_VALUE;
	public int minSeqLength = Integer.MAX_VALUE;
	public long lengthsSum = 0;
	public int maxQual = Integer.MIN_VALUE;
	public int minQual = Integer.MAX_VALUE;
	public long qualsSum = 0;
	public long qualsCount = 0;

	// all the read lengths
	public ArrayList<Integer> lengths = new ArrayList<Integer>();
	// all the quality scores
	public ArrayList<Integer> quals = new ArrayList<Integer>();
	// each unique read length has a map entry where key = length, value =
	// times seen
	public HashMap<Integer, Long> lengthsMap = new HashMap<Integer, Long>();
	// stores a count for each unique quality score
	public HashMap<Integer, Long> qualsMap = new HashMap<Integer, Long>();;
	// key is position in read, value is stats for that read position
	public TreeMap<Integer, QualScoreStats> qualScoreStatsMap = new TreeMap<Integer, QualScoreStats>();
	// stats on the lengths of the virtual reads that would be produced by sw
	// quality trimming a step of quality cut offs
	public TreeMap<Integer, ReadTrimStats> readTrimStatsMap = new TreeMap<Integer, ReadTrimStats>();

	/**
	 * Static and shared by every instance; each constructor call appends the whole range again, so
	 * building a second stats object gives duplicate cut-off values.
	 */
	public static Vector<Integer> possibleScoreValues = new Vector<Integer>();

	/**
	 * Creates an empty set of statistics and fills the list of possible
	 * quality score values.
	 */
	public SequenceStats() {
		super();
		initPossibleScoresVec();
	}

	/**
	 * Takes 0 to 2 Fasta or Fastq files and creates the statistics objects for
	 * the set of sequences.
	 * 
	 * @param inputFile1
	 *            probably a Fastq file, but could be null and could be Fasta
	 *            format
	 * @param inputFile2
	 *            probably a 2nd Fastq file, but could be null and could be
	 *            Fasta format
	 * @param stopAfterFiveHundred
	 *            finishes parsing the fastq file after 500 reads, used for
	 *            testing.
	 */
	public abstract void parse(File inputFile1, File inputFile2,
			boolean stopAfterFiveHundred);


	/**
	 * Chooses the score range from NextGenQA.fastqStyle, falling back to fileFormat 1; if neither
	 * matches, both bounds stay -1 and only the value -1 is added.
	 */
	void initPossibleScoresVec() {
		
		int minPossibleQualScore = -1;
		int maxPossibleQualScore = -1;
		int fastqStyle = NextGenQA.fastqStyle;

		// the range of scores depends on the fastq style, or on the file format
		if (fastqStyle == 1) {
			minPossibleQualScore = 0;
			maxPossibleQualScore = 97;
		}

		else if (fastqStyle == 3) {
			minPossibleQualScore = 0;
			maxPossibleQualScore = 62;
		}

		else if (fastqStyle == 2) {
			minPossibleQualScore = -5;
			maxPossibleQualScore = 62;
		}
		else if (NextGenQA.fileFormat == 1) {
			minPossibleQualScore = 0;
			maxPossibleQualScore = 97;
		}
		// Inclusive range, e.g. style 2 gives -5..62, which is 68 values.
		for (int i = minPossibleQualScore; i <= maxPossibleQualScore; i++) {
			possibleScoreValues.add(i);
		}
	}

	/**
	 * Creates the entry for a read position only once, so stats already gathered for that position
	 * are kept.
	 */
	void addQualScoreStatsToMap(int readPos) {
		if (!qualScoreStatsMap.keySet().contains(readPos)) {
			qualScoreStatsMap.put(readPos, new QualScoreStats(readPos));
		}
	}

	/**
	 * Counts one quality score and updates its running sum, count and extremes together, so the
	 * mean and range stay consistent with the histogram.
	 */
	void addQualtoMap(int qual) {
		if (!qualsMap.keySet().contains(qual))
			qualsMap.put(qual, (long) 1);
		else
			qualsMap.put(qual, qualsMap.get(qual) + 1);

		qualsSum += qual;
		qualsCount++;

		if (qual > maxQual) {
			maxQual = qual;
		}
		if (qual < minQual) {
			minQual = qual;
		}
	}

	/**
	 * Does not increment sequenceCount; callers count sequences separately.
	 */
	void addLengthtoMap(int seqLength) {
		if (!lengthsMap.keySet().contains(seqLength))
			lengthsMap.put(seqLength, (long) 1);
		else
			lengthsMap.put(seqLength, lengthsMap.get(seqLength) + 1);

		lengthsSum += seqLength;

		if (seqLength > maxSeqLength) {
			maxSeqLength = seqLength;
		}
		if (seqLength < minSeqLength) {
			minSeqLength = seqLength;
		}
	}

	/**
	 * Translates the quality score stats to a JFreeChart {@link XYDataset}
	 * 
	 * @return a set of x,y data points for graphing, where x is a read position
	 *         and y is the mean quality score at that position.
	 */
	public DefaultXYDataset getQualScoreStatsAsXYDataset() {
		DefaultXYDataset dataset = new DefaultXYDataset();

		// One column per read position; the TreeMap iterates in ascending order, so the x values
		// come out sorted.
		double[][] xyData = new double[2][qualScoreStatsMap.keySet().size()];
		// The array is added before it is filled; the loop below writes into the same array the
		// dataset holds.
		dataset.addSeries("series 1 ", xyData);
		// iterate over qual score stats map
		int count = 0;
		for (Integer readPos : qualScoreStatsMap.keySet()) {
			xyData[0][count] = readPos;
			xyData[1][count] = qualScoreStatsMap.get(readPos).mean;
			count++;
		}
		return dataset;
	}

	/**
	 * Translates the trimmed length stats to a JFreeChart {@link XYDataset} x
	 * axis value is the quality score threshold, y is the mean trimmed length
	 * that resulted from that threshold
	 * 
	 * @return x is quality score threshold, y is the mean trimmed length
	 *         resulted from that threshold.
	 */
	public DefaultXYDataset getTrimmedLengthStatsAsXYDataset() {
		DefaultXYDataset dataset = new DefaultXYDataset();

		// One column per cut-off score, in ascending order because the map is a TreeMap.
		double[][] xyData = new double[2][readTrimStatsMap.keySet().size()];
		dataset.addSeries("series 1 ", xyData);
		// iterate over read trim stats map
		int count = 0;
		for (Integer score : readTrimStatsMap.keySet()) {
			xyData[0][count] = score;
			xyData[1][count] = readTrimStatsMap.get(score).mean;
			count++;
		}
		return dataset;
	}
}
