package utils.assemblies;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import scri.commons.file.FileUtils;

/**
 * ACE file overhang removal.
 * 
 * This software filters out sequences from the output of NEWBLER runs so that similarity 
 * BLASTer runs are not confounded. The NEWBLER ACE format has read - > contig
 * position data, which allows individual read lengths to be determined and selectively excluded
 * from the set of input sequences passed on to BLASTers. All reads found in the ACE file are
 * written to file as output, but those longer than their contig's average read length by more
 * than percentOverhang percent (variable in main) are truncated to average length.
 *
 */
public class AceFileOverhangRemoval 
{	
	/**
	 * Reads contig and read lengths from the ACE file, then writes out each sequence named in the
	 * FASTA-style file, cut to its contig's average read length when too long.
	 */
	public static void main(String[] args) 
	{
		int percentOverhang = 2;
		Vector<Contig> contigsVec = new Vector<Contig>();
		Hashtable<String, Read> readLookup = new Hashtable<String, Read>();

		try
		{
			AceFileOverhangRemoval aceFileOverhangRemoval 
			= new AceFileOverhangRemoval();
			File aceFile = new File(args[0]);
			File msfFile = new File(args[1]);
			File prunedFile = new File(args[2]);
			
			System.out.println("===============processing file " + aceFile.getName());
			Contig contig = null;
			BufferedReader reader = new BufferedReader(new FileReader(aceFile));
			String line = reader.readLine();

			while (line != null)
			{
				if (line.startsWith("CO"))
				{
					String[] tokens = line.split(" ");
					contig = aceFileOverhangRemoval.new Contig();
					contig.name = tokens[1].trim();
					contig.numReads = Integer.parseInt(tokens[3].trim());
					contigsVec.add(contig);
				}

				// RD lines contain read names and read lengths
				else if (line.startsWith("RD"))
				{
					String[] readTokens = line.split(" ");
					Read read = aceFileOverhangRemoval.new Read();
					read.name = readTokens[1].trim();
					read.length = Integer.parseInt(readTokens[2].trim());
					read.contig = contig;
					readLookup.put(read.name, read);
					// An RD line before any CO line throws here, as contig is still null.
					contig.reads.add(read);
				}

				line = reader.readLine();		
			}

			// calculate average read lengths for contigs
			for (Contig checkContig : contigsVec)
			{
				int totalReadLength = 0;
				
				for (Read read : checkContig.reads)
				{
					totalReadLength += read.length;
				}
				
				// Integer division; a contig with no RD lines divides by zero and ends the whole
				// run.
				checkContig.averageReadLength = totalReadLength / checkContig.reads.size();
			}
			
			// read in original MSF sequence file
			String msfContent = "";
			
			try
			{
				msfContent = FileUtils.readFile(msfFile);
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			StringBuffer outputBuf = new StringBuffer();
			int numReads = 0;
			int numReadsTruncated = 0;
			// Each header line is taken to be followed by exactly one sequence line; wrapped
			// sequences are cut to their first line, and a header on the last line throws.
			String[] originalReads = msfContent.split("\n");
		
			for (int i = 0; i < originalReads.length; i++)
			{
				if (originalReads[i].startsWith(">"))
				{
					String readName = originalReads[i].substring(1).trim();
					String readSequence = originalReads[i + 1].trim();
					Read foundRead = readLookup.get(readName);
	
					// Sequences whose names are not in the ACE file are left out of the output.
					if (foundRead != null)
					{
						// The threshold is the average plus percentOverhang percent: an average of
						// 500 with 2 gives 510, so a 511 base read is cut but a 510 base read is
						// not.
						int threshold = Math.round(foundRead.contig.averageReadLength
								* (percentOverhang / 100.0f)
								+ foundRead.contig.averageReadLength);
						int overhangLength = -1;
	
						// truncate reads as appropriate
						if (foundRead.length > threshold)
						{
							// The cut is the read's ACE length minus the average, so a 520 base
							// read over a 500 average loses its last 20 bases. If the sequence
							// here is shorter than that, the exception is printed and the read is
							// written whole but still counted as truncated.
							overhangLength = foundRead.length
									- foundRead.contig.averageReadLength;
							try
							{
								readSequence = readSequence.substring(0,
										readSequence.length() - overhangLength);
							}
							catch (RuntimeException e)
							{
								e.printStackTrace();
							}
							numReadsTruncated++;
						}
	
						// write both truncated and untruncated found sequences to 
						// output file	
						foundRead.sequence = readSequence;
						outputBuf.append(">" + foundRead.name + "\n"
								+ foundRead.sequence + "\n");
						numReads++;
					}
				}
			}
			
			System.out.println("done");
			System.out.println("numReads = " + numReads 
					+ ", numReadsTruncated = " + numReadsTruncated);

			/////////////////////////////////////
			// write to disk			 
			System.out.println("writing result to file");
			FileWriter fstream = new FileWriter(prunedFile);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(outputBuf.toString());
			out.close();
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private class Read
	{
		String name;
		int length;
		Contig contig;
		String sequence;
	}
	
	private class Contig
	{
		String name;
		int averageReadLength;
		int numReads;
		LinkedList<Read> reads = new LinkedList<Read>();
	}
}
