/*
 * Marks a span of a sequence covered by a BLAST hit; a start and end of -1 mean unset, and
 * equality compares the hit by reference.
 */
package utils.entities;

import utils.blast.xmlparser.BLASTHit;

public class CoveredRegion 
{
	public int start;
	public int end;
	
	public BLASTHit coveringHit;
	
	public CoveredRegion()
	{
		start = -1;
		end = -1;
	}
	
	public boolean equalsCoveredRegion(CoveredRegion region)
	{
		boolean equalsCoveredRegion = false;
		
		if (this.start == region.start
				&& this.end == region.end
				&& this.coveringHit == region.coveringHit)
		{
			equalsCoveredRegion = true;
		}
		
		return equalsCoveredRegion;
	}
}
