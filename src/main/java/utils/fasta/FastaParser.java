/*
 * Reads a FASTA file into an insertion-ordered map from sequence name to sequence, optionally
 * cutting each name at its first space. The one-argument form keeps the whole header text after
 * '>' as the name; both forms print progress and a final count to standard error.
 */
package utils.fasta;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.LinkedHashMap;

public class FastaParser 
{	
	/**
	 * Formats the running count with thousands grouping, so 12345 prints as "12,345".
	 */
	static NumberFormat formatter = new DecimalFormat("###,###");
	
	/**
	 * @param fastaFile
	 * @return LinkedHashMap<String, String> mapping seq names to sequences
	 */
	public static LinkedHashMap<String, String> parseFile(File fastaFile)
	{
		return parseFile(fastaFile, false);
	}
	
	
	/**
	 * 
	 * @param fastaFile FASTA file
	 * @param truncateNameAtSpaceChar whether substring of the sequence name after the first space char in sequence name should be ignored
	 * @return LinkedHashMap<String, String> mapping seq names to sequences
	 */
	public static LinkedHashMap<String, String> parseFile(File fastaFile, boolean truncateNameAtSpaceChar)
	{
		LinkedHashMap<String, String> sequences = new LinkedHashMap<String, String>();
		int seqCount = 0;
		int lineCount = 0;
		int standardLineLength = -1;
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(fastaFile));
			
			String seqName = "";
			StringBuffer sequenceBuf = null;
			
			String line = reader.readLine();
			lineCount++;
			// The first line must be a header; otherwise null is returned, and this is the only
			// path that returns null rather than a map.
			if (!line.startsWith(">"))
			{
				System.err.println("ERROR: file is not FASTA format");
				return null;
			}
			System.err.println("FastaParser -- parsing file " + fastaFile.getName());
			while (line != null)
			{
				if (line.startsWith(">"))
				{
					// With truncation on, ">read7 len=250" gives the name "read7"; with it off,
					// the name is "read7 len=250".
					int spaceIndex = line.indexOf(" ");
					if ((spaceIndex != -1) && truncateNameAtSpaceChar)
						seqName = line.substring(1, spaceIndex);
					else
						seqName = line.substring(1); 
					sequenceBuf = new StringBuffer();
					
					line = reader.readLine();
					lineCount++;
					if (standardLineLength == -1)
						standardLineLength = line.trim().length();
					while((line != null) && !line.startsWith(">"))
					{
						boolean lineBlank = false;
						// Only lines that are exactly empty or a single space are skipped; other
						// whitespace lines are kept in the sequence.
						if (line.equals("") || line.equals(" "))
						{
							System.err.println("blank line found on line " + lineCount + " in sequence " + seqName);
							lineBlank = true;
						}
						if (!lineBlank)
							sequenceBuf.append(line + "\n");
						line = reader.readLine();
						lineCount++;
					}
					// Lines are joined with newline separators and the newlines are then stripped,
					// so wrapped lines form one continuous string.
					String sequence = sequenceBuf.toString().replaceAll("\n", "");
					// A repeated name replaces the earlier sequence but keeps the position where
					// that name first appeared.
					sequences.put(seqName, sequence);
					seqCount++;
					System.err.print("\r# sequences parsed = " + formatter.format(seqCount));
				}
			}
				
		}catch(Exception e){e.printStackTrace();}
		
		System.err.println("\ndone -- parsed " + seqCount + " FASTA sequences");
		
		// After an exception the map still holds whatever was parsed before it, not null.
		return sequences;
	}
}
