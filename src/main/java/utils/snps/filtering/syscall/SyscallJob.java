package utils.snps.filtering.syscall;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;

import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMRecord;
import net.sf.samtools.SAMRecordIterator;

import utils.validation.transcripts.RunJob;

/**
 * One thread per split VCF file. The monitor reads jobDone and success, which have to be set on
 * every path through run, or it polls forever.
 */
public class SyscallJob extends Thread {

	VCFBundle vcfBundle = new VCFBundle ();
	SAMFileReader bamReader;
	File bamFile;
	File logFile;
	BufferedWriter logWriter;
	boolean jobDone = false;
	boolean success = false;
	LinkedHashMap<String, String> refSeqs;
	String syscallDir;
	
	public void run () {
		try {
			System.out.println ("starting syscall thread for VCF sub-file " + vcfBundle.vcfFile.getName() );

			String subDirName = vcfBundle.vcfFile.getAbsolutePath() + "_outDir";
			vcfBundle.vcfDir = new File (subDirName);
			vcfBundle.vcfDir.mkdir();
			vcfBundle.name = vcfBundle.vcfFile.getName();
			
			logFile = new File (vcfBundle.vcfDir, vcfBundle.vcfFile.getName() + ".log");
			logWriter = new BufferedWriter (new FileWriter (logFile)); 
			logWriter.write("starting syscall thread for VCF sub-file " + vcfBundle.vcfFile.getName() +"\n");
			logWriter.write("made job directory " + subDirName);
		
			/* open the indexed BAM file */
			bamReader = new SAMFileReader(new File(bamFile.getAbsolutePath()), new File(bamFile.getAbsolutePath()+ ".bai"), true);
			bamReader.setValidationStringency(SAMFileReader.ValidationStringency.SILENT);

			/* process VCF and run syscall */
			success = goProcess();
			
			jobDone = true;
			System.out.println ("syscall job completed for VCF sub-file " + vcfBundle.vcfFile.getName() + ", success = " + success);
			logWriter.close();
			
		} catch (Exception e) {
			jobDone = true;
			success = false;
			e.printStackTrace();
		}
	}
	
	/**
	 * writes all reads for the current contig to SAM file
	 * @param samFileWriter
	 * @throws IOException 
	 */
	private void writeReadsToSAM(String currentContig, BufferedWriter samFileWriter) throws IOException {
		// Start and end of 0 query the whole contig.
		SAMRecordIterator samRecordIterator = bamReader.queryOverlapping(currentContig, 0, 0);
		
		while (samRecordIterator.hasNext()) {
			SAMRecord record = samRecordIterator.next();
			samFileWriter.write(record.format()+"\n");
		}
		
		samRecordIterator.close();
	}

	private boolean prepareAndRunSyscall(BufferedWriter samFileWriter,
			BufferedWriter syscallInputWriter, File syscallInputFile, File samFile) throws IOException {
		samFileWriter.close();
		syscallInputWriter.close();
		return runSyscall (syscallInputFile, samFile);
	}
	
	private boolean goProcess() throws IOException {
		BufferedReader vcfReader = new BufferedReader (new FileReader (vcfBundle.vcfFile));
		String line = vcfReader.readLine();
		String previousContig = "";
		String currentContig = null;
		int snpPos = -1;
		
		File syscallInputFile = new File (vcfBundle.vcfDir, vcfBundle.name + "_syscallInputFile.txt");
		BufferedWriter syscallInputWriter = new BufferedWriter (new FileWriter(syscallInputFile));

		File samFile = new File (vcfBundle.vcfDir, vcfBundle.name + ".sam");
		samFile.createNewFile();
		BufferedWriter samFileWriter = new BufferedWriter (new FileWriter(samFile.getAbsolutePath()));
		
		int mnpCount = 0;
		int nCount = 0;

		// Reads each VCF line once. The reads for a contig are appended to the SAM file the first
		// time that contig starts a run of lines; a contig that returns later, not in adjacent
		// lines, has its reads written again.
		while (line != null) {
			String[] tokens = line.split ("\t");
			currentContig = tokens[0];
			snpPos = Integer.parseInt(tokens[1]);
			
			/* when we move to a new contig */
			if (currentContig.equals(previousContig) == false) {
				logWriter.write("\nNEW CONTIG FOUND: " + currentContig +"\n");
				logWriter.write("writing SAM file for contig " + currentContig + "\n");
				writeReadsToSAM (currentContig, samFileWriter);
				previousContig = currentContig;
			} 

			// only do SysCall on biallelic SNPs (not MNPs)
			String refAllele = tokens[3].trim();
			
			// A reference allele longer than one base is counted as an MNP and skipped.
			if (refAllele.length()==1) {
				boolean success = configureEntryForSyscallInput(currentContig, snpPos, syscallInputWriter);
				if (success == false) nCount++;
			} else mnpCount++;
			line = vcfReader.readLine();
		}

		logWriter.write("number of entries with Ns removed = " + nCount + "\n");
		logWriter.write("number of MNPs removed = " + mnpCount + "\n");
		
		/* run SysCall job on all collected entries */
		boolean success = prepareAndRunSyscall (samFileWriter, syscallInputWriter, syscallInputFile, samFile);
				
		vcfReader.close();
		return success;
	}
	
