package utils.blast.xmlparser;

import java.util.LinkedList;

/**
 * Represents a top hit from a FastBlast search with
 * some query sequence.
 */
public class BLASTHit implements Comparable<BLASTHit> {

	public int hitNum;
	public String name;
	public int length;
	public LinkedList<BLAST_HSP> hspList = new LinkedList<BLAST_HSP>();
	public int totalQueryCoverage;
	public String queryName;
	public int queryLength;
	public int subjectLength;
	//all the titles of genes considered to bring together the HSPs
	public String allTitles;
	public int firstHSPStartOnQuery;
	public int lastHSPEndOnQuery;
	public boolean HSPsAreContinuous;

	/**
	 * @return the leftmost query start point of the hsps to which this tophit relates
	 */
	public int getLeftMostHSPStart(){
		// With no HSPs this returns Integer.MAX_VALUE, so a hit with no HSPs sorts after all hits
		// that have HSPs.
		int leftMostHSPStart = Integer.MAX_VALUE;
		for(BLAST_HSP hsp : hspList){
			if(hsp.queryFrom < leftMostHSPStart)
				leftMostHSPStart = hsp.queryFrom;
		}
		return leftMostHSPStart;
	}

	/**
	 * @return the rightmost query end point of the hsps to which this tophit relates
	 */
	public int getRightMostHSPEnd(){
		// With no HSPs this returns Integer.MIN_VALUE.
		int rightMostHSPEnd = Integer.MIN_VALUE;
		for(BLAST_HSP hsp : hspList){
			if(hsp.queryTo > rightMostHSPEnd)
				rightMostHSPEnd = hsp.queryTo;
		}
		return rightMostHSPEnd;
	}

	/**
	 * Order depends only on the leftmost query start; hits that start at the same place compare
	 * equal even if they differ.
	 */
	public int compareTo(BLASTHit comparedHit){
		if(getLeftMostHSPStart() < comparedHit.getLeftMostHSPStart())
			return -1;
		else if(getLeftMostHSPStart() > comparedHit.getLeftMostHSPStart())
			return 1;
		else
			return 0;
	}
}
