package utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Small helpers shared across the toolbox: reading a whole file, and the base complement that
 * utils.snps.SNPUtils also uses.
 */
public class Utils
{
	public static String readFile(File file) throws IOException
	{
		// Decodes the bytes with the platform default charset, since no charset is passed.
		return new String(Files.readAllBytes(file.toPath()));
	}

	/**
	 * Complements A, C, G and T in either case; any other character (N, "/", a gap) is returned
	 * unchanged.
	 */
	public static char getComplementaryBase(char base)
	{
		switch (base)
		{
			case 'A': return 'T';
			case 'T': return 'A';
			case 'C': return 'G';
			case 'G': return 'C';
			case 'a': return 't';
			case 't': return 'a';
			case 'c': return 'g';
			case 'g': return 'c';
			default: return base;
		}
	}

	public static String reverseComplementSequence(String sequence)
	{
		StringBuilder revComp = new StringBuilder(sequence.length());
		// Walks from the last character so the complement comes out reversed: "ACG" gives "CGT".
		for (int i = sequence.length() - 1; i >= 0; i--)
			revComp.append(getComplementaryBase(sequence.charAt(i)));
		return revComp.toString();
	}
}
