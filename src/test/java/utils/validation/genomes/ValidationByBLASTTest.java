/*
 * Runs ValidationByBLAST on a FASTA and a tabular BLAST result and checks the per-query coverage
 * table, the list of queries spanned by a single hit, and that the per-query GIF plots end up
 * packed into gifs.tar.gz with the loose GIFs removed.
 */
package utils.validation.genomes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;

import utils.ProgramTestBase;
import utils.validation.transcripts.RunJob;

public class ValidationByBLASTTest extends ProgramTestBase
{
	@Test
	public void coversQueriesAndZipsThePlots() throws Exception
	{
		// q1 (300 bases) needs two overlapping hits, q2 (200 bases) is covered end to end by one
		File fasta = tmp.newFile("vq.fasta");
		write(fasta, ">q1 first\n" + new String(new char[300]).replace('\0', 'A') + "\n>q2\n"
				+ new String(new char[200]).replace('\0', 'C') + "\n");
		File blast = tmp.newFile("vbb.blast");
		// Columns follow BLAST tabular output: query, subject, identity, length, mismatches, gaps,
		// query start and end, subject start and end, e-value and bit score.
		write(blast, "q1\ts1\t100.000\t160\t0\t0\t1\t160\t1\t160\t1e-80\t296\n"
				+ "q1\ts2\t99.000\t150\t0\t0\t151\t300\t1\t150\t1e-70\t278\n"
				+ "q2\ts3\t100.000\t200\t0\t0\t1\t200\t1\t200\t1e-90\t300\n");
		ValidationByBLAST.main(new String[] { "-blast", blast.getPath(), "-fasta", fasta.getPath(), "-minCov", "100",
				"-minIdent", "95", "-truncate" });

		// Overlapping hits merge: 1-160 and 151-300 together cover all 300 bases of q1, so it
		// reads 100.0 with two hits.
		assertEquals("sequence name\tsequence length\t% sequence covered\tsequence fully covered?\tnumber of hits \tlist of hits  \n"
				+ "q1\t300\t100.0\ttrue\t2\ts1 s2 \nq2\t200\t100.0\ttrue\t1\ts3 \n", take("vbb_detail.txt"));
		// Only q2 is intact, as one hit spans it end to end; q1 needs two.
		assertEquals("BLAST Query\tHit\tQuery Coverage (%)\t % identity (all HSPs)\tHSP lengths\nq2\ts3\t100\t100\t200\n",
				take("vbb_intactTranscripts.txt"));
		take("vbb_summary.txt");
		// the plots went into gifs.tar.gz through tar and rm run by RunJob
		assertEquals("q1.gif\nq2.gif\n", RunJob.runJob("tar -tzf gifs.tar.gz | sort")[0]);
		// The status of the tar listing is read from the static RunJob.exitVal.
		assertEquals(0, RunJob.exitVal);
		assertFalse(new File("q1.gif").exists());
		new File("gifs.tar.gz").delete();
	}
}
