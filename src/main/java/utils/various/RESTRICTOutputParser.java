/*
 * Converts a RESTRICT report into GFF-style lines, one per restriction site. parseFile scans for
 * '# Sequence:' lines and takes the third space-separated token as the sequence name. It then
 * skips to the table header that begins '  Start' and reads site rows until a blank line, writing
 * name, source, feature, start and end, followed by '.' placeholders.
 */
package utils.various;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class RESTRICTOutputParser
{
	static final String USAGE = "USAGE: java utils.various.RESTRICTOutputParser <restrictFile> <outputfile>";

	public static void main(String[]args)
	{
		if(args.length !=2)
		{
			System.out.println("\nError: incorrect number of arguments supplied\n\n"+USAGE+"\n");
			return;
		}
		
		try
		{
			File restrictFile = new File(args[0]);
			File outputfile = new File(args[1]);
			RESTRICTOutputParser parser = new RESTRICTOutputParser();
			parser.parseFile(restrictFile,outputfile);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	private void parseFile(File restrictFile, File outputfile) throws IOException 
	{
		BufferedReader reader = new BufferedReader(new FileReader(restrictFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputfile));
		
		System.out.println("parsing restrict output");
		String line = null;
		int sequenceCount = 0;
		while((line = reader.readLine())!=null)
		{
			if(line.startsWith("# Sequence:"))
			{
				// '# Sequence: seqA from: 1' splits into '#', 'Sequence:', 'seqA', so tokens[2] is
				// the name.
				String [] tokens = line.split(" ");
				String seqName = tokens[2].trim();
				sequenceCount++;
				System.out.print("\rprocessing sequence: " + sequenceCount);

				//now read to start of entries
				while(!line.startsWith("  Start"))
				{
					// Reaching end of file here gives a null line and a NullPointerException. The
					// same happens when a table runs to end of file without a blank line.
					line = reader.readLine();
				}
				
				line = reader.readLine();
				System.out.println("\nseqName = "+seqName);
				System.out.println("line = "+line);
				//now parse all entries
				while(! line.equals(""))
				{
					String [] entryTokens = line.split("\\s+");
					String start="";
					String end="";
					String enzyme="";
					// Splitting an indented row on whitespace yields an empty first token, so each
					// field sits one index further on. ' 12 17 x E' gives start 12, end 17 and
					// enzyme E from tokens[4].
					if(line.startsWith(" "))
					{
						start = entryTokens[1].trim();
						end = entryTokens[2].trim();
						enzyme = entryTokens[4].trim();
					}
					else
					{
						start = entryTokens[0].trim();
						end = entryTokens[1].trim();
						enzyme = entryTokens[3].trim();
					}
					String featureType = enzyme+" restriction site";

					//now output features in gff
					writer.write(seqName+"\t");  //sequence name
					// Each row has nine tab-separated columns and ends with an extra tab before
					// the newline.
					writer.write("RESTRICT\t");  //source
					writer.write(featureType+"\t");  //feature
					writer.write(start+"\t");  //start
					writer.write(end+"\t");  //end
					writer.write("."+"\t");  //score
					writer.write("."+"\t");  //strand
					writer.write("."+"\t");  //frame
					writer.write("."+"\t");  //group
					writer.newLine();
					
					line = reader.readLine();
				}
			}
			
		}
		
		System.out.println("\nDONE");
		reader.close();
		writer.close();
	}



}
