package utils.oneoffs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import utils.validation.transcripts.RunJob;

/**
 * 
 * Test bowtie mapping parameters for mapping RNA features back to de novo
 * assembled reference files. I.e. take short reads and map back to various
 * versions of reference assembly
 */
public class FPSNPsPipeline {

	/** File containing the raw reads */
	String rawReadsFile1 = "SRR250416_1.fastq";
	String rawReadsFile2 = "SRR250416_2.fastq";
	String allUntrimmedReads = "allUntrimmedReads.fastq";
	/** Reads that have been quality trimmed */
	String readsQualTrimmedFile1 = "SRR250416_1.trimmed.fastq";
	String readsQualTrimmedFile2 = "SRR250416_2.trimmed.fastq";
	String readsQualTrimmedSingles = "SRR250416_trimmedSingles.fastq";
	String allQualTrimmedReads = "allTrimmedReads.fastq";
	/** Reads that have been length trimmed to obtain short reads */
	String readsLengthTrimmedFile1 = "SRR250416_1.lengthTrimmed.fastq";
	String readsLengthTrimmedFile2 = "SRR250416_2.lengthTrimmed.fastq";
	String allLengthTrimmedRawReads = "allLengthTrimmedRawReads.fastq";
	/** Short and quality trimmed reads */
	String readsLengthTrimmedQualTrimmedFile1 = "SRR250416_1.lengthTrimmed.qualTrimmed.fastq";
	String readsLengthTrimmedQualTrimmedFile2 = "SRR250416_2.lengthTrimmed.qualTrimmed.fastq";
	String readsLengthTrimmedQualTrimmedSingles = "SRR250416.lengthTrimmed.qualTrimmed.singles.fastq";
	String allLengthTrimmedQualTrimmedReads = "allLengthTrimmedQualTrimmedReads.fastq";

	/** Various versions of the Trinity reference assembly */
	String trimmedReference = "SRR250416_Trinity_trimmedReads.fasta";
	String untrimmedReference = "SRR250416_Trinity_untrimmedReads.fasta";

	/**
	 * Passed to bowtie2 as the thread count through -p.
	 */
	int numProcessors = 16;

	static String USAGE = "java utils.oneoffs.FPSNPsPipeline <pathToMappingMatrix>";

