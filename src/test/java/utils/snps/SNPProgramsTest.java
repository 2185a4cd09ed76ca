/*
 * Runs the utils.snps programs on small hand-built VCF, GTF, ACE, FASTA, manifest and BLAST
 * inputs. It checks their output text, their standard output, or the colours of their charts.
 * Several programs write into the working folder, and those tests read the results through take or
 * delete them after checking. The positions in expected strings are worked out by hand from the
 * inputs, so editing one input line usually changes several expected values. linePixels lets the
 * chart tests tell a drawn series from the grey background.
 */
package utils.snps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;

import org.junit.Test;

import utils.ProgramTestBase;

public class SNPProgramsTest extends ProgramTestBase
{
	/** number of pixels drawn in the charts' blue series colour (antialiased; the rest of a chart is grey) */
	static int linePixels(BufferedImage image, int x0, int x1)
	{
		// A pixel counts when its blue channel exceeds its red by more than 20. Grey has equal
		// channels and gives 0, while pure blue 0x0000FF gives 255. ">>" binds tighter than "&",
		// so the red term is (rgb >> 16) & 0xFF.
		int n = 0;
		for (int x = x0; x < x1; x++)
			for (int y = 0; y < image.getHeight(); y++)
				if ((image.getRGB(x, y) & 0xFF) - (image.getRGB(x, y) >> 16 & 0xFF) > 20) n++;
		return n;
	}

	// t1 has two SNPs (one name padded with a space), t2 and t3 one each; ctgA holds t1 and t2, ctgB t3
	static final String VCF = "##fileformat=VCFv4.1\n#CHROM\tPOS\n t1\t10\nt1\t20\nt2\t5\nt3\t7\n";
	static final String GTF = "ctgA\tCufflinks\texon\t1\t100\t.\t+\t.\tgene_id \"g1\"; transcript_id \"t1\";\n"
			+ "ctgA\tCufflinks\texon\t1\t100\t.\t+\t.\tgene_id \"g2\"; transcript_id \"t2\";\n"
			+ "ctgB\tCufflinks\texon\t1\t100\t.\t+\t.\tgene_id \"g3\"; transcript_id \"t3\";\n";
	// name, chromosome, cM, length, -, physical position
	static final String CONTIGS = "ctgA\t1H\t0.5\t1000\tx\t1500000\nctgB\t1H\t1.2\t500\tx\t3200000\nctgC\t1H\t1.25\t500\tx\t3900000\n";

	@Test
	public void calcSNPFreqsPerContigFillsEmptyCMBinsWithZeroes() throws Exception
	{
		// Dividing by 0.28106 puts ctgA (0.5 cM) at 1.78, ctgB (1.2) at 4.27 and ctgC (1.25) at
		// 4.45. So bins 1 and 4 are filled, and 2 and 3 come out as 0. 1H is printed as Hv1.
		String[] args = {input("a.vcf", VCF), input("a.gtf", GTF), input("c.txt", CONTIGS)};
		// 1H: 500 bins of 0.28106 cM; ctgA in bin 1 (3 SNPs in 1 kb), ctgB and ctgC in bin 4 (1 SNP in 1 kb)
		assertEquals("Hv1\t1\t2\t3\nHv1\t2\t3\t0\nHv1\t3\t4\t0\nHv1\t4\t5\t1\n", stdout(() -> CalcSNPFreqsPerContig.main(args)));
	}

	@Test
	public void calcSNPFreqsPerContigPhysicalDistBinsByMegabase() throws Exception
	{
		String[] args = {input("a.vcf", VCF), input("a.gtf", GTF), input("c.txt", CONTIGS)};
		// Only the end is checked. ctgA at 1,500,000 falls in the 1 to 2 Mb bin with 3 SNPs over 1
		// kb. ctgB at 3.2 Mb and ctgC at 3.9 Mb share the 3 to 4 Mb bin, with 1 SNP over 1 kb. No
		// line for the empty 2 to 3 Mb bin comes between them.
		assertTrue(stdout(() -> CalcSNPFreqsPerContigPhysicalDist.main(args))
				.endsWith("Hv1\t1\t1,000,000\t2,000,000\t3\t3.0\nHv1\t3\t3,000,000\t4,000,000\t1\t1.0\n"));
	}

