/*
 * Reads a table written by ResultsOutput (first argument) and splits it into two tables of the
 * same shape: resequencedGenotypes.dat for called genotypes and benchmarkGenotypes.dat for
 * benchmark genotypes. A line starting with "SNP" is treated as the header and copied to both.
 * Each other line becomes a row labelled with the sample name plus a suffix, followed by one cell
 * per input column. Cells that are not genotype summaries, and "insufficient data" calls, become
 * empty cells so that every column stays under its SNP.
 */
package utils.snps.validation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class RewriteResultsAsFlapJackInput 
{
	public static void main(String[] args)
	{
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(new File(args[0])));
			
			BufferedWriter resultsWriter = new BufferedWriter(new FileWriter(new File("resequencedGenotypes.dat")));
			
			BufferedWriter benchmarkWriter = new BufferedWriter(new FileWriter(new File("benchmarkGenotypes.dat")));
			
			String[] snpNames = null;
			
			String line = null;
			while((line = reader.readLine()) != null)
			{
				String[] tokens = line.split("\t");
				
				if(line.startsWith("SNP"))
				{
					System.out.println("processing header");
					// header, just get SNP names
					snpNames = new String[tokens.length];
					for(int i = 0; i < tokens.length; i++)
					{
						snpNames[i] = tokens[i];
					}
					
					for(int i = 0; i < snpNames.length; i++)
					{
						resultsWriter.write(snpNames[i] + "\t");
						benchmarkWriter.write(snpNames[i] + "\t");
					}
				}
				else
				{
					// data line
					// get sample name
					System.out.println("processing data line");
					String sampleName = tokens[0];
					resultsWriter.write(sampleName + "_resequenced" + "\t");
					benchmarkWriter.write(sampleName + "_benchmark" + "\t");
					// now data
					for(int i = 1; i < tokens.length; i++)
					{
						// Status cells such as "no NGS data" or "SNP not present" become empty
						// cells in both outputs.
						if(!tokens[i].startsWith("SNP:"))
						{
							resultsWriter.write("\t");
							benchmarkWriter.write("\t");
						}
						else
						{
							int gtIndex = tokens[i].indexOf("genotype");
							int pipeIndex = tokens[i].indexOf("|", gtIndex+1);
							// Adding 10 skips "genotype: ", and the text runs up to the next pipe;
							// for example, "SNP: x| genotype: AG| allele counts: ..." gives "AG".
							String genotype = tokens[i].substring(gtIndex+10, pipeIndex);
							if(genotype.equals("insufficient data"))
							{
								// an empty cell in both outputs, so later columns stay under their SNP
								resultsWriter.write("\t");
								benchmarkWriter.write("\t");
							}
							else
							{
								resultsWriter.write(genotype + "\t");
								
								int bmIndex = tokens[i].indexOf("benchmark");
								int bmPipeIndex = tokens[i].indexOf("|", bmIndex+1);
								// Adding 21 skips "benchmark genotype = ", and the value ends at
								// the pipe before the match flag.
								String bmGenotype = tokens[i].substring(bmIndex+21, bmPipeIndex);
								if(bmGenotype.contains("compl"))
								{
									// strip substring in (...)
									bmGenotype = bmGenotype.substring(0, bmGenotype.indexOf("("));
								}
								benchmarkWriter.write(bmGenotype + "\t");
								
								String snpName = tokens[i].substring(tokens[i].indexOf(":")+1, tokens[i].indexOf("|"));
								if(snpNames[i] == null)
								{
									snpNames[i] = snpName;
								}
							}
						}
					}
				}
				
				// Every input line, the header included, ends one row in each output.
				resultsWriter.newLine();
				benchmarkWriter.newLine();
			}
			
			reader.close();
			resultsWriter.close();
			benchmarkWriter.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
