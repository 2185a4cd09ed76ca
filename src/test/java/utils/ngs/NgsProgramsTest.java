/*
 * Runs each program of utils.ngs once on a few hand-written records and checks its output text
 * exactly. Most inputs and outputs go through the base class's input, write and path helpers.
 * Several programs write into the working folder instead, so those tests delete what they make
 * right after reading it, or in finally blocks. Many expected strings are cut from the same
 * constants as the inputs by substring, so changing a constant moves both sides of the check.
 */
package utils.ngs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import utils.ProgramTestBase;

/** One run per program of utils.ngs on a small hand-made input. */
public class NgsProgramsTest extends ProgramTestBase {

	static final String S40 = "ACGTACGTACGTACGTACGTACGTACGTACGTACGTACGT";

	/**
	 * Deletes depth first, because a folder must be empty before File.delete removes it. listFiles
	 * returns null for a plain file or a missing path, which ends the recursion there. The results
	 * of delete are not checked, so names that were never created are passed over quietly.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}

	// runs the runMapping stand-in from stubs/install.sh, in the working folder (target/scratch);
	// without ampliconSeqs.fasta the mapping fails, which is reported once and the run ends
	@Test(timeout = 30000)
	public void assembleBinned454Reads() throws Exception {
		// Relative paths resolve against the working folder, not the temporary folder, so the
		// finally block has to list every name made here.
		File files = new File("files");
		files.mkdir();
		write(new File("ampliconSeqs.fasta"), ">amp1\nTTTTACGGATCCGATTACAGGCATGCAAGCTTGGG\n>amp2\nGGGGCCCCAAAATTTTGCGC\n");
		write(new File(files, "bin1.msf"), ">rA\nGGATCCGATTAC\n>rB\nTGCATGCCTGTA\n>rC\nNNNN\n");
		try {
			AssembleBinned454Reads.main(new String[0]);
			String ace = read(new File("bin1.ace"));
			// The contig GGATCCGATTACAGGCATGCA is 21 bases, a stretch of amp1. rA sits at 1 to 12
			// as given. rB reverse-complemented is TACAGGCATGCA, which fits at 10 to 21, hence "AF
			// rB C 10". The all-N rC is not one of the contig's two reads.
			assertTrue(ace, ace.startsWith("AS 1 2\n\nCO contig00001 21 2 0 U\nGGATCCGATTACAGGCATGCA\n"));
			assertTrue(ace, ace.contains("AF rA U 1\nAF rB C 10\n"));
			new File("ampliconSeqs.fasta").delete();
			String out = stdout(() -> AssembleBinned454Reads.main(new String[0]));
			// split with limit -1 keeps trailing empty pieces, so the piece count minus one is
			// exactly the number of occurrences, even when the text ends with the marker.
			assertEquals(out, 1, out.split("exit value = 2\n", -1).length - 1);
			assertTrue(out, out.endsWith("RUN COMPLETE====================\n"));
		} finally {
			// ampliconSeqs.fasta is listed again in case an assertion fails before it was deleted
			// above.
			for (String n : new String[] { "files", "bin1_results", "bin1.ace", "bin1.log", "ampliconSeqs.fasta" }) delete(new File(n));
		}
	}

	@Test
	public void computeRPKMFromIDXStats() throws Exception {
		// Columns are name, length, mapped reads and unmapped reads. Total mapped is 1,000,000,
		// since the "*" row adds none. So chr1 gives 250000 / 2 kb / 1 million = 125000, and chr2
		// gives 750000 / 1 kb / 1 = 750000. The "*" row is not in the output.
		File in = write("s1.idxstats.txt", "chr1\t2000\t250000\t3\nchr2\t1000\t750000\t0\n*\t0\t0\t20\n");
		ComputeRPKMFromIDXStats.main(new String[] { in.getPath() });
		// The output is named from the input up to its first dot (s1) and lands in the working
		// folder. It is deleted before the assertion, so a failure leaves nothing behind.
		File out = new File("s1.rpkm.out");
		String text = read(out);
		out.delete();
		assertEquals("refSeqName\trefSeqLength\tnumMappedReads\ts1_RPKM\nchr1\t2000\t250000\t125000\nchr2\t1000\t750000\t750000\n", text);
	}

	@Test
	public void convertFastaAndFastq() throws Exception {
		// The header is cut at its first space and r1's two sequence lines are joined into ACGTAC.
		// The plus line repeats the name, and every base gets quality D.
		ConvertFastaToFastq.main(new String[] { input("cf.fa", ">r1 desc\nACGT\nAC\n>r2\nGGG\n") });
		File out = new File("cf.fastq");
		String fastq = read(out);
		out.delete();
		assertEquals("@r1\nACGTAC\n+r1\nDDDDDD\n@r2\nGGG\n+r2\nDDD\n", fastq);

		File fa = new File(tmp.getRoot(), "o.fa"), qual = new File(tmp.getRoot(), "o.qual");
		ConvertFastqToFasta.main(new String[] { input("in.fastq", "@r1\nACGTA\n+\n!+5?I\n@r2\nACG\n+\n555\n"), fa.getPath(), qual.getPath(), "4" });
		assertEquals(">r1\nACGTA\n", read(fa));
		assertEquals(">r1\n0 10 20 30 40 \n", read(qual));
	}

	@Test
	public void convertIlluminaExportToFastq() throws Exception {
		File out = new File(tmp.getRoot(), "s.fastq");
		// The first two fields are joined by an underscore and the next four by colons, with the
		// eighth after a slash; the seventh field (0) does not appear. Sequence and quality are
		// copied unchanged.
		ConvertIlluminaExportToFastq.main(new String[] { input("s_export.txt", "HWI\t42\t3\t7\t1021\t455\t0\t1\tACGTN\tbbbBa\tchr1.fa\t\t100\tF\n"), out.getPath() });
		assertEquals("@HWI_42:3:7:1021:455/1\nACGTN\n+HWI_42:3:7:1021:455/1\nbbbBa\n", read(out));
	}

	/**
	 * r1 and r2 map to c1 and r3 is unmapped (flag 4). r1 has a second line with flag 256, a
	 * secondary alignment, to c2.
	 */
	static final String SAM = "@SQ\tSN:c1\tLN:100\nr1\t0\tc1\t1\t60\t4M\t*\t0\t0\tACGT\tIIII\nr2\t0\tc1\t5\t60\t4M\t*\t0\t0\tACGT\tIIII\n"
			+ "r3\t4\t*\t0\t0\t*\t*\t0\t0\tACGT\tIIII\nr1\t256\tc2\t9\t0\t4M\t*\t0\t0\tACGT\tIIII\n";

