/*
 * Writes one GFF line to SNPs.gff for each SNPSequence whose reference name is set, using its
 * reference position as both start and end and the map key as the Name attribute. Lines follow
 * HashMap iteration order, and the File is returned even if writing failed.
 */
package utils.snps.validation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import utils.entities.SNPSequence;

public class GFFOutput 
{
	public static File outputSNPsToGFF(HashMap<String, SNPSequence> snpSeqLookup)
	{
		File gffFile = null;

		try
		{
			System.out.println("outputting SNPS to GFF file");

			gffFile = new File("SNPs.gff");

			BufferedWriter writer = new BufferedWriter(new FileWriter(gffFile));

			for(String snpName : snpSeqLookup.keySet())
			{
				SNPSequence snpSequence = snpSeqLookup.get(snpName);
				if(snpSequence.referenceSeqName != null)
				{
					writer.write(snpSequence.referenceSeqName + "\t");
					// The source column before "SNP" is left empty, and after the two positions
					// the score, strand and phase columns are left empty, which gives GFF's nine
					// columns.
					writer.write("\tSNP\t");
					writer.write(snpSequence.positionOnReferenceSeq + "\t" + snpSequence.positionOnReferenceSeq + "\t\t\t\t");
					writer.write("Name=" + snpName + "\n");
				}
			}

			writer.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return gffFile;
	}
}