	@Test
	public void combineSNPFilesAddsPaddedPositionAndParentalZygosity() throws Exception
	{
		// ctg1's consensus has a pad "*" as its third character, so unpadded position 5 is padded
		// position 6. ctg2 has no pad and keeps 2. ctg9 is not in the ACE file and gets -1.
		String ace = "AS 2 1\n\nCO ctg1 9 1 1 U\nAC*GTACGT\n\nBQ\n20 20 20 20 20 20 20 20\n\nAF r1 U 1\n\n"
				+ "RD r1 9 0 0\nAC*GTACGT\n\nQA 1 9 1 9\nDS CHROMAT_FILE: r1\n\nCO ctg2 4 1 1 U\nACGT\n\n";
		String strict = "ctg1\tx\tx\t5\tx\tx\tx\tx\ts10:AG|s36:AA|\nctg2\tx\tx\t2\tx\tx\tx\tx\ts10:CC|s36:TT|\n"
				+ "ctg9\tx\tx\t7\tx\tx\tx\tx\ts10:CT|s36:CT|\n";
		// Output follows the design file's order. Ribes070509-ctg2-3 has no SNP in the strict file
		// and is left out.
		String design = "Ribes070509-ctg1-5\tdA\nRibes070509-ctg2-3\tnone\nRibes070509-ctg9-7\tdC\nRibes070509-ctg2-2\tdB\n";
		CombineSNPFiles.main(new String[]{input("s.txt", strict), input("d.txt", design), path("o.txt"), input("a.ace", ace)});
		// Zygosity comes from the two genotypes. AG with AA is one parent homozygous, CT with CT
		// is both heterozygous, and CC with TT is both homozygous.
		assertEquals("Ribes070509-ctg1-5\tdA\t6\ts10:AG|s36:AA|\tone parent homozygous\n"
				+ "Ribes070509-ctg9-7\tdC\t-1\ts10:CT|s36:CT|\tboth parents heterozygous\n"
				+ "Ribes070509-ctg2-2\tdB\t2\ts10:CC|s36:TT|\tboth parents homozygous\n", read(path("o.txt")));
	}

	@Test
	public void combineSNPFilesMarksOneLetterGenotypeDoNotUse() throws Exception
	{
		String ace = "AS 1 1\n\nCO ctg2 4 1 1 U\nACGT\n\n";
		// s10 has the single letter C, which gives the do-not-use label in place of a zygosity.
		CombineSNPFiles.main(new String[]{input("s.txt", "ctg2\tx\tx\t2\tx\tx\tx\tx\ts10:C|s36:TT|\n"), input("d.txt", "Ribes070509-ctg2-2\tdB\n"), path("o.txt"), input("a.ace", ace)});
		assertEquals("Ribes070509-ctg2-2\tdB\t2\ts10:C|s36:TT|\tall reads in contig from same parent -- do not use\n", read(path("o.txt")));
	}

	/**
	 * The last column is the part's offset in the full chromosome; part2 starts after the 1000
	 * bases of part1.
	 */
	static final String OFFSETS = "chr1H_part1\t0\t1000\tx\t0\nchr1H_part2\t0\t900\tx\t1000\n";

	@Test
	public void convertFullGenomeCoordsToSplitChromo() throws Exception
	{
		String gff = "chr1H\tsrc\tgene\t40\t90\t.\t+\t.\tID=g1\nchr1H\tsrc\tgene\t1200\t1300\t.\t-\t.\tID=g2\n"
				+ "chr1H\tsrc\tgene\t990\t1010\t.\t+\t.\tID=g3\nchrUn\tsrc\tgene\t5\t9\t.\t+\t.\tID=g4\nchrM\tsrc\tgene\t5\t9\t.\t+\t.\tID=g5\n";
		ConvertFullGenomeCoordsToSplitChromo.main(new String[]{input("f.gff", gff), input("o.bed", OFFSETS), path("s.gff")});
		// g1 (40-90) stays in part1, and g2 (1200-1300) moves to part2 as 200-300. g3 (990-1010)
		// crosses the 1000 boundary and comes out as chr1H_part-1 with unchanged coordinates.
		// chrUn and chrM pass through without the trailing tab that converted lines get.
		assertEquals("chr1H_part1\tsrc\tgene\t40\t90\t.\t+\t.\tID=g1\t\nchr1H_part2\tsrc\tgene\t200\t300\t.\t-\t.\tID=g2\t\n"
				+ "chr1H_part-1\tsrc\tgene\t990\t1010\t.\t+\t.\tID=g3\t\nchrUn\tsrc\tgene\t5\t9\t.\t+\t.\tID=g4\nchrM\tsrc\tgene\t5\t9\t.\t+\t.\tID=g5\n", read(path("s.gff")));
	}

