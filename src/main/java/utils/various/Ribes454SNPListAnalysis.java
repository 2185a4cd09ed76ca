/*
 * Joins a SNP list to contig statistics. args[0] is a tab-separated contig table (name, unpadded
 * length, reads, features, gaps, big inserts), loaded into a map by name. args[1] is a
 * tab-separated SNP list of name and status. Each SNP whose contig is found gives one line in
 * ribes454SNPListAnalysis_out.txt in the current directory.
 */
package utils.various;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.LinkedList;

import utils.entities.Contig;

/**
  this class writes out contig statistics for each SNP in a SNP list
 */
public class Ribes454SNPListAnalysis
{

	public static void main(String[] args)
	{
		try
		{
			BufferedReader contigReader = new BufferedReader(new FileReader(new File(args[0])));
			BufferedReader snpReader = new BufferedReader(new FileReader(new File(args[1])));
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File("ribes454SNPListAnalysis_out.txt")));
			
			// Keyed by contig name; a repeated name keeps its last row.
			HashMap<String,Contig> contigLookup = new HashMap<String,Contig>();
			LinkedList<String>snpNames = new LinkedList<String>();
			
			String contigLine = null;
			
			while((contigLine  = contigReader.readLine()) != null)
			{
				String[] tokens = contigLine.split("\t");
				
				Contig contig = new Contig();
				contig.name = tokens[0].trim();
				// A non-numeric field throws NumberFormatException and ends the run through the
				// catch.
				contig.unpaddedLength = Integer.parseInt(tokens[1].trim());
				contig.numReads = Integer.parseInt(tokens[2].trim());
				contig.numFeatures = Integer.parseInt(tokens[3].trim());
				contig.numGaps = Integer.parseInt(tokens[4].trim());
				contig.numBigInserts = Integer.parseInt(tokens[5].trim());
				
				contigLookup.put(contig.name, contig);	
				
			}
			
			writer.write("contig name\tSNP name\tSNP status\tcontig length\tnum features in contig\tnum gaps\tnumBigInserts\n");
			String snpLine = null;
			while((snpLine  = snpReader.readLine()) != null)
			{
				//find contig that goes with this snp
				String[] tokens = snpLine.split("\t");
				String snpName = tokens[0].trim();
				// The contig name is the SNP name up to its first underscore, so 'contig12_345'
				// belongs to contig12. A name with no underscore makes substring throw.
				String contigName  = snpName.substring(0,tokens[0].indexOf("_"));
				String snpStatus = tokens[1].trim();
				
				// An unknown contig gives null; such SNPs are skipped.
				Contig contig = contigLookup.get(contigName);
				if (contig == null)
					continue;
				
				// Data columns are separated by a space and a tab, unlike the plain tabs of the
				// header.
				writer.write(contig.name+" \t"+snpName+" \t"+snpStatus+" \t"+contig.unpaddedLength +" \t"+contig.numFeatures+" \t"+contig.numGaps
						+" \t"+contig.numBigInserts+"\n");
			}
	
			contigReader.close();
			snpReader.close();
			writer.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	

}
