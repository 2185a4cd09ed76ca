/*
 * Writes a sample-by-SNP table whose header lists SNP names in the results map's key order,
 * followed by one row per sample in the given order. Each cell is either a status text or a
 * pipe-separated summary of the called genotype, allele counts, benchmark genotype and match flag.
 * Exceptions are printed, and resultsFile is returned either way.
 */
package utils.snps.validation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class ResultsOutput 
{
	public static File outputAlleleScores(ArrayList<String> sampleNames, HashMap<String, HashMap<String, SNPScoringResult>> results, File resultsFile)
	{
		try
		{
			System.out.println("outputting results");
			
			BufferedWriter resultWriter = new BufferedWriter(new FileWriter(resultsFile));

			resultWriter.write("SNP\t");

			for(String snpName : results.keySet())
			{
				resultWriter.write(snpName + "\t");
			}
			resultWriter.newLine();

			for(String sampleName : sampleNames)
			{
				resultWriter.write(sampleName + "\t");
				// Iterating the same unchanged map again gives the same key order as the header,
				// so each cell lines up under its SNP.
				for(String snpName : results.keySet())
				{
					HashMap<String, SNPScoringResult> snpLookup = results.get(snpName);
					if(snpLookup != null)
					{
						SNPScoringResult result = snpLookup.get(sampleName);
						if(result != null)
						{
							String genotype = result.getGenotype();
							// When both values are null, only "genotype null" is written.
							if(genotype == null || result.benchmarkGenotype == null)
							{
								if(genotype == null)
								{
									resultWriter.write("genotype null\t");
								}
								else if(result.benchmarkGenotype == null)
								{
									resultWriter.write("no benchmark data\t");
								}
							}
							else
							{

								// RewriteResultsAsFlapJackInput parses this cell back by searching
								// for "SNP:", "genotype", "benchmark" and the pipes, and it skips
								// exactly "genotype: " and "benchmark genotype = ", so these texts
								// must stay in step.
								resultWriter.write("SNP: " + snpName);

								resultWriter.write("| genotype: " + genotype);

								resultWriter.write("| allele counts: ");
								for(Character allele : result.alleleCounts.keySet())
								{
									resultWriter.write(allele + ":" + result.alleleCounts.get(allele) + ";");
								}
								
								// For an "insufficient data" call the cell ends after the allele
								// counts, with no benchmark part.
								if(!genotype.equals("insufficient data"))
								{
									resultWriter.write("| benchmark genotype = " + result.benchmarkGenotype);
									if(result.snpSequence.isReverseComplemented)
									{
										resultWriter.write(" (compl.) ");
									}

									resultWriter.write("| " + result.genotypeMatchesBenchmark);
								}

								resultWriter.write("\t");
							}



						}
						else
						{
							resultWriter.write("no NGS data\t");
						}
					}
					else
					{
						resultWriter.write("SNP not present\t");
					}
				}
				resultWriter.newLine();
			}

			resultWriter.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return resultsFile;
	}
}
