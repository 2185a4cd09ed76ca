/*
 * Counts VCF records per gene ID found in the INFO column and prints each ID with its count,
 * tab-separated, in HashMap iteration order. The ID runs from the first occurrence of "HORVU" up
 * to the next '|' after it.
 */
package utils.snps.vcf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class CountSNPsInGenesFromVCF {

	public static void main(String[] args)
	{
		File vcfFile = new File(args[0]);
		
		try{
			countSNPs(vcfFile);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
	}

	private static void countSNPs(File vcfFile) throws IOException{

		HashMap<String, Integer> lookup = new HashMap<String, Integer>();
		
		BufferedReader reader = new BufferedReader(new FileReader(vcfFile));
		String line = null;
		while((line = reader.readLine())!=null)
		{
			if (!line.startsWith("#"))
			{
				String[] tokens = line.split("\t");
				String infoField = tokens[7];
				// Only the first match is used, so a record naming several genes adds one to the
				// first gene only; records without the text are not counted.
				if (infoField.contains("HORVU"))
				{
					int startIndex = infoField.indexOf("HORVU");
					int endIndex = infoField.indexOf("|", startIndex);
					String geneID = infoField.substring(startIndex, endIndex);
					
					Integer count = lookup.get(geneID);
					
					if (count==null)
					{
						lookup.put(geneID, 1);
					}
					else
					{
						lookup.put(geneID, count+1);
					}
					
				}
			}
		}
		
		for (String geneID : lookup.keySet())
		{
			System.out.println(geneID + "\t" + lookup.get(geneID));
		}
		
		
		reader.close();
	}
	
	
}
