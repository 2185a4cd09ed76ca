/*
 * Tests a nucleotide sequence for poly-T and poly-A stretches, either in a window of tailLength
 * characters at its start or end, or anywhere in it. Each test compiles a pattern of ten or more
 * T/t/N/n or A/a/N/n characters and needs matches() to cover the whole input; the contains tests
 * pad the pattern with '.*'. The window length is a static field, so every instance uses the value
 * given to the most recent constructor.
 */
package utils.various;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PolyXTailFinder
{
	String sequenceToMatch;
	static int tailLength = 0;
	
	
	public PolyXTailFinder(String sequenceToMatch, int tailLength)
	{
		this.sequenceToMatch = sequenceToMatch;
		PolyXTailFinder.tailLength = tailLength;
	}

	
	public static void main(String[]args)
	{
		String seqWithPolyA = "GGCCTTGTGATCATGTTTAATTAATG" +
				"AAATTACTATTAGTAACAAAAAAAAAAAAAANAAAAAAAA";
		
		String seqWithPolyT = "TTTTTTNTTTTTTTTTTAGAACTAATAAGCATTGTTATTC";
		
		String multiTailSeq = "GACTAGTTCTAGATCGCGAGCGGCCGCCCTTTTTTTTTTTTTTTTTTTTTTTTTATTTTTTTTTTTTTTTTTTTTTTTATTTTTTTTTTTATTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTAACTTCAGTAAAAAAAAAATTGGGTATTTTTTTTTAAAAAAAAAAAAAGGTTTTTTAAAATGATTATTTGCAATTAACCCCCCGCTTTTTTATTTTTTTGAATCCCCCAAAAAAAAATAAAATTTGGAATCAAAATTTTTTAAAAATCCAAAAAATTTTTGGCTGAAAAATTCCAACCCAAAAATTTTTTTTTCAAAAAAAAAAAAAAAAGGGGGGCCCCTTTAAAAAAACAAAATTTAATTCCCGGGGGTAAGGAACTTTTTTTTTTTTTTTAAGGGCCCCAAAAATAAAATTACGGGGGCCTTTTTTTA";
		
		
		// the start and end windows must be at least as long as the ten-character pattern
		int tailLength = 10;
		PolyXTailFinder finder1 = new PolyXTailFinder(seqWithPolyA, tailLength);
		System.out.println("poly a seq");
		System.out.println("sequenceEndsWithPolyA() = "+finder1.sequenceEndsWithPolyA());
		
		
		PolyXTailFinder finder2 = new PolyXTailFinder(seqWithPolyT, tailLength);
		System.out.println("poly t seq");
		System.out.println("sequenceStartsWithPolyT() = "+finder2.sequenceStartsWithPolyT());
		
		PolyXTailFinder finder3 = new PolyXTailFinder(multiTailSeq, tailLength);
		System.out.println("seq with both");
		System.out.println("sequenceContainsPolyATail() = "+finder3.sequenceContainsPolyATail());
		System.out.println("sequenceContainsPolyTTail() = "+finder3.sequenceContainsPolyTTail());
	}
	
	
	
	
	public boolean sequenceStartsWithPolyT()
	{
		String polyTPattern = "[TtnN]{10,}?";
		
		// tailLength must not exceed the sequence length, or substring throws, and a window
		// shorter than ten never matches. With tailLength 10, seqWithPolyT gives the window
		// TTTTTTNTTT, all in the class, so the result is true.
		String seqStart = sequenceToMatch.substring(0,tailLength);
		
		Pattern p = Pattern.compile(polyTPattern);
		Matcher m = p.matcher(seqStart);

		return m.matches();
	}

	
	public boolean sequenceEndsWithPolyA()
	{
		String polyAPattern = "[AanN]{10,}?";
		
		// The window is the last tailLength characters. For seqWithPolyA with tailLength 10 it is
		// ANAAAAAAAA, which matches.
		String seqEnd = sequenceToMatch.substring(sequenceToMatch.length()-tailLength,
				sequenceToMatch.length());
		
		Pattern p = Pattern.compile(polyAPattern);
		Matcher m = p.matcher(seqEnd);

		return m.matches();
	}
	
	public boolean sequenceContainsPolyATail()
	{
		// The reluctant quantifier does not change the outcome, because matches() must consume the
		// whole sequence. Any run of ten or more A, a, N or n gives true.
		String polyAPattern = ".*[AanN]{10,}?.*";
		
		return matchPattern(polyAPattern,sequenceToMatch);
	}
	
	
	public boolean sequenceContainsPolyTTail()
	{
		String polyTPattern = ".*[TtnN]{10,}?.*";
		
		return matchPattern(polyTPattern,sequenceToMatch);
	}
	
	private boolean matchPattern(String pattern, String sequence)
	{
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(sequence);

		return m.matches();
	}
}
