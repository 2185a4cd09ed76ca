/*
 * Checks two snpEff post-processing programs on small inputs. MergeMultipleSNPEffFiles joins
 * per-sample snpEff text files into one table of non-synonymous amino-acid changes, naming genes
 * from a coordinate list. SnpEffAnnotationReformatter regroups a VCF's EFF entries by gene and
 * appends each gene's annotation columns.
 */
package utils.snps.snpEff;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import utils.ProgramTestBase;

public class SnpEffProgramsTest extends ProgramTestBase
{
	/** a line of snpEff's text output */
	static String row(String contig, int pos, String effect, String aa)
	{
		// Only contig, position, effect and the amino-acid pair vary, for example K/E; every other
		// column is fixed.
		return contig + "\t" + pos + "\tA\tG\tSNP\tHom\t50\t10\t\tg1\tgn\tprotein_coding\tT1\t\t1\t" + effect + "\t" + aa + "\taaa/gaa\t10\t300\n";
	}

	@Test
	public void mergeMultipleSNPEffFilesTabulatesNonSynonymousChanges() throws Exception
	{
		// geneB is listed with its start above its end, and ctg2:250 still resolves to it.
		String genes = input("genes.txt", "name\tcontig\torfStart\torfEnd\ngeneA\tctg1\t10\t100\ngeneB\tctg2\t300\t200\n");
		String s1 = input("s1.snpeff.txt", "# Chromo\tPosition\n" + row("ctg1", 20, "NON_SYNONYMOUS_CODING", "K/E")
				+ row("ctg1", 30, "SYNONYMOUS_CODING", "K/K") + row("ctg2", 250, "NON_SYNONYMOUS_CODING", "L/P"));
		String s2 = input("s2.snpeff.txt", row("ctg1", 20, "NON_SYNONYMOUS_CODING", "K/Q") + row("ctg3", 5, "NON_SYNONYMOUS_CODING", "M/I"));
		MergeMultipleSNPEffFiles.main(new String[]{genes, s1, s2});
		String[] out = take("out.txt").split("\n");
		assertEquals("id\tcontig\tposition\teffect\tgene\tref AA\ts1\ts2\t", out[0]);
		// Rows are compared as a set, so their order is not checked. A sample without a record at
		// a site shows the reference amino acid: L for s2 at ctg2_pos_250 and M for s1 at
		// ctg3_pos_5. ctg3 lies in no listed gene, so its gene cell is empty, and the synonymous
		// ctg1:30 record is left out.
		assertEquals(new HashSet<String>(Arrays.asList("ctg1_pos_20\tctg1\t20\tNON_SYNONYMOUS_CODING\tgeneA\tK\tE\tQ\t",
				"ctg2_pos_250\tctg2\t250\tNON_SYNONYMOUS_CODING\tgeneB\tL\tP\tL\t", "ctg3_pos_5\tctg3\t5\tNON_SYNONYMOUS_CODING\t\tM\tM\tI\t")),
				new HashSet<String>(Arrays.asList(out).subList(1, out.length)));
	}

	@Test
	public void snpEffAnnotationReformatterGroupsTranscriptsByGeneAndAddsItsAnnotation() throws Exception
	{
		String eff = "EFF=NON_SYNONYMOUS_CODING(MODERATE|MISSENSE|aAa/aGa|K5R|300|HORVU.Hr1G000050|protein_coding|CODING|HORVU.Hr1G000050.1|1|1),"
				+ "SPLICE_SITE_REGION(LOW||||300|HORVU.Hr1G000050|protein_coding|CODING|HORVU.Hr1G000050.1|1|1)";
		String vcf = "##fileformat=VCFv4.1\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\nchr1H\t100\t.\tA\tG\t50\tPASS\tDP=10;" + eff
				+ "\nchr1H\t200\t.\tC\tT\t50\tPASS\tEFF=INTERGENIC(MODIFIER||||||||||1)\n";
		String annotation = "x\tHORVU.Hr1G000050\tx\tx\tkinase\tGO:0001\tPF0001\tIPR0001\n";
		// The expected text repeats the EFF value without its four-character "EFF=" prefix and
		// with commas turned into semicolons, then adds the gene ID and its annotation fields. The
		// intergenic record at 200 gets chromosome and position only.
		SnpEffAnnotationReformatter.main(new String[]{input("a.vcf", vcf), input("ann.txt", annotation), path("o.txt")});
		// both annotations of transcript .1 are kept
		assertEquals("chromosome\tposition\nchr1H\t100\tHORVU.Hr1G000050\t" + eff.substring(4).replace(',', ';') + ";\tHORVU.Hr1G000050;kinase;GO:0001;PF0001;IPR0001;\t\nchr1H\t200\t\n",
				read(path("o.txt")));
	}
}
