package utils.snps.validation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import utils.entities.SNPSequence;

/**
 * Given
 * a) a file of SNP sequences
 * b) a file of the names of the samples
 * c) a BAM file of short sequence reads
 * d) a file of "benchmark" SNP call data for the same genotypes/samples as were used to obtain the reads in c)
 * this class analyzes the obtained sequence reads from c) and checks (benchmarks) to see whether the genotypes
 * returned via this bioinformatics approach agree with the benchmark genotypes.
 * <P>
 * Note that this class does not do any validation of the BAM file, and rather assumes the BAM file
 * is aligned and ready to use.
 * <P>
 * The 'main' method in this class is used to call the other classes in the package and pass the necessary information.  
 * </P>
 */
public class SNPValidator {
	
	/**
	 * Seven arguments are expected: five file paths, then the threshold and the minimum count.
	 */
	static final String USAGE = "\n\nERROR: incorrect number of arguments supplied.\n\nCorrect usage: java utils.snps.validation.SNPValidator <SNP file> <samples file> <BAM file> <benchmark data> <results file> <significanceThreshold> <minNumOccurrences>\n\n";
	
	/** the frequency that the second most frequently occurring allele must exceed to be included in the genotype */
	public static float significanceThreshold;
	
	/** the minimum number of occurrences an allele must have to be included in the genotype */
	public static int minNumOccurrences;
	
	public static void main(String[] args) {
		try {
			if (args.length != 7){
				System.out.println(USAGE);
			}
			File snpFile = new File(args[0]);
			File sampleNamesFile = new File(args[1]);
			File bamFile = new File(args[2]);
			File benchMarkFile = new File(args[3]);
			File resultsFile = new File(args[4]);
			// Both thresholds are parsed before extraction starts, because SNPScoringResult reads
			// these statics when it calls a genotype.
			significanceThreshold = Float.parseFloat(args[5]);
			minNumOccurrences = Integer.parseInt(args[6]);

			System.out.println("significanceThreshold = " + significanceThreshold);
			System.out.println("minNumOccurrences = " + minNumOccurrences);
			
			// get the SNPs (with their sequences) as a lookup
			HashMap<String, SNPSequence> snpSeqLookup = ExtractSNPPositionFromSNPSequence.extractSNPSeqsFromFile(snpFile);
			// get the list of sample names in file order
			ArrayList<String> sampleNames = SampleFileParser.parseSampleNamesFile(sampleNamesFile);
			 
			AlleleExtractor alleleExtractor = new AlleleExtractor(snpSeqLookup);
			// Results are keyed by an outer and inner name, with one SNPScoringResult per sample
			// and SNP. Benchmarking fills them in before output.
			HashMap<String , HashMap<String, SNPScoringResult>> results = alleleExtractor.extractAlleles(sampleNames, bamFile);
			
			// Must run before output, since the benchmark comparison is stored on the same result
			// objects that ResultsOutput writes.
			BenchmarkResult.benchMark(snpSeqLookup, sampleNames, benchMarkFile, results);
			ResultsOutput.outputAlleleScores(sampleNames, results, resultsFile);
		} catch (Exception e){
			e.printStackTrace();
		}		
	}
	
	
} // end of SNPValidator class
