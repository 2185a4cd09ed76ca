package utils.ngs.qa;

/** Accumulates stats for the mean sequence length after trimming quality scores
 * 
 */
public class ReadTrimStats
{
    /**
     * The cutoff quality this entry stands for; one object per cutoff value.
     */
    public int qualScore;           //!< the quality value on which sequence is trimmed

    public long sum;            //!< the sum of all trimmed sequence lengths

    public long count;          //!< the number of trimmed sequence lengths added

    public float mean;          //!< the accumulated mean of the trimmed sequence lengths

    public ReadTrimStats(int qualScore)
    {
        this.qualScore = qualScore;
    }
    
    /**
     * Accumulates mean trimmed sequence length
     * @param length trimmed sequence length just supplied
     */
    public void addNewTrimmedLength(int length)
    {
    	sum += length;
    	
    	count++;
        
        // Running mean of trimmed lengths: lengths 100 and 51 give 151 / 2 = 75.5.
        mean = (float)sum / (float)count;
    }
}