	@Test
	public void convertVariantPositionsToSplitAndBackToFull() throws Exception
	{
		String vcf = "##fileformat=VCFv4.1\n#CHROM\tPOS\tID\tREF\tALT\nchr1H\t1000\t.\tA\tG\nchr1H\t1001\t.\tC\tT\nchrUn\t7\t.\tA\tC\n";
		ConvertVariantPositionsToSplitGenomeCoords.main(new String[]{input("full.vcf", vcf), input("o.bed", OFFSETS), path("split.vcf")});
		// Position 1000 is the last base of part1 and stays 1000, while 1001 becomes part2's 1.
		String split = "##fileformat=VCFv4.1\n#CHROM\tPOS\tID\tREF\tALT\nchr1H_part1\t1000\t.\tA\tG\t\nchr1H_part2\t1\t.\tC\tT\t\nchrUn\t7\t.\tA\tC\n";
		assertEquals(split, read(path("split.vcf")));
		ConvertVariantPositionsToFullGenomeCoords.main(new String[]{path("split.vcf"), path("o.bed"), path("back.vcf")});
		// Converting back restores the original text exactly, without the trailing tabs.
		assertEquals(vcf, read(path("back.vcf")));
		ConvertVariantPositionsToFullGenomeCoords.main(new String[]{input("p.bed", "chr1H_part2\t10\t20\tx\n\t\t\n"), path("o.bed"), path("full.bed")});
		// On a BED-like line, part2's 10 and 20 become 1010 and 1020. A line of empty fields is
		// copied unchanged.
		assertEquals("chr1H\t1010\t1020\tx\n\t\t\n", read(path("full.bed")));
	}

	@Test
	public void convertSNPSpreadsheetToJoinmapFormat() throws Exception
	{
		// a is P1's allele, b is P2's, h is a heterozygote and u is missing or another base. m2
		// has the same allele in both parents and is dropped. m3 has no P1, so C, the sample
		// allele other than P2's T, is taken as a. m4's T in s2 matches neither parent and is u.
		String sheet = "marker\tP1\tP2\ts1\ts2\ts3\ts4\nm1\tA\tG\tA\tG\tA/G\t\nm2\tC\tC\tC\tC\tC\tC\nm3\t\tT\tC\tT\tT\nm4\tA\tG\tA\tT\n";
		// The last argument equals the number of columns in the header row, here and in the next
		// test.
		ConvertSNPSpreadsheetToJoinmapFormat.main(new String[]{input("s.txt", sheet), path("j.txt"), "7"});
		assertEquals("SNP\ts1\ts2\ts3\ts4\t\nm1\ta\tb\th\tu\t\nm3\ta\tb\tb\tu\t\nm4\ta\tu\tu\tu\t\n", read(path("j.txt")));
	}

	@Test
	public void convertSNPSpreadsheetToJoinmapFormatDoesNotTakeHeterozygoteAsParent() throws Exception
	{
		// The heterozygous C/T in s1 is not taken as P1's allele; the homozygous C in s2 is. So s2
		// is a and both C/T samples are h.
		ConvertSNPSpreadsheetToJoinmapFormat.main(new String[]{input("s.txt", "marker\tP1\tP2\ts1\ts2\ts3\nm5\t\tT\tC/T\tC\tC/T\n"), path("j.txt"), "6"});
		assertEquals("SNP\ts1\ts2\ts3\t\nm5\th\ta\th\t\n", read(path("j.txt")));
	}

