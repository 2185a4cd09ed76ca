package utils.ngs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * iterates over a SAM file and counts the number of reads per contig
 *
 */
public class CountReadsInSAMFile {

	static final String usageStr = "USAGE: java -Xmx1024m utils.ngs.CountReadsInSAMFile <sam file> <contigs file in FASTA> <output file> <contig name is space separated from annotation: true | false>";
			
	public static void main(String[] args) {

		// A wrong count only prints usage, and execution continues.
		if(args.length != 4)
		{
			System.out.println(usageStr);
		}
		
		try{
			
			BufferedReader samFileReader = new BufferedReader(new FileReader(new File(args[0])));
			BufferedReader contigFileReader = new BufferedReader(new FileReader(new File(args[1])));

			HashMap<String,Integer> contigLookup = new HashMap<String,Integer>();
			
			// first read in all contigs from contig file
			System.out.println("reading in contigs");
			ArrayList<String> contigList = new ArrayList<String>();
			String contigFileLine = null;
			while((contigFileLine = contigFileReader.readLine()) != null)
			{
				if(contigFileLine.startsWith(">"))
				{
					String contigName = null;
					// if annotation have spaces between them and contigs
					if(args[3].equals("true"))
					{
						// If a header has no space, the whole header is the contig name.
						int spaceIndex = contigFileLine.indexOf(" ");
						contigName = spaceIndex < 0 ? contigFileLine.substring(1).trim() : contigFileLine.substring(1, spaceIndex);
					}
					else
					{
						contigName = contigFileLine.substring(1).trim();
					}
					contigList.add(contigName);
				}
				
			}// end while
			System.out.println("number of contigs read = " + contigList.size());
			
			System.out.println("reading SAM file");
			String line = null;
			int lineCount = 0;
			// parse SAM file, count the number of reads per contig
			while((line = samFileReader.readLine()) != null)
			{
				lineCount++;
				
				if((lineCount % 100000) == 0)
				{
					System.out.print("\r" + lineCount + " lines read");
				}
				
				// Header lines are skipped. Every other line counts as one read, including
				// unmapped ones whose column 3 is *.
				if(line.startsWith("@"))
				{
					continue;
				}
				
				String[] tokens = line.split("\t");
				// Column 3 of a SAM line is the reference name.
				String contigName = new String(tokens[2]);
				
				if(contigLookup.containsKey(contigName))
				{
					// increment count
					contigLookup.put(contigName, contigLookup.get(contigName) + 1);
				}
				else
				{
					// add the contig to the lookup table
					contigLookup.put(contigName, 1);
				}
				
			}// end while
			
			// output the counts
			System.out.println("\noutputting counts");
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(args[2])));
			// The output follows contig file order. Contigs with no reads get 0, and SAM
			// references absent from the contig file are dropped.
			for(String contig : contigList)
			{
				Integer i = contigLookup.get(contig);
				
				if(i == null)
				{
					writer.write(contig + "\t0\n");
				}
				else
				{	
					writer.write(contig + "\t" + contigLookup.get(contig) + "\n");
				}
			}

			contigFileReader.close();
			samFileReader.close();
			writer.close();
			
		}catch(Exception e){
			e.printStackTrace();
		}

	}

}
