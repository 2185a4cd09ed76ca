/*
 * Parses an ACE file into Contig objects with their Reads, returned in file order; main only
 * parses args[0]. For each CO line the consensus lines are joined. Each AF line creates a Read
 * holding orientation and padded start, registered in the current contig's readLookup. Each RD
 * line then finds that Read, records its length and joined sequence, and scans forward to the QA
 * line to derive clipped coordinates. On an exception the trace is printed, and the contigs parsed
 * so far are still returned.
 */
package utils.assemblies;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

import utils.entities.Contig;
import utils.entities.Read;

/**
 * Reads and parses a single ace file produced by NEWBLER
 *
 */
public class AceFileReader 
{	
	public static void main(String[] args) 
	{
		File aceFile = new File(args[0]);
		parseAceFile(aceFile);
	}
	
	public static Vector<Contig> parseAceFile(File aceFile)
	{
		Vector<Contig> contigs = new Vector<Contig>();
		int numReads = 0;
		
		try
		{
			System.out.println("parsing file " + aceFile.getName());
			Contig contig = null;

			BufferedReader reader = new BufferedReader(new FileReader(aceFile));
			String line = reader.readLine();
			int contigCount = 0;

			while (line != null)
			{
				// The trailing space keeps only real CO records.
				if (line.startsWith("CO "))
				{
					String[] tokens = line.split(" ");
					
					// capture contig consensus sequence
					StringBuffer buf = new StringBuffer();
					line = reader.readLine();
					
					while (line.length() != 0)
					{	
						buf.append(line);
						line = reader.readLine();
					}

					contigCount++;
					System.out.print("\rreading contig " + contigCount);
					// The Contig is built only after its whole consensus block has been read.
					contig = new Contig(tokens[1].trim(), buf.toString());
					contig.numReads = Integer.parseInt(tokens[3].trim());
					contigs.add(contig);
				}

				// AF lines contain read positions in padded - pos in read only in RD lines
				if (line.startsWith("AF "))
				{
					Read read = new Read();
					String[] readTokens = line.split(" ");
					read.name = readTokens[1].trim();
					read.contig = contig;
					read.orientation = readTokens[2].trim();
					read.paddedStartPos = Integer.parseInt(readTokens[3].trim());
					contig.reads.add(read);
					contig.readLookup.put(read.name, read);
				}

				// read fields, read lengths and consensus positions
				if (line.startsWith("RD "))
				{
					numReads++;
					
					String[] readTokens = line.split(" ");
					String readName = readTokens[1];
					// Lookup covers only the current contig, so the read's AF line must belong to
					// the same CO block.
					Read read = contig.readLookup.get(readName);
					read.length = Integer.parseInt(readTokens[2]);
					
					// capture sequence
					StringBuffer buf = new StringBuffer();
					line = reader.readLine();
					
					while (line.length() != 0)
					{	
						buf.append(line);
						line = reader.readLine();
					}
					
					read.sequence = buf.toString();

					// Scans up to the DS line but stops early at the first QA line.
					while (!line.startsWith("DS "))
					{
						line = reader.readLine();
						
						if (line.startsWith("QA "))
						{
							String[] tokens = line.split(" ");
							// QA tokens are quality start, quality end, alignment start and
							// alignment end; the alignment pair is used as the clip range.
							read.clippedStartPos 	= Integer.parseInt(tokens[3]);
							read.clippedEndPos 		= Integer.parseInt(tokens[4]);
							
							// for the clipped start on consensus, compensate for padding
							// contig clipped start = contig padded start pos + read start / end - 1
							// where read sequence to input is clipped sequence
							read.clippedStartOnConsensus = read.clippedStartPos + read.paddedStartPos - 1;
							read.alignedLength = read.clippedEndPos - read.clippedStartPos + 1;
							read.clippedEndOnConsensus = read.clippedStartOnConsensus + read.alignedLength - 1;
							
							read.qaString = line.trim();
							// The 1-based inclusive positions 5 to 250 become substring(4, 250).
							read.clippedSequence = read.sequence.substring(
									(read.clippedStartPos - 1), read.clippedEndPos);
							break;
						}
					}
				}

				// After an RD block, line is the QA line, so this moves on to the next record.
				line = reader.readLine();		
			}
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		System.out.println("\nace file parse complete");
		System.out.println("num contigs = " + contigs.size());
		System.out.println("numReads = " + numReads);
		return contigs;
	}
}
