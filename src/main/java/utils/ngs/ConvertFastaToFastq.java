package utils.ngs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.LinkedHashMap;

import utils.fasta.FastaParser;

public class ConvertFastaToFastq {

	static final String USAGE = "java utils.ngs.ConvertFastaToFastq <fastaFile>";
	
	/**
	 * 
	 * creates the bare minimum FASTQ file -- just takes in a FASTA file
	 * and generates a FASTQ file with sequences only and, of course, the
	 * name of each sequence
	 * 
	 * assumes all sequences are 100% accurate
	 * 
	 * @param args fasta file
	 */
	public static void main(String[] args) {

		if(args.length != 1)
		{
			System.out.println("ERROR: Incorrect number of command line arguments supplied. Correct usage is:\n" + USAGE);
			System.exit(1);
		}
		
		try{
			File fastaFile = new File(args[0]);
			// Insertion order of the LinkedHashMap keeps the FASTQ records in the FASTA order.
			LinkedHashMap<String, String> fastaSeqs = FastaParser.parseFile(fastaFile, true);
			
			String fileNameNoExtension = fastaFile.getName().substring(0, fastaFile.getName().indexOf("."));
			
			File fastqFile = new File(fileNameNoExtension + ".fastq");
			BufferedWriter writer = new BufferedWriter(new FileWriter(fastqFile));
			
			for(String seqName : fastaSeqs.keySet())
			{
				writer.write("@" + seqName + "\n");
				writer.write(fastaSeqs.get(seqName) + "\n");
				// FASTQ lets the + line repeat the name, and the quality line must match the
				// sequence length.
				writer.write("+" + seqName + "\n");
				// write one D per base as a constant quality character
				for(int i=0; i < fastaSeqs.get(seqName).length(); i++)
				{
					// D stands for the same quality on every base, in keeping with treating all
					// sequences as accurate.
					writer.write("D");
				}
				writer.newLine();
			}
			
			writer.close();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

}
