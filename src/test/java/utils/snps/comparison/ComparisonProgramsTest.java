package utils.snps.comparison;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import utils.ProgramTestBase;

public class ComparisonProgramsTest extends ProgramTestBase
{
	@Test
	public void batchSNPComparisonTrimsEachPairAfresh() throws Exception
	{
		// X against Y1 trims X's right flank; against Y2 only the left flanks differ, and X matches Y2 after trimming.
		// Z matches Y3 base for base complemented. W and Y4 have equal flanks and share 28 of 29 characters, a close match.
		String list1 = "X\t1\tATCA[G/A]CCGGTAA\nZ\t2\tGGGG[A/C]TTTT\nW\t3\tACGTACGTACGT[A/G]TTGGCCAATTGG\n";
		String list2 = "Y1\t1\tGGGG[C/T]AAAAA\nY2\t2\tTTATCA[G/A]CCGGTAA\nY3\t3\tCCCC[T/G]AAAA\nY4\t4\tACGTACGTACGA[A/G]TTGGCCAATTGG\n";
		BatchSNPComparisonBySequence.main(new String[]{input("a.txt", list1), input("b.txt", list2)});
		// Each match is written as name_column2 for both partners with their untrimmed sequences,
		// and every pair ends with a blank line.
		assertEquals("X_1\nATCA[G/A]CCGGTAA\nY2_2\nTTATCA[G/A]CCGGTAA\n\nZ_2\nGGGG[A/C]TTTT\nY3_3\nCCCC[T/G]AAAA\n\n"
				+ "W_3\nACGTACGTACGT[A/G]TTGGCCAATTGG\nY4_4\nACGTACGTACGA[A/G]TTGGCCAATTGG\n\n", take("matches.txt"));
	}

	@Test
	public void batchSNPComparisonLinesUpReverseComplementedFlanks() throws Exception
	{
		// Y1 and Y2 are reverse complements of P and Q with one flank a base longer; P's flanks need trimming, Q's are as long as Y2's.
		String list1 = "P\t1\tGATCA[G/A]CCGG\nQ\t2\tAAGGT[C/T]TTGC\n";
		String list2 = "Y1\t1\tTTCCGG[C/T]TGAT\nY2\t2\tTGCAA[G/A]ACCT\n";
		BatchSNPComparisonBySequence.main(new String[]{input("a.txt", list1), input("b.txt", list2)});
		// The output keeps each input's own orientation and flank lengths, so trimming and reverse
		// complementing only decide the match.
		assertEquals("P_1\nGATCA[G/A]CCGG\nY1_1\nTTCCGG[C/T]TGAT\n\nQ_2\nAAGGT[C/T]TTGC\nY2_2\nTGCAA[G/A]ACCT\n\n", take("matches.txt"));
	}

	@Test
	public void snpListComparisonSplitsCommonAndExclusiveSNPs() throws Exception
	{
		// The # line yields no record, and c1:495 still counts although it lies past the declared
		// region end of 400.
		String gff1 = "# invocation1 sequence-region c1 1 400\nc1\t.\tSNP\t76\t76\t.\t.\t.\tName=bopa-snp-2\n"
				+ "c1\t.\tSNP\t495\t495\t.\t.\t.\tName=bopa-snp-5\nc2\t.\tSNP\t10\t10\t.\t.\t.\tdesc=x\n";
		String gff2 = "c1\t.\tSNP\t76\t76\t.\t.\t.\tName=other\nc2\t.\tSNP\t11\t11\t.\t.\t.\tName=b3\nc1\t.\tSNP\t76\t76\t.\t.\t.\tName=dup\n";
		SNPListComparison.main(new String[]{input("a.gff", gff1), input("b.gff", gff2)});
		// SNPs are matched on contig and position, so "dup" at c1:76 adds no second common line.
		// The first file's line is written, with its "." columns left empty.
		assertEquals("c1\t\tSNP\t76\t76\t\t\t\tName=bopa-snp-2\n", take("commonSNPs.gff"));
		assertEquals("c1\t\tSNP\t495\t495\t\t\t\tName=bopa-snp-5\nc2\t\tSNP\t10\t10\t\t\t\tdesc=x\n", take("exclusiveSNPs_a.gff"));
		// c2:10 and c2:11 are a base apart, so each stays exclusive to its own file.
		assertEquals("c2\t\tSNP\t11\t11\t\t\t\tName=b3\n", take("exclusiveSNPs_b.gff"));
	}
}
