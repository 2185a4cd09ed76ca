/*
 * Runs each gbys command-line program through its main method on small inputs and compares the
 * files or standard output with exact expected text. Inputs are written with the inherited write
 * helper. Programs that write into the working folder instead of the temporary folder have their
 * output names listed first and deleted in a finally block, so a failed assertion leaves nothing
 * behind.
 */
package utils.gbys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMFileWriter;
import net.sf.samtools.SAMFileWriterFactory;
import net.sf.samtools.SAMRecord;

import org.junit.Test;

import utils.ProgramTestBase;

public class GbysTest extends ProgramTestBase {

	private static String fastq(String... seqs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < seqs.length; i++)
			sb.append("@r" + i + "\n" + seqs[i] + "\n+\n" + seqs[i].replaceAll(".", "I") + "\n");
		return sb.toString();
	}

	@Test
	public void binTagsByIdentity() throws Exception {
		// a quality line may start with '@'
		File in = write("s1.fastq", fastq("ACGT", "GGCC", "ACGT", "TTAA", "TTAA", "ACGT").replace("+\nIIII\n@r3", "+\n@@DD\n@r3"));
		File out = new File(tmp.getRoot(), "out.fa");
		BinTagsByIdentity.main(new String[] { in.getPath(), out.getPath(), "2" });
		// ACGT occurs three times and TTAA twice, while GGCC occurs once and is absent, so "2"
		// works as a minimum count here; records are named by the file's base name plus a running
		// number, s11 and s12.
		assertEquals(">s11\nACGT\n>s12\nTTAA\n", read(out));
		// a read wrapped over two lines is one tag
		in = write("s2.fasta", ">a\nACGT\nGG\n>b\nACGTGG\n>c\nTTAA\n");
		BinTagsByIdentity.main(new String[] { in.getPath(), out.getPath(), "2" });
		// a and b both read ACGTGG and so reach two, and out.fa holds only this run's record.
		assertEquals(">s21\nACGTGG\n", read(out));
	}

	@Test
	public void validateBarcodes() throws Exception {
		File bc = write("bc.txt", "ACGT\tS1\nACGA\tS2\nTTTT\tS3\n");
		String out = stdout(() -> ValidateBarcodes.main(new String[] { bc.getPath() }));
		// ACGT and ACGA differ only in their last base; TTTT differs from each of them in at least
		// three bases.
		assertTrue(out.contains("barcode ACGT misallocates reads from sample S1 to sample S2"));
		assertTrue(out.contains("numConversions = 2"));
	}

	@Test
	public void extractSequenceAtRestrictionSites() throws Exception {
		File ref = write("ref.fa", ">ctg1\nAAAAACCCCCGAATTCGGGGGTTTTT\n>ctg2\nGAATTCACGT\n");
		File gff = write("sites.gff", "ctg1\tx\tsite\t11\t16\t.\t+\t.\ts1\nctg2\tx\tsite\t1\t6\t.\t+\t.\ts2\n");
		File out = new File(tmp.getRoot(), "out.fa");
		// FWD is the 5 bases from 2 past the site's start, ctg1 positions 13 to 17 giving ATTCG;
		// REV is the 5 bases ending 2 before the site's end, positions 10 to 14 giving CGAAT.
		ExtractSequenceAtRestrictionSites.main(new String[] { ref.getPath(), gff.getPath(), out.getPath(), "2", "5" });
		// ctg2's site leaves too little sequence before its cut, so it gives only its FWD record
		assertEquals(">ctg1_pos11_FWD\nATTCG\n>ctg1_pos11_REV\nCGAAT\n>ctg2_pos1_FWD\nATTCA\n", read(out));
	}

	@Test
	public void extractRestrictionSiteRefSeqsFromReads() throws Exception {
		File reads = write("reads.txt", "GAATTCGGGGGTTTTTAA\nCCCCGAATTCAAT\nTTTTTTTT\n");
		File fwd = new File(tmp.getRoot(), "fwd.fa");
		File rev = new File(tmp.getRoot(), "rev.fa");
		// Reads are numbered by line from 1; with offset 1 and length 8, read2's GAATTC at index 4
		// yields indices 5 to 12, AATTCAAT.
		ExtractRestrictionSiteRefSeqsFromReads.main(new String[] { reads.getPath(), fwd.getPath(), "1", "5", "fwd", "GAATTC", "8" });
		// REV takes the 8 bases ending one before the site's last base, read2's indices 1 to 8;
		// read1's site at index 0 leaves no room and gives no REV record.
		ExtractRestrictionSiteRefSeqsFromReads.main(new String[] { reads.getPath(), rev.getPath(), "1", "5", "rev", "GAATTC", "8" });
		assertEquals(">read1_FWD\nAATTCGGG\n>read2_FWD\nAATTCAAT\n", read(fwd));
		assertEquals(">read2_REV\nCCCGAATT\n", read(rev));
	}

	@Test
	public void parseStacksOutputAndUStacksOutput() throws Exception {
		File ids = write("ids.txt", "1\tsampleA\n2\tsampleB\n");
		File tagsA = write("tags/sampleA.tags.tsv",
				"0\t1\t1\tun\t0\tconsensus\t\t\tACGTACGTAA\t0\t0\t0\n"
				+ "0\t1\t1\tun\t0\tprimary\t0\tr1\tACGTACGTAA\n"
				+ "0\t1\t2\tun\t0\tconsensus\t\t\tGGGGCCCCTT\t0\t1\t0\n" // blacklisted stack
				+ "0\t1\t2\tun\t0\tprimary\t0\tr2\tGGGGCCCCTT\n"
				+ "0\t1\t3\tun\t0\tconsensus\t\t\tTTTTAAAACC\t0\t0\t0\n"
				+ "0\t1\t3\tun\t0\tprimary\t0\tr3\tTTTTAAAAC\n");
		write("tags/sampleB.tags.tsv", "0\t2\t4\tun\t0\tconsensus\t\t\tACGTACGTAA\t0\t0\t0\n"
				+ "0\t2\t4\tun\t0\tprimary\t0\tb1\tACGTACGTAG\n");
		// Members 1_1 and 2_4 pair sample id 1 (sampleA) with its stack 1 and id 2 (sampleB) with
		// stack 4, so only r1 and b1 should reach the SAM, both on stack10.
		File catalog = write("tags/batch_1.catalog.tags.tsv", "0\t1\t10\tun\t0\tconsensus\t0\t1_1,2_4\tACGTACGTAA\t0\t0\t0\n");
		File fasta = new File(tmp.getRoot(), "cons.fa");
		File sam = new File(tmp.getRoot(), "all.sam");
		ParseStacksOutput.main(new String[] { ids.getPath(), catalog.getPath(), fasta.getPath(), sam.getPath(), catalog.getParent() });
		assertEquals(">stack10\nACGTACGTAA\n", read(fasta));
		String all = read(sam);
		assertTrue(all.contains("r1\t0\tstack10\t1\t0\t10M\t*\t0\t0\tACGTACGTAA\tTTTTTTTTTT\n"));
		assertTrue(all.contains("b1\t0\tstack10\t1\t0\t10M\t*\t0\t0\tACGTACGTAG\tTTTTTTTTTT\n"));
		// Two lines means no header is written and r2 and r3 are left out.
		assertEquals(2, all.split("\n").length);

		// on its own, one sample's reads are placed on its own stacks
		File single = new File(tmp.getRoot(), "single.sam");
		// r2's stack carries the blacklist flag and is skipped; r3 keeps its own 9 bases as 9M
		// though its consensus has 10.
		ParseUStacksOutput.main(new String[] { ids.getPath(), single.getPath(), tagsA.getPath() });
		assertEquals("r1\t0\tstack1\t1\t0\t10M\t*\t0\t0\tACGTACGTAA\tTTTTTTTTTT\n"
				+ "r3\t0\tstack3\t1\t0\t9M\t*\t0\t0\tTTTTAAAAC\tTTTTTTTTT\n", read(single));
	}

	@Test
	public void extractReadNumbersFromBAMFile() throws Exception {
		String rec = "\t0\tctgA\t1\t60\t4M\t*\t0\t0\tACGT\tIIII\tRG:Z:";
		File sam = write("in.sam", "@HD\tVN:1.0\tSO:coordinate\n@SQ\tSN:ctgA\tLN:20\n@SQ\tSN:ctgB\tLN:20\n"
				+ "@RG\tID:rg1\tSM:S1\n@RG\tID:rg1b\tSM:S1\n@RG\tID:rg2\tSM:S2\n"
				+ "r1" + rec + "rg1\nr2" + rec + "rg1b\nr3" + rec + "rg2\n"
				+ "r4\t0\tctgB\t3\t60\t4M\t*\t0\t0\tGGCC\tIIII\tRG:Z:rg2\n");
		File bam = new File(tmp.getRoot(), "in.bam");
		SAMFileReader samReader = new SAMFileReader(sam);
		SAMFileWriter bamWriter = new SAMFileWriterFactory().setCreateIndex(true).makeBAMWriter(samReader.getFileHeader(), true, bam);
		for (SAMRecord r : samReader) bamWriter.addAlignment(r);
		bamWriter.close();
		samReader.close();
		// The index was written as in.bai; it is renamed to the BAM's full name plus .bai.
		new File(tmp.getRoot(), "in.bai").renameTo(new File(bam.getPath() + ".bai"));
		File fasta = write("ref.fa", ">ctgA\nACGTACGTAC\n>ctgB\nTTGGCCAA\n");
		File out = new File(tmp.getRoot(), "out.txt");
		// Counts are per sample, not per read group: S1's 2 on ctgA joins rg1 and rg1b, and the
		// last two columns are 2 and 0 for ctgA, 1 and 1 for ctgB.
		ExtractReadNumbersFromBAMFile.main(new String[] { bam.getPath(), fasta.getPath(), out.getPath() });
		assertEquals("sequence name\tsequence\tS1\tS2\t# samples with read\t# samples without read\t\n"
				+ "ctgA\tACGTACGTAC\t2\t1\t2\t0\t\nctgB\tTTGGCCAA\t0\t1\t1\t1\t\n", read(out));
	}

	@Test
	public void deconvoluteIndexedReadSample() throws Exception {
		// writes <sample>.fastq, uncategorisedReads.txt and readsWithNs.txt into the working folder (target/scratch)
		String[] names = { "dxS1.fastq", "dxS2.fastq", "dxS3.fastq", "uncategorisedReads.txt", "readsWithNs.txt" };
		try {
			File bc = write("bc.txt", "ACGT\tdxS1\nACGTA\tdxS2\nTTGC\tdxS3\n");
			String q = "\n+\nABCDEFGHIJKL\n";
			File reads = write("reads.fq", "@r1\nACGTTGCAGGGG" + q + "@r2\nACGTATGCAGGG" + q + "@r3\nACGTNTGCAGGG" + q
					+ "@r4\nGGGGGGGGGGGG" + q + "@r5\nTTGCAAAAAAAA" + q);
			// Barcode bases and their quality letters are cut off, so r1 keeps TGCAGGGG and
			// EFGHIJKL from index 4; the header and plus line both carry sample and read name.
			DeconvoluteIndexedReadSample.main(new String[] { bc.getPath(), reads.getPath(), "4", "5", "true", "false", "TGCAG" });
			assertEquals("@dxS1_r1\nTGCAGGGG\n+dxS1_r1\nEFGHIJKL\n", read(new File(names[0])));
			// the longest matching barcode wins
			assertEquals("@dxS2_r2\nTGCAGGG\n+dxS2_r2\nFGHIJKL\n", read(new File(names[1])));
			// r5's overhang is broken: counted, written nowhere
			assertEquals("", read(new File(names[2])));
			// r4 matches no barcode and r3 holds an N; both are written whole under a prefixed
			// name.
			assertEquals("@uncategorised_r4\nGGGGGGGGGGGG\n+uncategorised_r4\nABCDEFGHIJKL\n", read(new File(names[3])));
			assertEquals("@readsWithNs_r3\nACGTNTGCAGGG\n+readsWithNs_r3\nABCDEFGHIJKL\n", read(new File(names[4])));
		} finally {
			for (String name : names) new File(name).delete();
		}
	}

	@Test
	public void deconvoluteIndexedReadSampleShortReads() throws Exception {
		String[] names = { "dxS1.fastq", "dxS2.fastq", "uncategorisedReads.txt", "readsWithNs.txt" };
		try {
			// a blank line closes the barcodes file
			File bc = write("bc.txt", "ACGT\tdxS1\nACGTA\tdxS2\n\n");
			// r1 is shorter than the longest barcode, r2 ends inside the overhang
			File reads = write("reads.fq", fastq("ACG", "ACGTTGC", "ACGTTGCAGGG"));
			DeconvoluteIndexedReadSample.main(new String[] { bc.getPath(), reads.getPath(), "4", "5", "true", "false", "TGCAG" });
			// The fastq helper counts from r0, so ACG is uncategorised_r0 and only ACGTTGCAGGG,
			// named r2, reaches dxS1.fastq.
			assertEquals("@dxS1_r2\nTGCAGGG\n+dxS1_r2\nIIIIIII\n", read(new File(names[0])));
			assertEquals("@uncategorised_r0\nACG\n+uncategorised_r0\nIII\n", read(new File(names[2])));
		} finally {
			for (String name : names) new File(name).delete();
		}
	}

	@Test
	public void presenceAbsenceAnalysis() throws Exception {
		// parents and offspring are read from the working folder (target/scratch)
		String[] names = { "P1.gbysfq", "P2.gbysfq", "O1.gbysfq", "O2.gbysfq", "P1_uniqueReadsAnalysis.txt",
				"P1_uniqueReads.fasta", "P2_uniqueReadsAnalysis.txt", "P2_uniqueReads.fasta" };
		try {
			// a quality line may start with '@'
			write(new File(names[0]), fastq("AAAA", "AAAA", "CCCC", "GGGG").replaceFirst("IIII", "@@DD"));
			write(new File(names[1]), fastq("CCCC", "TTTT"));
			write(new File(names[2]), fastq("AAAA", "TTTT", "TTTT"));
			write(new File(names[3]), fastq("GGGG"));
			// Only the parents are passed; O1 and O2 still show up as offspring columns without
			// being named.
			PresenceAbsenceAnalysis.main(new String[] { names[0], names[1] });
			String[] p1 = read(new File(names[4])).split("\n");
			assertEquals(3, p1.length);
			// offspring columns come in directory order: find O1's
			int o1 = p1[0].split("\t")[3].equals("O1.gbysfq") ? 3 : 4;
			// CCCC occurs in both parents, so P1's unique reads are AAAA, seen twice, and GGGG,
			// numbered from 0.
			assertTrue(p1[1].startsWith("P1_uniqueRead_0\tAAAA\t2\t"));
			assertEquals("1", p1[1].split("\t")[o1]);
			// With offspring at columns 3 and 4, 7 - o1 is the other one, O2, which lacks AAAA.
			assertEquals("0", p1[1].split("\t")[7 - o1]);
			assertTrue(p1[1].endsWith("\t1\t1\t") && p1[2].startsWith("P1_uniqueRead_1\tGGGG\t1\t"));
			assertEquals(">P1_uniqueRead_0\nAAAA\n>P1_uniqueRead_1\nGGGG\n", read(new File(names[5])));
			String[] p2 = read(new File(names[6])).split("\n");
			// P2's unique read TTTT occurs twice in O1.
			assertEquals("2", p2[1].split("\t")[o1]);
		} finally {
			for (String name : names) new File(name).delete();
		}
	}
}
