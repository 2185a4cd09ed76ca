/*
 * Tests TranscriptValidator, which locates the coding region of each transcript on either strand,
 * and TranscriptValidationPipeline, which runs getorf, makeblastdb, blastx and clustalw2 as
 * external commands. A fixed transcript and its reverse complement must give the same numbers and
 * protein. The pipeline tests first build a BLAST protein database from the reference FASTA so the
 * pipeline can search it.
 */
package utils.validation.transcripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import utils.ProgramTestBase;

public class TranscriptsTest extends ProgramTestBase {

	// a 15-base 5' UTR, a 41-codon CDS with its stop codon TAA, and a 12-base 3' UTR
	static final String T1 = "GCTAGCTAACCTGATATGGCCTCTTGTGCTAACTTACCAGCCTTCGATGAGCCTATCAAAGTAGGAGGTCAGGTCGCAGGACGACGTGTAGCG"
			+ "AATCGGGGGTATGGTCAATCATTATATATACTTCTGAGGCGAGCCTAATAGCTGATAAGG";
	/**
	 * Translation of T1's CDS without the stop: 41 residues for 41 codons.
	 */
	static final String PROTEIN = "MASCANLPAFDEPIKVGGQVAGRRVANRGYGQSLYILLRRA";

	static String revComp(String s) {
		// Each base is first mapped to its lowercase complement so later replaces cannot swap it
		// back, then all is uppercased; only A, C, G and T are handled.
		return new StringBuilder(s).reverse().toString().replace('A', 't').replace('T', 'a').replace('C', 'g').replace('G', 'c').toUpperCase();
	}

	@Test
	public void transcriptValidator() throws Exception {
		File fasta = write("tvx.fasta", ">t1\n" + T1 + "\n>t2\n" + revComp(T1) + "\n");
		String prefix = path("pre");
		TranscriptValidator.main(new String[] { fasta.getPath(), prefix });
		String[] rows = take("tvx_validationResults.txt").split("\n");
		assertEquals(3, rows.length);
		// 153 is the transcript length (15 + 123 + 3 + 12) and 123 is the 41 codons without the
		// stop; each 15 equals the UTR length.
		assertEquals("t1\tONE\t9\t15\t153\t123\t15\ttrue\t", rows[1]);
		// The reverse complement gives the same numbers under REVERSED_ONE and the same protein
		// below.
		assertEquals("t2\tREVERSED_ONE\t9\t15\t153\t123\t15\ttrue\t", rows[2]);
		assertEquals(">t1-codingProteinSeq\n" + PROTEIN + "\n>t2-codingProteinSeq\n" + PROTEIN + "\n",
				read(new File(prefix + "_proteins.fasta")));
	}

	@Test
	public void transcriptValidatorWithoutStartCodon() throws Exception {
		// no frame has a methionine, so there is no start codon and no 5' UTR
		File fasta = write("tvm.fasta", ">n1\nTAAGCTGCTGCTGCTGCTGCTGCTGCTGCTGCTGCTGCTGCTGCTGCTGCTGCTGCT\n");
		TranscriptValidator.main(new String[] { fasta.getPath(), path("pre2") });
		assertEquals("n1\tREVERSED_ONE\t0\t0\t57\t0\t0\tUNKNOWN\t", take("tvm_validationResults.txt").split("\n")[1]);
	}

	@Test
	public void transcriptValidationPipeline() throws Exception {
		// runs getorf, makeblastdb, blastx and clustalw2 in the working folder (target/scratch)
		File ref = write("ref.faa", ">refA\n" + PROTEIN + "WKLLEGHHK\n>refB\nMKTTLLVVAGHHQWERTYIPASDFGHKLCVNMQWERTY\n");
		// makeblastdb writes the database beside ref.faa, so the pipeline can be given the FASTA
		// path as its database.
		RunJob.runJob("makeblastdb -in " + ref.getAbsolutePath() + " -dbtype prot");
		File transcripts = write("tx.fasta", ">t1 fwd\n" + T1 + "\n");
		File out = new File(tmp.getRoot(), "out.txt");
		TranscriptValidationPipeline.main(new String[] { transcripts.getPath(), out.getPath(), ref.getPath() });
		String[] rows = read(out).split("\n");
		assertEquals(4, rows.length);
		// the longest getorf ORF (stop to stop) runs from base 10 to 138
		assertTrue(rows[2].startsWith("t1\tt1 fwd_predictedProtein:t1_3 [10 - 138] fwd\t100.0\t"));
		assertTrue(rows[3].startsWith("t1\trefA\t100.0\t"));
		// The alignment is named from the FASTA header with the space turned into an underscore,
		// 't1 fwd' giving t1_fwd.
		String aln = take("t1_fwd_allProteins.aln");
		assertTrue(aln.startsWith("CLUSTAL"));
		// The stop-to-stop ORF starts at base 10, six bases before the ATG at 16, so the predicted
		// protein has two extra leading residues and refA starts with two gaps.
		assertTrue(aln.contains("refA            --" + PROTEIN + "WKLLEGHHK"));
		// the temporary files are gone
		for (String name : new File(".").list())
			assertFalse(name, name.startsWith("t1_fwd_"));
	}

	@Test
	public void transcriptValidationPipelineSkipsTranscriptWithoutORF() throws Exception {
		File ref = write("ref2.faa", ">refA\n" + PROTEIN + "WKLLEGHHK\n");
		RunJob.runJob("makeblastdb -in " + ref.getAbsolutePath() + " -dbtype prot");
		// getorf finds no ORF in the 10-base transcript
		File transcripts = write("tx2.fasta", ">s0\nACGTACGTAC\n>t1\n" + T1 + "\n");
		File out = new File(tmp.getRoot(), "out2.txt");
		TranscriptValidationPipeline.main(new String[] { transcripts.getPath(), out.getPath(), ref.getPath() });
		// With no space in the header, the alignment name is t1 alone.
		take("t1_allProteins.aln");
		String[] rows = read(out).split("\n");
		assertEquals(5, rows.length);
		assertTrue(rows[3].startsWith("t1\tt1_predictedProtein:"));
		assertTrue(rows[4].startsWith("t1\trefA\t100.0\t"));
	}
}