	public static void main(String[] args) {
		if (args.length != 1) {
			System.out.println("ERROR: incorrect number of args supplied. Correct usage: " + USAGE);
			System.exit(1);
		}
		try {
			FPSNPsPipeline pipeline = new FPSNPsPipeline();
			String pathToMappingMatrix = args[0];
			ArrayList<Mapping> mappings = pipeline.configureMappings(pathToMappingMatrix);
			pipeline.runPipeline(mappings);
			System.out.println("!!!!!!!!!!!");
			System.out.println("DONE");
			System.out.println("!!!!!!!!!!!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parse the mapping matrix file into an in memory representation
	 * 
	 * @param pathToMappingMatrix
	 * @return
	 * @throws IOException
	 */
	private ArrayList<Mapping> configureMappings(String pathToMappingMatrix) throws IOException {
		// Expects a one-line header, then tab-separated columns in this order: name, mode,
		// deduplicate, readLength, mismatches, qualityTrimmed, pairedEnd.
		System.out.println("parsing mapping matrix");
		BufferedReader reader = new BufferedReader(new FileReader(new File(pathToMappingMatrix)));
		ArrayList<Mapping> mappings = new ArrayList<FPSNPsPipeline.Mapping>();
		/* skip the header */
		reader.readLine();
		String line = null;
		while ((line = reader.readLine()) != null) {
			String[] tokens = line.split("\t");
			Mapping testMapping = new Mapping();
			testMapping.name = tokens[0];
			testMapping.mappingMode = tokens[1];
			// Boolean.parseBoolean yields false for anything other than "true" in any case, so
			// typos silently turn options off.
			testMapping.deduplicate = Boolean.parseBoolean(tokens[2]);
			testMapping.readLength = tokens[3];
			testMapping.numMismatches = Integer.parseInt(tokens[4]);
			testMapping.useQualityTrimmedReads = Boolean.parseBoolean(tokens[5]);
			testMapping.usePairedEndInfo = Boolean.parseBoolean(tokens[6]);
			mappings.add(testMapping);
		}
		reader.close();
		System.out.println("# mappings parsed = " + mappings.size());
		return mappings;
	}

	/**
	 * Configure the bowtie mapping command according to the mapping test
	 * requirements
	 * 
	 * @param mapping
	 * @return
	 */
	private String configureBowtieCommand(Mapping mapping) {
		// The reference follows the same quality-trimmed flag as the reads, so trimmed reads
		// always map to the trimmed assembly.
		StringBuilder bowtieCommand = new StringBuilder();
		bowtieCommand.append("bowtie2 ");
		/* choose reference */
		if (mapping.useQualityTrimmedReads) {
			bowtieCommand.append(" -x " + trimmedReference);
		} else {
			bowtieCommand.append(" -x " + untrimmedReference);
		}
		/* choose reads file */
		if (mapping.usePairedEndInfo) {
			// paired end
			if (mapping.useQualityTrimmedReads) {
				// use quality trimmed reads
				if (mapping.readLength.equalsIgnoreCase("short")) {
					// use quality trimmed, short reads
					bowtieCommand.append(" -1 " + readsLengthTrimmedQualTrimmedFile1 + " -2 "
							+ readsLengthTrimmedQualTrimmedFile2);
				} else {
					// use quality trimmed, long reads
					bowtieCommand.append(" -1 " + readsQualTrimmedFile1 + " -2 "
							+ readsQualTrimmedFile2);
				}
			} else {
				// use raw, non-quality trimmed reads
				if (mapping.readLength.equalsIgnoreCase("short")) {
					// use non-quality trimmed, short reads
					bowtieCommand.append(" -1 " + readsLengthTrimmedFile1 + " -2 "
							+ readsLengthTrimmedFile2);
				} else {
					// use non-quality trimmed, long reads
					bowtieCommand.append(" -1 " + rawReadsFile1 + " -2 "
							+ rawReadsFile2);
				}
			}
		} else {
			// unpaired end
			if (mapping.useQualityTrimmedReads) {
				// use quality trimmed, unpaired reads
				if (mapping.readLength.equalsIgnoreCase("short")) {
					// use quality trimmed, short reads
					bowtieCommand.append(" -U " + allLengthTrimmedQualTrimmedReads);
				} else {
					// use quality trimmed, long reads
					bowtieCommand.append(" -U " + allQualTrimmedReads);
				}
			} else {
				// use raw, non-quality trimmed reads
				if (mapping.readLength.equalsIgnoreCase("short")) {
					// use non-quality trimmed, short reads
					bowtieCommand.append(" -U " + allLengthTrimmedRawReads);
				} else {
					// use non-quality trimmed, long reads
					bowtieCommand.append(" -U " + allUntrimmedReads);
				}
			}
		}
		if (mapping.mappingMode.equalsIgnoreCase("all")) {
			bowtieCommand.append(" -a");
		}
		/* following command specifies min score threshold, aka score in edit distance for 1 mismatch */
		if(mapping.numMismatches == 1) {
			bowtieCommand.append(" --score-min L,0,-0.1");
		} else {
			bowtieCommand.append(" --score-min L,0,-0.25");
		}
		// Output file names come from the mapping name, so rows with duplicate names overwrite
		// each other's files.
		bowtieCommand.append(" -S " + mapping.name + ".sam");
		bowtieCommand.append(" -p " + numProcessors);
		bowtieCommand.append(" --phred33");
		return bowtieCommand.toString();
	}

	/**
	 * Run the mapping pipeline
	 * 
	 * @param mappings
	 */
	private void runPipeline(ArrayList<Mapping> mappings) {
		// indexOf gives the first equal element, so the printed number is always the list position
		// because Mapping does not override equals.
		for (Mapping mapping : mappings) {
			System.out.println("\n++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out.println("running mapping # " + (mappings.indexOf(mapping) + 1));
			System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++");
			mapping.printSummary();
			// run bowtie
			System.out.println("\nrunning bowtie");
			String bowtieCommand = configureBowtieCommand(mapping);
			// Each command's stdout is printed, but nothing stops later steps if a step fails.
			String stdout = RunJob.runJob(bowtieCommand)[0];
			System.out.println(stdout);
			System.out.println("done with bowtie mapping");
			// convert SAM to BAM
			System.out.println("\nconverting SAM to BAM");
			String samToBam = "samtools view -S -b -o " + mapping.name + ".unsorted.bam " + mapping.name
					+ ".sam";
			String stdoutSamToBAM = RunJob.runJob(samToBam)[0];
			System.out.println(stdoutSamToBAM);
			// Sort BAM file
			System.out.println("\nsorting bam file");
			// The sorted file is the .undeduped.bam indexed next.
			String sortBAM = "samtools sort -o " + mapping.name + ".undeduped.bam " + mapping.name
					+ ".unsorted.bam";
			String stdoutSortBAM = RunJob.runJob(sortBAM)[0];
			System.out.println(stdoutSortBAM);
			// index BAM file
			System.out.println("\nindexing bam file");
			String indexBAM = "samtools index " + mapping.name + ".undeduped.bam";
			String stdoutIndexBAM = RunJob.runJob(indexBAM)[0];
			System.out.println(stdoutIndexBAM);
			// run deduplication
			if (mapping.deduplicate) {
				System.out.println("\nremoving duplicates");
				StringBuilder rmdup = new StringBuilder("samtools rmdup ");
				// rmdup runs in paired mode by default, so single-end input needs -s.
				if (!mapping.usePairedEndInfo) {
					/* in case of unpaired reads, must activate -s param */
					rmdup.append("-s ");
				}
				rmdup.append(mapping.name + ".undeduped.bam " + mapping.name + ".bam");
				String stdoutRmdup = RunJob.runJob(rmdup.toString())[0];
				System.out.println(stdoutRmdup);
				/* remove the undeduped bam file */
				new File(mapping.name + ".undeduped.bam").delete();
				new File(mapping.name + ".undeduped.bam.bai").delete();
			} else {
				// use the undeduped.bam file, only rename it
				System.out.println("\nrenaming the undeduped file to mapping name");
				// Without deduplication the sorted file simply becomes the final .bam, so later
				// steps see the same name either way.
				String rename = "mv " + mapping.name + ".undeduped.bam " + mapping.name + ".bam";
				RunJob.runJob(rename);
			}
			// index the deduped bam file
			System.out.println("\nindexing deduped BAM file ");
			String indexDedupedBAM = "samtools index " + mapping.name + ".bam";
			String stdoutIndexDedupedBAM = RunJob.runJob(indexDedupedBAM)[0];
			System.out.println(stdoutIndexDedupedBAM);
			// run java SNP discovery pipeline
			runSNPDiscovery(mapping);
			// clean up
			System.out.println("\nremoving redundant files");
			// The SAM and unsorted BAM are removed only after SNP discovery finishes; the final
			// .bam and its index are kept.
			new File(mapping.name + ".sam").delete();
			new File(mapping.name + ".unsorted.bam").delete();
		}
	}

	/**
	 * Run the SNP discovery algorithm on the mapped reads
	 * 
	 * @param mapping
	 */
	private void runSNPDiscovery(Mapping mapping) {
		StringBuilder snpDiscovery = new StringBuilder();
		// The jar path is absolute and fixed, so this runs only where that file exists.
		String pathToJar = "/home/user01/ngsQA/utils/lib/snpvalidation.jar";
		snpDiscovery.append("java -jar " + pathToJar);
		snpDiscovery.append(" -i=" + mapping.name + ".bam");
		// SNPs must be called against the same reference the reads were mapped to in
		// configureBowtieCommand.
		if (mapping.useQualityTrimmedReads) {
			snpDiscovery.append(" -f=" + trimmedReference);
		} else {
			snpDiscovery.append(" -f=" + untrimmedReference);
		}
		snpDiscovery.append(" -o=" + mapping.name + ".SNPList.txt");
		snpDiscovery.append(" -s=" + mapping.name + ".stats.txt");
		snpDiscovery.append(" -sf=" + mapping.name + ".ContigFreqs.txt");
		snpDiscovery.append(" -c=3 -m=3");
		System.out.println("\nrunning SNP discovery");
		String stdout = RunJob.runJob(snpDiscovery.toString())[0];
		System.out.println(stdout);
	}

	/**
	 * One row of the mapping matrix. It is an inner class, so instances need an enclosing
	 * FPSNPsPipeline.
	 */
	class Mapping {
		String name;
		/*Mapping mode; "all" reports all alignments*/
		String mappingMode;
		/*Whether to remove potential duplicates before running SNP discovery*/
		boolean deduplicate;
		/*Whether to use length trimmed reads*/
		String readLength;
		int numMismatches;
		/*Whether to use quality trimmed reads*/
		boolean useQualityTrimmedReads;
		/*Whether to use paired or unpaired reads*/
		boolean usePairedEndInfo;
		
		/**
		 * Print out mapping summary
		 */
		public void printSummary() {
			System.out.println("=====================");
			System.out.println("mapping " + name);
			System.out.println("mappingMode " + mappingMode);
			System.out.println("deduplicate " + deduplicate);
			System.out.println("readLength " + readLength);
			System.out.println("numMismatches " + numMismatches);
			System.out.println("useQualityTrimmedReads " + useQualityTrimmedReads);
			System.out.println("usePairedEndInfo " + usePairedEndInfo);
			System.out.println("=====================");
		}
	}
}
