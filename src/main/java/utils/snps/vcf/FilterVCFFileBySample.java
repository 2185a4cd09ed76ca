package utils.snps.vcf;

import java.io.File;
import java.util.LinkedList;

import utils.entities.VCFEntry;
import utils.snps.vcf.parsing.VCFEmitter;
import utils.snps.vcf.parsing.VCFParser;

/**
 * Filters a VCF file by individual sample calls
 * eg for each variant, extract only those where the supplied sample contains a call
 * that is a hom alt call (1/1), or a het call (0/1 or 1/0) if removeHets is false,
 * and has at least minNumReads in its read depth field
 *
 */
public class FilterVCFFileBySample
{

	static VCFParser	vcfParser	=	null;
	
	static final String	USAGE	=	"java utils.snps.vcf.FilterVCFFileBySample <vcfFile> <outputFile> <sampleName> <removeHets> <minNumReads>";
	
	public static void main(String[] args)
	{

		if (args.length != 5)
		{
			System.out.println("ERROR: wrong number of arguments supplied.\nUsage: "+USAGE);
			System.exit(1);
		}
		
		try
		{
			File vcfFile	=	new	File(args[0]);
			File outputFile	=	new	File(args[1]);
			String sampleName	=	args[2];
			boolean	removeHets	=	Boolean.parseBoolean(args[3]);	//if true then any sample with a het call is removed, even if it meets the other filtering criteria
																		//set to false if the primary interest is in hets
			int	minNumReads	=	Integer.parseInt(args[4]);
			
			System.out.println("parsing VCF file");
			vcfParser	=	new	VCFParser();
			LinkedList<VCFEntry>	vcfEntries	=	vcfParser.parseVCF(vcfFile);
			System.out.println(""+vcfEntries.size()+" VCF entries parsed");
			
			//filter
			LinkedList<VCFEntry>	filteredEntries	=	filterEntries(vcfEntries, removeHets, sampleName, minNumReads);
			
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
	 * Only the first header column matching sampleName is used. If no column matches, the index
	 * stays -1 and get(-1) throws.
	 */
	private static LinkedList<VCFEntry> filterEntries(LinkedList<VCFEntry> vcfEntries, boolean removeHets, String sampleName, int minNumReads)
	{
		LinkedList<VCFEntry>	filteredEntries	=	new	LinkedList<VCFEntry>();
		
		//get the column index for the sample in question
		int	sampleColumnIndex	=	-1;
		for	(int i=9;i<vcfParser.mainHeaders.length;i++)
		{
			if	(vcfParser.mainHeaders[i].equals(sampleName))
			{
				sampleColumnIndex	=	i-9;	//subtract nine to get the sample col index rather than the absolute genome-wide col index
				break;
			}
		}
		
		for	(VCFEntry	vcfEntry	:	vcfEntries)
		{
				String sampleInfo	=	vcfEntry.sampleInfos.get(sampleColumnIndex);
				
				// Only a call starting with 1/1 or 1|1 counts as hom alt. 0/0 and other alleles are
				// never kept.
				boolean isHom	=	sampleInfo.startsWith("1/1")	||	sampleInfo.startsWith("1|1");
				boolean isHet	=	sampleInfo.startsWith("0/1")	||	sampleInfo.startsWith("1/0")	||	sampleInfo.startsWith("0|1")	||	sampleInfo.startsWith("1|0");
				
				// Only hom alt and het calls can be kept, and a missing call such as "./." may have
				// no depth field.
				if	(!isHom	&&	!isHet)
					continue;
				String [] tokens	=	sampleInfo.split(":");
				// Reads depth from the third colon-separated field. A "." depth throws here, which
				// aborts the whole run.
				int	numReads	=	Integer.parseInt(tokens[2]);
				boolean sampleHasEnoughCoverage	=	numReads >= minNumReads;
				
				if	((isHom	||	(!removeHets	&&	isHet))	 &&	sampleHasEnoughCoverage)
				{
					filteredEntries.add(vcfEntry);
				}
			
		}
		
		
		return	filteredEntries;
	}

}
