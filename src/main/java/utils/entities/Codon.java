/*
 * Holds one codon as a plain string, with no checks or behaviour.
 */
package utils.entities;

public class Codon 
{
	public String sequence;
}
