/*
 * Tests four SNP and GFF command-line programs by writing small inputs through the shared test
 * base, running each program's main, and comparing the output file text exactly.
 */
package utils.snps.gff;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import utils.ProgramTestBase;

public class GFFProgramsTest extends ProgramTestBase
{
	@Test
	public void calcSNPDensityFromGFFGivesBasesPerSNP() throws Exception
	{
		String gff = "c1\t.\tSNP\t76\t76\t.\t.\t.\tName=s1\nc1\t.\tSNP\t95\t95\t.\t.\t.\tName=s2\nc2\t.\tSNP\t3\t3\t.\t.\t.\tName=s3\n";
		CalcSNPDensityFromGFF.main(new String[]{input("d.gff", gff), input("r.fasta", ">c1\nACGTACGTAC\nACGTACGTAC\n>c2\nACGTACGTACGTACG\n>c3\nACGT\n")});
		// c1 is 20 bases over two FASTA lines with two SNPs, so 20/2 = 10.0; c2 is 15/1; c3 has no
		// SNPs and gets an empty value.
		assertEquals("c1\t10.0\nc2\t15.0\nc3\t\n", take("snpDensitites.txt"));
	}

	@Test
	public void calcSNPDensityFromGFFSkipsSNPsOnSequencesNotInTheFASTA() throws Exception
	{
		String gff = "c1\t.\tSNP\t76\t76\t.\t.\t.\tName=s1\nc9\t.\tSNP\t3\t3\t.\t.\t.\tName=s9\n";
		CalcSNPDensityFromGFF.main(new String[]{input("d.gff", gff), input("r.fasta", ">c1\nACGTACGTAC\n")});
		// The c9 SNP has no FASTA length, so only c1 (10 bases, one SNP) appears.
		assertEquals("c1\t10.0\n", take("snpDensitites.txt"));
	}

	@Test
	public void convertGFFPositionsToSplitGenomeCoords() throws Exception
	{
		String gff = "##gff-version 3\nchr1H\tsrc\tgene\t40\t90\t.\t+\t.\tID=g1\nchr1H\tsrc\tgene\t1200\t1300\t.\t-\t.\tID=g2\n"
				+ "chrUn\tsrc\tgene\t5\t9\t.\t+\t.\tID=g4\nchrM\tsrc\tgene\t5\t9\t.\t+\t.\tID=g5\n";
		ConvertGFFPositionsToSplitGenomeCoords.main(new String[]{input("f.gff", gff), input("o.bed", "chr1H_part2\t0\t900\tx\t1000\n"), path("s.gff")});
		// g2 at 1200 moves to chr1H_part2 by subtracting the BED row's last column, 1000, giving
		// 200; rewritten rows gain a trailing tab, while chrUn and chrM stay unchanged.
		assertEquals("##gff-version 3\nchr1H_part1\tsrc\tgene\t40\t90\t.\t+\t.\tID=g1\t\nchr1H_part2\tsrc\tgene\t200\t300\t.\t-\t.\tID=g2\t\n"
				+ "chrUn\tsrc\tgene\t5\t9\t.\t+\t.\tID=g4\nchrM\tsrc\tgene\t5\t9\t.\t+\t.\tID=g5\n", read(path("s.gff")));
	}

	@Test
	public void makeGFFFromBOPAPlacesTheSNPBaseOnEitherStrand() throws Exception
	{
		// snp1's read ACGT A TTCA maps forward at 100 (SNP base at 104); snp2's maps reverse at 200 (SNP base at 204); BOPA_other is not in the SNP file
		String sam = "@HD\tVN:1.0\n@SQ\tSN:chr1\tLN:1000\nBOPA_other\t0\tchr1\t50\t60\t9M\t*\t0\t0\tACGTATTCA\t*\nBOPA_snp1\t0\tchr1\t100\t60\t9M\t*\t0\t0\tACGTATTCA\t*\n"
				+ "BOPA_snp2\t16\tchr1\t200\t60\t9M\t*\t0\t0\tTGAATACGT\t*\n";
		MakeGFFFromBOPA.main(new String[]{input("a.sam", sam), input("s.txt", "snp1\tACGT[A/G]TTCA\nsnp2\tacgt[A/G]ttca\n"), path("o.gff")});
		// Both SNP bases sit four bases past the mapped start, after the ACGT flank, even with
		// snp2's lowercase flanks.
		assertEquals("chr1\t\tSNP\t104\t104\t\t\t\tName=BOPA_snp1\nchr1\t\tSNP\t204\t204\t\t\t\tName=BOPA_snp2\n", read(path("o.gff")));
	}

}
