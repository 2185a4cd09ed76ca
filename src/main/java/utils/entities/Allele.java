package utils.entities;

import java.util.ArrayList;

/**
 * One allele (a single base) of a SNP with the number of reads that carry it. Alleles are equal
 * when their bases are equal; the count is not compared.
 */
public class Allele
{
	public char value;
	public int count;
	
	public Allele(char value)
	{
		this.value = value;
	}
	
	/**
	 * Only the first character of the string is kept, so "A" gives the base A.
	 */
	public Allele(String value)
	{
		this.value = value.charAt(0);
	}
	
	/**
	 * The allele with the most reads and the next one, as [major, minor]; on equal counts the
	 * allele listed first wins, and with one allele the minor allele is null.
	 */
	static Allele[] rankByCount(ArrayList<Allele> alleles)
	{
		Allele major = null;
		Allele minor = null;
		for (Allele allele : alleles)
		{
			// Only a strictly higher count takes the lead. On a tie the earlier allele stays
			// major, and the newcomer goes on to the minor check.
			if (major == null || allele.count > major.count)
			{
				// The old major is moved down rather than dropped, so it can still end up as the
				// minor allele.
				minor = major;
				major = allele;
			}
			else if (minor == null || allele.count > minor.count)
			{
				minor = allele;
			}
		}
		return new Allele[]{major, minor};
	}
	
	@Override
	public boolean equals(Object object)
	{
		return object instanceof Allele && ((Allele) object).value == value;
	}
	
	@Override
	public int hashCode()
	{
		// Hashes only the base, in line with equals, which ignores the count.
		return value;
	}
	
	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
