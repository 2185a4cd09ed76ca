/*
 * Runs the utils.paralogs programs on small hand-built tables and GTF, FASTA and BLAST files, then
 * checks their text output. EnsemblAnalysis and the PAML pipeline write into the working folder,
 * so those tests remove their files in finally blocks. The Strudel tests share one BLAST table and
 * reuse the map files between runs. One run takes BLAST XML built with the builders of
 * BLASTXMLParsersTest.
 */
package utils.paralogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static utils.blast.xmlparser.BLASTXMLParsersTest.hit;
import static utils.blast.xmlparser.BLASTXMLParsersTest.iteration;
import static utils.blast.xmlparser.BLASTXMLParsersTest.xml;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import utils.ProgramTestBase;

public class ParalogsTest extends ProgramTestBase {

	@Test
	public void ensemblAnalysis() throws Exception {
		// m fills the columns between a member's stable id and its taxon id. Each row ends with
		// chromosome, start and end, and the homology lines below carry chromosome and start.
		String m = "\t1\tENSEMBLGENE\t";
		File member = write("member.txt", "12\tOs01g0100100" + m + "39947\t1\tN\tN\tx\t1\t2983\t10815\n"
				+ "123\tMLOC_10001" + m + "112509\t2\tN\tN\tx\t2H\t500\t900\n"
				+ "7\tBradi1g00100" + m + "15368\t3\tN\tN\tx\tBd1\t100\t400\n"
				+ "8\tAT1G01010" + m + "3702\t4\tN\tN\tx\t1\t100\t400\n");
		// member 12 in homology 345 and member 123 in homology 45 are two homology members
		File hm = write("hm.txt", "345\t12\t0\tc\t90.5\t80.1\n345\t123\t0\tc\t88.0\t79.0\n45\t123\t0\tc\t70.0\t60.0\n"
				+ "45\t7\t0\tc\t75.0\t61.0\n46\t7\t0\tc\t75.0\t61.0\n46\t8\t0\tc\t75.0\t61.0\n");
		File hom = write("hom.txt", "345\t1\tortholog_one2one\n45\t1\tortholog_one2many\n46\t1\tortholog_one2one\n");
		String[] out = { "members_out.txt", "homologyMembers_out.txt", "homologies_out.txt" };
		try {
			EnsemblAnalysis.main(new String[] { member.getPath(), hm.getPath(), hom.getPath() });
			// sortedLines makes the check independent of write order. The header lines sort last
			// because letters follow digits.
			assertEquals(Arrays.asList("12\tOs01g0100100\t39947", "123\tMLOC_10001\t112509", "7\tBradi1g00100\t15368",
					"member.member_id\tmember.stable_id\tmember.taxon_id"), sortedLines(out[0]));
			assertEquals(Arrays.asList("12\t345", "123\t345", "123\t45", "7\t45", "7\t46",
					"homologyMember.member_id\thomologyMember.homology_id"), sortedLines(out[1]));
			List<String> homologies = sortedLines(out[2]);
			// The three lines are homologies 345 and 45 plus the header. Member 8 (taxon 3702) is
			// not among the kept members, and homology 46, which pairs 7 with 8, gets no line. 7's
			// membership in 46 is still kept.
			assertEquals(3, homologies.size());
			// the barley member comes first
			assertEquals("345\tortholog_one2one\tMLOC_10001\t2H\t500\t88.0\t79.0\tOs01g0100100\t1\t2983\t90.5\t80.1\t", homologies.get(0));
			// Each line gives the homology id and type, then the barley member's id, chromosome,
			// start and its two percentages from hm.txt, then the same for the other member. So
			// 345 carries 88.0 and 79.0 from row 345/123, and 90.5 and 80.1 from row 345/12.
			assertEquals("45\tortholog_one2many\tMLOC_10001\t2H\t500\t70.0\t60.0\tBradi1g00100\tBd1\t100\t75.0\t61.0\t", homologies.get(1));
		} finally {
			// The outputs land in the working folder and are removed even when an assertion fails.
			for (String name : out) new File(name).delete();
		}
	}

