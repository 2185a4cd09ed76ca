/*
 * Builds the list of split VCF files and launches one SyscallJob thread per file.
 */
package utils.snps.filtering.syscall;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class VCFHandler {

	static boolean debug = true;
	
	public static ArrayList<SyscallJob> processVCFFiles (ArrayList<File> vcfFiles, File bamFile, 
			LinkedHashMap<String, String> refSeqs, String syscallDir) {
		ArrayList<SyscallJob> syscallJobs = new ArrayList<SyscallJob>();
		
		for (File vcfFile : vcfFiles) {
			// Fields are set before start() so the thread sees them when run begins; all jobs
			// share one refSeqs map and BAM path, and every job starts at once with no limit on
			// concurrency.
			SyscallJob syscallJob = new SyscallJob();
			syscallJob.vcfBundle.vcfFile = vcfFile;
			syscallJob.bamFile = bamFile;
			syscallJob.refSeqs = refSeqs;
			syscallJob.syscallDir = syscallDir;
			syscallJobs.add(syscallJob);
			syscallJob.start();
		}
		
		return syscallJobs;
	}
	
	public static ArrayList<File> configureVCFFileList (File workingDir, String prefixForSplitFiles) {
		System.out.println ("configuring list of VCF subfiles for directory " + workingDir.getAbsolutePath());
		
		ArrayList<File> vcfFiles = new ArrayList<File> ();
		File[] allFiles = workingDir.listFiles();
		
		for (int i=0; i<allFiles.length; i++) {
			// Files are matched by name prefix only, and their order follows listFiles.
			if (allFiles[i].getName().startsWith(prefixForSplitFiles)) {
				vcfFiles.add(allFiles[i]);
			}
		}

		System.out.println ("number of split VCF files found = " + vcfFiles.size());
		
		if (vcfFiles.size()==0) {
			System.out.println ("ERROR: no split VCF files found. Exiting.");
			// Exits the JVM instead of returning an empty list, so callers never receive zero
			// files.
			System.exit(1);
		}

		return vcfFiles;
	}
	
}
