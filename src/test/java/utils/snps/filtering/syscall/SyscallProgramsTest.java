/*
 * Runs the SysCall steps end to end on a small reference and read set. The SAM text becomes an
 * indexed BAM through the samtools command, and VCF part files are placed in the process working
 * folder. ParallelSyscallWrapper then runs over the reference, the BAM and the folder given as the
 * SysCall location, and its printed text is checked for success or failure. One run's error list
 * is fed to RemoveSysErrorSNPsFromVCF to split a VCF into kept and error records. Parts and their
 * output folders sit in the working folder, not the temporary one, so an @After step removes them
 * after every test.
 */
package utils.snps.filtering.syscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;

import utils.ProgramTestBase;

public class SyscallProgramsTest extends ProgramTestBase
{
	// the headers carry a description after the name the reads use
	static final String REF = ">ctg1 first\nCCGTAATGCCTTTCCCTAACAGAGTTTTTCGAACTCGTGT\n>ctg2 second\nTGTCGAGCGACGGAATTAGATCAGTTAAAT\n";
	// ctg1:20 (C) reads A on the forward strand only; ctg2:15 (A) reads C on both strands
	static final String SAM = "@HD\tVN:1.0\tSO:coordinate\n@SQ\tSN:ctg1\tLN:40\n@SQ\tSN:ctg2\tLN:30\n@RG\tID:s1\tSM:s1\n"
			+ "r1\t16\tctg1\t9\t60\t20M\t*\t0\t0\tCCTTTCCCTAACAGAGTTTT\t*\tRG:Z:s1\n"
			+ "r2\t0\tctg1\t11\t60\t20M\t*\t0\t0\tTTTCCCTAAAAGAGTTTTTC\t*\tRG:Z:s1\n"
			+ "r3\t0\tctg1\t13\t60\t20M\t*\t0\t0\tTCCCTAAAAGAGTTTTTCGA\t*\tRG:Z:s1\n"
			+ "r4\t0\tctg2\t5\t60\t20M\t*\t0\t0\tGAGCGACGGACTTAGATCAG\t*\tRG:Z:s1\n"
			+ "r5\t16\tctg2\t7\t60\t20M\t*\t0\t0\tGCGACGGACTTAGATCAGTT\t*\tRG:Z:s1\n"
			+ "r6\t16\tctg2\t9\t60\t20M\t*\t0\t0\tGACGGAATTAGATCAGTTAA\t*\tRG:Z:s1\n";
	// the split VCF parts the wrapper finds in the working folder; the CA line is an MNP and skipped
	static final String PART1 = "ctg1\t20\t.\tC\tA\t50\t.\tDP=3\nctg1\t30\t.\tCA\tC\t50\t.\tDP=3\n";
	static final String PART2 = "ctg2\t15\t.\tA\tC\t50\t.\tDP=3\n";

	/**
	 * Both samtools calls must exit with 0, so a missing or failing samtools fails the test here
	 * and not inside the wrapper. Indexing runs after view because it needs the finished BAM, and
	 * the SAM header declares SO:coordinate over reads listed in position order.
	 */
	String bam() throws Exception
	{
		String sam = input("reads.sam", SAM), bam = path("reads.bam");
		assertEquals(0, new ProcessBuilder("samtools", "view", "-b", "-o", bam, sam).inheritIO().start().waitFor());
		assertEquals(0, new ProcessBuilder("samtools", "index", bam).inheritIO().start().waitFor());
		return bam;
	}

	/**
	 * The part files are written before the wrapper starts because it picks them up from the
	 * working folder. The user.dir property is restored in finally, even when the run fails, so
	 * later tests resolve relative names such as rawVCFFile_part1 from the same place.
	 */
	String runWrapper(String syscallDir) throws Exception
	{
		write(new File("rawVCFFile_part1"), PART1);
		write(new File("rawVCFFile_part2"), PART2);
		String userDir = System.getProperty("user.dir"), ref = input("ref.fasta", REF), bam = bam();
		try { return stdout(() -> ParallelSyscallWrapper.main(new String[] { ref, bam, syscallDir })); }
		finally { System.setProperty("user.dir", userDir); }
	}

	@After
	public void removeParts() throws Exception
	{
		// Any name starting with rawVCFFile_part matches, so the part files and their _outDir
		// folders both go. Files.walk lists a folder before its contents, and the reverse sort
		// deletes the contents first, because File.delete cannot remove a non-empty folder.
		for (File f : new File(".").getAbsoluteFile().listFiles())
			if (f.getName().startsWith("rawVCFFile_part"))
				try (Stream<Path> s = Files.walk(f.toPath())) { s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete()); }
	}

	@Test
	public void syscallErrorsAreCalledPerPartAndRemovedFromTheVCF() throws Exception
	{
		String out = runWrapper(new File("../../stubs").getCanonicalPath());
		assertTrue(out, out.contains("ParallelSyscallWrapper completed successfully."));
		// Only the ctg1:20 SNP reaches part1's SysCall input; the CA record at position 30 is
		// absent from it.
		assertEquals("ctg1 20 A A C A G\n", read("rawVCFFile_part1_outDir/rawVCFFile_part1_syscallInputFile.txt"));
		String errors = read("rawVCFFile_part1_outDir/sysErrors.txt");
		assertEquals("id pred\nctg1:20 1.000\n", errors);
		// Part2's error file holds only its header line, so the ctg2:15 SNP is not called an
		// error.
		assertEquals("id pred\n", read("rawVCFFile_part2_outDir/sysErrors.txt"));

		String head = "##fileformat=VCFv4.1\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\n";
		String kept = path("kept.vcf"), err = path("err.vcf");
		// The ctg1:20 id in the error list selects the single record written to err.vcf. The MNP
		// at 30 and part2's record stay in kept.vcf, and the header is copied to both outputs.
		stdout(() -> RemoveSysErrorSNPsFromVCF.main(new String[] { input("raw.vcf", head + PART1 + PART2), input("errors.txt", errors), kept, err }));
		assertEquals(head + "ctg1\t30\t.\tCA\tC\t50\t.\tDP=3\n" + PART2, read(kept));
		assertEquals(head + "ctg1\t20\t.\tC\tA\t50\t.\tDP=3\n", read(err));
	}

	@Test
	public void aFailedSyscallRunIsReportedAsFailed() throws Exception
	{
		// no SysCall.pl in the folder given: perl fails for each part
		String out = runWrapper(tmp.getRoot().getPath());
		// The empty temporary folder is passed as the SysCall location, and the failure shows in
		// the wrapper's printed message.
		assertTrue(out, out.contains("ParallelSyscallWrapper failed."));
	}

	@Test
	public void aSNPNearAContigEndIsSkipped() throws Exception
	{
		// ctg2:29 has a single base to its right, too few for the SysCall input
		write(new File("rawVCFFile_part3"), "ctg2\t29\t.\tA\tC\t50\t.\tDP=3\n");
		// A third part file is added before runWrapper, so the wrapper handles three parts. ctg2
		// is 30 bases long, so position 29 has one base to its right; its SysCall input comes out
		// empty while the run as a whole still completes.
		String out = runWrapper(new File("../../stubs").getCanonicalPath());
		assertTrue(out, out.contains("ParallelSyscallWrapper completed successfully."));
		assertEquals("", read("rawVCFFile_part3_outDir/rawVCFFile_part3_syscallInputFile.txt"));
	}
}