	@Test
	public void samPrograms() throws Exception {
		File sam = write("a.sam", SAM), counts = new File(tmp.getRoot(), "counts.txt"), uniq = new File(tmp.getRoot(), "uniq.sam");
		CountReadsInSAMFile.main(new String[] { sam.getPath(), input("c.fa", ">c1 first\nACGT\n>c2 second\nAC\n>c3 none\nA\n"), counts.getPath(), "true" });
		// c1 counts r1 and r2, and c2 only the secondary r1. c3 has no reads but is still listed
		// with 0. Names are the headers' first words.
		assertEquals("c1\t2\nc2\t1\nc3\t0\n", read(counts));
		RemoveMultiMappedReadsFromSAMFile.main(new String[] { sam.getPath(), uniq.getPath() });
		// The expected text runs from the first r1 line up to the flag-256 line. The @SQ header
		// and the secondary line go, while the primary r1 and the unmapped r3 stay.
		assertEquals(SAM.substring(SAM.indexOf("r1"), SAM.lastIndexOf("r1")), read(uniq));
	}

	// with "true", a contig header that has no annotation is named by its whole header
	@Test
	public void countReadsHeaderWithoutSpace() throws Exception {
		File counts = new File(tmp.getRoot(), "counts.txt");
		CountReadsInSAMFile.main(new String[] { write("a.sam", SAM).getPath(), input("c.fa", ">c1 first\nACGT\n>c2\nAC\n"), counts.getPath(), "true" });
		assertEquals("c1\t2\nc2\t1\n", read(counts));
	}

	static final String AD = "@r1 x\nAAAAGGGGCCCC\n+\nIIIIIIIIIIII\n@r2 y\nGGGGCCCCTTTT\n+\nIIIIIIIIIIII\n@r3 z\nACACACACACAC\n+\n@@@@@@@@@@@@\n";

	// the outputs go beside the input, named from its file name, though its folder has a dot
	@Test
	public void adapterPrograms() throws Exception {
		File in = write("run.1/ad.fastq", AD);
		FastqAdapterRemoval.main(new String[] { in.getPath(), "AAAA" });
		assertEquals(AD.substring(0, AD.indexOf("@r2")), read(path("run.1/ad.seqsWithAdapter.fastq")));
		assertEquals(AD.substring(AD.indexOf("@r2")), read(path("run.1/ad.adapterFreeSeqs.fastq")));

		FastqAdapterTrimmer.main(new String[] { in.getPath(), "AAAA", "TTTT" });
		assertEquals(AD.substring(0, AD.indexOf("@r3")), read(path("run.1/ad.seqsWithAdapter.txt")));
		// r1 loses its leading AAAA and r2 its trailing TTTT, each with the matching four quality
		// letters. r3 is copied as it is, and only r1 and r2 are listed as having an adapter.
		assertEquals("@r1 x\nGGGGCCCC\n+\nIIIIIIII\n@r2 y\nGGGGCCCC\n+\nIIIIIIII\n" + AD.substring(AD.indexOf("@r3")),
				read(path("run.1/ad.adapterTrimmedReads.txt")));

		// only a 100% identity HSP to an adapter named in the FASTA removes a read; blastn names the
		// read and the adapter by the first word of their headers
		File blast = write("bl.blast", "r1\tAd1\t100.000\t4\t0\t0\t1\t4\t1\t4\t0.5\t8.1\nr2\tAd1\t90.00\t10\t1\t0\t1\t10\t1\t10\t0.5\t8.1\n");
		FastqAdapterRemovalBLASTBased.main(new String[] { in.getPath(), input("ad.fa", ">Ad1 TruSeq adapter\nAAAA\n"), blast.getPath() });
		assertEquals(AD.substring(AD.indexOf("@r2")), read(path("run.1/ad.cleanedSeqs.fastq")));
	}

