package utils.snps.validation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import utils.entities.SNPSequence;
import utils.snps.SNPUtils;

public class BenchmarkResult {

	static boolean debug = false;

	/**
	 * Marks matching SNPScoringResult objects in place and fills in their benchmarkGenotype. The
	 * match totals are computed but never returned or printed.
	 */
	public static void benchMark(HashMap<String, SNPSequence> snpSeqLookup, ArrayList<String> sampleNames, File benchMarkFile, HashMap<String, HashMap<String, SNPScoringResult>> snpScoringResultsLookup) {

		System.out.println("comparing benchmark data to results");

		//parse input file into results format: outerKey: SNPName, innerKey: sample, value:; genotype
		HashMap<String,HashMap<String,String>> benchMarkData  = parseFile(benchMarkFile);

		//compare benchmark data with results

		int totalNumMatches = 0;
		int totalPossibleMatches = 0;
		
		//for each SNP
		for (String snpName:benchMarkData.keySet()){
			if (debug){
				System.out.println("\n*******comparing results for SNP " + snpName);
			}
			//get benchmark scores
			HashMap<String, String> benchMarkScoresForSNP = benchMarkData.get(snpName);
			//get results scores
			HashMap<String, SNPScoringResult> resultsForSNP = snpScoringResultsLookup.get(snpName);
			if (debug){
				System.out.println("resultsForSNP = " + resultsForSNP);
			}
			//if results for this SNP exist
			if (resultsForSNP!=null){
				// Assumes every benchmark SNP that has results also exists in snpSeqLookup.
				SNPSequence snpSequence = snpSeqLookup.get(snpName);
				//temp variables
				int numMatchesForSNP = 0;
				int numPossibleHitsForSNPAndSampleCombo = 0;
				//for each sample
				for (String sample:benchMarkScoresForSNP.keySet()){
					if (debug){
						System.out.println("\n&&&&&&sample " + sample);
					}
					String benchMarkGenotype = benchMarkScoresForSNP.get(sample);
					if (debug){
						System.out.println("benchMarkGenotype raw = " + benchMarkGenotype);
					}
					//reverse complement if needed
					if (snpSequence.isReverseComplemented){
						benchMarkGenotype = SNPUtils.complementSequence(benchMarkGenotype);
						if (debug){
							System.out.println("benchMarkGenotype rev comp = " + benchMarkGenotype);
						}
					}
					SNPScoringResult scoringResult = resultsForSNP.get(sample);
					
					if (debug){
						System.out.println("scoringResult = " + scoringResult);
					}
					String resultsGenotype = null;

					//if there's a hit in both benchmark data and results for this SNP - sample combo
					if (scoringResult!=null && !benchMarkGenotype.equals("") && benchMarkGenotype!=null){
						//tally total possible number of hits
						resultsGenotype = scoringResult.getGenotype();
						// Only combinations where the results yield a genotype count as possible
						// matches. Null result genotypes are skipped, not counted as mismatches.
						if (resultsGenotype!=null){
							numPossibleHitsForSNPAndSampleCombo++;
							totalPossibleMatches++;
							
							//store benchmark genotype in scoring result
							scoringResult.benchmarkGenotype = benchMarkGenotype;

							//check if they match
							if (SNPUtils.doGenotypesMatch(benchMarkGenotype, resultsGenotype)){
								//mark genotype as matching benchmark
								scoringResult.genotypeMatchesBenchmark = true;
								//tally
								numMatchesForSNP++; 
							}
						}
					} else {
						if (debug){
							System.out.println("no hit for this SNP - sample combination");
						}
					}
				}

				totalNumMatches += numMatchesForSNP;

				//if no results for this SNP
			} else {
				if (debug){
					System.out.println("no results for this SNP");
				}

			}
		}

	}

	/**
	 * Reads a tab-delimited matrix whose header row starts with "SNP" and lists SNP names. Each
	 * later row is a sample name followed by one genotype per SNP column. Errors are printed, and
	 * the partial map is returned.
	 */
	private static HashMap<String, HashMap<String, String>> parseFile(File file) {
		//results format: outerKey: SNPName, innerKey: sample, value:; genotype
		HashMap<String,HashMap<String,String>> snpScoringResultsLookup = new HashMap<String,HashMap<String,String>>();
		ArrayList<String> snpNames = new ArrayList<String>();
		

		try {
			BufferedReader reader = new BufferedReader (new FileReader (file));
			String line = null;
			String[] tokens;
			int lineCount = 0;

			//iterate through snps file
			while ((line = reader.readLine()) != null) {
				lineCount++;

				tokens = line.split("\t");

				//if this is the header, store all the SNP names
				if (tokens[0].equals("SNP")){
					for (int i=1; i<tokens.length; i++){
						String snpName = tokens[i];
						snpNames.add(snpName);
						//create new lookup for this SNP
						snpScoringResultsLookup.put(snpName, new HashMap<String,String>());
					}
				} 

				//else if it's not a header, get the scores
				else {
					//store values
					String sampleName = tokens[0];
					for (int i=1; i<tokens.length; i++){
						//obtain genotype and store it with the sample's name
						String genotype = tokens[i];
						// Column i maps to SNP i-1 from the header, so the header must come before
						// any sample row. A row with more columns than the header throws.
						String snpName = snpNames.get(i-1);
						HashMap<String, String> sampleLookup = snpScoringResultsLookup.get(snpName);
						sampleLookup.put(sampleName, genotype);
					}
				}
			}	
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return snpScoringResultsLookup;
	}
}
