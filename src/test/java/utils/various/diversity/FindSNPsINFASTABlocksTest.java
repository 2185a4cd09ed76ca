package utils.various.diversity;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FindSNPsINFASTABlocksTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** reads every *fasta file in the working folder (target/scratch) */
	@Test
	public void listsVariableColumns() throws Exception
	{
		File block = new File("blockA_test.fasta");
		Files.write(block.toPath(), ">WDBC016.1\nACGTAC\n>WDBC017.x\nACTTAC\n>S3.y\nACGTAG\n".getBytes("UTF-8"));
		File out = new File(tmp.getRoot(), "snps.txt");
		try {
			FindSNPsINFASTABlocks.main(new String[]{out.getPath()});
		} finally {
			block.delete();
		}
		StringBuilder ours = new StringBuilder();
		for (String line : new String(Files.readAllBytes(out.toPath()), "UTF-8").split("\n"))
			if (line.startsWith("blockA_test.fasta"))
				ours.append(line).append("\n");
		assertEquals("blockA_test.fasta_SNPpos2\tWDBC016\tWDBC017\tS3\t\nblockA_test.fasta_SNPpos2\tG\tT\tG\t\n"
				+ "blockA_test.fasta_SNPpos5\tWDBC016\tWDBC017\tS3\t\nblockA_test.fasta_SNPpos5\tC\tC\tG\t\n", ours.toString());
	}
}
