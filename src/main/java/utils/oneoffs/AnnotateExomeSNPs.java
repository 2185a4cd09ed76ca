package utils.oneoffs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;

import scri.commons.file.FileUtils;

/**
 * Annotates each SNP with the chromosome and cM of its contig, the nearest gene on that contig,
 * and whether the SNP falls inside that gene.
 */
public class AnnotateExomeSNPs {
	static final String USAGE = "java utils.oneoffs.AnnotateExomeSNPs <mapFile> <exonFile> <repsFile> <snpsFile> <outputFile> <print debug info? true|false>";
	static boolean debug = false;
							
	public static void main(String[] args) {
		
		// Exactly six arguments are required; anything else exits with status 1.
		if (args.length != 6){
			System.out.println("ERROR: incorrect number of args supplied. Usage: "+USAGE);
			System.exit(1);
		}
		
		
		try{
			
			AnnotateExomeSNPs annotateExomeSNPs = new AnnotateExomeSNPs();
			
			debug = Boolean.parseBoolean(args[5]);
			//make contig map lookup
			File mapFile = new File(args[0]);
			String mapFileContent = FileUtils.readFile(mapFile);
			HashMap<String,Contig> contigMapLookup = annotateExomeSNPs.makeContigMapLookup(mapFileContent);
			
			//parse exon file
			File exonFile = new File(args[1]);
			HashMap<String,Gene> geneLookup = annotateExomeSNPs.parseExonFile(exonFile, contigMapLookup);
			
			//parse reps file
			File repsFile = new File(args[2]);
			annotateExomeSNPs.parseRepsFile(repsFile, geneLookup);
			
			//parse SNPs file
			File snpsFile = new File(args[3]);
			File outputFile = new File(args[4]);
			// The exon file must be parsed first, since genes are attached to contigs in
			// contigMapLookup there and annotateSNPs reads them back.
			int numSNPsAnotated = annotateExomeSNPs.annotateSNPs(snpsFile, outputFile, contigMapLookup);
			
			System.out.println("\ntotal number of SNPs annotated = " +numSNPsAnotated);
			
			System.out.println("analysis complete");
					 
		}
		catch (Exception e){
			
			e.printStackTrace();
		}

	}

