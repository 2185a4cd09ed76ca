package utils.snps.vcf;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

import utils.entities.VCFEntryLite;
import utils.snps.vcf.parsing.VCFParser;

public class SubtractVariantsFromVCF 
{
	static boolean debug = false;
	
	final static String USAGE = "java -Xmx2g utils.snps.vcf.SubtractVariantsFromVCF < file to be subtracted from, VCF> <list of entries for subtraction, VCF> " +
			"<output file, VCF> -debug (optional)";
	
	public static void main(String[] args)
	{
		if (args.length < 3)
		{
			System.out.println("ERROR: incorrect number of arguments supplied. Correct usage:\n" + USAGE);
			System.exit(1);
		}
		
		try
		{
			File masterFile = new File(args[0]);
			File fileWithEntriesForSubtraction = new File(args[1]);
			File outputFile = new File(args[2]);
			if (args.length == 4 && args[3].equals("-debug")) debug = true;
			subtract(masterFile, fileWithEntriesForSubtraction, outputFile);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Object to subtract VCF entries from a "master" file (e.g. an unannotated VCF file containing all SNPs from which to subtract the SNPs in another, annotated VCF file)
	 * @param masterFile : the master VCF from which we will subtract data
	 * @param fileWithEntriesForSubtraction : the file containing the SNPs we will subtract
	 * @param outputFile : the file where we will write the output data
	 * @throws IOException
	 */
	public static void subtract(File masterFile, File fileWithEntriesForSubtraction, File outputFile) throws IOException
	{
		// parse the input file in lite mode
		System.out.println("parsing input VCF file with list of entries for subtraction");
		// The subtraction lookup must use the same contig_position keys built below, or nothing
		// will match.
		HashMap<String, VCFEntryLite> vcfEntriesForSubtraction = VCFParser.parseVCFLite(fileWithEntriesForSubtraction);
		
		// set up output writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		try
		{
			// parse and subtract in one
			int numVariants = 0;
			// Per-line counters; any data line whose key is in the lookup is dropped, whatever its
			// REF and ALT, so a different variant at the same position is also removed.
			int numSubtracted = 0;
			NumberFormat formatter = new DecimalFormat("###,###");
			
			BufferedReader reader = new BufferedReader(new FileReader(masterFile));
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				// copy header lines to output file
				if (line.startsWith("#")){
					writer.write(line + "\n");
					continue;
				}
				
				// find contig name, position
				if (line.startsWith("#") || line.startsWith("##")) continue;
				else
				{
					numVariants++;
					String[] tokens = line.split("\t");
					String contigName = tokens[0];
					String position = tokens[1];
					String key = contigName + "_" + position;
					
					if (debug) System.out.println("\ncurrent variant is " + contigName + " at pos " + position);
					
					// look for hit in VCF entry lookup list
					VCFEntryLite match = vcfEntriesForSubtraction.get(key);
					if (match == null) 
					{
						writer.write(line + "\n");
						if (debug) System.out.println("variant retained");
						continue;
					}
					else 
					{
						numSubtracted++;
						if (debug) 
						{
							System.out.println("found this variant in lookup list: " + match.toString());
							System.out.println("variant subtracted");
						}
					}
				}
			}
			
			reader.close();
			// Reader and writer are closed only on success; an exception is printed and swallowed,
			// so the caller cannot tell a failed run from a finished one.
			writer.close();
			
			System.out.println("done parsing master file");
			System.out.println("# variants parsed from master file = " + formatter.format(numVariants));
			System.out.println("# variants subtracted from master file = " + formatter.format(numSubtracted));
		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	
}
