package utils.ngs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import utils.blast.BLASTTableParser;
import utils.blast.xmlparser.BLASTHit;
import utils.blast.xmlparser.BLASTQuery;
import utils.blast.xmlparser.BLASTResult;
import utils.blast.xmlparser.BLAST_HSP;
import utils.fasta.FastaParser;

/**
 * uses BLAST to determine which sequences have adapter contamination
 * 
 *
 */
public class FastqAdapterRemovalBLASTBased {

	static String usageStr = "Usage: java utils.ngs.FastqAdapterRemovalBLASTBased <FASTQ file> <adapterFile> <blastFile>";
	/**
	 * This is a static counter, so repeated parse calls in one JVM keep adding to it.
	 */
	static int adapterSeqs = 0;
	
	static boolean debug = false;
	
	public static void main(String[] args) {
		
		if(args.length != 3)
		{
			System.out.println("ERROR: wrong number of arguments supplied.");
			System.out.println(usageStr);
			System.exit(1);
		}
		
		parse(new File(args[0]), new File(args[1]), new File(args[2]));
	}
	
	public static void parse(File seqFile, File adapterFile, File blastFile)
	{
		try{
			
			// BLAST hits are looked up by query name, which must equal the FASTQ header text after
			// the @ up to the first white space.
			BLASTResult blastResult = BLASTTableParser.parseBLASTOutputTable(blastFile, false);
			
			LinkedHashMap<String,String> adapters = FastaParser.parseFile(adapterFile);
				
			BufferedReader reader = new BufferedReader(new FileReader(seqFile));
			String baseName = seqFile.getAbsoluteFile().getParent() + File.separator + seqFile.getName().substring(0,seqFile.getName().indexOf("."));
			BufferedWriter cleanedSeqWriter = new BufferedWriter(new FileWriter(new File(baseName + ".cleanedSeqs.fastq")));
			
			int sequenceCount = 0;
			
			String line = null;
			
			System.out.println("parsing file....");
			while((line = reader.readLine()) != null)
			{
				if(line.startsWith("@"))
				{
					sequenceCount++;
					
					System.out.print("\rprocessing sequence " + sequenceCount);
					
					// The name keeps everything after the @, including any description, and is
					// written whole; only its part before the first white space is looked up.
					String seqName = line.substring(1);
					line = reader.readLine();
					String sequence = line;
					
					line = reader.readLine();
					String qualHeader = line;
					line = reader.readLine();
					String qualScores = line;
					
					checkAndOutputSequence(seqName, 
							sequence, 
							qualScores,
							cleanedSeqWriter, 
							adapters, 
							qualHeader,
							blastResult);
					
					
				}// end if line.startswith @
			}
			
			System.out.println();
			System.out.println("+++++++done++++++");
			System.out.println("# sequences processed = " + sequenceCount);
			System.out.println("# sequences with adapter = " + adapterSeqs);
			// This holds only if adapterSeqs was zero when parse started.
			System.out.println("# sequences without adapter = " + (sequenceCount - adapterSeqs));
			
			reader.close();
			cleanedSeqWriter.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private static void checkAndOutputSequence(String seqName, 
			String sequence,
			String qualScores, 
			BufferedWriter cleanedSeqWriter, 
			LinkedHashMap<String, String> adapters, 
			String qualHeader,
			BLASTResult blastResult) throws IOException 
	{
		
		if(debug)
		{
			System.out.println("checkAndOutputSequence for sequence " + seqName);
		}
		
		// check for the presence of each adapter
		boolean adapterFound = false;
		// Adapter names from the FASTA keys, up to the first white space, are used as BLAST hit
		// names. The sequences themselves are not used.
		for(String adapter : adapters.keySet())
		{
			if(debug)
			{
				System.out.println("adapter " + adapter);
			}
			
			// get the BLAST query
			BLASTQuery query = blastResult.getBLASTQueryByName(seqName.split("\\s")[0]);
			if(query == null)
			{
				continue;
			}
			// get the hit for the adapter
			BLASTHit hit = query.getBLASTHitByName(adapter.split("\\s")[0]);
			
			if(hit == null)
			{
				// no hit for this sequence, move on
				continue;
			}
			else
			{
				// iterate over hsps, make sure at least 1 has a 100% match
				ArrayList<BLAST_HSP> hspsWithFullIdentity = new ArrayList<BLAST_HSP>();
				for(BLAST_HSP hsp : hit.hspList)
				{
					// Only exact 100 identity counts, whatever the alignment length, so a short
					// perfect HSP flags the read.
					if(hsp.identityPercent == 100)
					{
						hspsWithFullIdentity.add(hsp);
					}
				}
				
				if(hspsWithFullIdentity.size() > 0)
				{
					adapterFound = true;
				}
			}
		}
		
		if(debug)
		{
			System.out.println("adapterFound = " + adapterFound);
		}
		
		// Flagged reads are counted but never written, so this output holds only reads without a
		// full-identity adapter hit.
		if(adapterFound == false)
		{
			// write the sequence
			outputSequence(seqName, sequence, qualScores, cleanedSeqWriter, qualHeader);
		}
		else
		{
			adapterSeqs++;
		}
		
	}

	private static void outputSequence(String seqName, 
			String sequence, 
			String qualScores, 
			BufferedWriter cleanedSeqWriter, 
			String qualHeader) throws IOException 
	{
		cleanedSeqWriter.write("@" + seqName + "\n");
		cleanedSeqWriter.write(sequence + "\n");
		cleanedSeqWriter.write(qualHeader + "\n");
		cleanedSeqWriter.write(qualScores + "\n");
	}

}
