package utils.snps.vcf;

import java.io.File;
import java.util.LinkedList;
import java.util.TreeMap;

import utils.entities.VCFEntry;
import utils.snps.vcf.parsing.VCFEmitter;
import utils.snps.vcf.parsing.VCFParser;

//merges multiple VCF files, keeping a single entry per contig and position
//(where several files have the same position, the entry from the later file is kept)
//for very large vcf files this might cause you problems with memory
//if so, start up an increased amount for the JVM
//eg: java -Xmx4g

//we'll output to a file named mergedSNPs.vcf

public class MergeMultipleVCFFiles
{
	
	final static	String	USAGE	=	"java utils.snps.vcf.MergeMultipleVCFFiles <vcf file 1> <vcf file 2> etc. ...";

	public static void main(String[] args)
	{
		if (args.length < 2)
		{
			System.out.println("Error: insufficient arguments supplied. Usage: "+USAGE);
			System.exit(1);
		}
		
		try
		{
			System.out.println("merging multiple VCF files");
			int totalNumEntries	=	0;
			//parse up and throw all the files into the merged collection
			String [] headers	=	null;
			LinkedList<LinkedList<VCFEntry>> allEntryLists	= 	new LinkedList<LinkedList<VCFEntry>>();
			for (int i=0;i<args.length;i++)
			{
				File vcfFile	=	new File(args[i]);
				System.out.println("+++parsing file "+vcfFile.getName());
				VCFParser vcfParser	=	new	VCFParser();
				LinkedList<VCFEntry> vcfEntries	=	vcfParser.parseVCF(vcfFile);
				// The output uses the header columns of the last file parsed, so sample columns
				// are assumed to match across all files.
				headers	=	vcfParser.mainHeaders;
				allEntryLists.add(vcfEntries);
				System.out.println("# entries parsed = "+vcfEntries.size());
				totalNumEntries	+=	vcfEntries.size();
			}
			
			//merge all the files
			TreeMap<String, VCFEntry> map	=	new	TreeMap<String,VCFEntry>();
			for	(LinkedList<VCFEntry>	linkedList	:	allEntryLists)
			{
				for	(VCFEntry	vcfEntry	:	linkedList)
				{
					String	id = vcfEntry.contig+"_"+vcfEntry.position;
					// A later file's entry replaces an earlier one at the same key. The count of
					// discarded entries also includes duplicates within one file.
					map.put(id,	vcfEntry);
				}
			}
			
			System.out.println("\noutputting "+map.keySet().size()+" merged entries");
			// Always written to the working directory, replacing any existing mergedSNPs.vcf.
			File outputFile	=	new	File("mergedSNPs.vcf");
			VCFEmitter.outputWholeVCFFile(headers, map.values(), outputFile);
			
			System.out.println("total # entries parsed = "+totalNumEntries);
			System.out.println("# entries discarded as non-unique = "+(totalNumEntries	-	map.keySet().size()));
			System.out.println("DONE");
			
		}
		catch	(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
}