	/**
	 * Annotate SNPs with chromosome, cM and closest gene
	 */
	private int annotateSNPs(File snpsFile, File outputFile, HashMap<String, Contig> contigMapLookup) throws IOException{
		
		System.out.println("annotating SNPs");
		
		//iterate through SNP file
		BufferedReader reader = new BufferedReader( new FileReader(snpsFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		
		String line = null;
		// The first line is the header; the SNP columns are marker, contig and position, followed
		// by any extra columns.
		String header = reader.readLine();
		
		//output header
		outputHeader(header, writer);
		int count = 0;
		NumberFormat formatter = new DecimalFormat("###,###");
		
		while((line = reader.readLine() ) != null){
			
			count++;
			// Progress is printed on one console line every 10,000 SNPs.
			if (count % 10000 == 0){
				System.out.print("\rprocessing SNP "+formatter.format(count));				
			}
			
			//split SNP line into tokens
			String[] tokens = line.split("\t");	
			String contigName = tokens[1].trim();
			Contig contig = contigMapLookup.get(contigName);
			
			//skip if contig is not associated with a chromosome
			if (contig != null){
				
					int snpPos = Integer.parseInt(tokens[2]);
									
					//identify the closest gene on the SNP's contig
					Gene associatedGene = getAssociatedGene(contigName, snpPos, contigMapLookup);
					
					//check if SNP is in gene
					boolean snpIsInGene = false;
					if (associatedGene != null){
						// Containment is strict: a SNP exactly on the first exon start or last
						// exon end counts as outside.
						snpIsInGene = associatedGene.exonList.first().start < snpPos && associatedGene.exonList.last().end > snpPos;
					}
					
					//output results to file
					writer.write(tokens[0]+"\t");//marker
					writer.write(tokens[1]+"\t"); //contig
					writer.write(tokens[2]+"\t"); //pos
					writer.write(contig.chromo + "\t"); //chromo
					writer.write(contig.cM + "\t"); //cM
					if (associatedGene != null){
						writer.write(associatedGene.name + "\t");
					}
					else{
						writer.write("none\t"); //gene	
					}
					writer.write(snpIsInGene+"\t");//is SNP in gene?
					
					for (int i=3; i<tokens.length; i++){
						writer.write(tokens[i]+"\t"); //rest of tokens					
					}
					writer.newLine();
				}
			}
		
		reader.close();
		writer.close();
		
		// Returns lines read, including skipped ones, not lines written.
		return count;
	}

	

	private Gene getAssociatedGene(String contigName, int snpPos,
									HashMap<String, Contig> contigMapLookup) {
		
		Gene associatedGene = null;
		Contig contig = contigMapLookup.get(contigName);
		
		// Ties keep the first gene in geneList order, which is alphabetical by name because
		// geneList is a TreeMap.
		if (contig != null && contig.geneList.size() > 0){
			
			for (Gene gene : contig.geneList.values()){
				
				boolean isCloser = false;
				if (associatedGene != null){
					int geneDistToSNP = calcDistToSNP(gene, snpPos);
					int associatedGeneDistToSNP = calcDistToSNP(associatedGene, snpPos);
					isCloser = geneDistToSNP < associatedGeneDistToSNP;
				}
				
				//if this gene exists and is the closest so far then it is associated with the SNP
				if (associatedGene == null || isCloser == true){
					associatedGene = gene;
				}
			}
		}
		
		return associatedGene;
	}
	
	/**
	 * The gene span runs from the start of its first exon to the end of its last; a SNP inside the
	 * span scores 0.
	 */
	private int calcDistToSNP(Gene gene, int snpPos) {
		
		int distToSNP = -1;
		
		//is SNP in gene?
		boolean snpIsInGene = gene.exonList.first().start < snpPos && gene.exonList.last().end > snpPos;
		
		//if snp is in the gene then distance to SNP is 0
		if (snpIsInGene){
			return 0;
		}
		
		//calculate relative dist to each side of gene
		int snpToGeneEnd = snpPos - gene.exonList.last().end;
		int snpToGeneStart = snpPos - gene.exonList.first().start;
		
		//is gene to the left of the snp?
		boolean geneToTheLeftOfSNP = snpToGeneEnd < snpToGeneStart && snpToGeneEnd > 0 && snpToGeneStart > 0;
		
		if (geneToTheLeftOfSNP){
			
			//then distance to SNP is distance to end of gene
			distToSNP = snpToGeneEnd;
		}
		else{
			
			//gene is to the right of the snp
			//then distance to SNP is distance to start of gene
			distToSNP = gene.exonList.first().start - snpPos; 
		}
		
		return distToSNP;
	}
	
	

	/**
	 * Header columns must match the order written per SNP in annotateSNPs.
	 */
	private void outputHeader(String header, BufferedWriter writer) throws IOException{
		String[] tokens = header.split("\t");
		
		writer.write(tokens[0]+"\t");//marker
		writer.write(tokens[1]+"\t"); //contig
		writer.write(tokens[2]+"\t"); //pos
		writer.write("chromosome\t"); //chromo
		writer.write("centiMorgan\t"); //cM
		writer.write("associated gene\t"); //gene
		writer.write("SNP in gene?\t"); //is this SNP in a gene?
		for (int i=3; i<tokens.length; i++){
			writer.write(tokens[i]+"\t"); //rest of tokens					
		}
		writer.newLine();
	}


	@SuppressWarnings("unused")
	private void outputResults(File outputFile, HashMap<String,Contig> contigMapLookup) throws IOException {

		System.out.println("writing output to file");
		BufferedWriter writer = new BufferedWriter( new FileWriter(outputFile));
				
		//for all contigs
		for (Contig contig : contigMapLookup.values()){
						
			writer.write(contig.name+"\t"+contig.chromo+"\t"+ contig.cM +"\t");
			
			//for all genes in each contig
			for ( Gene gene : contig.geneList.values()){
			
				writer.write(gene.name+ "(rep: "+ gene.representativeTranscriptName+"), exons at ");

				//for all exons in gene
				for (Exon exon : gene.exonList){
										
					writer.write(exon.start+"-"+exon.end+", ");
				}
								
				writer.write(" | ");
			}
			
			writer.newLine();
		}
		
		writer.close();
	}
	
	/** Parse .reps file
	 * Assign transcript names from representative transcript file to genes in gene map
	 * @throws IOException 
	 */
	private void parseRepsFile(File repsFile, HashMap<String,Gene> geneLookup) throws IOException{
		
		System.out.println("parsing reps file");
		
		int annotatedMLOCs = 0;
		
		//read in file
		String fileContent = FileUtils.readFile(repsFile);
		// Column 0 is the transcript name; column 5 holds comma-separated IDs, or "-" for none.
		String[] lines = fileContent.split("\n");
					
		//for each line
		for (int i=0; i<lines.length; i++){
			
			if(debug)System.out.println("line = "+ lines[i].trim());
			
			String[] tokens = lines[i].split("\t");
			String transcriptName = tokens[0].trim();
			if(debug)System.out.println("transcriptName = "+transcriptName);
						
			String mlocIDs = tokens[5];
			
			//if MLOCs exist on this line
			if (!mlocIDs.trim().equals("-")){
				
				String[] mlocs = mlocIDs.trim().split(",");
				if(debug)System.out.println("# MLOCs in field = "+mlocs.length);
				
				//for each MLOC on the line
				for (int j=0; j<mlocs.length; j++){
					
					if(debug)System.out.println("MLOC name pre processing = "+mlocs[j].trim());
					
					//cut off suffixes starting with '.' or ':' e.g. changes Mlo_4422:82652:83060 to Mlo_4422
					//FOR MAKING A REPS MAP:
					//cut off ".*" at the end to get genes e.g. Glyma11g01010.1 becomes Glyma11g01010
					int firstPeriodIndex = mlocs[j].indexOf(".");
					int firstColonIndex = mlocs[j].indexOf(":");
					// True when a period comes first or there is no colon, so the ID is cut at
					// whichever separator appears first.
					boolean colonPrecededByPeriod = firstPeriodIndex < firstColonIndex || firstColonIndex == -1;
					
					//cut off from period
					if (colonPrecededByPeriod && firstPeriodIndex != -1){
					
						mlocs[j] = mlocs[j].substring(0, firstPeriodIndex);										

					}
					//else cut off from colon
					else if (firstColonIndex != -1){
						mlocs[j] = mlocs[j].substring(0, firstColonIndex);
					}
					
					if(debug)System.out.println("MLOC name post processing = "+mlocs[j]);


					//look up corresponding gene
					Gene gene = geneLookup.get(mlocs[j]);
					if (gene != null){						
						// If several transcripts name the same gene, the last line read wins.
						gene.representativeTranscriptName = transcriptName;
						annotatedMLOCs++;
					}
				}
				
			}
		}	
		
		// The annotated count counts IDs matched, so one gene can be counted more than once.
		System.out.println("# lines parsed in reps file = "+lines.length);
		System.out.println("# annotated MLOCs = "+annotatedMLOCs);
		
	}

	/**
	 * Extract MLOC names from ID field e.g. ID=MLOC_50238.1
	 * @throws IOException 
	 */
	private HashMap<String,Gene> parseExonFile(File exonFile, HashMap<String,Contig> contigMapLookup) throws IOException{

		System.out.println("parsing exon file");

		HashMap<String,Gene> geneLookup = new HashMap<String,Gene>();
		
		int totalExonCount = 0;
		int totalGeneCount = 0;
	
		//read in file
		String fileContent = FileUtils.readFile(exonFile);
		String[] lines = fileContent.split("\n");
							
		//for each line
		for (int i=0; i<lines.length; i++){
			
			String[] tokens = lines[i].split("\t");
			// Tab-separated lines: column 0 contig, 3 and 4 exon start and end, 8 the attribute
			// field.
			String contigName = tokens[0].trim();
			
			//look up contig
			Contig contig = contigMapLookup.get(contigName);
			
			if(debug)System.out.println( "line = "+lines[i]);
			if(debug)System.out.println("contigName = "+contigName);
					
			//if contig exists using this name
			if (contig == null){
				
				if(debug)System.out.println("contig not in map - skipping to next one");
				
				continue;
			}
			
			// The attribute field's first three characters are skipped as a prefix; names starting
			// with "A" after it are ignored.
			if ( tokens[8].substring(3).startsWith("A") ){
				continue;
			}
			
			int endIndex = tokens[8].indexOf(".");
			// The gene name runs from character 3 up to the first period, so column 8 must contain
			// a period.
			String geneName = tokens[8].substring(3, endIndex);
			if(debug)System.out.println("geneName = "+geneName);
			
			//get gene
			Gene gene = contig.geneList.get(geneName);
				
			//add gene to gene list
			if (gene == null){
				gene = new Gene();
				gene.name = geneName;
				gene.contig = contig;
				contig.geneList.put(geneName, gene);
				
				totalGeneCount++;
				
				//add gene to gene lookup
				geneLookup.put(geneName, gene);
			}				
				
			//add exon to gene
			Exon exon = new Exon();
			exon.start = Integer.parseInt(tokens[3]);
			exon.end = Integer.parseInt(tokens[4]);
			// Exons are ordered by start then end in the TreeSet; exons whose start and end are
			// both equal count as duplicates and are dropped.
			gene.exonList.add(exon);
			totalExonCount++;
			
			if(debug)System.out.println("exon from pos "+exon.start+" to "+exon.end );
		}
		
		System.out.println("done parsing GTF file");
		System.out.println("totalExonCount = "+totalExonCount);
		System.out.println("totalGeneCount = "+totalGeneCount);
		
		return geneLookup;
	}


	/**
	 * Generate map of file contig names to chromosomes
	 * @param fileContent
	 * @return lookup of contig name to contig
	 */
	private HashMap<String,Contig> makeContigMapLookup(String fileContent) {
		
		System.out.println("parsing map lookup");
		
		HashMap<String,Contig> lookup = new HashMap<String,Contig>();
		
		String[] lines = fileContent.split("\n");

		// Line 0 is a header and is skipped; later lines are contig, chromosome, cM.
		for (int i=1; i<lines.length; i++){
			
			String[] tokens = lines[i].split("\t");
			Contig contig = new Contig();
			contig.name = tokens[0].trim();
			contig.chromo = tokens[1].trim();
			contig.cM = Float.parseFloat(tokens[2].trim());
			
			// A contig listed twice keeps only its last line.
			lookup.put(contig.name, contig);
		}
		
		System.out.println("# contigs in lookup =  "+lookup.size());
		
		return lookup;
	}
	
	class Contig{
		String name;
		String chromo;
		float cM;
		TreeMap<String,Gene> geneList = new TreeMap<String,Gene>();	
	}
	
	class Exon implements Comparable{
		
		Gene gene;
		int start;
		int end;
		
		public int compareTo( Object arg0 ) {

			Exon comparedExon = (Exon)arg0;
			
			boolean thisStartsBefore = start < comparedExon.start;
			boolean thisEndsBefore =  end < comparedExon.end;
			boolean startsAreEqual = start == comparedExon.start;
			
			// Orders by start, then end; two exons compare as 0 only when the starts and ends are
			// both equal.
			if (thisStartsBefore || startsAreEqual && thisEndsBefore){
				return -1;
			}
			else if (thisStartsBefore == false){
				return 1;
			}
			else{
				return 0;
			}
			
		}
	}
	
	class Gene implements Comparable{
		String name;
		Contig contig;
		String representativeTranscriptName;
		TreeSet<Exon> exonList = new TreeSet<Exon>();
		
		public int compareTo( Object o ) {
			
			Gene comparedGene = (Gene)o;
			
			//if both genes are on the same contig
			//then compare start positions
			if (comparedGene.contig == contig && ( exonList.first().start < comparedGene.exonList.first().start) ){
				return -1;
			}
			else if (comparedGene.contig == contig &&  (exonList.first().start > comparedGene.exonList.first().start) ){
				return 1;
			}
			else if (comparedGene.contig != contig ){
				System.out.println("ERROR: ordering genes on different contigs!");
				System.exit(1);
			}
			
			return 0;
		}
	}
}