	@Test
	public void findOverlappingGenesFromGTF() throws Exception {
		StringBuilder gtf = new StringBuilder();
		// Columns are chromosome, start, end, strand and gene. gA has two exons. gC (400-500, 101
		// bases) and gD (480-700, 221 bases) overlap on opposite strands.
		String[][] exons = { { "chr1", "1", "50", "+", "gA" }, { "chr1", "60", "100", "+", "gA" }, { "chr1", "200", "300", "+", "gB" },
				{ "chr1", "400", "500", "+", "gC" }, { "chr1", "480", "700", "-", "gD" }, { "chr1", "900", "950", "+", "gE" },
				{ "chr2", "10", "20", "+", "gF" }, { "chr3", "1", "1000", "+", "gG" }, { "chr3", "100", "200", "-", "gH" },
				{ "chr3", "500", "600", "-", "gI" } };
		for (String[] e : exons)
			gtf.append(e[0] + "\tsrc\texon\t" + e[1] + "\t" + e[2] + "\t.\t" + e[3] + "\t.\tgene_id \"" + e[4] + "\"; transcript_id \"" + e[4] + ".1\";\n");
		File usable = new File(tmp.getRoot(), "usable.txt");
		File unusable = new File(tmp.getRoot(), "unusable.txt");
		FindOverlappingGenesFromGTF.main(new String[] { input("in.gtf", gtf.toString()), usable.getPath(), unusable.getPath() });
		// gC overlaps the bigger gD on the other strand; gH and gI both lie inside gG on the other strand; every other gene is listed once
		assertEquals("gA\ngB\ngD\ngE\ngF\ngG\n", read(usable));
		assertEquals("gC\ngH\ngI\n", read(unusable));
	}

	static final String BLAST = "MLOC_1.1\tBradi1g1.1\t85.0\t900\t100\t2\t1\t900\t11\t910\t0.0\t1200\n"
			+ "MLOC_1.1\tMLOC_1.1\t100.0\t1000\t0\t0\t1\t1000\t1\t1000\t0.0\t1800\n"
			+ "MLOC_1.1\tMLOC_2.1\t80.0\t400\t50\t1\t1\t400\t1\t400\t1e-50\t250\n"
			+ "MLOC_2.1\tBradi2g2.1\t90.0\t550\t40\t1\t1\t550\t1\t550\t1e-120\t700\n"
			+ "MLOC_3.1\tBradi1g1.1\t90.0\t700\t40\t1\t1\t700\t1\t700\t1e-150\t800\n";

