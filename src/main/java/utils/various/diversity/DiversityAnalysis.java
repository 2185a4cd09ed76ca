package utils.various.diversity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import utils.assemblies.AceFileReader;
import utils.entities.Contig;
import utils.entities.Read;

/**
 * Identifies blocks of sequence that a.) have a specified number of each of two source taxa and b.) are contiguous for a specified number of bases; then moves through contigs until it finds another block, and another etc.
 */
public class DiversityAnalysis 
{
	static final String[] cultivarArray = {"barke", "betzes", "bowman", "derkado", "intro", "morex", "optic",
			"quench", "sergeant", "tocada"};
	static ArrayList<String> cultivarsRequired = new ArrayList<String>();
	
	static final String[] spontsArray = {"WDBC016", "WDBC032", "WDBC035", "WDBC115", "WDBC142", "WDBC170", "WDBC173", "WDBC182", "WDBC227", "WDBC255", "WDBC307", "WDBC319", "WDBC336", "WDBC344"};
	static ArrayList<String> spontsRequired = new ArrayList<String>();
	
	static final String USAGE = "java utils.various.diversity.DiversityAnalysis <ace file> <lengthThreshold> <numCultivarsRequired> <numSpontsRequired> <split output? true|false>";
	
	static int lengthThreshold = -1;
	
	static int numBlocksFound = 0;
	
	static BufferedWriter blastFileWriter = null;
	
	static String sepChar = System.getProperty("file.separator");
	
	static boolean splitOutput = true;
	
