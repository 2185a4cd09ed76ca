package utils.ngs.bam;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import utils.ProgramTestBase;

public class BAMCovBinningTest extends ProgramTestBase {

	// samtools depth rows; the seventh row does not fill a bin of 3 and is left out
	@Test
	public void binsDepthRows() throws Exception {
		File in = tmp.newFile("depth.txt"), out = new File(tmp.getRoot(), "bins.txt");
		write(in, "chr1\t1\t2\nchr1\t2\t4\nchr1\t3\t6\nchr1\t4\t8\nchr1\t5\t1\nchr1\t6\t6\nchr1\t7\t5\n");
		BAMCovBinning.main(new String[] { in.getPath(), out.getPath(), "3" });
		// Each bin row is its middle position and mean depth: (2 + 4 + 6) / 3 = 4.0 at 2, and (8 +
		// 1 + 6) / 3 = 5.0 at 5.
		assertEquals("2\t4.0\n5\t5.0\n", read(out));
	}
}
