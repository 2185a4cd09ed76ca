/*
 * Renames every FASTA entry to a prefix followed by a running number and writes a tab-separated
 * table from old to new names. The renamed FASTA and the table are named after the input with its
 * last extension replaced, in the working directory. Both are written in the same pass in
 * FastaParser's file order, so row k of the table matches entry k.
 */
package utils.fasta;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.LinkedHashMap;

public class RenameFASTAEntries
{

	static final String USAGE = "java -Xmx2g utils.fasta.RenameFASTAEntries <fastaInputFile> <prefix for new seq names> ";

	public static void main(String[] args)
	{
		// A wrong count only prints the message; execution continues, and a missing argument then
		// throws into the catch.
		if(args.length != 2)
			System.out.println("ERROR: wrong argument count.\n" + USAGE );
		try
		{
			File fastaInputFile = new File(args[0]);
			String inputFileNameNoExt = fastaInputFile.getName().substring(0, fastaInputFile.getName().lastIndexOf("."));
			
			File fastaOutputFile = new File(inputFileNameNoExt + ".renamed.fasta");
			BufferedWriter fastaWriter = new BufferedWriter(new FileWriter(fastaOutputFile));

			File mappingFile = new File(inputFileNameNoExt + ".nameMappings.txt");
			BufferedWriter mappingWriter = new BufferedWriter(new FileWriter(mappingFile));
			// A header row comes first, so the first mapping is on the second line.
			mappingWriter.write("old sequence name");
			mappingWriter.write("\t");
			mappingWriter.write("new sequence name");
			mappingWriter.newLine();
			
			String prefix = args[1];
			
			System.out.println("parsing FASTA input file");
			LinkedHashMap<String, String> fastaSeqs = FastaParser.parseFile(fastaInputFile);
			int count = 0;
			
			for(String seqNameOld : fastaSeqs.keySet())
			{
				count++;
				System.out.print("\rprocessing sequence "+ count);
				
				String sequence = fastaSeqs.get(seqNameOld);
				// Numbers start at 1, so prefix "contig" gives contig1, contig2 and so on; they
				// stay unique because count rises once per entry.
				String seqNameNew = prefix + count;
				
				fastaWriter.write(">" + seqNameNew);
				fastaWriter.newLine();
				fastaWriter.write(sequence);
				fastaWriter.newLine();
				
				mappingWriter.write(seqNameOld);
				mappingWriter.write("\t");
				mappingWriter.write(seqNameNew);
				mappingWriter.newLine();
			}
			System.out.println();
			System.out.println("done");
			fastaWriter.close();
			mappingWriter.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