	public static void main(String[] args) 
	{
        try
        {
        	if (args.length != 5)
        	{
        		System.out.println(USAGE);
        		System.exit(1);
        	}
        	
        	blastFileWriter = new BufferedWriter(new FileWriter("BLASTQueries.fna"));
        	
        	File aceFile = new File(args[0]);
        	
        	Vector<Contig> contigs = AceFileReader.parseAceFile(aceFile);
        	
        	// get the length threshold for blocks
        	lengthThreshold = Integer.parseInt(args[1]);
        	
        	// get the num cultivars/spontaneums required for a block to be acceptable
        	int numCultivarsRequired = Integer.parseInt(args[2]);
        	
        	int numSpontsRequired = Integer.parseInt(args[3]);
        	
        	splitOutput = Boolean.parseBoolean(args[4]);
        	
        	// build the lists of required cultivars and spontaneums
        	for (int i = 0; i < numCultivarsRequired; i++)
        		cultivarsRequired.add(cultivarArray[i]);
        	
        	for (int i = 0; i < numSpontsRequired; i++)
        		spontsRequired.add(spontsArray[i]);

        	System.out.println("processing contigs");
        	
        	int numContigsProcessed = 0;
        	// for each contig, find blocks
        	for (Contig contig : contigs)
        	{
        		numContigsProcessed++;
        		System.out.print("\rnumContigsProcessed = " + numContigsProcessed);
        		
        		// if the contig is shorter than our specified length requirement, skip it
        		if (contig.unpaddedLength <= lengthThreshold)
        			continue;
        		
        		// if the total number of samples in the contig is less than the number required, skip it
        		if (contig.reads.size() < numCultivarsRequired + numSpontsRequired)
        			continue;
        		
        		int currentScanPosition = 0;
        		
        		// find out how many unscanned bases remain in the contig
        		int numRemainingColumns = contig.unpaddedLength - currentScanPosition;
        		
        		// as long as we have enough bases remaining that we could potentially find a valid block, try to find a valid block
        		while (numRemainingColumns > lengthThreshold)
        		{
        			// Scanning starts at position 1, since the counter is incremented before the
        			// first lookup.
        			currentScanPosition++;
        			
        			// get how many reads are at current position
    				ArrayList<Read> readsAtLocation = contig.getReadsAtLocation(currentScanPosition);
    				
    				// only go on if the nucleotide position is covered by enough reads to include all the required types of read
    				if (readsAtLocation.size() >= numCultivarsRequired+numSpontsRequired)
    				{
	    				// check what cultivar/spontaneum reads we have covering have nucleotide position
	    				ArrayList<String> cultivarsPresent = getSamplesRepresented(readsAtLocation, cultivarsRequired);
	    				ArrayList<String> spontsPresent = getSamplesRepresented(readsAtLocation, spontsRequired);
	    				
	    				// if we have all the required cultivar and spontaneum reads, scan rightward until we can find a block that's at least lengthThreshold long
	    				if (cultivarsPresent.containsAll(cultivarsRequired) && spontsPresent.containsAll(spontsRequired))
	    				{
	    					// get a read of each type to include in the block
	    					ArrayList<Read> readsRequiredForBlock = getReadsRequiredForBlock(readsAtLocation, cultivarsPresent, spontsPresent, numCultivarsRequired, numSpontsRequired);
	    					// Jumps past the scanned block so blocks never overlap, whether or not
	    					// this one passed the length check.
	    					currentScanPosition = processNewBlock(contig, readsRequiredForBlock, currentScanPosition);
	    				}
    				}
        			
        			// work out how much more unscanned contig remains
        			numRemainingColumns = contig.unpaddedLength - currentScanPosition;
        		}
        	}
        	
        	blastFileWriter.close();
        	
        	System.out.println("\nnum blocks passed = " + numBlocksFound);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
	}

	
	/**
	 * Picks one read for each required cultivar and spontaneum from the reads at a location
	 */
	private static ArrayList<Read> getReadsRequiredForBlock(ArrayList<Read> readsAtLocation, ArrayList<String> cultivarsPresent, ArrayList<String> spontsPresent, int numCultivarsRequired, int numSpontsRequired) 
	{
		ArrayList<Read> readsRequiredForBlock = new ArrayList<Read>();
		
		// get len(cultivarsRequired) for cultivars and len(spontsRequired) for spontaneums
		ArrayList<String> cultivarsAdded = new ArrayList<String>();
		ArrayList<String> spontsAdded = new ArrayList<String>();
		
		int count = 0;
		
		// for each read at this location
		while (cultivarsAdded.size() < numCultivarsRequired || spontsAdded.size() < numSpontsRequired)
		{
			Read read = readsAtLocation.get(count);
			
			// get the sample name; read names without a dot are used whole
			int dot = read.name.indexOf(".");
			String readSampleName = dot >= 0 ? read.name.substring(0, dot) : read.name;
			
			// add it if its cultivar/spontaneum and we've still got room
			if (cultivarsPresent.contains(readSampleName) && cultivarsRequired.contains(readSampleName) && !cultivarsAdded.contains(readSampleName))
			{
				readsRequiredForBlock.add(read);
				read.annotation = "cultivar";
				cultivarsAdded.add(readSampleName);
			}
			else
			if (spontsPresent.contains(readSampleName) && spontsRequired.contains(readSampleName) && !spontsAdded.contains(readSampleName))
			{
				readsRequiredForBlock.add(read);
				read.annotation = "spontaneum";
				spontsAdded.add(readSampleName);
			}
			
			count++;
		}
		
		return readsRequiredForBlock;
	}

	
	private static int processNewBlock(Contig contig, ArrayList<Read> readsRequiredForBlock, int startPosInContig) throws IOException 
	{
		Block block = new Block();
		block.contig = contig;
		block.reads = readsRequiredForBlock;
		block.startPosInContig = startPosInContig;
		
		// Returns the last position of the block, one before what scanBlock reports, so the caller's increment resumes right after the block.
		return scanBlock(block, startPosInContig, readsRequiredForBlock) - 1;
	}

	
	private static void outputBlockToFile(Block block, boolean splitOutput) throws IOException
	{
		BufferedWriter cultivarsWriter = null;
		BufferedWriter spontsWriter = null;
		BufferedWriter combinedFileWriter = null;
		
		if (splitOutput)
		{
			String cultsFileName ="cultivars" + sepChar + block.contig.name+"_from"+block.startPosInContig+"_to"+block.endPosInContig+".fasta";
			String spontsFileName ="sponts" + sepChar + block.contig.name+"_from"+block.startPosInContig+"_to"+block.endPosInContig+".fasta";
			
			// create the output files
			File cultivarsOutputFile = new File(cultsFileName);
			cultivarsWriter = new BufferedWriter(new FileWriter(cultivarsOutputFile));
			
			File spontsOutputFile = new File(spontsFileName);
			spontsWriter = new BufferedWriter(new FileWriter(spontsOutputFile));
		}
		else
		{
			String combinedOutputFileName = block.contig.name+"_from"+block.startPosInContig+"_to"+block.endPosInContig+".fasta";
			File combinedOutputFile = new File(combinedOutputFileName);
			combinedFileWriter = new BufferedWriter(new FileWriter(combinedOutputFile));
		}
		
		
		// add all reads
		for (Read read : block.reads)
		{
			BufferedWriter writer = null;
			
			if (splitOutput)
			{
				if (read.annotation.equals("cultivar"))
					writer = cultivarsWriter;
				else
					writer = spontsWriter;
			}
			else
				writer = combinedFileWriter;
			
			writer.write(">"+read.name);
			writer.newLine();
			
			// Converts the contig start into a 1-based offset on the clipped read; e.g. block
			// start 100 on a read clipped from 91 gives position 10.
			int blockStartOnRead = block.startPosInContig - read.clippedStartOnConsensus + 1;
			int blockEndOnRead = blockStartOnRead + block.length - 1;
			
			// substring takes a 0-based start and exclusive end, hence the -1 on the start only.
			String outputSeq = read.clippedSequence.substring(blockStartOnRead-1, blockEndOnRead);
			
			// replace any * (padding characters) in the extracted sequence with -
			outputSeq = outputSeq.replaceAll("\\*", "-");
			
			writer.write(outputSeq);
			writer.newLine();
			
			// output the first read of the block to act as the query sequence for BLAST
			if (block.reads.indexOf(read) == 0)
			{
				String name =  block.contig.name+"_from"+block.startPosInContig+"_to"+block.endPosInContig;
				blastFileWriter.write(">"+name);
				blastFileWriter.newLine();
				blastFileWriter.write(outputSeq);
				blastFileWriter.newLine();
			}
		}
		
		if (splitOutput)
		{
			cultivarsWriter.close();
			spontsWriter.close();
		}
		else
			combinedFileWriter.close();
	}


	/**
	 * Extends the block rightwards for as long as the reads at its start location are present, outputs it if it is at least lengthThreshold long and returns the position after the block
	 */
	private static int scanBlock(Block block, int start, ArrayList<Read> readsAtStartLocation) throws IOException 
	{
		// move rightwards in the contig until you encounter a nucleotide position with different reads represented
		boolean pass = true;
		
		for (int i = start; i <= block.contig.paddedLength; i++)
		{
			// get the reads
			ArrayList<Read> readsAtLocation = block.contig.getReadsAtLocation(i);
			
			// if the reads at this location match the reads at the start location of the block, then the block is still valid in this direction
			// OR
			// if the reads at the start position of the block are a subset of the reads at this location, then we don't need to extend the block because we've got the same required stuff at both locations
			if (readsAtLocation.equals(readsAtStartLocation) || readsAtLocation.containsAll(readsAtStartLocation))
			{
				// extend the block by one
				block.length++;
				// update the end position of the block
				block.endPosInContig = block.startPosInContig + block.length - 1;
			}
			// if the set of reads at the sample location does NOT contain all the required ones, then we can't extend the block in this direction
			else
				break;
		}
		
		// Uses >= here while contigs are only scanned when longer than lengthThreshold.
		pass = block.length >= lengthThreshold;
		
		// if we've got a block and it's considered valid, do the output
		if (pass)
		{
			outputBlockToFile(block, splitOutput);
			numBlocksFound++;
		}
		
		return start + block.length;
	}


	private static ArrayList<String> getSamplesRepresented(ArrayList<Read> readsAtLocation, ArrayList<String> chooseFromList) 
	{
		ArrayList<String> representedSamples = new ArrayList<String>();
		
		for (Read read : readsAtLocation)
		{
			// Read names without a dot are used whole.
			int dot = read.name.indexOf(".");
			String readSampleName = dot >= 0 ? read.name.substring(0, dot) : read.name;
			
			if (!representedSamples.contains(readSampleName) && chooseFromList.contains(readSampleName))
				representedSamples.add(readSampleName);
		}
		
		// Sorted so the present lists compare predictably with the required lists.
		Collections.sort(representedSamples);
		
		return representedSamples;
	}
}
