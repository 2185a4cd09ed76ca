package utils.snps.vcf;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

import utils.entities.VCFEntry;
import utils.snps.vcf.parsing.VCFEmitter;
import utils.snps.vcf.parsing.VCFParser;

/**
 * Extracts the VCF entries in which no sample has a homozygous genotype call
 * and writes them, with the original headers, to the output file
 *
 */
public class ExtractHetsFromVCF
{
	
	static VCFParser	vcfParser	=	null;
	
	static final String	USAGE	=	"java -Xmx8g utils.snps.vcf.ExtractHetsFromVCF <vcfFile> <outputFile>";
	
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
			// Unlike the other filters, this one also writes the "##" meta headers.
			VCFEmitter.outputWholeVCFFile(vcfParser.doubleHashHeaders, vcfParser.mainHeaders, filteredEntries, outputFile);
			
			System.out.println("done");
			
		}
		catch	(Exception e)
		{
			e.printStackTrace();
		}
	
	}

	/**
	 * An entry is kept only if no sample is homozygous. A sample with a missing call such as "./."
	 * counts as homozygous, so it drops the entry.
	 */
	private static LinkedList<VCFEntry> filterEntries(LinkedList<VCFEntry> vcfEntries)
	{
		LinkedList<VCFEntry>	filteredEntries	=	new	LinkedList<VCFEntry>();
		for	(VCFEntry	vcfEntry	:	vcfEntries)
		{
			boolean	sampleOkToOutput	=	true;
			for	(String	sampleInfo	:	vcfEntry.sampleInfos)
			{
				String [] tokens	=	sampleInfo.split(":");
				String	genotypeStr	=	tokens[0];
				
				boolean isHom	=	vcfGenotypeIsHomozygous(genotypeStr);
				
				if	(isHom)
				{
					sampleOkToOutput	=	false;
					break;
				}
			}
			
			if	(sampleOkToOutput)
			{
				filteredEntries.add(vcfEntry);
			}
		}
		
		
		return	filteredEntries;
	}

	//returns true if the genotype in the VCF file has all identical alleles
	//expects to be passed the numerical genotype encoded in the VCF file--eg: 0/0, or 1/0, or even (yikes) 1/2/0
	private static boolean vcfGenotypeIsHomozygous(String numericalGenotypeFromVCF)
	{
		
		String [] tokens	=	numericalGenotypeFromVCF.split("[/|]");
		HashMap<String,String>	lookup	=	new HashMap<String,String>();
		for	(int	i	=	0;	i<tokens.length;	i++)
		{
			String	entry	=	tokens[i].trim();
			if	(lookup.get(entry)	==	null)
				lookup.put(entry, entry);
		}
		
		if	(lookup.size()	==	1)
		{
			//all identical alleles
			return	true;
		}
		else
			return	false;
	}

}