	private boolean configureEntryForSyscallInput (String contigName, int snpPos, BufferedWriter syscallInputWriter) throws IOException {
		String sequence = refSeqs.get(contigName);
		// VCF positions are 1-based, so snpPos-1 is the SNP base, and two bases on each side are
		// also needed. For snpPos 10 that is indices 7 through 11. A SNP within 2 bases of either
		// end of the contig is skipped, and a contig not in refSeqs gives a NullPointerException.
		if (snpPos < 3 || snpPos + 1 >= sequence.length()) return false;
		char nuc = sequence.charAt(snpPos-1);
		char nucPlusOne = sequence.charAt(snpPos);
		char nucPlusTwo = sequence.charAt(snpPos+1);
		char nucMinusOne = sequence.charAt(snpPos-2);
		char nucMinusTwo = sequence.charAt(snpPos-3);
		// The entry is dropped if any base in the 5-base window is N.
		boolean success = ((nuc!='N')&&(nucPlusOne!='N')&&(nucPlusTwo!='N')&&(nucMinusOne!='N')&&(nucMinusTwo!='N'));
		
		if (success) {
			syscallInputWriter.write(contigName + " " + snpPos + " " + nucMinusTwo + " " + nucMinusOne + " " + nuc + " " + nucPlusOne + " " + nucPlusTwo + "\n");
		}
		
		return success;
	}
	
	/**
	 * runs the SysCall job
	 * 
	 * @param syscallInputFile
	 * @param samFile
	 * @return whether the SysCall job succeeded
	 */
	private boolean runSyscall (File syscallInputFile, File samFile) throws IOException {
		boolean success;
		
		logWriter.write("\nexecuting syscall job\n");
		// This changes the user.dir property for the whole JVM, which every thread shares. It does
		// not change the working directory of the OS.
		System.setProperty ("user.dir", vcfBundle.vcfDir.getAbsolutePath());
		logWriter.write("dir after changing into working dir is " + System.getProperty("user.dir")+"\n");
		// The SAM file path is passed twice, as two separate arguments of SysCall.pl.
		String syscallCommand = "perl " + syscallDir + "/SysCall.pl " + syscallInputFile.getAbsolutePath() + " " + samFile.getAbsolutePath() + " " + samFile.getAbsolutePath() + " " + syscallDir;

		logWriter.write("\nsyscall command:  " + syscallCommand +"\n");
		
		// RunJob keeps the exit status and the streams of the last command in static fields, which
		// every job thread shares, so one job at a time runs its command and reads them back.
		synchronized (RunJob.class) {
			String outputStream = RunJob.runJob (syscallCommand)[0];
			
			// Success needs exit status 0 and no "failed" or "Illegal" in the output.
			success = ((outputStream.contains("failed")==false) && (RunJob.exitVal == 0) && (outputStream.contains("Illegal") == false));
			logWriter.write("\nsyscall exit code:  " + RunJob.exitVal +"\n");
			logWriter.write("\nsyscall output stream:  " + RunJob.outputCatcher.builder.toString() +"\n");
			logWriter.write("\nsyscall error stream:  " + RunJob.errorCatcher.builder.toString() +"\n");
		}
		logWriter.write("\nsyscall success:  " + success + "\n");

		return success;
	}

}
