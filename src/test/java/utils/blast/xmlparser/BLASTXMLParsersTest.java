package utils.blast.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

import utils.ProgramTestBase;

public class BLASTXMLParsersTest extends ProgramTestBase
{
	/** one HSP of BLAST XML (-outfmt 5) on query positions from..to in the given query frame: 152 identities and 3 gaps in
	 * 160 columns (5 mismatches), the gaps opened twice, a run of two in the query and one in the subject (qseq and hseq cut short) */
	public static String hit(String def, int from, int to, int frame, String evalue)
	{
		return "<Hit><Hit_num>1</Hit_num><Hit_def>" + def + "</Hit_def><Hit_len>300</Hit_len><Hit_hsps><Hsp><Hsp_num>1</Hsp_num>"
				+ "<Hsp_bit-score>296.5</Hsp_bit-score><Hsp_score>160</Hsp_score><Hsp_evalue>" + evalue + "</Hsp_evalue>"
				+ "<Hsp_query-from>" + from + "</Hsp_query-from><Hsp_query-to>" + to + "</Hsp_query-to><Hsp_hit-from>21</Hsp_hit-from>"
				+ "<Hsp_hit-to>180</Hsp_hit-to><Hsp_query-frame>" + frame + "</Hsp_query-frame><Hsp_hit-frame>1</Hsp_hit-frame>"
				+ "<Hsp_identity>152</Hsp_identity><Hsp_positive>152</Hsp_positive><Hsp_gaps>3</Hsp_gaps><Hsp_align-len>160</Hsp_align-len>"
				+ "<Hsp_qseq>ACG--TTA</Hsp_qseq><Hsp_hseq>ACGCATT-</Hsp_hseq></Hsp></Hit_hsps></Hit>\n";
	}

	/** one query; with no hits it carries BLAST's "No hits found" message */
	public static String iteration(String def, int length, String hits)
	{
		return "<Iteration><Iteration_query-def>" + def + "</Iteration_query-def><Iteration_query-len>" + length
				+ "</Iteration_query-len><Iteration_hits>\n" + hits + "</Iteration_hits>"
				+ (hits.isEmpty() ? "<Iteration_message>No hits found</Iteration_message>" : "") + "</Iteration>\n";
	}

	public static String xml(String... iterations)
	{
		return "<?xml version=\"1.0\"?>\n<BlastOutput><BlastOutput_iterations>\n" + String.join("", iterations)
				+ "</BlastOutput_iterations></BlastOutput>\n";
	}

	static final String XML = xml(iteration("q1 desc one", 180, hit("subjA first subject", 1, 160, 1, "6.41e-85")), iteration("q3 nohit", 120, ""));

	static final String HEADER = " Query id\tSubject id\t% identity\talignment length\tmismatches\tgap openings\tq. start\tq. end\ts. start\ts. end\te-value\tbit score\t\n";

	@Test
	public void blastSAXParser() throws Exception
	{
		BLAST_SAXParser.main(new String[]{input("r.xml", XML), path("sax.txt")});
		assertEquals(HEADER + "q1\tsubjA first subject\t95.0\t160\t5\t2\t1\t160\t21\t180\t6.4E-85\t296.5\t\nq3\t120\tNo hits found\n", read(path("sax.txt")));
	}

	// truncated XML fails the run, and no table is written from the part read
	@Test
	public void blastSAXParserTruncatedXML() throws Exception
	{
		try {
			BLAST_SAXParser.main(new String[]{input("t.xml", XML.substring(0, XML.indexOf("<Iteration>", 1))), path("t.txt")});
			fail();
		} catch (RuntimeException e) {
			assertFalse(new java.io.File(path("t.txt")).exists());
		}
	}

	@Test
	public void blastParserXML() throws Exception
	{
		BLASTParserXML.main(new String[]{input("r.xml", XML), path("dom.txt")});
		assertEquals(HEADER + "q1 desc one\tsubjA first subject\t95.0\t160\t5\t2\t1\t160\t21\t180\t6.4E-85\t296.5\t\n", read(path("dom.txt")));
	}

	/** legacy HTML report, one document per query: a hit with two HSPs (the second with sum statistics), a hit whose
	 * title runs over two lines, and a query without hits */
	@Test
	public void blastParserHTML() throws Exception
	{
		String pre = "<HTML>\n<TITLE>BLAST Search Results</TITLE>\n<PRE>\n<b>Query=</b> ";
		String html = pre + "contig1 first contig\n         (180 letters)\n\n<b>Database:</b> amplicons.fasta\n\n"
				+ "<a href = #0>subjA first subject</a>   317   4e-87\n\n><a name = 0></a>subjA first subject\n          Length = 300\n\n"
				+ " Score = 317 bits (160), Expect = 4e-87\n Identities = 160/160 (100%)\n\n"
				+ " Score = 40.1 bits (20), Expect = 0.002, Sum P(2) = 0.002\n Identities = 19/20 (95%)\n</PRE>\n</HTML>\n"
				+ pre + "contig2\n         (170 letters)\n\n><a name = 1></a>subjB second\n            subject\n          Length = 250\n\n"
				+ " Score = 315 bits (170), Expect = e-105\n Identities = 168/170 (98%)\n\n><a name = 2></a>subjC\n          Length = 200\n\n"
				+ " Score = 60.0 bits (30), Expect = 1e-10\n Identities = 30/30 (100%)\n</PRE>\n</HTML>\n"
				+ pre + "contig3 none\n         (120 letters)\n\n ***** No hits found ******\n</PRE>\n</HTML>\n";
		BLASTParser.main(new String[]{input("r.html", html), path("html.txt"), "false"});
		assertEquals("query name\ttop hit\tquery length\thit length\tbit score\te-Value\tmatch length\tidentities%\tHSP identifier\n"
				+ "contig1\tsubjA first subject\t180\t300\t317.0\t4.0E-87\t160\t100.0\t1\n"
				+ "contig1\tsubjA first subject\t180\t300\t40.1\t0.002\t20\t95.0\t2\n"
				+ "contig2\tsubjB second            subject\t170\t250\t315.0\t1.0E-105\t170\t98.0\t1\n", read(path("html.txt")));
	}
}
