package utils.snps.filtering;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Utility for various item and entity level filtering of GigaBayes genotype data
 */
public class GigaBayesOutputGenotypeAnalysis {

	//user supplied parameters
	static Vector<String> targetLines = new Vector<String>();
	/**
	 * Arguments: SNP file, ploidy, minimum allele count per line, then one or more target line
	 * names.
	 */
	static final String usage = "USAGE: java utils.GigaBayesOutputGenotypeAnalysis <SNP file> <haploid | diploid> <alleleCount threshold> <targetLine1> <targetLine2> etc...";
	static int alleleThreshold = -1;

	public static void main(String[] args) {
		
		// Four arguments are the minimum: three fixed arguments plus at least one target line.
		if(args.length < 4){
			System.out.println(usage);
			return;
		}
		
		//parse out the specified target lines
		for(int i = 3; i < args.length; i++){
			targetLines.add(args[i]);
		}
		
		//haploid or diploid
		boolean haploid = true;
		// Any ploidy value other than exactly "diploid" is treated as haploid.
		if(args[1].trim().equals("diploid")) haploid = false;
		
		//allele threshold
		alleleThreshold = Integer.parseInt(args[2]);
		
		
		//pass on to analyze method
		analyze(new File(args[0]), targetLines, haploid);

	}

