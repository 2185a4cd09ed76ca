/*
 * Runs the BED split converter on a small offsets table and BED file and compares its whole
 * output, in which each line keeps its extra columns and gains a trailing tab.
 */
package utils.various.bed;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import utils.ProgramTestBase;

public class ConvertBEDPositionsToSplitGenomeCoordsTest extends ProgramTestBase
{
	/** offsets shaped like the javadoc's: chromosome, split offset, then the contig's place */
	@Test
	public void splitsEachChromosomeAtItsOffset() throws Exception
	{
		File offsets = write("offsets.txt", "chr1\t233348175\tloc:1\t1AS0001\t233348176\t466696350\t+\n"
				+ "chr1\t233348175\tloc:2\t1AS0002\t1\t3692\t+\nchr2\t1000\tloc:1\t2AS0001\t1001\t2000\t+\n");
		File bed = write("in.bed", "chr1\t14361\t14829\tchr1:14361-14829\tchr1\t-\nchr1\t233348200\t233348300\tx\n"
				+ "chr2\t999\t1005\ty\nchr2\t1000\t1010\tz\n");
		File out = new File(tmp.getRoot(), "out.txt");
		ConvertBEDPositionsToSplitGenomeCoords.main(new String[]{bed.getPath(), offsets.getPath(), out.getPath()});
		// chr1 233348200 minus the offset 233348175 gives 25 on _part2; chr2 999-1005 starts below
		// offset 1000 so it stays on _part1 unchanged, while 1000-1010 becomes 0-10.
		assertEquals("chr1_part1\t14361\t14829\tchr1:14361-14829\tchr1\t-\t\nchr1_part2\t25\t125\tx\t\n"
				+ "chr2_part1\t999\t1005\ty\t\nchr2_part2\t0\t10\tz\t\n", read(out));
	}
}
