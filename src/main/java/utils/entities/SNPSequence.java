package utils.entities;

/**
 * Holds a SNP given either as one 'N' or as bracket notation, with the flanking sequence on each
 * side.
 */
public class SNPSequence {

	// i.e. Afla_Inoc_2013_400_squence_1
	public String name;
	
	// i.e. CGATNCGAT
	public String sequence;
	public int totalLength;
	
	// 1-based position of the snp in the extracted sequence
	// i.e. CGATACGAT would give a position of 5
	public int snpPosition;
	
	public String referenceSeqName;
	public int positionOnReferenceSeq;
	
	public String snpAllele1;
	public String snpAllele2;

	// the sequence to the left and to the right of the snp
	public String lhFlankingRegion;
	public String rhFlankingRegion;
	
	public String lhFlankingRegionTrimmed = null;
	public String rhFlankingRegionTrimmed = null;

	public boolean containsIndels = false;

	public boolean isValidated = false;
	
	public boolean isComplemented = false;
	public boolean isReverseComplemented = false;
	
	public String annotationString = "";
	
	public SNPSequence() {}
	
	public SNPSequence(String name, String sequence)
	{
		// The input is upper-cased first so a lower-case 'n' is still counted as the polymorphic
		// site.
		sequence = sequence.toUpperCase();
		
		this.name = name;
		this.sequence = sequence;
		this.totalLength = sequence.length();
		
		extractFlankingRegionsAndSNP();
	}
	
	private void extractFlankingRegionsAndSNP()
	{
		int lhBracketPos;
		int rhBracketPos;
		
		lhBracketPos = sequence.indexOf("[");
		rhBracketPos = sequence.indexOf("]");
		
		if (lhBracketPos == -1 && rhBracketPos == -1)
		{
			// If there are no brackets, see if we have a polymorphism with 'N'
			// denoting the polymorphic site
			int nCount = sequence.length() - sequence.replace("N", "").length();
			
			if (nCount > 1)
			{
				System.out.println("ERROR: More than a single N found per sequence. This data is not suitable for this type of analysis. ");
				// Input with zero or several 'N's ends the whole program instead of throwing.
				System.exit(1);
			}
			else if (nCount < 1)
			{
				System.out.println("ERROR: No N or bracket notation found. This data is not suitable for this type of analysis. ");
				System.exit(1);
			}
			else
			{
				// Get the position of the 'N'
				int nPos = sequence.indexOf("N");
				
				lhFlankingRegion = sequence.substring(0, nPos);
				rhFlankingRegion = sequence.substring(nPos+1, sequence.length());
			}
		}
		else
		{
			// This path runs if either bracket is present; a lone bracket gives an index of -1 and
			// substring throws.
			lhFlankingRegion = sequence.substring(0, lhBracketPos);
			rhFlankingRegion = sequence.substring(rhBracketPos+1, sequence.length());
			
			// The alleles are taken as the characters just inside each bracket, so "CG[A/T]AT"
			// gives A and T; with only 'N', both stay null.
			snpAllele1 = sequence.substring(lhBracketPos+1, lhBracketPos+2);
			snpAllele2 = sequence.substring(rhBracketPos-1, rhBracketPos);
		}
		
		// The position is 1-based just after the left flank; "CGATNCGAT" gives 5.
		snpPosition = lhFlankingRegion.length() + 1;
	}
	
	public String getPolymorphism()
	{
		return snpAllele1 + "/" + snpAllele2;
	}
}
