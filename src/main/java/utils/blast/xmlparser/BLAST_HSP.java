/*
 * Holds one high-scoring segment pair's scores, coordinates and derived counts, which the SAX
 * parser fills field by field. HSPs order by their query span, so lists can be sorted along the
 * query.
 */
package utils.blast.xmlparser;

public class BLAST_HSP implements Comparable<BLAST_HSP> 
{
	public BLASTHit parentHit;
	public int		hspNum;
	public float	score;
	public float	bitScore;
	public Number	eValue;//actual type = double. Have to support scientific format

	public int queryFrom;
	public int queryTo;
	public int hitFrom;
	public int hitTo;

	public int queryFrame;
	public int hitFrame;

	public int			identity;
	public int			positive;
	public int			alignLength;
	/**
	 * Set to identity / alignLength * 100 when the parser reaches Hsp_align-len, e.g. 45 of 50
	 * gives 90.0, so Hsp_identity must already have been read.
	 */
	public float		identityPercent;
	public int			numMismatches;
	public int			numGapOpenings;
	public String		orientation;
	public float		queryCoverageHSPOnly;
	public float		queryCoverageTotal;
	

	public final static String FWD = "FWD";
	public final static String REV = "REV";
	public String btop;
	
	
	/**
	 * Orders by queryFrom, then queryTo: (5,20) < (5,30) < (6,10). All other fields are ignored,
	 * so two HSPs with the same span compare as equal.
	 */
	public int compareTo(BLAST_HSP comparedHSP)
	{
		if(this.queryFrom < comparedHSP.queryFrom)
		{
			return -1;
		}
		else if(this.queryFrom > comparedHSP.queryFrom)
		{
			return 1;
		}
		else if(this.queryFrom == comparedHSP.queryFrom && this.queryTo < comparedHSP.queryTo)
		{
			return -1;
		}
		else if(this.queryFrom == comparedHSP.queryFrom && this.queryTo > comparedHSP.queryTo)
		{
			return 1;
		}
		else if(this.queryFrom == comparedHSP.queryFrom && this.queryTo == comparedHSP.queryTo)
		{
			return 0;
		}

		return 0;
	}//compareTo

	public String toString()
	{
		// Throws NullPointerException when parentHit is unset, as BLASTParser and BLASTParserXML leave it.
		return	"HSP from hit " + parentHit.name + ", queryFrom = " + this.queryFrom + ", queryTo = " + this.queryTo 
					+ ", hitFrom = " + this.hitFrom + ", hitTo = " + hitTo;
	}

}//BLAST_HSP class