	/**
	 * Eleven SNP names in the form contig_position. ctgZ is in neither the map nor the BLAST
	 * table, and ctgD has no SNPs.
	 */
	static final String SNP_NAMES = "ctgA_10\nctgA_55\nctgA_90\nctgB_1\nctgC_7\nctgC_8\nctgE_1\nctgE_2\nctgE_3\nctgE_4\nctgZ_1\n";

	@Test
	public void mutantSNPsAnalysisPhysicalMapBasedDrawsOneChartPerChromosome() throws Exception
	{
		// Map columns are contig, chromosome and position. The blank last line is not counted,
		// which gives 5 contigs on 2 chromosomes.
		String map = "ctgA\t1\t5.5\nctgB\t1\t20\nctgC\t1\t42.1\nctgD\t2\t3\nctgE\t2\t60\n\n";
		String out = stdout(() -> MutantSNPsAnalysisPhysicalMapBased.main(new String[]{input("m.txt", map), input("s.txt", SNP_NAMES), path("g.gif")}));
		assertTrue(out.contains("# SNPs parsed = 11\n# contigs parsed = 5\nprocessing entries\n# chromos = 2\n"));
		BufferedImage image = ImageIO.read(new File(path("g.gif")));
		assertEquals(900, image.getWidth());
		// The 900-pixel image is checked in two 450-pixel halves, one per chromosome, and each
		// needs over 100 blue pixels.
		assertTrue(linePixels(image, 0, 450) > 100 && linePixels(image, 450, 900) > 100);
	}

	@Test
	public void mutantSNPsAnalysisPhysicalMapBasedSkipsBlankSNPLine() throws Exception
	{
		String out = stdout(() -> MutantSNPsAnalysisPhysicalMapBased.main(new String[]{input("m.txt", "ctgA\t1\t5.5\n"), input("s.txt", "ctgA_10\n\nctgA_20\n"), path("g.gif")}));
		assertTrue(out.contains("# chromos = 1\nDONE\n"));
	}

	@Test
	public void mutantSNPsBLASTAnalysisChartsSNPCountsAlongEachChromosome() throws Exception
	{
		String hit = "\t98.5\t100\t1\t0\t1\t100\t500\t600\t1e-40\t180\n";
		// Chromosome 1 genes sort as 00200 (ctgA, 3 SNPs), 00300 (ctgC, 2) and 00500 (ctgB, 1).
		// Chromosome 2 holds ctgD with none and ctgE with 4.
		String blast = "ctgA\tBradi1g00200.1" + hit + "ctgB\tBradi1g00500.1" + hit + "ctgC\tBradi1g00300.1" + hit
				+ "ctgD\tBradi2g01000.1" + hit + "ctgE\tBradi2g02000.1" + hit;
		String out = stdout(() -> MutantSNPsBLASTAnalysis.main(new String[]{input("b.tab", blast), input("s.txt", SNP_NAMES)}));
		assertTrue(out.contains("# SNPs parsed = 11\n# contigs parsed = 5\nprocessing BLAST hits\n# chromos = 2\n"));
		// chromosome 1 runs 3, 2, 1 SNPs at hits 1 to 3: a line is drawn only when the points differ
		BufferedImage image = ImageIO.read(new File("chromo1.gif"));
		assertTrue(linePixels(image, 0, image.getWidth()) > 100);
		// The charts are written to the working folder, one per chromosome. delete returning true
		// also shows that each one was written.
		assertTrue(new File("chromo1.gif").delete() && new File("chromo2.gif").delete());
	}

	@Test
	public void mutantSNPsBLASTAnalysisSkipsBlankSNPLine() throws Exception
	{
		String blast = "ctgA\tBradi1g00200.1\t98.5\t100\t1\t0\t1\t100\t500\t600\t1e-40\t180\n";
		String out = stdout(() -> MutantSNPsBLASTAnalysis.main(new String[]{input("b.tab", blast), input("s.txt", "ctgA_1\n\nctgA_2\n")}));
		// The count of 3 includes the blank line.
		assertTrue(out.contains("# SNPs parsed = 3\n"));
		assertTrue(new File("chromo1.gif").delete());
	}

