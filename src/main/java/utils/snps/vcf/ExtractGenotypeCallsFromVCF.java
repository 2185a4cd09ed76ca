package utils.snps.vcf;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.LinkedList;

import utils.entities.VCFEntry;
import utils.snps.vcf.parsing.VCFParser;

public class ExtractGenotypeCallsFromVCF
{
	
	static int minNumReadsRequiredForGenotypeCall	=	-1;
	static float minProbabilityRequiredForGenotypeCall	=	0;
	static LinkedList<StringBuilder>	outputStringBuilders	=	new	LinkedList<StringBuilder>();
	static boolean	outputOnlySNPsWithoutMissingData	=	false;
	static boolean excludeSNPsWithHets	=	false;
	static boolean	debug	=	false;
	
	static final String USAGE	=	"java utils.snps.vcf.ExtractGenotypeCallsFromVCF <vcfFile> <genotypeFile> <mapFile> <minNumReadsRequiredForGenotypeCall> <minProbabilityRequiredForGenotypeCall> <outputOnlySNPsWithoutMissingData> <excludeSNPsWithHets>";
	
	public static void main(String[] args)
	{
		if (args.length != 7)
		{
			System.out.println("ERROR: incorrect number of args supplied. Usage: "+USAGE);
			System.exit(1);
		}
		
		try
		{
			//parse the args
			File vcfFile	=	new File(args[0]);
			File genotypeFile	=	new File(args[1]);
			File mapFile	=	new File(args[2]);
			minNumReadsRequiredForGenotypeCall	=	Integer.parseInt(args[3]);
			minProbabilityRequiredForGenotypeCall	=	Float.parseFloat(args[4]);
			outputOnlySNPsWithoutMissingData	=	Boolean.parseBoolean(args[5]);
			excludeSNPsWithHets	=	Boolean.parseBoolean(args[6]);
			
			System.out.println("parsing VCF file");
			VCFParser vcfParser	=	new VCFParser();
			LinkedList<VCFEntry>	vcfEntries	=	vcfParser.parseVCF(vcfFile);
			System.out.println(""+vcfEntries.size()+" VCF entries parsed");		
			
			//init the strings we're going to print
			initOutputStrings(vcfParser);			
			
			//call
			System.out.println("calling genotypes");
			callGenotypes(vcfEntries, vcfParser, mapFile);
			
			//output
			System.out.println("\noutputting data");
			outputGenotypesInFlapjackFormat(genotypeFile);
			
			System.out.println("done");
			
		}
		catch	(Exception e)
		{
			e.printStackTrace();
		}
	}



	/**
	 * Writes one line per StringBuilder, which turns the per-marker columns into one row per
	 * sample, with the marker names in the first row.
	 */
	private static void outputGenotypesInFlapjackFormat(File outFile) throws IOException
	{
		BufferedWriter writer	=	new BufferedWriter(new FileWriter(outFile));
		for (StringBuilder outStr : outputStringBuilders)
		{
			writer.write(outStr.toString());
			writer.newLine();
		}
		writer.close();		
	}

	/**
	 * The order here fixes the index scheme used in callGenotypes: index 0 holds marker names, 1
	 * holds the reference, and sample i (counted from 0) is at i+2. Samples start at header column
	 * 9 because VCF has nine fixed columns before the samples.
	 */
	private static void initOutputStrings(VCFParser vcfParser)
	{
		//we'll use the stringbuilders like this:
		//seqLabel	reference	sample1	sample2	...
		//redundant columns will just be ignored
		
		//the first stringbuilder just has the marker name in it
		StringBuilder markerNameStringBuilder	=	new	StringBuilder();
		markerNameStringBuilder.append("\t");	//this is the seqLabel column
		outputStringBuilders.add(markerNameStringBuilder);
		
		//the second stringbuilder is the reference
		StringBuilder referenceStringBuilder	=	new	StringBuilder();
		referenceStringBuilder.append("reference\t");	//this is the seqLabel column
		outputStringBuilders.add(referenceStringBuilder);
		
		//the remaining stringbuilders are per sample
		for (int i=9;i<vcfParser.mainHeaders.length;i++)
		{
			StringBuilder stringBuilder	=	new	StringBuilder();
			stringBuilder.append(vcfParser.mainHeaders[i]+"\t");
			outputStringBuilders.add(stringBuilder);
		}
		
	}

