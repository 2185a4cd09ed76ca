package utils.entities;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads sort by name alone, so two reads with the same name compare as equal.
 */
public class Read implements Comparable<Read> {

	public String name;
	
	public int length;
	
	public Contig contig;
	
	/*
	 * padded may be a misnomer here. These sequences and quality scores are the same as the input data from the ACE file.
	 * NOTE: that starts and ends are relative to padded coordinates!
	 */
	public String sequence;
	
	public int paddedStartPos;
	public int unpaddedStartPos;
	
	public String clippedSequence;
	public int clippedStartPos;
	public int clippedStartOnConsensus;
	
	public int clippedEndPos;
	public int clippedEndOnConsensus;
	
	public int alignedLength;
	
	public String qualScores;
	
	public int internalID;
	public String orientation;
	
	public int paddedLength;
	
	public Vector<Integer> gapPositions;

	public String qaString;
	
	public String annotation;
	
	@Override
	public int compareTo(Read read)
	{
		// This line prints on every comparison, so sorting many reads writes a line per comparison
		// to standard output.
		System.out.println("read " + this.name + ", calling compareTo");
		
		return this.name.compareTo(read.name);
	}
	
	/**
	 * Writes the four-line FASTQ record: name after '@', sequence, '+' spacer, quality scores.
	 */
	public void outputToFile(BufferedWriter writer) throws IOException
	{
		// read name
		writer.write("@" + this.name);
		writer.newLine();
		
		// read sequence
		writer.write(this.sequence);
		writer.newLine();
		
		// spacer
		writer.write("+");
		writer.newLine();
		
		// read quality scores
		writer.write(this.qualScores);
		writer.newLine();
	}

}
