package utils.entities;

import java.util.Vector;

/**
 * 
 * This class represents the AS field in the read. Whenever Phrap produces small 
 * contigs (called tiles, whence the name of this class) they provide these lines 
 * in the ACE file. 
 *
 */
public class Tile {

	public int clearRangeStart;
	public int clearRangeEnd;

	public int offset;
	
	public int tiledSequenceIID;
	
	public String orientation;
	
	public int paddedStartPos;
	public int paddedLength;
	
	public Vector<Integer> gapPositions;
	
	public Read read;

	public Tile() {}

	/**
	 * Same shifting as in Contig; a null or empty gap list returns the position unchanged.
	 */
	public int getPaddedPosition (int unpaddedPos) {
		
		int paddedPos = unpaddedPos;
		
		if (gapPositions != null && gapPositions.size() > 0) {
			for ( Integer i : gapPositions ) {
				if ( i <= paddedPos ) 
					paddedPos++;
			}
		}
		
		return paddedPos;
				
	}

}
