package utils.entities;

/**
 * 
 * This is a lite version of VCFEntry
 *
 */
public class VCFEntryLite 
{
	public String contig;
	public int position;
	
	public String ID;
	
	public String ref;
	public String alt;
	
	public SNP snp;
	
	@Override
	public String toString()
	{
		return "variant on sequence " + this.contig + " at position " + this.position;
	}
	
}