	@Test
	public void removeSNPsFromManifestFileBlanksListedReferences() throws Exception
	{
		String manifest = "snp1\tACG[A/G]TT\tref1\nsnp2\tAAA[C/T]GG\tref2\nsnp3\tCCC[A/T]GG\tref3 \n";
		RemoveSNPsFromManifestFile.main(new String[]{input("l.txt", "ref1\r\nref3\n"), input("m.txt", manifest)});
		// ref1 still matches despite its CR line end, and ref3 despite the manifest's trailing
		// space. Matched lines are blanked, not removed, so the line count stays the same.
		assertEquals("\nsnp2\tAAA[C/T]GG\tref2\n\n", take("cleanedFile.txt"));
	}

	@Test
	public void removeSNPsFromManifestFileKeepsLinesWithoutReference() throws Exception
	{
		RemoveSNPsFromManifestFile.main(new String[]{input("l.txt", "ref1\n"), input("m.txt", "snp1\tACG[A/G]TT\tref1\n\nsnp2\tAAA[C/T]GG\tref2\n")});
		// A blank manifest line stays a blank line.
		assertEquals("\n\nsnp2\tAAA[C/T]GG\tref2\n", take("cleanedFile.txt"));
	}

	@Test
	public void snpEffectPredictorFindsORFsInBothStrandsAndClassifiesSNPs() throws Exception
	{
		// seq3 is the reverse complement of seq1; seq2 has no ORF
		String fasta = ">seq1 first\nCCATGGCTAAATGGCATTGAGGTT\n>seq2\nAAAAAAAAAAAA\n>seq3\nAACCTCAATGCCATTTAGCCATGG\n";
		StringBuilder snps = new StringBuilder("name\tref\tpos\trefAllele\tmajor\tminor\tc6\tc7\tc8\tc9\tc10\tc11\tnumHets\n");
		String[] rows = {"s1 seq1 1 C T", "s2 seq1 8 T C", "s3 seq1 9 A T", "s4 seq1 13 G T", "s5 seq1 22 G A", "s6 seq1 4 T C",
				"s7 seq1 24 T A", "s8 seq3 22 T G"};
		for (String row : rows)
		{
			String[] t = row.split(" ");
			snps.append(t[0] + "\t" + t[1] + "\t" + t[2] + "\t" + t[3] + "\t" + t[3] + "\t" + t[4] + "\tx\tx\tx\tx\tx\tx\t0\n");
		}
		SNPEffectPredictor.main(new String[]{input("tx.fasta", fasta), "true", input("snps.txt", snps.toString())});
		// Codons are counted from 3. s2 at 8 is the third base (offset 2) of GCT at 6-8, and GCC
		// still codes A. s3 at 9 turns AAA into TAA. s5 at 22 lies past the stop at 20, so GGT to
		// GAT is UTR3_PRIME. s1 at 1 and s7 at 24 are reported as too close to the ends.
		String[] detail = take("snps_SNPeffects_detail.txt").split("\n");
		assertEquals("s1\tseq1\t1\tSNP too close to end of reference\tTHREE", detail[1]);
		assertEquals("s2\tseq1\t8\tGCT\tA\t2\tGCC\tA\tSYNONYMOUS_CODING\tTHREE", detail[2]);
		assertEquals("s3\tseq1\t9\tAAA\tK\t0\tTAA\t*\tSTOP_GAINED\tTHREE", detail[3]);
		assertEquals("s4\tseq1\t13\tTGG\tW\t1\tTTG\tL\tNON_SYNONYMOUS_CODING\tTHREE", detail[4]);
		assertEquals("s5\tseq1\t22\tGGT\tG\t1\tGAT\tD\tUTR3_PRIME\tTHREE", detail[5]);
		assertEquals("s6\tseq1\t4\tATG\tM\t1\tACG\tT\tSTART_LOST/NON_SYNONYMOUS\tTHREE", detail[6]);
		assertEquals("s7\tseq1\t24\tSNP too close to end of reference sequence", detail[7]);
		// On seq3 the ORF reads backwards from 22. Its T at 22 is the complement of the A of ATG,
		// so T to G gives CTG, leucine.
		assertEquals("s8\tseq3\t22\tATG\tM\t0\tCTG\tL\tSTART_LOST/NON_SYNONYMOUS\tREVERSED_THREE", detail[8]);
		assertEquals("seq1\t0\t1\t1\t1\t1\t0\t0\t0\t1\t0\nseq2\tno complete ORF found\nseq3\t0\t0\t0\t0\t0\t0\t0\t0\t1\t0\n",
				take("snps_SNPeffects_summary.txt").replaceFirst("^[^\n]*\n", ""));
		// both strands give the same ORF and the same site counts
		String[] stats = take("tx_ORFStats.txt").split("\n");
		// Both strands give an 18-base CDS; seq3's coordinates run from 22 down to 5.
		assertEquals("seq1\tTHREE\t3\t20\t3\t20\t18\t2\t21\t4\t24\t2.0\t15.999993\t", stats[1]);
		assertEquals("seq3\tREVERSED_THREE\t22\t5\t22\t5\t18\t2\t4\t4\t24\t2.0\t15.999993\t", stats[3]);
		// tx_CDS holds seq3's stretch 5 to 22 as given. The allFWD file and the protein file give
		// the same ATG...TGA and MAKWH as seq1. Output names take the input name before its dot.
		assertEquals(">seq1-CDS_From_3_To_20\nATGGCTAAATGGCATTGA\n>seq3-CDS_From_22_To_5\nTCAATGCCATTTAGCCAT\n", take("tx_CDS.fasta"));
		assertEquals(">seq1-CDS_From_3_To_20\nATGGCTAAATGGCATTGA\n>seq3-CDS_From_22_To_5\nATGGCTAAATGGCATTGA\n", take("tx_CDS_allFWD.fasta"));
		assertEquals(">seq1-codingProteinSeq\nMAKWH\n>seq3-codingProteinSeq\nMAKWH\n", take("tx_proteins.fasta"));
	}