	/**
	 * Sort the SNPs of the input file into output files by genotype consistency
	 * @param inputFile
	 * @param targetLines
	 * @param haploid
	 */
	private static void analyze(File inputFile, Vector<String> targetLines, boolean haploid) {
		try {
			System.out.println("haploid = " + haploid);

			File consistentDiffSNPFile = new File("consistentDiffSNPs.txt"); //want to definitely keep these
			File mixedTargetsSNPFile = new File("mixedTargetsSNPs.txt"); //want to consider throwing out these; target calls in conflict with one another
			File mixedNonTargetsSNPFile = new File("mixedNonTargetsSNPs.txt"); //want to consider throwing out these; only valid for SNPs at population level
			File allMixedSNPsFile = new File("allMixedSNPs.txt"); //totally throw these out; no consistency among targets or non targets
			
			File hetFile = new File("hets.txt"); //throw all these out for inbreds.  these are valid SNPs, useful for lowest level genotype extraction and categorizing
			File insufficientAllelesFile = new File("insufficientAlleles.txt"); //throw these out; even though consistent and apparently correct, they are not supported by enough alleles
			
			
			BufferedWriter consistentDiffWriter = new BufferedWriter(new FileWriter(consistentDiffSNPFile));
			BufferedWriter mixedTargetsWriter = new BufferedWriter(new FileWriter(mixedTargetsSNPFile));
			BufferedWriter mixedNonTargetsWriter = new BufferedWriter(new FileWriter(mixedNonTargetsSNPFile));
			BufferedWriter allMixedSNPsWriter = new BufferedWriter(new FileWriter(allMixedSNPsFile));
			BufferedWriter hetWriter = new BufferedWriter(new FileWriter(hetFile));
			BufferedWriter insufficientAllelesWriter = new BufferedWriter(new FileWriter(insufficientAllelesFile));
			
			

			//reusable stuff
			BufferedReader reader = new BufferedReader(new FileReader(inputFile));
			String line = null;
			int linesRead = 0;
			
			//stats
			int consistentDiffCount = 0;
			int mixedTargetsCount = 0;
			int mixedNonTargetsCount = 0;
			int allMixedSNPsCount = 0;
			int hetCount = 0;
			int numSNPsWithMultiHets = 0;
			int insufficientAllelesCount = 0;
			

			//parse input file
			while((line = reader.readLine()) != null){
				
				linesRead++;
				System.out.print("\rtotal lines read " + linesRead);
				
				boolean outputSNP = true;
				boolean het = false;
				boolean insufficientAlleles = false;
				
				//parse the line
				String[] tokens = line.split("\t");
				String contigName = tokens[0].trim();
				String startPos = tokens[3].trim();
				String genoTypeInfo = tokens[8].trim();
				
				//chop out the individual genotypes from the 'info' String
				String alleleInfo = genoTypeInfo.substring(genoTypeInfo.indexOf("individualGenotypes=") + "individualGenotypes=".length(), genoTypeInfo.indexOf(";individualGenotypeProbabilities")); 
				// Each entry has the form "line:genotype" and sits at the same index as its entry
				// in alleleCounts; the loop below relies on that index pairing.
				String[] genotypes = alleleInfo.split(","); 
				
				
				//now chop out the allele counts
				String alleleCountsStr = genoTypeInfo.substring(genoTypeInfo.indexOf("individualAlleleCounts=") + "individualAlleleCounts=".length(), genoTypeInfo.indexOf(";individualReadAlleles"));
				String [] alleleCounts = alleleCountsStr.split(",");
				
				
				//check out the data. if there are enough alleles to support this SNP, validate the genotypes for heterozygosity, non-target consistency, and target consistency to the reference lines
				Vector<String> nonTargetLines = new Vector<String>();
				Vector<String> targetLinesActuallyPresent = new Vector<String>();
				HashMap<String, String>lookup = new HashMap<String, String>();
				int numHetsinSNP = 0;
				for(int i = 0; i < genotypes.length; i++){
										
					// Throws if an entry has no ':', because indexOf returns -1 and substring(0,
					// -1) is rejected.
					String lineName = genotypes[i].substring(0, genotypes[i].indexOf(":"));
					
					//these lines are ignored
					if(lineName.equals(".MosaikReference")) {
						continue;
					}
					else {
						String genotype = genotypes[i].substring(genotypes[i].indexOf(":") + 1);
						
						//check for heterozygosity
						if(!haploid && genotype.charAt(0) != genotype.charAt(1)) {
							het = true;
							numHetsinSNP++;
						}
						
						//count up alleles
						int numAlleles = countAlleles(alleleCounts[i]);
						// A single line below the threshold is enough to flag the whole SNP.
						if(numAlleles < alleleThreshold) {
							insufficientAlleles = true;
						}
						
						lookup.put(lineName, genotype);
						
						//track each line as a target or non-target for this next round
						if(!targetLines.contains(lineName)) nonTargetLines.add(lineName);
						else targetLinesActuallyPresent.add(lineName);
					}
						
				}
				
				if(numHetsinSNP > 1) numSNPsWithMultiHets++;
				
				//if insufficient alleles, throw out the SNP
				if(insufficientAlleles) {
					insufficientAllelesCount++;
					outputSNPToFile(insufficientAllelesWriter, contigName, startPos, nonTargetLines, lookup, alleleCountsStr);
					continue;
				}
				
				
				//have to have at least 2 target lines and 2 non-target lines providing data or there's no reason to output SNP
				if(targetLinesActuallyPresent.size() < 2 || nonTargetLines.size() < 2) {
					outputSNP = false;
				}
				
				
				if(outputSNP) {
					//check for consistency among target lines
					boolean targetLinesConsistent = consistencyComparison(targetLinesActuallyPresent, lookup, haploid);
					
					//check for consistency among nonTargetLines
					boolean nonTargetLinesConsistent = consistencyComparison(nonTargetLines, lookup, haploid);
					
					//strange SNP.  output to het file
					if(!haploid && het) {
						outputSNPToFile(hetWriter, contigName, startPos, nonTargetLines, lookup, alleleCountsStr);
						hetCount++;
					}
					else if(targetLinesConsistent) {
						//consistent SNP for positive and negative groups.  output to consistentDiff file
						if(nonTargetLinesConsistent && !genotypesMatch(lookup.get(targetLinesActuallyPresent.get(0)), lookup.get(nonTargetLines.get(0)), haploid) && allTargetsPresent(targetLinesActuallyPresent, lookup)) {
							outputSNPToFile(consistentDiffWriter, contigName, startPos, nonTargetLines, lookup, alleleCountsStr);
							consistentDiffCount++;
						}
						//target lines are consistent but there's problems in the non target lines.  output to mixedNonTargets file
						else {
							outputSNPToFile(mixedNonTargetsWriter, contigName, startPos, nonTargetLines, lookup, alleleCountsStr);
							mixedNonTargetsCount++;
						}
					}
					else if(nonTargetLinesConsistent) {
						//non target lines are consistent but target lines conflict with one another
						outputSNPToFile(mixedTargetsWriter, contigName, startPos, nonTargetLines, lookup, alleleCountsStr);
						mixedTargetsCount++;
					}
					
					//nothing is consistent
					else {
						outputSNPToFile(allMixedSNPsWriter, contigName, startPos, nonTargetLines, lookup, alleleCountsStr);
						allMixedSNPsCount++;
					}
				}
			}
			
			
			//cleanup
			reader.close();
			consistentDiffWriter.close();
			mixedTargetsWriter.close();
			allMixedSNPsWriter.close();
			mixedNonTargetsWriter.close();
			hetWriter.close();
			insufficientAllelesWriter.close();
			System.out.println();
			System.out.println("consistentDiffCount = " + consistentDiffCount);
			System.out.println("mixedTargetsCount = " + mixedTargetsCount);
			System.out.println("mixedNonTargetsCount = " + mixedNonTargetsCount);
			System.out.println("allMixedSNPsCount = " + allMixedSNPsCount);
			System.out.println("hetCount = " + hetCount);
			System.out.println("numSNPsWithMultiHets = " + numSNPsWithMultiHets);
			System.out.println("insufficientAllelesCount = " + insufficientAllelesCount);
						
						
		} catch (IOException e) {
			e.printStackTrace();
		}
		

		
	}

