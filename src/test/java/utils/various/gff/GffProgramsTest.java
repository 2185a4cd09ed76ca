/*
 * Runs each GFF and GTF program on small inline inputs, compares the whole output text and checks
 * the fields the two parsers fill. Inputs come from write or input and output paths from path, all
 * inherited from ProgramTestBase; the parser tests capture System.err to require silence on valid
 * input.
 */
package utils.various.gff;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import utils.ProgramTestBase;

public class GffProgramsTest extends ProgramTestBase
{
	/**
	 * Two ctg1 rows and one ctg2 row with types SNP and indel; only the first carries a gene_id.
	 */
	static final String SNP_GFF = "##gff-version 3\nctg1\tsrc\tSNP\t5\t5\t.\t+\t.\tID=s1;gene_id=g1\n"
			+ "ctg2\tsrc\tSNP\t7\t7\t30\t.\t.\tID=s2\nctg1\tsrc\tindel\t15\t16\t.\t+\t.\tID=s4\n";

	@Test
	public void convertGFFtoVCF() throws Exception
	{
		File ref = write("ref.fa", ">chr1 desc\nACGTACGTAC\n>chr2\nGGGGGTTTTT\n");
		File manifests = write("man.txt", "BS00001_51\tm1\tAAAA[A/G]CCCC\nBS00002_51\tm2\tTTTT[T/C]GGGG\n");
		File gff = write("snps.gff", "##gff-version 3\nchr1\tsrc\tSNP\t3\t3\t.\t+\t.\tID=BS00001_51;Note=SYNONYMOUS(x)\n"
				+ "chr2\tsrc\tSNP\t6\t6\t.\t+\t.\tID=BS00002_51\n");
		ConvertGFFtoVCF.main(new String[]{gff.getPath(), ref.getPath(), manifests.getPath(), path("out.vcf")});
		// REF is the reference base at the position (chr1 base 3 is G, chr2 base 6 is T), ALT is
		// the other manifest allele, ID becomes the manifest name, and Note turns into EFF,
		// printed as null when absent; the header chr1 desc is matched as chr1.
		assertEquals("chr1\t3\tm1\tG\tA\t.\t.\tEFF=SYNONYMOUS(x)\t.\t\nchr2\t6\tm2\tT\tC\t.\t.\tEFF=null\t.\t\n", read(path("out.vcf")));
	}

	@Test
	public void convertGFFtoVCFSkipsMarkersMissingFromTheManifests() throws Exception
	{
		File ref = write("ref.fa", ">chr1\nACGTACGTAC\n>chr2\nGGGGGTTTTT\n");
		File manifests = write("man.txt", "BS00001_51\tm1\tAAAA[A/G]CCCC\n");
		File gff = write("snps.gff", "chr2\tsrc\tSNP\t6\t6\t.\t+\t.\tID=BS00009_51\nchr1\tsrc\tSNP\t3\t3\t.\t+\t.\tID=BS00001_51\n");
		ConvertGFFtoVCF.main(new String[]{gff.getPath(), ref.getPath(), manifests.getPath(), path("out.vcf")});
		// BS00009_51 is not in the manifests, so its line is left out and only chr1 is written.
		assertEquals("chr1\t3\tm1\tG\tA\t.\t.\tEFF=null\t.\t\n", read(path("out.vcf")));
	}

	@Test
	public void convertSputnikOutputToGFF() throws Exception
	{
		File in = write("sp.txt", ">ctg1\ndinucleotide 12 : 35 -- length 24 score 24\nACACACACACACACACACACACAC\n"
				+ ">ctg2\nmononucleotide 3 : 14 -- length 12 score 12\nAAAAAAAAAAAA\n");
		ConvertSputnikOutputToGFF.main(new String[]{in.getPath(), path("sp.gff")});
		// Start and end come from the 12 : 35 header, the score is the reported score, and the
		// Name joins repeat type, contig and span.
		assertEquals("ctg1\tSPUTNIK\tSSR\t12\t35\t24\t.\t.\tName=dinucleotide_ctg1_from12_to35\t\n"
				+ "ctg2\tSPUTNIK\tSSR\t3\t14\t12\t.\t.\tName=mononucleotide_ctg2_from3_to14\t\n", read(path("sp.gff")));
	}

	@Test
	public void convertVCFtoGFF() throws Exception
	{
		File vcf = write("in.vcf", "##fileformat=VCFv4.1\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\n"
				+ "chr1\t100\t.\tA\tG\t50.5\tPASS\tDP=3\nchr2\t7\trs1\tC\tT\t12\t.\t.\n");
		ConvertVCFtoGFF.main(new String[]{vcf.getPath(), path("v.gff"), "mysrc"});
		// Header lines are dropped, POS fills both start and end, QUAL becomes the score and the
		// third argument the source.
		assertEquals("chr1\tmysrc\tSNP\t100\t100\t50.5\t.\t.\t.\t\nchr2\tmysrc\tSNP\t7\t7\t12\t.\t.\t.\t\n", read(path("v.gff")));
	}

	@Test
	public void extractCDSFromGFFFile() throws Exception
	{
		File fasta = write("seqs.fa", ">ctg1 desc\nAAACCCGGGTTT\n>ctg2\nATGATGATG\n");
		File gff = write("cds.gff", "##gff\nctg1 desc\tx\tCDS\t4\t9\t.\t+\t0\tID=a\nctg1 desc\tx\tgene\t1\t12\t.\t+\t.\tID=g\n"
				+ "ctg2\tx\tCDS\t1\t3\t.\t-\t0\tID=b\n");
		ExtractCDSFromGFFFile.main(new String[]{fasta.getPath(), gff.getPath(), path("cds.fa")});
		// Only CDS rows are taken: ctg1 bases 4..9 give CCCGGG, and the minus-strand ctg2 span
		// 1..3, ATG, is reverse-complemented to CAT; the ID with a space must match the whole
		// FASTA header.
		assertEquals(">ctg1 desc_CDS_s4_e9\nCCCGGG\n>ctg2_CDS_s1_e3\nCAT\n", read(path("cds.fa")));
	}

