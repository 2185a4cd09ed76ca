/*
 * Plain data holder for a stretch of a contig and the reads picked to span it.
 */
package utils.various.diversity;

import java.util.ArrayList;

import utils.entities.Contig;
import utils.entities.Read;

public class Block 
{
	public String id;
	
	public int startPosInContig;
	
	public int endPosInContig;
	
	/**
	 * Grows by one for each column scanned; the end position is start plus length minus one.
	 */
	public int length = 0;
	
	public Contig contig;
	
	public ArrayList<Read> reads = new ArrayList<Read>();
}
