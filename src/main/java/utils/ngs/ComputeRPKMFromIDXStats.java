/*
 * Reads a samtools idxstats table, one tab-separated row per reference with its name, length and
 * mapped-read count, and writes a table with an RPKM value for each reference. It works in two
 * passes. Parsing first fills a list of inner entry objects. Their mapped counts are then summed
 * to a total, and only after that can each entry's RPKM be computed and written, since every value
 * divides by that total. Output goes to the input's name before its first dot, plus .rpkm.out.
 */
package utils.ngs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Calculates an RPKM (reads per kilobase of reference sequence per million reads
 * mapped) measure from the output of samtools's idxstat
 *
 */
public class ComputeRPKMFromIDXStats {

	static final String USAGE = "java utils.ngs.ComputeRPKMFromIDXStats <inputFile>";
	
	public static void main(String[] args) {

		try{
			
			if(args.length != 1)
			{
				System.out.println("Error: incorrect number of arguments supplied. Usage: " + USAGE);
				System.exit(1);
			}
			
			// The instance exists only so that the non-static inner entry class can be created
			// through it.
			ComputeRPKMFromIDXStats computeRPKMFromIDXStats = new ComputeRPKMFromIDXStats();
			
			// parse the IDX stats file
			File inputFile = new File(args[0]);
			BufferedReader reader = new BufferedReader(new FileReader(inputFile));
			
			// intialize the writer
			String fileNameNoExt = inputFile.getName().substring(0, inputFile.getName().indexOf("."));
			// The output is written to the working directory, not beside the input file.
			File outputFile = new File(fileNameNoExt + ".rpkm.out");
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
			writer.write("refSeqName\trefSeqLength\tnumMappedReads\t" + fileNameNoExt + "_RPKM");
			writer.newLine();
			
			ArrayList<IDXStatsEntry> entryList = new ArrayList<IDXStatsEntry>();
			
			System.out.println("parsing input file");
			
			String line = null;
			
			while((line = reader.readLine()) != null)
			{
				// The star row is never added to the list, so its reads never count toward the
				// total.
				if(line.startsWith("*"))
				{
					// ignore unmapped reads
					continue;
				}
				else
				{
					String[] tokens = line.split("\t");
					IDXStatsEntry entry = computeRPKMFromIDXStats.new IDXStatsEntry();
					entry.refSeqName = tokens[0];
					entry.refSeqLength = Integer.parseInt(tokens[1]);
					entry.numMappedReads = Integer.parseInt(tokens[2]);
					entryList.add(entry);
				}
			}
			
			System.out.println("computing the total number of reads mapped");
			
			// compute the total number of reads mapped
			int totalNumReads = 0;
			for(IDXStatsEntry idxStatsEntry : entryList)
			{
				totalNumReads += idxStatsEntry.numMappedReads;
			}
			// Float division keeps the fraction; for example, 2,500,000 total reads gives 2.5.
			float totalNumReadsInMillions = (float) totalNumReads / (float) 1000000;
			NumberFormat formatter = new DecimalFormat("#.###");
			
			System.out.println("computing the RPKM value");
			
			// compute the RPKM value 
			for(IDXStatsEntry idxStatsEntry : entryList)
			{
				// RPKM is reads, divided by length in kilobases, divided by total reads in
				// millions. For example, 500 reads on a 2000-base reference with 10,000,000 total
				// reads gives 500 / 2 / 10 = 25.
				idxStatsEntry.rpkm = idxStatsEntry.numMappedReads / ((float) idxStatsEntry.refSeqLength / (float) 1000) / totalNumReadsInMillions;
				writer.write(idxStatsEntry.refSeqName + "\t" + idxStatsEntry.refSeqLength + "\t" + idxStatsEntry.numMappedReads + "\t" + formatter.format(((double) idxStatsEntry.rpkm)));
				writer.newLine();
			}
			
			writer.close();
			reader.close();
			

			System.out.println();
			System.out.println("done");
			
			
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	class IDXStatsEntry{
		
		String refSeqName;
		int refSeqLength;
		int numMappedReads;
		int numUnmappedReads;
		float rpkm;
		
		
	}

}
