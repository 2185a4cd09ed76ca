package utils.snps.vcf;

import java.io.File;
import java.util.LinkedList;

import utils.entities.VCFEntry;
import utils.snps.vcf.parsing.VCFEmitter;
import utils.snps.vcf.parsing.VCFParser;

/**
 * Removes the VCF entries in which any sample has a het call (0/1 or 1/0)
 * and writes the remaining entries to the output file
 *
 */
public class FilterHetsFromVCF
{
	
	static VCFParser	vcfParser	=	null;
	
	static final String	USAGE	=	"java utils.snps.vcf.FilterHetsFromVCF <vcfFile> <outputFile>";
	
	public static void main(String[] args)
	{

		if (args.length != 2)
		{
			System.out.println("ERROR: wrong number of arguments supplied.\nUsage: "+USAGE);
			System.exit(1);
		}
		
		try
		{
			File vcfFile	=	new	File(args[0]);
			File outputFile	=	new	File(args[1]);
			
			System.out.println("parsing VCF file");
			vcfParser	=	new	VCFParser();
			LinkedList<VCFEntry>	vcfEntries	=	vcfParser.parseVCF(vcfFile);
			System.out.println(""+vcfEntries.size()+" VCF entries parsed");
			
			//filter
			LinkedList<VCFEntry>	filteredEntries	=	filterEntries(vcfEntries);
			
			//output
			System.out.println("outputting "+filteredEntries.size()+" filtered entries");
			VCFEmitter.outputWholeVCFFile(vcfParser.mainHeaders, filteredEntries, outputFile);
			
			System.out.println("done");
			
		}
		catch	(Exception e)
		{
			e.printStackTrace();
		}
	
	}

	/**
	 * Only calls that start exactly with 0/1 or 1/0, or their phased forms 0|1 and 1|0, count as
	 * hets. Other het forms, such as 1/2, are kept.
	 */
	private static LinkedList<VCFEntry> filterEntries(LinkedList<VCFEntry> vcfEntries)
	{
		LinkedList<VCFEntry>	filteredEntries	=	new	LinkedList<VCFEntry>();
		for	(VCFEntry	vcfEntry	:	vcfEntries)
		{
			boolean	sampleOkToOutput	=	true;
			for	(String	sampleInfo	:	vcfEntry.sampleInfos)
			{
				boolean	isHet	=	sampleInfo.startsWith("0/1")	||	sampleInfo.startsWith("1/0")	||	sampleInfo.startsWith("0|1")	||	sampleInfo.startsWith("1|0");
				if	(isHet)
				{
					// The loop goes on after a het is found. The result is the same; it only does
					// extra work.
					sampleOkToOutput	=	false;
				}
			}
			
			if	(sampleOkToOutput)
			{
				filteredEntries.add(vcfEntry);
			}
		}
		
		
		return	filteredEntries;
	}

}
