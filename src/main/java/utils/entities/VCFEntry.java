/*
 * Holds one VCF data row, and formatForOutput writes its first nine columns separated by tabs.
 */
package utils.entities;

import java.util.LinkedList;

public class VCFEntry 
{
	public String contig;
	public int position;
	
	public String ID;
	
	public String ref;
	public String alt;
	
	public float qual;
	
	public String filter;
	
	public String info;
	
	public String format;
	public LinkedList<String> sampleInfos = new LinkedList<String>();
	
	public VCFEntry()
	{
		
	}
	
	public String formatForOutput()
	{
		StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append(contig + "\t");
		stringBuilder.append(position + "\t");
		stringBuilder.append(ID + "\t");
		stringBuilder.append(ref + "\t");
		stringBuilder.append(alt + "\t");
		
		// A qual of -1 prints as "."; any other value prints as a float, so 30 gives 30.0.
		if (qual == -1)
			stringBuilder.append(".\t");
		else
			stringBuilder.append(qual + "\t");
		
		stringBuilder.append(filter + "\t");
		stringBuilder.append(info + "\t");
		stringBuilder.append(format + "\t");
		
		return stringBuilder.toString();
	}
	
}