	@Test
	public void gffParser() throws Exception
	{
		File gff = write("snp.gff", SNP_GFF);
		PrintStream old = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// System.err is swapped for a buffer and restored in finally so later tests still print to
		// the real stream.
		System.setErr(new PrintStream(err, true));
		try { GFFParser.main(new String[]{gff.getPath()}); } finally { System.setErr(old); }
		assertEquals("", err.toString());
		GFFParser parser = new GFFParser();
		parser.parse(gff);
		assertEquals(3, parser.gffEntries.size());
		// typeNames keeps each type once, in first-seen order, and gffEntryLookup groups entries
		// by sequence ID.
		assertEquals("[SNP, indel]", parser.typeNames.toString());
		assertEquals(2, parser.gffEntryLookup.get("ctg1").size());
		assertEquals("g1", parser.gffEntries.getFirst().geneID);
	}

	@Test
	public void outputSNPSubsetToGFF() throws Exception
	{
		File gff = write("snp.gff", SNP_GFF);
		OutputSNPSubsetToGFF.main(new String[]{gff.getPath(), input("excl.txt", "ctg2\n"), path("sub.gff")});
		// Rows on contigs listed in the exclusion file are dropped; the version header is not
		// copied either.
		assertEquals("ctg1\tsrc\tSNP\t5\t5\t.\t+\t.\tID=s1;gene_id=g1\nctg1\tsrc\tindel\t15\t16\t.\t+\t.\tID=s4\n", read(path("sub.gff")));
	}

	/**
	 * Five feature rows plus a #c comment line; G1 and G2 overlap on the plus strand of ctg1.
	 */
	static final String GTF = "ctg1\tsrc\tgene\t100\t500\t.\t+\t.\tgene_id \"G1\";\n"
			+ "ctg1\tsrc\texon\t100\t200\t.\t+\t.\tgene_id \"G1\"; transcript_id \"G1.1\";\n"
			+ "ctg1\tsrc\tgene\t450\t600\t.\t+\t.\tgene_id \"G2\";\n#c\nctg1\tsrc\tgene\t800\t900\t.\t-\t.\tgene_id \"G3\";\n"
			+ "ctg2\tsrc\tgene\t10\t50\t.\t+\t.\tgene_id \"G4\";\n";

	@Test
	public void findOverlappingGenesFromGTF() throws Exception
	{
		// G2 overlaps the longer G1 on the same strand and is dropped; the GTF lines come back unchanged.
		// GA has exon rows only: it spans 100-1000, so GB at 500-700 lies inside it and is dropped too.
		String gtf = GTF + "ctg3\tsrc\texon\t100\t300\t.\t+\t.\tgene_id \"GA\";\nctg3\tsrc\texon\t500\t700\t.\t+\t.\tgene_id \"GB\";\n"
				+ "ctg3\tsrc\texon\t800\t1000\t.\t+\t.\tgene_id \"GA\";\n"
				// GF lies inside GC though GD and GE lie between them; GD overlaps the longer GE on the minus strand.
				// ctg5 has only GC, already met on ctg4, so it has no new gene to compare.
				+ "ctg4\tsrc\tgene\t100\t1000\t.\t+\t.\tgene_id \"GC\";\nctg5\tsrc\tgene\t5\t50\t.\t+\t.\tgene_id \"GC\";\n"
				+ "ctg4\tsrc\tgene\t200\t300\t.\t-\t.\tgene_id \"GD\";\nctg4\tsrc\tgene\t250\t400\t.\t-\t.\tgene_id \"GE\";\n"
				+ "ctg4\tsrc\tgene\t400\t500\t.\t+\t.\tgene_id \"GF\";\n";
		FindOverlappingGenesFromGTF.main(new String[]{input("in.gtf", gtf), path("out.gtf")});
		// The G2 pattern also removes the #c line after it, so comment lines are expected not to
		// be copied.
		assertEquals(gtf.replaceAll("ctg1\tsrc\tgene\t450.*\n#c\n", "").replaceAll("ctg3.*GB.*\n", "").replaceAll("ctg4.*G[DF].*\n", ""),
				read(path("out.gtf")));
		utils.entities.GTFEntry exon = GTFParser.parse(new File(path("out.gtf"))).get(1);
		// Index 1 is the G1 exon; quoted attribute values come back without quotes, both as fields
		// and in attributeLookup.
		assertEquals("G1 G1.1 G1.1", exon.geneID + " " + exon.transcriptID + " " + exon.attributeLookup.get("transcript_id"));
	}

	@Test
	public void gtfParser() throws Exception
	{
		File gtf = write("in.gtf", GTF);
		PrintStream old = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err, true));
		try { GTFParser.main(new String[]{gtf.getPath()}); } finally { System.setErr(old); }
		assertEquals("", err.toString());
		java.util.LinkedList<utils.entities.GTFEntry> entries = GTFParser.parse(gtf);
		// Five entries from six lines: the #c comment is skipped, which puts G3 at index 3.
		assertEquals(5, entries.size());
		assertEquals("ctg1 800 900 - G3", entries.get(3).seqID + " " + entries.get(3).start + " " + entries.get(3).end
				+ " " + entries.get(3).strand + " " + entries.get(3).geneID);
	}
}
