package utils.snps.snpEff;

/**
 * One line of snpEff text output; ids are built from contig and position only, so two changes at
 * one position share an id.
 */
public class SNPEffTextOutputEntry {
		
	public String id;	// contig + "_pos_" + pos
	
	// these are the columns in the text output of snpEff
	public String contig;
	public int position;
	public String reference;
	public String change;
	public String change_type;
	public String homozygous;
	public String quality;
	public String coverage;
	public String gene_id;
	public String effect;
	public String old_AA_new_AA;
	public String old_AA;	// manually split out from old_AA_new_AA
	public String new_AA;	// manually split out from old_AA_new_AA
	public String old_codon_New_codon;
	
	// other fields
	public String sampleName;
	
}
