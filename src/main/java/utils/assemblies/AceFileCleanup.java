package utils.assemblies;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Rewrites an ACE file with all its AS header lines merged into one AS line at the top, whose
 * counts are the sums of the dropped ones.
 */
public class AceFileCleanup 
{
	public static void main(String[] args) 
	{
		try 
		{
			System.out.println("reading file " + args[0]);
			File infile = new File(args[0]);
			File outfile = new File(args[1]);
			BufferedWriter out = new BufferedWriter(new FileWriter(outfile));

			int totalNumContigs = 0;
			int totalNumReads = 0;
			int totalNumAssemblies = 0;
			
			BufferedReader reader = new BufferedReader(new FileReader(infile));
			String line = null;
			
			while ((line = reader.readLine()) != null)
			{
				// output everything as-is until an "AS" line is found,
				// then use it to tally up the correct number of contigs
				// and reads and write this out after we have parsed
				// the rest of the file
				if (line.startsWith("AS "))
				{
					totalNumAssemblies++;
					System.out.print("\rAS flag " + totalNumAssemblies);
					// An AS line holds the contig count and then the read count, e.g. "AS 3 120"
					// and "AS 2 80" give "AS 5 200".
					String[] tokens = line.split("\\s+");
					totalNumContigs += Integer.parseInt(tokens[1].trim());
					totalNumReads 	+= Integer.parseInt(tokens[2].trim());
				}
				else
				{
					out.write(line);
					out.newLine();
				}
			}
			out.close();
			reader.close();
			
			System.out.println("\ndone parsing input");
			System.out.println("inserting correct AS line at beginning of output file...");
			
			// create temp file in working directory
			File tempfile = new File("tempfile");
			// The summed counts are only known once the whole input is read, so the header is put
			// in front by copying the output through a temp file.
			BufferedReader reader2 = new BufferedReader(new FileReader(outfile));			
			BufferedWriter out2 = new BufferedWriter(new FileWriter(tempfile));
			out2.write("AS " + totalNumContigs + " " + totalNumReads);
			out2.newLine();
			
			String l = null;
			while ((l = reader2.readLine()) != null)
			{
				out2.write(l);
				out2.newLine();
			}
			
			// finally overwrite files
			out2.close();
			reader2.close();
			// The temp file replaces the output in two steps; if the rename fails, the output is
			// already gone.
			outfile.delete();
			tempfile.renameTo(new File(args[1]));
			
			System.out.println("+++ace file cleanup complete+++");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
