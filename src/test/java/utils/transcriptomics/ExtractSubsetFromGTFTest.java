/*
 * Runs ExtractSubsetFromGTF with a GTF and a list of transcript IDs and checks which GTF lines are
 * copied out, in input order. A listed ID also brings in the gene row of its gene, even when the
 * transcript itself is absent from the GTF.
 */
package utils.transcriptomics;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import utils.ProgramTestBase;

public class ExtractSubsetFromGTFTest extends ProgramTestBase
{
	@Test
	public void extractSubsetFromGTF() throws Exception
	{
		String g1 = "ctg1\tsrc\tgene\t100\t500\t.\t+\t.\tgene_id \"G1\";\n";
		String t1 = "ctg1\tsrc\texon\t100\t200\t.\t+\t.\tgene_id \"G1\"; transcript_id \"G1.1\";\n";
		String t2 = "ctg1\tsrc\ttranscript\t300\t500\t.\t+\t.\tgene_id \"G1\"; transcript_id \"G1.2\";\n";
		String g4 = "ctg2\tsrc\tgene\t10\t50\t.\t+\t.\tgene_id \"G4\";\n";
		String t4 = "ctg2\tsrc\ttranscript\t10\t50\t.\t+\t.\tgene_id \"G4\"; transcript_id \"G4.1\";\n";
		String cds = "ctg1\tsrc\tCDS\t100\t200\t.\t+\t0\tgene_id \"G1\"; transcript_id \"G1.1\";\n";
		File gtf = tmp.newFile("in.gtf");
		// The leading '#x' line does not appear in the expected output.
		write(gtf, "#x\n" + g1 + t1 + t2 + cds + g4 + t4);
		File list = tmp.newFile("list.txt");
		// G4.2 is not in the GTF, but its gene G4 is
		write(list, "G1.1\nG4.2\n");
		File out = new File(tmp.getRoot(), "out.gtf");
		ExtractSubsetFromGTF.main(new String[]{gtf.getPath(), list.getPath(), out.getPath()});
		// G1's gene row and G1.1's exon are kept, but not G1.1's CDS or the G1.2 transcript; G4.2
		// brings only G4's gene row, not G4.1.
		assertEquals(g1 + t1 + g4, read(out));
	}

	@Test
	public void blankLinesInTheListAreSkipped() throws Exception
	{
		String t = "ctg3\tsrc\ttranscript\t1\t90\t.\t+\t.\tgene_id \"H7\"; transcript_id \"H7.1\";\n";
		File gtf = write("in2.gtf", t);
		// The trailing empty line must match nothing, leaving H7.1's row alone.
		File list = write("list2.txt", "H7.1\n\n");
		File out = new File(tmp.getRoot(), "out2.gtf");
		ExtractSubsetFromGTF.main(new String[]{gtf.getPath(), list.getPath(), out.getPath()});
		assertEquals(t, read(out));
	}
}
