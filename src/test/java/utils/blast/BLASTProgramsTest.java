package utils.blast;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BLASTProgramsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** two queries of BLAST XML (-outfmt 5): q1 with one HSP on subjA, q3 with no hits */
	static final String XML = "<?xml version=\"1.0\"?>\n<BlastOutput><BlastOutput_iterations>\n"
			+ "<Iteration><Iteration_query-def>q1 desc one</Iteration_query-def><Iteration_query-len>180</Iteration_query-len><Iteration_hits>\n"
			+ "<Hit><Hit_num>1</Hit_num><Hit_def>subjA first subject</Hit_def><Hit_len>300</Hit_len><Hit_hsps><Hsp><Hsp_num>1</Hsp_num>"
			+ "<Hsp_bit-score>296</Hsp_bit-score><Hsp_score>160</Hsp_score><Hsp_evalue>6.41e-85</Hsp_evalue><Hsp_query-from>1</Hsp_query-from>"
			+ "<Hsp_query-to>160</Hsp_query-to><Hsp_hit-from>21</Hsp_hit-from><Hsp_hit-to>180</Hsp_hit-to><Hsp_query-frame>1</Hsp_query-frame>"
			+ "<Hsp_hit-frame>1</Hsp_hit-frame><Hsp_identity>152</Hsp_identity><Hsp_positive>152</Hsp_positive><Hsp_align-len>160</Hsp_align-len>"
			+ "</Hsp></Hit_hsps></Hit>\n</Iteration_hits></Iteration>\n"
			+ "<Iteration><Iteration_query-def>q3 nohit</Iteration_query-def><Iteration_query-len>120</Iteration_query-len><Iteration_hits></Iteration_hits>"
			+ "<Iteration_message>No hits found</Iteration_message></Iteration>\n"
			+ "</BlastOutput_iterations></BlastOutput>\n";

	File write(String name, String text) throws Exception
	{
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void convertBLASTOutputXMLToGFF() throws Exception
	{
		File xml = write("gffTest.xml", XML);
		File gff = new File("gffTest.xml.gff");
		ConvertBLASTOutputXMLToGFF.main(new String[]{xml.getPath(), "match"});
		assertEquals("q1\tcustom code\tmatch\t1\t160\t.\t.\t.\tName=subjA\t\n", read(gff).replace("\r", ""));
		gff.delete();
	}
}
