/*
 * Command-line entry point that reads the reference FASTA, finds split VCF files whose names start
 * with prefixForSplitFiles in the current working directory, starts one SyscallJob thread per file
 * through VCFHandler, and waits on JobMonitor for all of them. Each job opens the BAM path
 * together with a matching .bai index beside it.
 */
package utils.snps.filtering.syscall;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import utils.fasta.FastaParser;

public class ParallelSyscallWrapper {

	static final String USAGE = "java utils.snps.filtering.syscall.ParallelSyscallWrapper <reference sequence, FASTA> <BAM file> <pathToSyscallDir>";

	static String prefixForSplitFiles = "rawVCFFile_part";
	
	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println ("ERROR: incorrect number of arguments supplied. Usage:\n" + USAGE);
			System.exit(1);
		} 
		
		try {
			System.out.println ("parsing FASTA file with reference sequences");
			LinkedHashMap<String, String> refSeqs = FastaParser.parseFile (new File (args[0]), true);
			
			/* configure VCF files */
			File bamFile = new File (args[1]);
			String syscallDir = args[2];
			
			File workingDir = new File (System.getProperty("user.dir"));
			ArrayList<File> vcfFiles = VCFHandler.configureVCFFileList(workingDir, prefixForSplitFiles);
			// The threads are already running when this returns, and each one reads refSeqs,
			// bamFile and syscallDir.
			ArrayList<SyscallJob> syscallJobs = VCFHandler.processVCFFiles (vcfFiles, bamFile, refSeqs, syscallDir);
			
			/* wait until all jobs are finished */
			JobMonitor jobMonitor = new JobMonitor();
			boolean success = jobMonitor.monitorJobs(syscallJobs);
			
			if (success) System.out.println ("\nParallelSyscallWrapper completed successfully.");
			else System.out.println ("\nParallelSyscallWrapper failed.");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