	@Test
	public void generateStrudelFormatFromTopBLASTHits() throws Exception {
		char[] seqs = new char[1000];
		Arrays.fill(seqs, 'A');
		String s = new String(seqs);
		// Runs of A set each length: MLOC_1.1 1000, MLOC_2.1 800, MLOC_3.1 900, Bradi1g1.1 1200
		// and Bradi2g2.1 600.
		File fasta = write("seqs.fa", ">MLOC_1.1\n" + s + "\n>MLOC_2.1\n" + s.substring(200) + "\n>MLOC_3.1\n" + s.substring(100)
				+ "\n>Bradi1g1.1\n" + s + s.substring(800) + "\n>Bradi2g2.1\n" + s.substring(400) + "\n");
		File out = new File(tmp.getRoot(), "out");
		GenerateStrudelFormatFromTopBLASTHits.main(new String[] { input("blast.txt", BLAST),
				input("barley.map", "MLOC_1.1\t1\t10\nMLOC_2.1\t3\t55\nMLOC_3.1\t2\t7\n"),
				input("brachy.map", "Bradi1g1\t1\t100\nBradi2g2\t2\t200\n"), out.getPath(), "true",
				input("usable.txt", "MLOC_1\nMLOC_2\n"), fasta.getPath() });
		// the self hit, the short weak hit and the hit of the unusable MLOC_3 are filtered out
		String[] table = read(new File(out.getPath() + ".txt")).split("\n");
		assertEquals(3, table.length);
		// After the twelve BLAST columns come the barley map entry, the brachy map entry (named
		// without .1), both sequence lengths, and the alignment length as a percentage of each. So
		// 900 of 1000 is 90.0 and 900 of 1200 is 75.0. For MLOC_2.1, 550 of 800 is 68.75 and 550
		// of 600 is 91.66667.
		assertEquals("MLOC_1.1\tBradi1g1.1\t85.0\t900\t100\t2\t1\t900\t11\t910\t0E0\t1200.0\tMLOC_1.1\t1\t10\tBradi1g1\t1\t100\t1000\t1200\t90.0\t75.0\t", table[1]);
		assertEquals("MLOC_2.1\tBradi2g2.1\t90.0\t550\t40\t1\t1\t550\t1\t550\t1E-120\t700.0\tMLOC_2.1\t3\t55\tBradi2g2\t2\t200\t800\t600\t68.75\t91.66667\t", table[2]);
		// Features are listed per species, ordered by chromosome, followed by one homolog line per
		// kept hit with its e-value.
		assertEquals("feature\tbarley\t1\tMLOC_1.1\tgene\t10\t\nfeature\tbarley\t3\tMLOC_2.1\tgene\t55\t\n"
				+ "feature\tbrachy\t1\tBradi1g1\tgene\t100\t\nfeature\tbrachy\t2\tBradi2g2\tgene\t200\t\n"
				+ "homolog\tbarley\tMLOC_1.1\tbrachy\tBradi1g1\t0E0\t\nhomolog\tbarley\tMLOC_2.1\tbrachy\tBradi2g2\t1E-120\t\n",
				read(new File(out.getPath() + ".strudel")));
		// in BLAST XML a hit is named by its whole FASTA header; its length is found by the name up to the first space
		GenerateStrudelFormatFromTopBLASTHits.main(new String[] { input("blast.xml", xml(iteration("MLOC_2.1", 800,
				hit("Bradi2g2.1 second subject", 1, 160, 1, "1e-90").replace("296.5", "350")))), path("barley.map"),
				path("brachy.map"), out.getPath(), "true", path("usable.txt"), fasta.getPath() });
		// The alignment length of 160 gives 160 of 800 = 20.0 and 160 of 600 = 26.666668 at float
		// precision. The e-value and the bit score come from the XML; the replace raises the bit
		// score to 350.
		assertEquals("MLOC_2.1\tBradi2g2.1 second subject\t95.0\t160\t5\t2\t1\t160\t21\t180\t1E-90\t350.0\tMLOC_2.1\t3\t55\tBradi2g2\t2\t200\t800\t600\t20.0\t26.666668\t",
				read(new File(out.getPath() + ".txt")).split("\n")[1]);
		// three brachy genes share one position; Bradi3g1 is hit twice and is still one feature
		GenerateStrudelFormatFromTopBLASTHits.main(new String[] { input("blast3.txt", SAME_POSITION_HITS), path("barley.map"), input("3/brachy.map", SAME_POSITION_MAP),
				out.getPath(), "true", path("usable.txt"), input("seqs3.fa", ">MLOC_1.1\n" + s + "\n>MLOC_2.1\n" + s + "\n>Bradi3g1.1\n" + s
						+ "\n>Bradi3g2.1\n" + s + "\n>Bradi3g3.1\n" + s + "\n") });
		// Splitting on the feature text gives exactly two pieces only when it occurs exactly once.
		assertEquals(2, read(new File(out.getPath() + ".strudel")).split("\tBradi3g1\tgene").length);
	}

	static final String SAME_POSITION_HITS = "MLOC_1.1\tBradi3g1.1\t90.0\t600\t40\t1\t1\t600\t1\t600\t1e-100\t700\n"
			+ "MLOC_1.1\tBradi3g2.1\t90.0\t600\t40\t1\t1\t600\t1\t600\t1e-100\t700\n"
			+ "MLOC_1.1\tBradi3g3.1\t90.0\t600\t40\t1\t1\t600\t1\t600\t1e-100\t700\n"
			+ "MLOC_2.1\tBradi3g1.1\t90.0\t600\t40\t1\t1\t600\t1\t600\t1e-100\t700\n";
	/**
	 * All three brachy genes sit on chromosome 4 at position 5.
	 */
	static final String SAME_POSITION_MAP = "Bradi3g1\t4\t5\nBradi3g2\t4\t5\nBradi3g3\t4\t5\n";

