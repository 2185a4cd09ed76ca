package utils.ngs.qa;

/** Accumulates stats for the statistic positional averaged quality scores
 * 
 */

public class QualScoreStats
{
    public int readPos;             //!< position in sequence read

    public long sum;                //!< the sum of all quality scores

    public long count;              //!< the number of quality scores added

    public float mean;              //!< the accumulated mean quality score

    public QualScoreStats(int readPos)
    {
        this.readPos = readPos;
    }
    
    /**
     * Accumulates mean value for a position in the qual scores string
     * @param score quality score just supplied
     */
    public void addNewQualScore(int score)
    {
    	sum += score;
    	
    	count++;
        
        // The mean is recomputed on every add: scores 30 and 35 give 65 / 2 = 32.5.
        mean = (float)sum / (float)count;
    }
}
