/*
 * Reorders barley genes using synteny with Brachypodium. It reads a tab-separated block file and a
 * tab-separated homolog table into shared static state: the four taxa, the block list and the
 * threshold. It then builds one bin per block on each barley chromosome, orders each bin by the
 * names of its genes' homologs on the block's Brachypodium chromosome, drops genes whose homolog
 * number jumps too far, and writes the result. The steps in main must run in their given order,
 * because each step reads what the step before it stored.
 */
package utils.paralogs.ordering;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

import scri.commons.file.FileUtils;

public class OrderBarleyGenesBySynteny {
	
	static boolean debug = false;
	/**
	 * Created by initTaxa; parseBLASTFile registers genes in them, so initTaxa must run first.
	 */
	static Taxon barley, brachypodium, rice, sorghum;
	
	final static String USAGE   = "java utils.paralogs.ordering.OrderBarleyGenesBySynteny <BLASTHitsfile> <breakPointsFile> <outfile> <diffThreshold>";
	
	//synteny between barley and Brachy
	static ArrayList<SyntenyBlock> syntenyBlocks = new ArrayList<SyntenyBlock>();
	
	static int diffThreshold = 0; //max difference in Brachy gene numbers between consecutive genes for a gene to be kept
	
	public static void main(String[] args){
		if (args.length != 4) {
			System.out.println("ERROR: Incorrect number of args supplied. Usage: "+ USAGE);		
			System.exit(1);
		}
		try{
			File blastHitsFile = new File(args[0]);
			File breakPointsFile = new File(args[1]);
			File outfile = new File(args[2]);
			// A non-numeric threshold throws here; the exception is caught below, printed, and
			// main returns without doing any work.
			diffThreshold = Integer.parseInt(args[3]);
			
			initTaxa();
			parseSyntenyBlockFile(breakPointsFile);
			parseBLASTFile(blastHitsFile);
			makeBinsAndSort();
			outputResults(outfile);
			System.out.println("done");
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The first line is skipped as a header, and each later row needs six tab fields. Blocks are
	 * kept in file order, and that order matters: both lookups return the first match, and
	 * sortSplitBin takes the next entry in the list.
	 */
	private static void parseSyntenyBlockFile(File file) throws IOException{
		BufferedReader reader = new BufferedReader(new FileReader(file));
		reader.readLine(); //discard headers
		String line = null;
		while((line=reader.readLine())!=null){
			String[] tokens = line.split("\t");
			SyntenyBlock syntenyBlock = new SyntenyBlock();
			syntenyBlock.blockID = tokens[0].trim();
			syntenyBlock.barleyChromoNum = Integer.parseInt(tokens[1].trim());
			syntenyBlock.blockStart = Float.parseFloat(tokens[2].trim());
			syntenyBlock.blockEnd = Float.parseFloat(tokens[3].trim());
			syntenyBlock.brachyChromoNum = Integer.parseInt(tokens[4].trim());
			// Only the first character of the sort field is kept, so an empty field throws
			// StringIndexOutOfBoundsException.
			syntenyBlock.brachyChromSortOrder = tokens[5].trim().charAt(0);
			
			syntenyBlocks.add(syntenyBlock);
		}
		reader.close();
		System.out.println("num synteny blocks parsed = "  + syntenyBlocks.size());
	}
	
	private static void  outputResults(File outputFile) throws IOException{
		System.out.println("outputting results to file");
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		writer.write("gene.name\t");
		writer.write("gene.chromosome.number\t");
		writer.write("gene.start\t");
		writer.write("gene.brachyHomolog.name\t");
		writer.write("sortedBin.binNumber\t");
		writer.newLine();
		
		// TreeMap keys iterate in ascending chromosome number; within each chromosome, bins keep
		// the order makeBinsAndSort added them and genes keep their bin order. Every row,
		// including the header, ends with a trailing tab.
		for (Integer chromoNum : barley.chromosomeLookup.keySet()) {
			if (debug) System.out.println("\n\n\n====sorted genes on barley chromo " + chromoNum);
			Chromosome chr = barley.chromosomeLookup.get(chromoNum);
			for (Bin sortedBin : chr.sortedBins){
				if (debug) System.out.println("\n+++++bin " + sortedBin.binNumber + " from " + sortedBin.start + " to " + sortedBin.end);
				for (Gene gene : sortedBin.genes){
					writer.write(gene.name + "\t");
					writer.write(gene.chromosome.number + "\t");
					writer.write(gene.start + "\t");
					writer.write(gene.brachyHomolog.name + "\t");
					writer.write(sortedBin.binNumber + "\t");
					writer.newLine();
					if (debug) System.out.print(gene.name + "\t");
					if (debug) System.out.print(gene.chromosome.number + "\t");
					if (debug) System.out.print(gene.start + "\t");
					if (debug) System.out.println(gene.brachyHomolog.name + "\t");
				}
			}
		}
		writer.close();
	}
	
	private static void initTaxa(){ 
		System.out.println("initing taxa");
		barley = new Taxon("barley");
		brachypodium = new Taxon("brachypodium");
		rice = new Taxon("rice");
		sorghum = new Taxon("sorghum");
	}
	
	/**
	 * The whole file is split on newlines, and each row needs at least 14 tab fields. Columns 0, 2
	 * and 3 hold the barley gene; columns 5–7, 8–10 and 11–13 hold the Brachypodium, rice and
	 * sorghum homologs; columns 1 and 4 are not read.
	 */
	private static void parseBLASTFile(File file) throws IOException{
		System.out.println("parsing input file");
		
		String fileContents = FileUtils.readFile(file);
		String[] lines = fileContents.split("\n");
	
		Gene barleyGene, brachyGene, riceGene, sorghumGene;
		
		for (int i = 0; i < lines.length; i++){
			// -1 keeps the empty trailing fields of a row without a sorghum homolog
			String[] tokens = lines[i].split("\t", -1);
			
			// A new Gene is made for every row, so a barley name that appears on two rows becomes
			// two separate genes. The homologs are also added to their own taxa's chromosomes.
			barleyGene = configureNewGene(barley, tokens[0].trim(), tokens[2].trim(), tokens[3].trim());
			brachyGene = configureNewGene(brachypodium, tokens[5].trim(), tokens[6].trim(), tokens[7].trim());
			riceGene = configureNewGene(rice, tokens[8].trim(), tokens[9].trim(), tokens[10].trim());
			sorghumGene = configureNewGene(sorghum, tokens[11].trim(), tokens[12].trim(), tokens[13].trim());
			
			// brachyHomolog is set only here; filterOutNoise and outputResults later read its
			// name.
			if (brachyGene!=null) {
				barleyGene.homologs.add(brachyGene);
				barleyGene.brachyHomolog = brachyGene;
			}
			if (riceGene!=null) {
				barleyGene.homologs.add(riceGene);
			}
			if (sorghumGene!=null) {
				barleyGene.homologs.add(sorghumGene);
			}
		}
		
		//determine max position for each barley chromosome
		for (Chromosome chromo : barley.chromosomeLookup.values()){
			// Takes the start of the last gene in row order, so this is the largest position only
			// when the rows for each chromosome are sorted by barley position. The list is never
			// empty, because a chromosome is created only when a gene is added to it.
			chromo.maxGenePos =  chromo.genes.get(chromo.genes.size()-1).start;
			if (debug) System.out.println("max gene pos for chromo " + chromo.number + " = " + chromo.maxGenePos);
		}
	}
	
	/*
	 * configure a gene with given params and add gene to chromosome
	 */
	private static Gene configureNewGene(Taxon taxon, String geneName, String chromoNumber, String startPos){
		// An empty name marks a missing homolog. The check must come before parseFloat, because
		// parsing the empty position field would throw.
		if (geneName.equals("")) return null;
		Gene gene = new Gene();
		gene.name = geneName;
		gene.start = Float.parseFloat(startPos);
		int chromoNum = Integer.parseInt(chromoNumber);
		// A chromosome is created the first time its number is seen, and genes are appended in row
		// order.
		Chromosome chr = taxon.chromosomeLookup.get(chromoNum);
		if (chr==null){
			if (debug) System.out.println("making new chromosome  for " + taxon.name + " = " + chromoNum);
			chr = new Chromosome();
			chr.number = chromoNum;
			taxon.chromosomeLookup.put(chromoNum, chr);
		}
		chr.genes.add(gene);
		gene.chromosome = chr;
		return gene;
	}
	
	/**
	 * Returns the first block on the same chromosome whose range contains the whole interval, or
	 * null if none does. For a bin built from a block, that block itself passes the test, so the
	 * result is that block or an earlier one that contains it.
	 */
	private static SyntenyBlock getSyntenyBlockForInterval(float binStart, float binEnd, Chromosome chromosome){
		if (debug) System.out.println("getSyntenyBlockForInterval " + binStart + " to " + binEnd + " on chromo " +  chromosome.number);
		SyntenyBlock syntenyBlock = null; //no matching synteny block found
		
		for (SyntenyBlock checkBlock : syntenyBlocks){if (debug) System.out.println("checking block on chromo " + checkBlock.barleyChromoNum + " from " +
				checkBlock.blockStart + " to " + checkBlock.blockEnd);
			
			boolean chromoMatch = checkBlock.barleyChromoNum == chromosome.number;
			if (chromoMatch){
				boolean intervalMatch = binStart >= checkBlock.blockStart && binEnd <= checkBlock.blockEnd;
				
				if (intervalMatch){
					if (debug) System.out.println("MATCH FOUND");
					syntenyBlock = checkBlock;
					break;
				}
			}
		}
		return syntenyBlock;
	}
	
	/**
	 * Returns the first block on the chromosome that starts at or before binStart, not the nearest
	 * one. For example, with blocks starting at 0, 10 and 20 and binStart 15, this returns the
	 * block starting at 0.
	 */
	private static SyntenyBlock getSyntenyBlockByStartOnly(float binStart, Chromosome chromosome){
		if (debug) System.out.println("getSyntenyBlockByStartOnly,  from " + binStart + " on chromo " +  chromosome.number);
		SyntenyBlock syntenyBlock = null; //no matching synteny block found
		
		for (SyntenyBlock checkBlock : syntenyBlocks){if (debug) System.out.println("checking block on chromo " + checkBlock.barleyChromoNum + " from " +
				checkBlock.blockStart + " to " + checkBlock.blockEnd);
			
			boolean chromoMatch = checkBlock.barleyChromoNum == chromosome.number;
			if (chromoMatch){
				boolean startMatch = binStart >= checkBlock.blockStart;
				
				if (startMatch){
					if (debug) System.out.println("MATCH FOUND");
					syntenyBlock = checkBlock;
					break;
				}
			}
		}
		return syntenyBlock;
	}
	
	/**
	 * Cuts the bin at startBlock's end: the left piece includes genes at the bin start, and the
	 * right piece leaves out genes exactly at the cut. The left piece is ordered by startBlock and
	 * the right by the next block in file order, and the two are joined. Unlike the matched path
	 * in makeBinsAndSort, this result does not go through filterOutNoise.
	 */
	private static Bin sortSplitBin(Bin bin, SyntenyBlock startBlock){
		if (debug) System.out.println("sortSplitBin");
		//create sub-splitBins for splitting the unsortedBin into separate orderable units
		
		if (debug) System.out.println("syntenyBlock = " + startBlock);
		if (debug) System.out.println("# genes in bin to be split = " +  bin.genes.size());
		//in this case, split the bin at syntenyBlock.end
		Bin bin1 = Bin.makeSubBin(bin.start, startBlock.blockEnd, bin, bin.binNumber, true);
		Bin bin2 = Bin.makeSubBin(startBlock.blockEnd, bin.end, bin, bin.binNumber, false);
		if (debug) System.out.println("# genes in unsorted bin 1 = " +  bin1.genes.size());
		if (debug) System.out.println("# genes in unsorted bin 2 = " +  bin2.genes.size());
		
		//order the two splitBins, first find second syntentBlock to apply to bin2
		int startBlockID = syntenyBlocks.indexOf(startBlock);
		SyntenyBlock nextBlock = syntenyBlocks.get(startBlockID+1);
		Bin sortedBin1 = orderGenes(bin1, startBlock);
		Bin sortedBin2 = orderGenes(bin2, nextBlock);
		if (debug) System.out.println("# genes in sorted bin 1 = " +  sortedBin1.genes.size());
		if (debug) System.out.println("# genes in sorted bin 2 = " +  sortedBin2.genes.size());
		
		//and merge the sorted results
		return Bin.mergeBins(sortedBin1, sortedBin2, bin.start, bin.end, bin.chromosome, bin.binNumber);
	}
	
	/*
	 * order genes in bin
	 */
	private static Bin orderGenes(Bin bin, SyntenyBlock syntenyBlock){
		// Keeps only genes with a homolog whose name starts with "Bradi" plus the block's
		// Brachypodium chromosome number, keyed by that homolog's name. A gene without such a
		// homolog is dropped, and a gene with several matching homologs appears once for each.
		// Keys compare as strings, so "Bradi1g10" sorts before "Bradi1g9".
		if (debug) System.out.println("&&&&&ordering genes in bin " + bin.binNumber + " from chromo " + bin.chromosome.number);
		Bin sortedBin = new Bin(bin.start, bin.end, bin.chromosome, bin.binNumber);
		
		boolean sortOrderAscending = true;
		// Any letter other than 'D' means ascending order.
		if (syntenyBlock.brachyChromSortOrder=='D') sortOrderAscending = false; 
		if (debug) System.out.println("sortOrderAscending = " + sortOrderAscending);
		
		int brachyChromoNum = syntenyBlock.brachyChromoNum;
		if (debug) System.out.println("sort by Brachy chromo " + brachyChromoNum);
		
		TreeMap<String, ArrayList<Gene>> genesWithBrachyHomologs = null;
		// The reversed comparator makes the value loop below walk the homolog names from last to
		// first.
		if (sortOrderAscending) genesWithBrachyHomologs = new TreeMap<String, ArrayList<Gene>>();
		else genesWithBrachyHomologs = new TreeMap<String, ArrayList<Gene>>(Collections.reverseOrder());
		
		for (Gene gene : bin.genes){
			if (debug) System.out.println("+++homologs for gene " + bin.genes.indexOf(gene) + " : " +  gene.name);
			for (Gene homolog : gene.homologs){
				//we're only ordering after currently specified Brachy chromo, ignores other taxa
				if (homolog.name.startsWith("Bradi"+brachyChromoNum)) {
					// Genes that share a homolog are grouped under one key and keep their order in
					// the bin.
					ArrayList<Gene> homologList = genesWithBrachyHomologs.get(homolog.name);
					if (homologList==null) {
						homologList = new ArrayList<Gene>();
						genesWithBrachyHomologs.put(homolog.name,  homologList);
					}
					homologList.add(gene);
					if (debug) System.out.println("adding homolog " + homolog.name );
				}
			}			
		}
		if (debug) System.out.println("genes in bin with Brachy homs = ");
		for (ArrayList<Gene> geneWithBrachyHomolog : genesWithBrachyHomologs.values()){
			for (Gene gene : geneWithBrachyHomolog){
				sortedBin.genes.add(gene);
				if (debug) System.out.println(gene.name);
			}			
		}
		if (debug) System.out.println("# genes in bin with Brachy homs = " +  sortedBin.genes.size());
		return sortedBin;
	}
	
	/**
	 * Adds the gene to the first bin whose closed range holds its start. A gene on a boundary
	 * shared by two bins goes to the earlier bin, and a gene outside every bin is not placed in
	 * any bin.
	 */
	private static void addGeneToBin(Gene gene, Chromosome chromo){
		for (Bin bin : chromo.unsortedBins){
			if (gene.start >= bin.start && gene.start <= bin.end ){
				bin.genes.add(gene);
				if (debug) System.out.println("gene " + gene.name + " added to bin " + bin.binNumber 
						+ " from " + bin.start + " to " + bin.end);
				break;
			}
		}
		
	}
	
	/**
	 * Makes one empty bin per block on this chromosome, in file order, numbered from 0 within the
	 * chromosome. A chromosome with no blocks gets no bins, so none of its genes are output.
	 */
	private static ArrayList<Bin> makeBinsForAllSyntenyBlocks(Chromosome chromo){
		System.out.println("making bins for chromosome " + chromo.number);
		ArrayList<Bin> bins = new ArrayList<Bin>();
		int numBinsAdded = 0;
		for (SyntenyBlock syntenyBlock: syntenyBlocks){
			boolean chromoMatch =  syntenyBlock.barleyChromoNum == chromo.number;
			if (chromoMatch) {
				if (debug) System.out.println("making bin for synteny block on chromo " + syntenyBlock.barleyChromoNum 
						+ " from " + syntenyBlock.blockStart + " to " + syntenyBlock.blockEnd);
				Bin bin = new Bin(syntenyBlock.blockStart, syntenyBlock.blockEnd, chromo, numBinsAdded);
				bins.add(bin);
				numBinsAdded++;
			}
		}
		System.out.println("num Bins made for chromosome " + chromo.number + " = " + bins.size());
		return bins;
	}
	
	private static void makeBinsAndSort(){
		System.out.println("==============makeBinsAndSort");
		
		for (Integer chromoNum : barley.chromosomeLookup.keySet()) {	
			
			Chromosome chr = barley.chromosomeLookup.get(chromoNum);
			
			System.out.println("\n&&&&&&&processing chromo " + chr.number);
			// Bins must exist before genes are assigned to them, and assignment must finish before
			// any bin is sorted.
			chr.unsortedBins = makeBinsForAllSyntenyBlocks(chr);
			
			System.out.println("sorting genes into bins");
			for (Gene gene : chr.genes){
				addGeneToBin(gene, chr);
			}	
			
			System.out.println("# genes found on this chromosome = " + chr.genes.size());
			System.out.println("# unsorted bins found on this chromosome = " + chr.unsortedBins.size());
			
			//order each bin
			System.out.println("sorting bins on this chromosome");
			int binsProcessed = 0;
			for (Bin unsortedBin : chr.unsortedBins){
				binsProcessed++;
				if (debug) System.out.println("\n##########processing bin " + unsortedBin.binNumber 
						+ "");
				// Looks up the block by the bin's bounds instead of using the block the bin was
				// made from, so an earlier block that covers the whole bin takes precedence.
				SyntenyBlock syntenyBlock = getSyntenyBlockForInterval(unsortedBin.start, unsortedBin.end, unsortedBin.chromosome);
				
				if (debug) System.out.println("syntenyBlock = " + syntenyBlock);
				
				if (syntenyBlock==null){ //subdivide bins for separate sorting
					if (debug) System.out.println("no matching syntenyBlock found -- subdividing bins for separate sorting");
					SyntenyBlock startBlock = getSyntenyBlockByStartOnly(unsortedBin.start, chr);
					chr.sortedBins.add(sortSplitBin(unsortedBin, startBlock));
				}
				else{
					Bin sortedBin = orderGenes(unsortedBin, syntenyBlock);
					// Filtering reads positions in the sorted order, so it must run after
					// orderGenes.
					Bin sortedFilteredBin = filterOutNoise(sortedBin, syntenyBlock);
					chr.sortedBins.add(sortedFilteredBin);
				}
			}
			System.out.println();
			System.out.println("# sorted bins on this chromosome = " + chr.sortedBins.size());			
		}
	}
	
	
	/**
	 * Keeps a gene only if its homolog number rises over its predecessor by at most diffThreshold
	 * (falls, for descending blocks); the first gene is always kept. Example: threshold 5,
	 * numbers 10, 12, 30, 31 keep 10, 12 and 31.
	 */
	private static Bin filterOutNoise(Bin bin, SyntenyBlock syntenyBlock){
		// Builds a new bin and leaves the input bin unchanged.
		Bin sortedFilteredBin = new Bin(bin.start, bin.end, bin.chromosome, bin.binNumber);
		ArrayList<Gene> filteredGenes = new ArrayList<Gene>();
		
		boolean sortOrderAscending = true;
		if (syntenyBlock.brachyChromSortOrder=='D') sortOrderAscending = false; 
		if (debug) System.out.println("sortOrderAscending = " + sortOrderAscending);
		
		// The comparison is always against the gene just before, even if that gene was dropped.
		// That is why 31 survives after 30 is dropped in the example above.
		Gene previousGene = null;
		for (Gene gene : bin.genes){
			
			if (previousGene==null) filteredGenes.add(gene);
			if (previousGene!=null){
				// The number is the text after the first 'g' of brachyHomolog's name, which can
				// differ from the homolog orderGenes sorted by; for a name like Bradi3g00120 this
				// gives 120. A name with no 'g' or with non-digits after it throws
				// NumberFormatException.
				int previousGeneBrachyNumber = Integer.parseInt(previousGene.brachyHomolog.name.substring(previousGene.brachyHomolog.name.indexOf("g")+1));
				int currentGeneBrachyNumber = Integer.parseInt(gene.brachyHomolog.name.substring(gene.brachyHomolog.name.indexOf("g")+1));
				int diff = 0;
				if (sortOrderAscending) diff = currentGeneBrachyNumber - previousGeneBrachyNumber;
				else diff = previousGeneBrachyNumber - currentGeneBrachyNumber;
				// A step against the sort direction gives a negative diff, so it is kept whenever
				// the threshold is zero or more. A gene listed twice in a row gives 0 and is kept
				// too.
				if (diff <= diffThreshold){
					filteredGenes.add(gene);
				}
			}
			previousGene = gene;
		}
		sortedFilteredBin.genes = filteredGenes;
		return sortedFilteredBin;
	}
}
