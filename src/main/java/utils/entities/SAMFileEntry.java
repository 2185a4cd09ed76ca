package utils.entities;

import java.io.BufferedWriter;
import java.io.IOException;

public class SAMFileEntry {

	public String qname;		// query name 
	public int flag;			// bitwise flag for this read
	public String rname;		// reference sequence name
	public int pos;			// 1-based, leftmost mapping position on the reference genome
	public int mapq;			// mapping quality
	public String cigar;		// CIGAR string
	public String rnext;		// reference name of the mate/next read
	public int pnext;			// position of the mate/next read
	public int tlen;			// observed Template LENgth
	public String seq;			// the read sequence
	public String qual;		// the read quality scores
	
	public boolean isReverseComplemented = false;
	
	public int readLength;

	
	
	
	public SAMFileEntry() {}
	
	/**
	 * Only qname, flag, rname, pos, cigar and seq are filled from the line; the other fields keep
	 * their defaults, so mapq writes as 0 and rnext and qual as "null".
	 */
	public SAMFileEntry(String samFileLine)
	{
		parseSAMFileLine(samFileLine);
	}
	
	private void parseSAMFileLine(String samFileLine)
	{
		// A line with fewer than ten tab fields throws ArrayIndexOutOfBoundsException, and a
		// non-numeric flag or pos throws NumberFormatException.
		String[] tokens = samFileLine.split("\t");
		
		qname = tokens[0];
		flag = Integer.parseInt(tokens[1]);

		// if this bit is present, the SEQ that is reported is the reverse complement of the original sequence data in the FASTQ file
		// see the section entitled "Binary representation of bitwise flag"
		if ((flag & 0x10) != 0)
		{
			isReverseComplemented = true;		
		}
		
		rname = tokens[2].trim();
		pos = Integer.parseInt(tokens[3].trim());
		
		cigar = tokens[5];
	
		seq = tokens[9];
		
		readLength = seq.length();
	}

	public void writeSAMFileEntry(BufferedWriter writer) throws IOException
	{
		writer.write(this.qname + "\t");
		writer.write(this.flag + "\t");
		writer.write(this.rname + "\t");
		writer.write(this.pos + "\t");
		writer.write(this.mapq + "\t");
		writer.write(this.cigar + "\t");
		writer.write(this.rnext + "\t");
		writer.write(this.pnext + "\t");
		writer.write(this.tlen + "\t");
		writer.write(this.seq + "\t");
		writer.write(this.qual);
		writer.newLine();	
	}
	
}
