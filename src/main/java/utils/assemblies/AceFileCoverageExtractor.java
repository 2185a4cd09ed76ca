/*
 * Scans an ACE file for CO lines and prints each contig's name next to its fourth token, the
 * contig's read count, overwriting one console line with a carriage return. At the end it prints
 * how many contigs were found and the sum of those read counts.
 */
package utils.assemblies;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class AceFileCoverageExtractor 
{
	public static void main(String[] args) 
	{		
		try
		{
			File inputFile = new File(args[0]);
			BufferedReader reader = new BufferedReader(new FileReader(inputFile));
			String line = reader.readLine();
			System.out.println("=========file: " + inputFile.getAbsolutePath());
			System.out.println("contig -> coverage:");
			int numContigs = 0;
			int totalNumSeqsInContigs = 0;
			
			while (line != null)
			{
				if (line.startsWith("CO"))
				{
					String[] tokens = line.split(" ");
					// For example, "CO Contig7 900 30 2 U" prints 30 and adds 30 to the total.
					String coverage = tokens[3];
					String contigName = tokens[1];
					System.out.print("\r" + contigName + "\t" + coverage);
					numContigs++;
					totalNumSeqsInContigs += Integer.parseInt(coverage);
				}
				
				line = reader.readLine();
			}
			
			System.out.println("\n\n\n=======================================");
			System.out.println("num contigs = " + numContigs);
			System.out.println("totalNumSeqsInContigs = " + totalNumSeqsInContigs);
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