	@Test
	public void snpEffectPredictorTakesFileNamesWithoutDot() throws Exception
	{
		String snps = "name\tref\tpos\trefAllele\tmajor\tminor\tc6\tc7\tc8\tc9\tc10\tc11\tnumHets\ns2\tseq1\t8\tT\tT\tC\tx\tx\tx\tx\tx\tx\t0\n";
		// Without a dot, the whole file names, cdna and snpList, serve as prefixes; take is called
		// on each expected output.
		SNPEffectPredictor.main(new String[]{input("cdna", ">seq1\nCCATGGCTAAATGGCATTGAGGTT\n"), "true", input("snpList", snps)});
		for (String name : new String[]{"cdna_ORFStats.txt", "cdna_CDS.fasta", "cdna_CDS_allFWD.fasta", "cdna_proteins.fasta", "snpList_SNPeffects_summary.txt"})
			take(name);
		assertEquals("s2\tseq1\t8\tGCT\tA\t2\tGCC\tA\tSYNONYMOUS_CODING\tTHREE", take("snpList_SNPeffects_detail.txt").split("\n")[1]);
	}

	@Test
	public void snpEffectPredictorWritesNoEffectsForAnUnreadableSNPFile() throws Exception
	{
		// s3's position is not a number, so no effects are written rather than a wrong s3 and no s4
		String snps = "name\tref\tpos\trefAllele\tmajor\tminor\tc6\tc7\tc8\tc9\tc10\tc11\tnumHets\n"
				+ "s2\tseq1\t8\tT\tT\tC\tx\tx\tx\tx\tx\tx\t0\ns3\tseq1\tnine\tA\tA\tT\tx\tx\tx\tx\tx\tx\t0\n"
				+ "s4\tseq1\t13\tG\tG\tT\tx\tx\tx\tx\tx\tx\t0\n";
		SNPEffectPredictor.main(new String[]{input("tb.fasta", ">seq1\nCCATGGCTAAATGGCATTGAGGTT\n"), "true", input("bad.txt", snps)});
		assertFalse(new File("bad_SNPeffects_detail.txt").exists());
	}

