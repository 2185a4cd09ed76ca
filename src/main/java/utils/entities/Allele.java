package utils.entities;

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
	
	@Override
	public boolean equals(Object object)
	{
		return object instanceof Allele && ((Allele) object).value == value;
	}
	
	@Override
	public int hashCode()
	{
		return value;
	}
	
	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
