package utils.ngs;

/**
 * Determines the trimmed start and end positions of a read by cutting
 * low-quality bases from both ends, based on the quality scores.
 */
public class ReadTrimmer {
	int trimmedSeqStart = -1;
	int trimmedSeqEnd = -1;
	int untrimmedSeqLength = -1;

	String qualScores; // space-separated numeric quality scores
	int qualScoreCutoff = -1;

	public ReadTrimmer(int untrimmedSeqLength, String qualScores, int qualScoreCutoff) {
		this.untrimmedSeqLength = untrimmedSeqLength;
		this.qualScores = qualScores;
		this.qualScoreCutoff = qualScoreCutoff;
	}

	/**
	 * Calculate the trimmed length of this read, based on quality scores.
	 */
	public void calcTrimmedLength() {
		// Scores must be separated by single spaces, because a double space yields an empty token
		// and parseInt throws.
		String[] tokens = qualScores.split(" ");
		trimmedSeqStart = 0;
		trimmedSeqEnd = tokens.length - 1;

		// parse start of sequence
		for (int i = 0; i < tokens.length; i++) {
			int score = Integer.parseInt(tokens[i]);
			if (score > qualScoreCutoff) {
				break;
			}

			// The start moves past each leading score that is at or below the cutoff. If every
			// score is that low, start ends at tokens.length.
			trimmedSeqStart = i + 1;
		}

		// parse end of sequence
		for (int i = tokens.length - 1; i >= 0; i--) {
			int score = Integer.parseInt(tokens[i]);
			if (score > qualScoreCutoff) {
				break;
			}

			// With all scores at or below the cutoff, the end reaches -1, so end < start marks an
			// empty read. For example, with scores "5 30 5" and cutoff 10, start=1 and end=1.
			trimmedSeqEnd = i - 1;
		}
	}

	public int getTrimmedSeqStart() {
		return trimmedSeqStart;
	}

	public int getTrimmedSeqEnd() {
		return trimmedSeqEnd;
	}

	public int getUntrimmedSeqLength() {
		return untrimmedSeqLength;
	}
}
