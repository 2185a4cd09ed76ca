/*
 * Prints, for each VCF data record in file order, its distance in bases from the previous record's
 * position, taken from the second column; the first record prints -1. Positions are not grouped by
 * contig, so across a contig change the value compares unrelated positions.
 */
package utils.snps.vcf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CalcSNPDistancesFromVCF {

	public static void main(String[] args)
	{
		File vcfFile = new File(args[0]);
		
		try{
			calcDistances(vcfFile);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
	}

	private static void calcDistances(File vcfFile) throws IOException{

		BufferedReader reader = new BufferedReader(new FileReader(vcfFile));
		String line = null;
		
		int previousPos = -1;
		while((line = reader.readLine())!=null)
		{
			if (!line.startsWith("#"))
			{
				String[] tokens = line.split("\t");
				int pos = Integer.parseInt(tokens[1]);
				
				int dist = -1;
				if (previousPos!=-1)
				{
					dist = (pos-previousPos);
				}
				System.out.println(dist);
				previousPos = pos;
			}
		}
		
		
		
		reader.close();
		
	}
	
	
}