	/**
	 * Output a SNP at the line level to a file
	 * @param writer
	 * @param contigName
	 * @param startPos
	 * @param nonTargetLines
	 * @param lookup
	 * @param alleleCountsStr
	 */
	private static void outputSNPToFile(BufferedWriter writer,
			String contigName, String startPos, Vector<String> nonTargetLines, HashMap<String, String> lookup, String alleleCountsStr) {
		
		try {
			writer.write(contigName + "\t" + startPos + "\t");
			
			
			//output target lines in their original form; this is most useful
			for(String target : targetLines) {
				// Iterates the full target list, not only targets present in this SNP, so an
				// absent target is written as "name:null;".
				writer.write(target + ":" + lookup.get(target) + ";");
			}
			
			//now add the non targets and put in format parsed downstream
			for(String nonTarget : nonTargetLines) {
				writer.write(nonTarget + ":" + lookup.get(nonTarget) + ";");
			}
			writer.write("individualAlleleCounts=" + alleleCountsStr);
			writer.write("\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Check for genotype consistency among the entities of interest (targets or non-targets), across entities
	 * @param entities
	 * @param lookup
	 * @param haploid
	 * @return
	 */
	private static boolean consistencyComparison(Vector<String> entities, HashMap<String, String> lookup, boolean haploid) {
		boolean targetLinesConsistent = true;
		for(String target : entities) {
			for(String comparison : entities) {
				// Each pair is compared twice, in both orders; the result is the same, only the
				// work doubles.
				if(comparison.equals(target)) continue;
				// Pairs where either genotype is missing are skipped rather than counted as
				// conflicts.
				if(lookup.get(target) != null && lookup.get(comparison) != null && !genotypesMatch(lookup.get(comparison), lookup.get(target), haploid)) targetLinesConsistent = false;
			}
		}
		return targetLinesConsistent;
	}
	
	/**
	 * Confirm that some scenarios require genotypes present for all targets
	 * @param targets
	 * @param lookup
	 * @return
	 */
	private static boolean allTargetsPresent(Vector<String> targets, HashMap<String, String> lookup) {
		boolean allTargetsPresent = true;
		for(String target : targets) {
			if(lookup.get(target) == null) allTargetsPresent = false;
		}
		return allTargetsPresent;
	}

	/**
	 * Check that two genotypes match
	 * @param genotype1
	 * @param genotype2
	 * @param haploid
	 * @return
	 */
	private static boolean genotypesMatch(String genotype1, String genotype2, boolean haploid) {
		boolean genotypesMatch = false;
		// Haploid calls compare only the first character; diploid calls compare the first two, in
		// order, so "AG" and "GA" do not match.
		if(haploid && genotype1.charAt(0) == genotype2.charAt(0)) genotypesMatch = true;
		else if (!haploid && genotype1.substring(0,2).equals(genotype2.substring(0,2))) genotypesMatch = true;
		
		return genotypesMatch;
	}
	
	/**
	 * Count number of reads supporting a genotype call
	 * @param alleleCountsStr
	 * @return
	 */
	private static int countAlleles(String alleleCountsStr){
		int alleleCount = 0;
		
		//chop to genotype
		alleleCountsStr = alleleCountsStr.substring(alleleCountsStr.indexOf(":") + 1);
		
		//count up
		String [] alleles = alleleCountsStr.split("&");
		for(int i = 0; i < alleles.length; i++){
			alleleCount += ExtractAlleleCountsFromGigaBayesOutput.countAlleles(alleles[i]);
		}
		return alleleCount;
		
	}

}
