package utils.entities;

import java.util.ArrayList;

/**
 * One sample's call at a SNP: the alleles seen in its reads, with counts, and its genotype from
 * the VCF in three forms.
 */
public class SNPSample
{
	public String name;
	public int readCount;
	
	public ArrayList<Allele> alleleList = new ArrayList<Allele>();
	public Allele majorAllele;
	public Allele minorAllele;
	
	// the GT field as in the VCF, e.g. "0/1"
	public String numericalGenotypeFromVCFString;
	// the GT field translated to bases, e.g. "G/C"
	public String genotypeFromVCFAsString;
	// the number of alternate alleles in the genotype, e.g. "1" for "0/1"
	public String singleDigitNumericalGenotypeFromVCFString;
	
	/**
	 * Keeps the VCF GT field and its translation to bases, one allele for each of the ploidy's
	 * copies (a copy the field lacks is "."), e.g. "0/0/0/1" with REF G and ALT C gives
	 * "G/G/G/C"; returns the number of alternate alleles, 1 here.
	 */
	public int setGenotypeFromVCF(String genotype, SNP snp, int ploidy)
	{
		numericalGenotypeFromVCFString = genotype;
		String[] alleleIndexes = genotype.split("[/|]");
		StringBuilder bases = new StringBuilder();
		int numAltAlleles = 0;
		// Loops to ploidy, not to the field's length. With REF A at ploidy 2, "0" gives "A/.", and
		// fields beyond the ploidy are dropped.
		for (int j = 0; j < ploidy; j++)
		{
			String alleleIndex = j < alleleIndexes.length ? alleleIndexes[j] : ".";
			// Only index 1 counts as alternate. "2" and "." are neither counted nor turned into
			// bases.
			if (alleleIndex.equals("1"))
				numAltAlleles++;
			bases.append(j > 0 ? "/" : "").append(alleleIndex.equals("0") ? snp.refSeqAllele : alleleIndex.equals("1") ? snp.alternateAllele : alleleIndex);
		}
		genotypeFromVCFAsString = bases.toString();
		return numAltAlleles;
	}
	
	public String getGenotype()
	{
		return genotypeFromVCFAsString;
	}
	
	/**
	 * True when every allele of the VCF genotype is the same, e.g. "0/0" or "1/1/1/1".
	 */
	public boolean rawGenotypeIsHomozygous()
	{
		// Splits on both '/' and '|'. A null field throws. "./." and "" both count as homozygous,
		// since all their parts are equal.
		String[] alleles = numericalGenotypeFromVCFString.split("[/|]");
		for (String allele : alleles)
		{
			if (!allele.equals(alleles[0]))
				return false;
		}
		return true;
	}
	
	/**
	 * The allele with the most reads becomes the major allele and the next one the minor allele;
	 * on equal counts the allele listed first wins. With one allele the minor allele stays null.
	 */
	public void workOutMinorMajorAlleles()
	{
		Allele[] majorAndMinor = Allele.rankByCount(alleleList);
		majorAllele = majorAndMinor[0];
		minorAllele = majorAndMinor[1];
	}
}