	@Test
	public void translateExonPositionsToGenomic() throws Exception
	{
		String head = "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\ts1\n";
		String vcf = "##fileformat=VCFv4.1\n" + head + "TCONS_1\t60\t.\tA\tG\t50\tPASS\tDP=10\tGT\t0/1\n"
				+ "TCONS_1\t50\t.\tC\tT\t40\tPASS\tDP=8\tGT\t1/1\nTCONS_2\t5\tx\tG\tA\t30\tPASS\tDP=3\tGT\t0/1\n"
				+ "TCONS_3\t6\t.\tT\tC\t30\tPASS\tDP=3\tGT\t0/1\nTCONS_4\t12\t.\tA\tG\t30\tPASS\tDP=3\tGT\t0/1\n";
		String exon = "\tCufflinks\texon\t";
		// TCONS_1's first exon, 100-149, holds 50 bases, so transcript position 50 is chr1:149.
		// Position 60 is the 10th base of the second exon, 300 + 9 = 309. TCONS_2's 5 is 1000 + 4
		// = 1004.
		String gtf = "chr1" + exon + "100\t149\t.\t+\t.\ttranscript_id \"TCONS_1\"; exon_number \"1\";\n"
				+ "chr1" + exon + "300\t399\t.\t+\t.\ttranscript_id \"TCONS_1\"; exon_number \"2\";\n"
				+ "chr2" + exon + "1000\t1100\t.\t+\t.\ttranscript_id \"TCONS_2\"; exon_number \"1\";\n"
				+ "chr1" + exon + "304\t320\t.\t+\t.\ttranscript_id \"TCONS_3\"; exon_number \"1\";\n"
				+ "chr3" + exon + "500\t509\t.\t-\t.\ttranscript_id \"TCONS_4\"; exon_number \"1\";\n"
				+ "chr3" + exon + "200\t219\t.\t-\t.\ttranscript_id \"TCONS_4\"; exon_number \"2\";\n";
		// Output follows the VCF order and QUAL is printed as a decimal. The map file keeps every
		// input line, including the dropped duplicate.
		TranslateExonPositionsToGenomic.main(new String[]{input("t.vcf", vcf), input("t.gtf", gtf), path("o.vcf"), path("map.txt")});
		// TCONS_3's SNP lands on chr1:309 as TCONS_1's first one did, and is dropped as a duplicate
		assertEquals(head + "chr1\t309\t.\tA\tG\t50.0\tPASS\tDP=10\tGT\t0/1\nchr1\t149\t.\tC\tT\t40.0\tPASS\tDP=8\tGT\t1/1\n"
				+ "chr2\t1004\tx\tG\tA\t30.0\tPASS\tDP=3\tGT\t0/1\nchr3\t218\t.\tA\tG\t30.0\tPASS\tDP=3\tGT\t0/1\n", read(path("o.vcf")));
		// TCONS_4 is on the minus strand, so its 12th base is the 2nd from the end of its second exon
		assertEquals("TCONS_1\t60\tchr1\t309\nTCONS_1\t50\tchr1\t149\nTCONS_2\t5\tchr2\t1004\nTCONS_3\t6\tchr1\t309\nTCONS_4\t12\tchr3\t218\n", read(path("map.txt")));
	}

	@Test
	public void translateExonPositionsToGenomicSkipsTranscriptsNotInTheGTF() throws Exception
	{
		String head = "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\ts1\n";
		String vcf = "##fileformat=VCFv4.1\n" + head + "TCONS_9\t5\t.\tC\tT\t40\tPASS\tDP=8\tGT\t1/1\n"
				+ "TCONS_2\t5\tx\tG\tA\t30\tPASS\tDP=3\tGT\t0/1\n";
		String gtf = "chr2\tCufflinks\texon\t1000\t1100\t.\t+\t.\ttranscript_id \"TCONS_2\"; exon_number \"1\";\n";
		// TCONS_9 has no exons in the GTF, so it is absent from both outputs.
		TranslateExonPositionsToGenomic.main(new String[]{input("t.vcf", vcf), input("t.gtf", gtf), path("o.vcf"), path("map.txt")});
		assertEquals(head + "chr2\t1004\tx\tG\tA\t30.0\tPASS\tDP=3\tGT\t0/1\n", read(path("o.vcf")));
		assertEquals("TCONS_2\t5\tchr2\t1004\n", read(path("map.txt")));
	}

