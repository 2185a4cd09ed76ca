/*
 * Checks a round trip: VCFParser reads a two-sample VCF, VCFEmitter writes its headers and entries
 * back out, and a second parser must read the copy into entries whose fixed columns, sample cells
 * and headers match the first. The static lookups that split INFO and per-sample FORMAT text into
 * maps are then checked on their own.
 */
package utils.snps.vcf.parsing;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

import org.junit.Test;

import utils.ProgramTestBase;
import utils.entities.VCFEntry;

public class VCFParserTest extends ProgramTestBase
{
	@Test
	public void emittedFileReadsBackToTheSameEntries() throws Exception
	{
		File vcf = tmp.newFile("in.vcf");
		write(vcf, "##fileformat=VCFv4.1\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\ts1\ts2\n"
				+ "c1\t7\t.\tA\tT\t.\tPASS\tDP=4;DB\tGT:AD\t0/1:2,2\t./.\n"
				+ "c2\t9\trs2\tG\tC\t12.5\tq10\tDP=3\tGT:AD\t1/1:0,3\t0/0:3,0\n");
		VCFParser parser = new VCFParser();
		LinkedList<VCFEntry> entries = parser.parseVCF(vcf);
		File copy = new File(tmp.getRoot(), "copy.vcf");
		// The emitter takes the headers the first parse filled: doubleHashHeaders for the ## lines
		// and mainHeaders for the #CHROM column names, where index 10 is the second sample.
		VCFEmitter.outputWholeVCFFile(parser.doubleHashHeaders, parser.mainHeaders, entries, copy);
		VCFParser copyParser = new VCFParser();
		LinkedList<VCFEntry> copied = copyParser.parseVCF(copy);

		assertEquals(2, copied.size());
		for (int i = 0; i < 2; i++)
		{
			assertEquals(entries.get(i).formatForOutput(), copied.get(i).formatForOutput());
			assertEquals(entries.get(i).sampleInfos, copied.get(i).sampleInfos);
		}
		// formatForOutput covers the columns up to FORMAT and ends with a tab; the sample cells
		// are held apart in sampleInfos.
		assertEquals("c1\t7\t.\tA\tT\t.\tPASS\tDP=4;DB\tGT:AD\t", copied.get(0).formatForOutput());
		assertEquals("./.", copied.get(0).sampleInfos.get(1));
		// 12.5 is exact as a float, so a zero delta suffices.
		assertEquals(12.5f, copied.get(1).qual, 0f);
		assertEquals("s2", copyParser.mainHeaders[10]);
		assertEquals(parser.doubleHashHeaders, copyParser.doubleHashHeaders);

		// a missing call lacks the later FORMAT fields: they read as "."
		HashMap<String, String> sample = VCFParser.getSampleInfoLookup("GT:AD", "./.");
		assertEquals("./.", sample.get("GT"));
		assertEquals(".", sample.get("AD"));
		// A flag such as DB has no value; only the key-value pair DP is checked.
		assertEquals("4", VCFParser.getInfoLookup("DP=4;DB").get("DP"));
	}
}