	/**
	 * Two passes over each entry's samples. The first decides whether every sample passes; the
	 * second writes a genotype or "-" for each sample. The map file gets a line only for entries
	 * that are output, so it stays aligned with the marker row.
	 */
	private static void callGenotypes(LinkedList<VCFEntry> vcfEntries, VCFParser vcfParser, File mapFile) throws ParseException, IOException
	{
		BufferedWriter writer	=	new BufferedWriter(new FileWriter(mapFile));		
			
		int entriesCalled	=	0;
		for (VCFEntry vcfEntry : vcfEntries)
		{
			entriesCalled++;
			System.out.print("\rcalling entry "+entriesCalled);
			
			//check whether every sample in this entry passes the genotype calling thresholds
			//by default all entries are output, with failing samples shown as missing data
			//if outputOnlySNPsWithoutMissingData = true, then we discard ALL SNPs that have at least 1 sample failing the thresholds
			int count	=	0;
			boolean	allSamplesHaveData	=	true;
			//if excludeSNPsWithHets = true, then we discard ALL SNPs that have at least 1 het call, whether or not they have missing data
			boolean	hasHets	=	false;
			for (String sampleInfo : vcfEntry.sampleInfos)
			{
				String gt	=	sampleInfo.replace('|', '/').split(":")[0];
				if (gt.equals("0/1") || gt.equals("1/0"))
					hasHets	=	true;
			}
			for (String sampleInfo : vcfEntry.sampleInfos)
			{
				String sample	=	vcfParser.mainHeaders[count+9];
				String [] tokens	=	sampleInfo.replace('|', '/').split(":");
					
				String genotype = null;
				// Only 0/0, 0/1, 1/0 and 1/1 are recognised. Any other call, such as a missing or
				// multi-allelic one, leaves genotype null and marks the entry as having missing
				// data.
				if (tokens[0].equals("0/0"))
					genotype = vcfEntry.ref;
				else if (tokens[0].equals("0/1") || tokens[0].equals("1/0"))
					genotype = vcfEntry.ref+"/"+vcfEntry.alt;
				else if (tokens[0].equals("1/1"))
					genotype = vcfEntry.alt;
					
				//sanity check the genotype--if there are multiple alternatives (numbers separated by commas), we will treat it as missing data
				if (genotype ==	null || genotype.contains(","))
				{
					allSamplesHaveData = false;
					break;
				}
				
				//get the highest numeric probability (reflecting log-scaled quality score) for the 3 options (hom reference/het/hom alt)
				if (debug) System.out.println("PL string = "+tokens[1]);
				// Assumes a GT:PL:DP field order. tokens[1] is read as the probability string and
				// tokens[2] as the read depth, and a shorter field throws.
				float highestProb	=	getHighestProbability(tokens[1]);
				int	numReads	= -1;
				// A "." depth is counted as 0 reads, so any positive minimum read count fails that
				// sample.
				if (tokens[2].equals("."))
					numReads = 0;
				else
					numReads	=	Integer.parseInt(tokens[2]);
				if (debug) System.out.println("numReads = "+numReads);
				
				//is this above both our thresholds?
				
				if ((highestProb >= minProbabilityRequiredForGenotypeCall)
					&& 
					(numReads >= minNumReadsRequiredForGenotypeCall))
				{
					//do nothing
				}
				else
				{
					allSamplesHaveData = false;
					break;
				}
				count++;
			}
			
			// Entries that fail the check are still written when outputOnlySNPsWithoutMissingData
			// is false. The second loop then re-applies the thresholds per sample and writes "-"
			// for each failing one.
			if ((allSamplesHaveData	||	(!(outputOnlySNPsWithoutMissingData)))	&&	!(excludeSNPsWithHets && hasHets))
			{
				//output this SNP, if we can do so with a sensible SNP name
				String SNPName	=	vcfEntry.contig+"_"+vcfEntry.position;
						
				if (debug) System.out.println("\n\n===========SNP on "+vcfEntry.contig+" at "+vcfEntry.position + ", ref "+vcfEntry.ref+", alt "+vcfEntry.alt);
					
				outputStringBuilders.get(0).append(SNPName + "\t");
				
				//output dummy map info for this SNP
				writer.write(SNPName + "\t" + vcfEntry.contig + "\t" + vcfEntry.position);
				writer.newLine();
				
				if (debug) System.out.println("reference:" + vcfEntry.ref);
				outputStringBuilders.get(1).append(vcfEntry.ref+"\t");
				
				//now output the genotype info for each sample, should it exist
				int	count2	=	0;
				for (String sampleInfo : vcfEntry.sampleInfos)
				{
					String sample	=	vcfParser.mainHeaders[count2+9];
					String [] tokens	=	sampleInfo.replace('|', '/').split(":");
					
					String genotype = null;
					// Unrecognised calls, such as a missing "./." that may carry no PL or depth,
					// leave genotype null and are written as missing data.
					if (tokens[0].equals("0/0"))
						genotype = vcfEntry.ref;
					else if (tokens[0].equals("0/1") || tokens[0].equals("1/0"))
						genotype = vcfEntry.ref+"/"+vcfEntry.alt;
					else if (tokens[0].equals("1/1"))
						genotype = vcfEntry.alt;					
					if (genotype == null || genotype.contains(","))
					{
						outputStringBuilders.get(count2+2).append("-\t");
						count2++;
						continue;
					}
					
					
					if (debug) System.out.println("==================" + sample + ":"+genotype);
					
					//get the highest numeric probability (reflecting log-scaled quality score) for the 3 options (hom reference/het/hom alt)
					
					if (debug) System.out.println("PL string = "+tokens[1]);
					float highestProb	=	getHighestProbability(tokens[1]);
					
					int	numReads	= -1;
					if (tokens[2].equals("."))
						numReads = 0;
					else
						numReads	=	Integer.parseInt(tokens[2]);
					if (debug) System.out.println("numReads = "+numReads);
					
					//is this above both our thresholds?
					
					if ((highestProb >= minProbabilityRequiredForGenotypeCall)
						&& 
						(numReads >= minNumReadsRequiredForGenotypeCall))
					{
						if (debug) System.out.println("genotype call pass");
						
						//genotype looks good, output it
						outputStringBuilders.get(count2+2).append(genotype+"\t");
					}
					else
					{
						if (debug) System.out.println("sample fail -- no genotype output");
						
						//this sample fails
						//just output a missing data character
						outputStringBuilders.get(count2+2).append("-\t");		
					}
					
					count2++;				
				}
			}
			
		}
		writer.close();
		
	}

	//returns the highest single decimal place probability from a set of probabilities
	//expects to receive something like: 33,0,255
	private static float getHighestProbability(String probStr) throws ParseException
	{
		float highestProb	=	0;
		
		//get our numbers
		String [] probStrings	=	probStr.split(",");
		
		//convert to floats
		float [] probabilities	=	new float[probStrings.length];
		for (int i=0;i<probStrings.length;i++)
		{
			// charAt(0) throws on an empty value.
			String newStr	=	"1.0E-"+probStrings[i].charAt(0); //take the 1st digit, and make it into an exponent
			if (probStrings[i].length() > 1)
				newStr	=	newStr +"."+probStrings[i].substring(1);//take the remaining digits and call them the decimal place
			
			if (debug) System.out.println("value from file = "+probStrings[i]+", new value = "+newStr);
			
			// A "." value, with no likelihood given, counts as probability 1.
			Number probability = probStrings[i].equals(".") ? 1 : Math.pow(10, -Double.parseDouble(newStr.substring(5)));
			if (probability.floatValue() > highestProb)
				highestProb	=	probability.floatValue();
		}
		
		if (debug) System.out.println("highestProb ="+highestProb);
		return	highestProb;
	}

}