	@Test
	public void convertSNPManifestsToFASTAWritesIUPACCodes() throws Exception
	{
		ConvertSNPManifestsToFASTA.main(new String[]{input("m.txt", "snp1\tACG[A/G]TT\nsnp2\tAA[C/T]GG\n"), path("m.fasta")});
		// A/G is coded R and C/T is coded Y, the IUPAC codes.
		assertEquals(">snp1\nACGRTT\n>snp2\nAAYGG\n", read(path("m.fasta")));
	}

	static final String REF = ">c1\nAAAACCCCGGGGTTTTACGT\n>c2\nACGTAC\n";
	static final String VCF_HEAD = "##fileformat=VCFv4.1\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\n";

	@Test
	public void snpExtractorCutsFlanksAndSkipsSNPsPastTheEnd() throws Exception
	{
		// With a flank of 4, c1:10 takes bases 6-9 and 11-14. c1:2 has only one base to its left,
		// and c2:6, the last base of c2, has none to its right. c2:9 lies past c2's 6 bases and is
		// left out.
		String vcf = VCF_HEAD + "c1\t10\t.\tG\tA\t50\tPASS\t.\nc1\t2\t.\tA\tT\t50\tPASS\t.\nc2\t6\t.\tC\tG\t50\tPASS\t.\nc2\t9\t.\tC\tG\t50\tPASS\t.\n";
		SNPExtractor.main(new String[]{"4", input("r.fasta", REF), input("a.vcf", vcf), path("out")});
		// Comparing as sets ignores line order.
		assertEquals(new HashSet<String>(Arrays.asList("c1_10\tCCCG[G/A]GGTT", "c1_2\tA[A/T]AACC", "c2_6\tCGTA[C/G]")),
				new HashSet<String>(Arrays.asList(read(path("out.txt")).split("\n"))));
		// In the FASTA the SNP base itself is written as N.
		assertTrue(read(path("out.fasta")).contains(">c1_10\nCCCGNGGTT\n"));
	}

	@Test
	public void snpExtractorIUPACCodesEncodesNeighboursInTheFlanks() throws Exception
	{
		// c1:12 lies 2 bases right of c1:10 and is coded K (G/T) in its flank; c1:7 is an indel, coded N
		String vcf = VCF_HEAD + "c1\t10\t.\tG\tA\t50\tPASS\t.\nc1\t12\t.\tG\tT\t50\tPASS\t.\nc1\t7\t.\tC\tCA\t50\tPASS\t.\n"
				+ "c2\t3\t.\tG\tC\t50\tPASS\t.\n";
		SNPExtractorIUPACCodes.main(new String[]{"4", input("r.fasta", REF), input("a.vcf", vcf), path("o.txt"), path("o.fasta")});
		String out = read(path("o.txt"));
		// c1:10's left flank is 6-9, with the indel at 7 as N. Its right flank is 11-14, with 12
		// as K. c1:12's left flank, 8-11, holds c1:10 as R.
		assertTrue(out.contains("c1\t10\tCNCG[G/A]GKTT\nc1\t12\tCGRG[G/T]TTTT\n") && out.contains("c2\t3\tAC[G/C]TAC\n")
				&& out.contains("\t7\t") && out.contains("[C/CA]"));
		assertTrue(read(path("o.fasta")).contains(">c1_10\nCNCGNGKTT\n>c1_12\nCGRGNTTTT\n"));
	}

	@Test
	public void snpExtractorIUPACCodesEncodesANeighbourAWholeFlankAway() throws Exception
	{
		// c2:1 and c2:5 are 4 bases apart, each on the outermost base of the other's flank
		String vcf = VCF_HEAD + "c2\t1\t.\tA\tG\t50\tPASS\t.\nc2\t5\t.\tA\tT\t50\tPASS\t.\n";
		SNPExtractorIUPACCodes.main(new String[]{"4", input("r.fasta", REF), input("a.vcf", vcf), path("o.txt"), path("o.fasta")});
		// c2:1's right flank, 2-5, ends at c2:5, coded W (A/T). c2:5's left flank, 1-4, starts
		// with c2:1, coded R (A/G).
		assertEquals("c2\t1\t[A/G]CGTW\nc2\t5\tRCGT[A/T]C\n", read(path("o.txt")));
	}
}