	@Test
	public void qualityFilterAndTrimmer() throws Exception {
		// With offset 33, "#" is quality 2 and "I" is 40. p1 has two low bases at the start, one
		// at 22 and three at the end. p2 is all 40, and p3 starts with sixteen low bases.
		String q1 = "@p1 1:N\n" + S40 + "\n+\n##IIIIIIIIIIIIIIIIIII#IIIIIIIIIIIIIII###\n"
				+ "@p2 1:N\n" + S40 + "\n+\nIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIII\n"
				+ "@p3 1:N\n" + S40 + "\n+\n################IIIIIIIIIIIIIIIIIIIIIIII\n";
		File in1 = write("q_1.fastq", q1), in2 = write("q_2.fastq", q1.replace(" 1:N", " 2:N"));
		FastqQualityFilter.main(new String[] { "33", "20", in1.getPath() });
		assertEquals(q1.substring(q1.indexOf("@p2"), q1.indexOf("@p3")), read(new File(in1.getPath() + ".filtered")));

		FastqQualityTrimmer.main(new String[] { "33", "20", "false", "true", "true", "S1", in1.getPath(), in2.getPath() });
		// In p1 the two leading and three trailing low bases are cut, leaving 35. The low base
		// inside (S40's C at 22) becomes N and keeps its "#". Only p2 passes the filter above, p3
		// is not written here, and headers gain the S1_ prefix in both mate files.
		String p1 = "\nGTACGTACGTACGTACGTANGTACGTACGTACGTA\n+\nIIIIIIIIIIIIIIIIIII#IIIIIIIIIIIIIII\n";
		String p2 = "\n" + S40 + "\n+\nIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIII\n";
		assertEquals("@S1_p1 1:N" + p1 + "@S1_p2 1:N" + p2, read(new File(in1.getPath() + ".qualTrimmed")));
		assertEquals("@S1_p1 2:N" + p1 + "@S1_p2 2:N" + p2, read(new File(in2.getPath() + ".qualTrimmed")));
	}

	// an empty read has an empty quality line, which passes; the reads after it are still filtered
	@Test
	public void qualityFilterEmptyRead() throws Exception {
		String fq = "@e1\n\n+\n\n@e2\nACGT\n+\nIIII\n";
		File in = write("e.fastq", fq);
		FastqQualityFilter.main(new String[] { "33", "20", in.getPath() });
		assertEquals(fq, read(new File(in.getPath() + ".filtered")));
	}

	// mates whose headers have no space are matched by the whole header
	@Test
	public void qualityTrimmerHeadersWithoutSpace() throws Exception {
		String fq = "@p1\n" + S40 + "\n+\nIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIII\n";
		File in1 = write("n_1.fastq", fq), in2 = write("n_2.fastq", fq);
		FastqQualityTrimmer.main(new String[] { "33", "20", "false", "false", "false", "S1", in1.getPath(), in2.getPath() });
		assertEquals(fq, read(new File(in1.getPath() + ".qualTrimmed")));
		assertEquals(fq, read(new File(in2.getPath() + ".qualTrimmed")));
	}

	// an empty read is discarded; the reads after it are still trimmed and written
	@Test
	public void qualityTrimmerEmptyRead() throws Exception {
		String fq = "@p1\n" + S40 + "\n+\nIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIII\n";
		File in = write("et.fastq", "@e1\n\n+\n\n" + fq);
		FastqQualityTrimmer.main(new String[] { "33", "20", "false", "false", "false", "S1", in.getPath() });
		assertEquals(fq, read(new File(in.getPath() + ".qualTrimmed")));
	}

	static final String FQ = "@r1\nACGTAC\n+r1\nIIIIII\n@r2\nACG\n+r2\nIII\n@r3\nACGTAC\n+r3\n######\n";

