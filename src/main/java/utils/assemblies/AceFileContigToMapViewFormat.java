/*
 * Parses one contig ACE file and writes a tab-separated table with one row per read: name,
 * sequence and padded start position. A CO line creates the current Contig and joins its consensus
 * lines. Each AF line creates a Read tied to that contig and indexes it by name in readLookup. A
 * later RD line looks that Read up and fills in its sequence, so each read's AF line must come
 * before its RD line. Only the reads of the last contig seen are written.
 */
package utils.assemblies;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Reads and parses a single ace contig file produced by NEWBLER
 *
 */
public class AceFileContigToMapViewFormat 
{	
	public static void main(String[] args) 
	{
		Hashtable<String, Read> readLookup 		 = new Hashtable<String, Read>();

		try
		{
			AceFileContigToMapViewFormat aceFileContigToMapViewFormat 
			= new AceFileContigToMapViewFormat();
			File contigFile = new File(args[0]);
			File sequenceMsfOriginal = new File(args[1]);
			File alignmentOutputFile = new File(args[2]);
			System.out.println("===============processing file " + contigFile.getName());
			Contig contig = null;
			BufferedReader reader = new BufferedReader(new FileReader(contigFile));
			String line = reader.readLine();

			while (line != null)
			{
				if (line.startsWith("CO"))
				{
					String[] tokens = line.split(" ");
					contig = aceFileContigToMapViewFormat.new Contig();
					contig.name = tokens[1].trim();
					// The fourth token is the contig's read count; for example, "CO c1 500 12 3 U"
					// gives 12.
					contig.numReads = Integer.parseInt(tokens[3].trim());
   
					// capture contig sequence
					StringBuffer sequenceBuf = new StringBuffer();
					line = reader.readLine();

					// Sequence lines are joined without separators until a blank line or end of
					// file.
					while (line != null && !line.equals("\n") && !line.equals(""))
					{	
						sequenceBuf.append(line);
						line = reader.readLine();
					}

					contig.sequence = sequenceBuf.toString();
				}

				// AF lines contain read positions in padded - pos in read only in RD lines
				else if (line.startsWith("AF"))
				{
					String[] afTokens = line.split(" ");
					Read read = aceFileContigToMapViewFormat.new Read();
					read.name 				= afTokens[1].trim();
					// Kept as the raw token text and copied into the output unchanged.
					read.paddedStartPos 	= afTokens[3].trim();
					read.contig 			= contig;
					// This map spans the whole file, so a repeated read name replaces the earlier
					// entry.
					readLookup.put(read.name, read);
					contig.reads.add(read);
				}

				else if (line.startsWith("RD"))
				{
					String[] readTokens = line.split(" ");
					String readName = readTokens[1].trim();
					// Relies on the AF line for this name having been read earlier.
					Read read = readLookup.get(readName);
					StringBuffer sequenceBuf = new StringBuffer();
					line = reader.readLine();
					
					while (line != null && !line.equals("\n") && !line.equals(""))
					{	
						sequenceBuf.append(line);
						line = reader.readLine();
					}

					read.sequence = sequenceBuf.toString();
				}

				// Skips the blank line that ended a sequence block, or just advances past any
				// other line.
				line = reader.readLine();		
			}

			// output all contig info to file
			System.out.println("writing alignment to file");
			StringBuffer outputBuf = new StringBuffer();
			// contig is the last CO block parsed, so reads of any earlier contig are not output.
			for (Read read : contig.reads)
			{
				outputBuf.append(read.name + "\t" + read.sequence + "\t" + read.paddedStartPos + "\n");
			}
			
			/////////////////////////////////////
			// write alignment to disk
			 
			FileWriter fstream = new FileWriter(alignmentOutputFile);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(outputBuf.toString());
			out.close();
		}

		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fields set here are name, contig and paddedStartPos from AF lines, plus sequence from RD
	 * lines.
	 */
	private class Read
	{
		String name;
		int length;
		Contig contig;
		String sequence;
		String paddedStartPos;
	}

	/**
	 * name, sequence and numReads come from the CO line; reads are held in AF line order.
	 */
	private class Contig
	{
		String name;
		String sequence;
		int averageReadLength;
		int numReads;

		LinkedList<Read> reads = new LinkedList<Read>();
	}
}
