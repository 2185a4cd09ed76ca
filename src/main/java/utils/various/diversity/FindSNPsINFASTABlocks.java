package utils.various.diversity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;

import utils.fasta.FastaParser;

public class FindSNPsINFASTABlocks 
{
	static final String USAGE = "java utils.various.diversity.FindSNPsINFASTABlocks <outputFile>";
	
	public static void main(String[] args) 
	{
        try
        {
        	// get a list of all instances of FASTA files in this directory
        	File workingDir = new File(System.getProperty("user.dir"));
        	File[] allFiles = workingDir.listFiles();
        	
        	File outputFile = new File(args[0]);
        	
        	// open our output file
        	BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
        	
        	int numSNPS = 0;
        	
        	// loop through all files in this dir
        	for (int i = 0; i < allFiles.length; i++)
        	{
        		// if this file is a FASTA file
        		if (allFiles[i].getName().endsWith("fasta"))
        		{
        			System.out.println("processing file "+allFiles[i].getName());
        			
        			// parse it
        			LinkedHashMap<String,String> sequences = FastaParser.parseFile(allFiles[i]);
        			
        			String[] seqsArr = new String[sequences.size()];
        			sequences.values().toArray(seqsArr);
        			
        			// loop through each position in a sequence, each sequence should have the same length
        			int blockLength = seqsArr[0].length();
        			
        			for (int j = 0; j < blockLength; j++)
        			{
        				boolean mismatch = false;
        				char allele = seqsArr[0].charAt(j);
        				
        				// get the allele at the corresponding position in each sequence, check if they're all the same
        				for (String seq : seqsArr)
        				{
        					// A gap character differing from a base also counts as a SNP here.
        					if (allele != seq.charAt(j))
        					{
        						mismatch = true;
        					}
        				}
        				
        				if (mismatch)
        				{
        					// if they're not, print to the output file
        					outputToFile(writer, sequences, j, allFiles[i]);
        					
        					numSNPS++;
        				}
        			}
        		}
        	}
        	
        	writer.close();
        	
        	System.out.println("# SNPs = " + numSNPS);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
	}

	
	private static void outputToFile(BufferedWriter writer, LinkedHashMap<String, String> sequences, int position, File file) throws IOException 
	{
		// file name and SNP position, then each taxon name, e.g. "WDBC016\t"
		// tab delimited
		
		// output sample names, but only anything before the first . in the name, since this is the sample ID, and we don't want anything else
		
		// use a LinkedHashMap so we can write the taxon names in the same order we write the alleles further down
		writer.write(file.getName()+"_SNPpos"+position+"\t");
		
		for (String seqName : sequences.keySet())
		{
			// Sequence names without a dot are used whole.
			int dot = seqName.indexOf(".");
			String sample = dot >= 0 ? seqName.substring(0, dot) : seqName;
			writer.write(sample + "\t");
		}
		
		writer.newLine();
		
		// extract and write alleles for each sample for the given position
		writer.write(file.getName()+"_SNPpos"+position+"\t");
		
		for (String seqName : sequences.keySet())
		{
			char extractedAllele = sequences.get(seqName).charAt(position);
			writer.write(extractedAllele + "\t");
		}
		
		writer.newLine();
	}
}