	@Test
	public void readPrefixDedupAndTrim() throws Exception {
		// The prefix s1_ comes from the input name up to its first dot. It goes onto the @ line
		// and onto the named + line.
		File in = write("s1.R1.fastq", FQ), out = new File(tmp.getRoot(), "out.fastq");
		FastqReadNamePrefixer.main(new String[] { in.getPath(), out.getPath() });
		assertEquals(FQ.replace("@", "@s1_").replace("+", "+s1_"), read(out));
		FastqReadRemoveDuplicates.main(new String[] { in.getPath(), out.getPath() });
		// r3 repeats r1's sequence, so only the first of the two is kept. Each run overwrites out.
		assertEquals(FQ.substring(0, FQ.indexOf("@r3")), read(out));
		FastqReadTrimmer.main(new String[] { in.getPath(), out.getPath(), "4" });
		assertEquals("@r1\nACGT\n+r1\nIIII\n@r3\nACGT\n+r3\n####\n", read(out));
	}

	// a bare "+" line stays bare, as a prefixed "+s1_" would not match the header
	@Test
	public void readPrefixBarePlusLine() throws Exception {
		File out = new File(tmp.getRoot(), "out.fastq");
		FastqReadNamePrefixer.main(new String[] { input("s1.fastq", "@r1 x\nACGT\n+\nIIII\n"), out.getPath() });
		assertEquals("@s1_r1 x\nACGT\n+\nIIII\n", read(out));
	}

	@Test
	public void outputUnmappedReads() throws Exception {
		StringBuilder r1 = new StringBuilder(), r2 = new StringBuilder();
		for (String n : new String[] { "a", "b", "c", "d" }) {
			r1.append("@" + n + " 1:N\nACGT\n+\nIIII\n");
			r2.append("@" + n + " 2:N\nTTTT\n+\nIIII\n");
		}
		String prefix = path("out");
		OutputUnmappedReads.main(new String[] { input("pe_1.fastq", r1.toString()), input("pe_2.fastq", r2.toString()),
				input("mapped.txt", "a_99\na_147\nb_65\nc_129\n"), prefix });
		// 99 and 147 are the first and second mates of a proper pair, both mapped. 65 is a mapped
		// first mate on its own and 129 a mapped second mate on its own. d is not listed, so both
		// its mates count as unmapped.
		String[][] expected = { { "mappedPairedR1", "a 1" }, { "mappedPairedR2", "a 2" }, { "mappedOrphanedR1", "b 1" }, { "unmappedOrphanedR2", "b 2" },
				{ "unmappedOrphanedR1", "c 1" }, { "mappedOrphanedR2", "c 2" }, { "unmappedPairedR1", "d 1" }, { "unmappedPairedR2", "d 2" } };
		for (String[] e : expected) {
			String text = read(new File(prefix + "." + e[0] + ".fastq"));
			assertTrue(e[0] + ": " + text, text.startsWith("@" + e[1] + ":N\n") && text.split("\n").length == 4);
		}
	}

	// a header without a space is the read name; a mate listed twice as mapped still counts once
	@Test
	public void outputUnmappedReadsNameWithoutSpaceAndRepeatedMate() throws Exception {
		String prefix = path("out");
		// 355 is 256 + 99, the secondary-alignment bit on a first-mate flag, so e's first mate is
		// listed twice.
		OutputUnmappedReads.main(new String[] { input("pe_1.fastq", "@e\nACGT\n+\nIIII\n"), input("pe_2.fastq", "@e\nTTTT\n+\nIIII\n"),
				input("mapped.txt", "e_99\ne_147\ne_355\n"), prefix });
		assertEquals("@e\nACGT\n+\nIIII\n", read(new File(prefix + ".mappedPairedR1.fastq")));
		assertEquals("@e\nTTTT\n+\nIIII\n", read(new File(prefix + ".mappedPairedR2.fastq")));
	}

	// reads are keyed by the name up to the first white space (a space, a tab or none); only reads
	// found in both files are written, as pairs
	@Test
	public void restorePEReadTally() throws Exception {
		File o1 = new File(tmp.getRoot(), "o1.fq"), o2 = new File(tmp.getRoot(), "o2.fq");
		RestorePEReadTally.main(new String[] { input("R1.fq", "@a 1:N:0:ATCACG\nACGT\n+\nIIII\n@b\t1:N\nCCCC\n+\nIIII\n"),
				input("R2.fq", "@c\nTTTT\n+\n####\n@a 2:N:0:ATCACG\nAAAA\n+\n####\n"), o1.getPath(), o2.getPath() });
		// b is only in R1 and c only in R2, so neither is written. a is written with its full
		// header in each file.
		assertEquals("@a 1:N:0:ATCACG\nACGT\n+\nIIII\n", read(o1));
		assertEquals("@a 2:N:0:ATCACG\nAAAA\n+\n####\n", read(o2));
	}
}