	@Test
	public void strudelFormatFromBLASTHitsBasic() throws Exception {
		File out = new File(tmp.getRoot(), "basic");
		// Without the usable list and the sequences, MLOC_3.1's hit is kept. Barley features are
		// ordered by chromosome, so MLOC_3.1 (2) comes between MLOC_1.1 (1) and MLOC_2.1 (3).
		StrudelFormatFromBLASTHitsBasic.main(new String[] { input("blast.txt", BLAST),
				input("barley.map", "MLOC_1.1\t1\t10\nMLOC_2.1\t3\t55\nMLOC_3.1\t2\t7\n"),
				input("brachy.map", "Bradi1g1\t1\t100\nBradi2g2\t2\t200\n"), out.getPath(), "true" });
		// hits to barley genes have no entry in the brachy map and are left out
		assertEquals("feature\tbarley\t1\tMLOC_1.1\tgene\t10\t\nfeature\tbarley\t2\tMLOC_3.1\tgene\t7\t\nfeature\tbarley\t3\tMLOC_2.1\tgene\t55\t\n"
				+ "feature\tbrachy\t1\tBradi1g1\tgene\t100\t\nfeature\tbrachy\t2\tBradi2g2\tgene\t200\t\n"
				+ "homolog\tbarley\tMLOC_1.1\tbrachy\tBradi1g1\t0E0\t\nhomolog\tbarley\tMLOC_2.1\tbrachy\tBradi2g2\t1E-120\t\n"
				+ "homolog\tbarley\tMLOC_3.1\tbrachy\tBradi1g1\t1E-150\t\n", read(new File(out.getPath() + ".strudel")));
		// three brachy genes share one position; Bradi3g1 is hit twice and is still one feature
		StrudelFormatFromBLASTHitsBasic.main(new String[] { input("blast3.txt", SAME_POSITION_HITS), path("barley.map"), input("3/brachy.map", SAME_POSITION_MAP),
				out.getPath(), "true" });
		assertEquals(2, read(new File(out.getPath() + ".strudel")).split("\tBradi3g1\tgene").length);
	}

	@Test
	public void paralogsPAMLPipeline() throws Exception {
		// runs the MACSE stand-in (stubs/install.sh) and Debian's yn00 in the working folder (target/scratch)
		String a = "ATGGCTAAAGGTCTTGAAACCCGTTTAGCAGGCATTGATTCACCGGAATTTCTGAAGGCAATCGATAAGCCCTTGAAAGAACGCTATTGGTGA";
		String b = "ATGGCAAAAGGCCTAGAGACTCGTTTAGCTGGAATCGATTCGCCAGAATTCCTCAAAGCGATTGACAAACCATTGAAGGAGCGTTATTGGTAA";
		String c = "ATGGCTAAAGGTCTTGAAACCCGTTTAGCAGGCATTGATTCACCGCTGAAAGAACGCTATTGGTAG";
		// MLOC_4.1's header has no dash; MLOC_9.9 is not in the file, and MLOC_5.1's empty sequence fails the last pair
		File cds = write("cds.fa", ">MLOC_1.1-cds\n" + a + "\n>MLOC_2.1-cds\n" + b + "\n>MLOC_3.1-cds\n" + c + "\n>MLOC_4.1\n" + b + "\n>MLOC_5.1-cds\n");
		File pairs = write("pairs.txt", "MLOC_1.1\tMLOC_2.1\nMLOC_1.1\tMLOC_3.1\nMLOC_1.1\tMLOC_9.9\nMLOC_1.1\tMLOC_5.1\n");
		File results = new File(tmp.getRoot(), "results.txt");
		try {
			// The results hold only the two pairs that ran. The pair with the absent MLOC_9.9 and
			// the pair with the empty MLOC_5.1 have no line.
			ParalogsPAMLPipeline.main(new String[] { cds.getPath(), pairs.getPath(), results.getPath(), "-gc_def 1" });
			// the first pair differs only at synonymous sites; the second pair is one sequence with a deletion
			assertEquals("sequence 1\tsequence 2\tdN\tdS\nMLOC_1.1\tMLOC_2.1\t-0.0000\t2.4513\nMLOC_1.1\tMLOC_3.1\t-0.0000\t-0.0000\n", read(results));
			String nuc = read(new File("1_yn00Input.nuc"));
			// Per-pair files are numbered from 0 in the order of pairs.txt, so 1_ is MLOC_1.1 with
			// MLOC_3.1. The yn00 input starts with the count of sequences and of sites; 90 is the
			// first 90 of a's 93 bases, without its last codon.
			assertTrue(nuc.startsWith("2  90\nMLOC_1.1\n" + a.substring(0, 90) + "\nMLOC_3.1\n"));
			// Pair 2 names MLOC_9.9, which the FASTA lacks, so no input file is made for it.
			assertFalse(new File("2_input.fasta").exists());
		} finally {
			// The pattern covers the per-pair files numbered 0 to 3 and the yn00 control and
			// result files left in the working folder.
			for (File f : new File(".").listFiles())
				if (f.getName().matches("[0-3]_(input.fasta|macse_DNA.fasta|yn00Input.nuc|yn00Output.txt)|yn00.ctl|2YN\\..*|rst1?|rub"))
					f.delete();
		}
	}
}
