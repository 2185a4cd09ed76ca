package utils.snps.vcf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import utils.entities.Gene;

/**
 * Takes the given VCF file and a position based lookup file, and counts for each gene how many variants it contains.
 * 
 */
public class CountSNPsInGenesFromVCF_PositionBased
{
	static final String USAGE	=	"java utils.snps.vcf.CountSNPsInGenesFromVCF_PositionBased <vcfFile> <positionLookupFile>";
	
	
	public static void main(String[] args)
	{
		if (args.length != 2)
		{
			System.err.println("ERROR: incorrect number of arguments supplied. Usage:\n"+USAGE);
			System.exit(1);
		}
		
		try
		{
			File vcfFile	=	new	File(args[0]);
			File positionLookupFile	=	new	File(args[1]);
			
			//parse the position-based lookup file
			HashMap<String,Gene> geneLookup	=	parsePositionLookup(positionLookupFile);
			
			//hit it with the lookup!
			countSNPs(vcfFile, geneLookup);
			
			
		}
		catch	(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Each variant is assigned to at most one gene, the first one found whose range strictly
	 * contains it; positions equal to gene.start or gene.end are not counted.
	 */
	private static void countSNPs(File vcfFile, HashMap<String, Gene> geneLookup) throws IOException
	{
		System.err.println("counting variants");
		int	lineCount	=	0;
		HashMap<String, Integer> lookup	=	new HashMap<String,Integer>();
		BufferedReader reader	=	new BufferedReader(new FileReader(vcfFile));
		String line	=	null;
		while ((line = reader.readLine()) != null)
		{
			lineCount++;
			// The counter includes header lines, so it counts file lines rather than variants.
			System.err.print("\rvariant "+lineCount);
			if (line.startsWith("#"))
				continue;
			
			String [] tokens	=	line.split("\t");
			String chromo	=	tokens[0];
			int	variantPos	=	Integer.parseInt(tokens[1]);
			
			//now look up where the gene is
			String geneID	=	null;
			// This scans every gene for every variant, so the run time grows with variants times
			// genes. HashMap iteration order is unspecified, so where genes overlap, the gene that
			// gets the variant is arbitrary.
			for (Gene gene : geneLookup.values())
			{
				if (variantPos > gene.start && variantPos < gene.end)
				{
					//the position is inside the range of this gene
					if (chromo.equals(gene.contigName))
					{
						geneID	=	gene.name;
						break;
					}
				}
			}
			
			if (geneID != null)
			{
				//add to the lookup
				Integer	count	=	lookup.get(geneID);
				if (count == null)
					lookup.put(geneID, 1);
				else
					lookup.put(geneID, count + 1);
			}
			
		}
		
		//output the variant counts for each gene
		System.out.println("gene\tnumVariants");
		// Only genes with at least one variant are printed, in HashMap order rather than input
		// order.
		for (String geneID : lookup.keySet())
		{
			System.out.println(geneID+"\t"+lookup.get(geneID));
		}
		
		reader.close();
	}

	/**
	 * Expects a header row and then tab-separated name, contig, start, end. A repeated gene name
	 * replaces the earlier gene, so only the last range for that name is used.
	 */
	private static HashMap<String, Gene> parsePositionLookup(File positionLookupFile) throws IOException
	{
		System.err.println("parsing annotation file");
		HashMap<String, Gene>	geneLookup	=	new HashMap<String,Gene>();
		BufferedReader reader	=	new BufferedReader(new FileReader(positionLookupFile));
		String line	=	null;
		reader.readLine();	//chomp the header row
		while ((line = reader.readLine()) != null)
		{
			String [] tokens	=	line.split("\t");
			Gene gene	=	new Gene();
			gene.name	=	tokens[0];
			gene.contigName	=	tokens[1];
			gene.start	=	Integer.parseInt(tokens[2]);
			gene.end	=	Integer.parseInt(tokens[3]);
			geneLookup.put(gene.name, gene);
		}
		
		reader.close();
		return	geneLookup;
	}

}
