/*
 * Holds an assembled contig: its padded consensus, where the pads ('*') sit, and the reads and
 * tiles aligned to it. The name-and-sequence constructor finds the pad positions and then derives
 * the padded and unpadded lengths from them. The other constructors leave padPositions null, so
 * getPaddedPosition needs that constructor first. getReadsAtLocation filters reads by their
 * clipped span on the consensus and returns them sorted by name.
 */
package utils.entities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

public class Contig {

	public String name;
	
	// The padded consensus sequence
	public String consensusSeq;
	
	// The padded consensus quality scores
	public String consensusQualScores;
	
	public String internalID;
	public int numReads;
	
	public int paddedLength;
	public int unpaddedLength;
	
	public int numFeatures;
	public int numGaps;
	
	public int numBaseSegments;
	public int numBigInserts;
	
	public Vector<Integer> padPositions;

	public LinkedList<Read> reads = new LinkedList<Read>();
	public LinkedList<Tile> tiles = new LinkedList<Tile>();
	
	public String orientation;

	public HashMap<String, Read> readLookup = new HashMap<String, Read>();
	
	public ArrayList<SNP> snpList = new ArrayList<SNP>();
	
	/**
	 * 
	 * The empty constructor
	 */
	public Contig()
	{
		
	}
	
	public Contig(String name)
	{
		this.name = name;
	}
	
	public Contig(String name, String sequence)
	{
		this.name = name;
		consensusSeq = sequence;
		locatePadPositions();
		paddedLength = sequence.length();
		// The unpadded length drops each pad, so "AC*GT" has a padded length of 5 and an unpadded
		// length of 4.
		unpaddedLength = sequence.length() - padPositions.size();
	}
	
	public ArrayList<Read> getReadsAtLocation(int location)
	{
		ArrayList<Read> readsAtLocation = new ArrayList<Read>();
		
		for (Read read : reads)
		{
			// Both clipped ends are inclusive, so a read that ends exactly at location is counted.
			boolean readCoversLocation = (read.clippedStartOnConsensus <= location && read.clippedEndOnConsensus >= location);
			
			if (readCoversLocation)
			{
				readsAtLocation.add(read);
			}
		}
		
		Collections.sort(readsAtLocation);
		
		return readsAtLocation;
	}
	
	private void locatePadPositions () {	
		padPositions = new Vector<Integer> ();
		char[] seqChars = consensusSeq.trim().toCharArray();
		
		for (int i=0; i < seqChars.length; i++ ) {
			if ( seqChars[i] == '*') {
				// the newly found pad position has to be
				// 1 more than i, because when the pad positions are
				// later compared to consensus positions, these both start from 1.
				int realPos = i + 1;
				padPositions.add  ( realPos );
			}
		}
	}
	
	/**
	 * Walks the pads in ascending order and bumps the position for each pad at or before it; pads
	 * {3} and unpaddedPos 4 give 5.
	 */
	public int getPaddedPosition (int unpaddedPos) {
		
		int paddedPos = unpaddedPos;
		
		for ( Integer i : padPositions ) {
			if ( i <= paddedPos ) 
				paddedPos++;
		}
		
		return paddedPos;
				
	}
}
