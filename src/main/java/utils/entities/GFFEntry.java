/*
 * Holds the nine columns of one GFF line and parses its attribute column into a key-value map when
 * constructed. formatForOutput joins the fields with tabs in column order; geneID is not set here.
 */
package utils.entities;

import java.util.HashMap;

public class GFFEntry {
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
	
	public HashMap<String, String> attributeLookup = new HashMap<String, String>();
	
	public GFFEntry (String seqID, String source, String type, int start, int end, String score, String strand, String phase, String attributes)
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
		
		parseAttributes();
	}
	
	public String formatForOutput()
	{
		StringBuilder formattedOutput = new StringBuilder();
		
		formattedOutput.append(seqID + "\t");
		formattedOutput.append(source + "\t");
		formattedOutput.append(type + "\t");
		formattedOutput.append(start + "\t");
		formattedOutput.append(end + "\t");
		formattedOutput.append(score + "\t");
		formattedOutput.append(strand + "\t");
		formattedOutput.append(phase + "\t");
		formattedOutput.append(attributes);
		
		return formattedOutput.toString();
	}
	
	private void parseAttributes()
	{
		try
		{
			// Pairs are split on ';' and then on '='; "ID=g1; Name=abc" gives ID→g1 and Name→abc,
			// with keys and values trimmed.
			String[] tokens = attributes.split(";");
				
			for (int i=0; i<tokens.length; i++)
			{
				String[] attribTokens = tokens[i].split("=");
				// A token without '=' throws at attribTokens[1], which the catch swallows, so
				// later pairs are dropped; a repeated key keeps its last value.
				attributeLookup.put(attribTokens[0].trim(), attribTokens[1].trim());
			}
		}
		catch (Exception e)
		{
			// parsing stops at the first malformed attribute
		}
	}
}
