package utils.entities;

import java.util.HashMap;

/**
 * One line of a GTF file. The attributes, such as gene_id "G1"; transcript_id "G1.1";, are parsed
 * at construction into attributeLookup, and gene_id and transcript_id also into geneID and
 * transcriptID.
 */
public class GTFEntry
{
	public String seqID;
	public String source;
	public String type;
	public int start;
	public int end;
	public String score;
	public String strand;
	public String phase;
	public String attributes;
	
	public String geneID;
	public String transcriptID;
	public int exonNumber;
	
	// set instead of seqID by the callers that build an entry field by field
	public String contigName;
	
	public HashMap<String, String> attributeLookup = new HashMap<String, String>();
	
	/**
	 * Leaves attributeLookup empty and geneID and transcriptID unset. Assigning attributes later
	 * does not parse them.
	 */
	public GTFEntry()
	{
		
	}
	
	public GTFEntry(String seqID, String source, String type, int start, int end, String score, String strand, String phase, String attributes)
	{
		this.seqID = seqID;
		this.source = source;
		this.type = type;
		this.start = start;
		this.end = end;
		this.score = score;
		this.strand = strand;
		this.phase = phase;
		this.attributes = attributes;
		
		// Must run before geneID and transcriptID are read from the lookup. attributes must not be
		// null here, or split throws.
		parseAttributes();
		geneID = attributeLookup.get("gene_id");
		transcriptID = attributeLookup.get("transcript_id");
	}
	
	/**
	 * Each attribute is a key, a space and a value in double quotes, ended by ';'. The quotes are
	 * dropped from the value.
	 */
	private void parseAttributes()
	{
		for (String attribute : attributes.split(";"))
		{
			// A limit of 2 splits at the first space only, so a value containing spaces stays
			// whole. A piece with no space, such as a blank after the last ';', is skipped.
			String[] attribTokens = attribute.trim().split(" ", 2);
			if (attribTokens.length == 2)
				attributeLookup.put(attribTokens[0], attribTokens[1].trim().replace("\"", ""));
		}
	}
	
	/**
	 * The entry as its GTF line, tab-separated.
	 */
	@Override
	public String toString()
	{
		// The first column is seqID. contigName is never written.
		return seqID + "\t" + source + "\t" + type + "\t" + start + "\t" + end + "\t" + score + "\t" + strand + "\t" + phase + "\t" + attributes;
	}
}
