/*
 * Filters a freebayes VCF into accepted and rejected SNP spreadsheets and GFF files, plus a VCF of
 * accepted records only, naming every output after the input and the thresholds. main stores the
 * nine arguments and the five writers in static fields. parseHeader fills headers and
 * sampleNamesList and returns the header lines; processFile then turns each record into a SNP with
 * SNPConfigurator, tests it with filterSNP and hands it to SNPOutput.outputSNP. SNPOutput reads
 * the writers, sampleNamesList, outputNumericalGenotype and debug straight from this class, so
 * they must be set before processFile runs.
 */
package utils.snps.vcf.parsing.freebayes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import utils.entities.SNP;
import utils.entities.VCFEntry;
import utils.snps.vcf.parsing.VCFEmitter;
import utils.snps.vcf.parsing.VCFParser;

/**
 * Converts a VCF from freebayes into spreadsheet format, together with GFF files and a filtered VCF file.
 */
public class ConvertFreebayesVCFToSpreadsheetFormat {
	
	/**
	 * SNPOutput also reads this flag to print each sample lookup.
	 */
	static boolean debug = false;
	
	static final String USAGE = "java utils.snps.vcf.parsing.freebayes.ConvertFreebayesVCFToSpreadsheetFormat <vcf file>  "
			+ "<minMinorAlleleOccurrence> <minimumMinorAlleleFraction> <percentDiffAlleleQuals> <qualScoreCutoff> <max. % heterozygous samples in SNP> "
			+ "<outputNumericalGenotype? true|false> <ploidy> <remove monomorphic alt SNPs? true|false>";
	public static String[] headers;
	/**
	 * Filled by parseHeader and read by SNPOutput to order the sample columns, so output rows
	 * follow the input's column order.
	 */
	public static ArrayList<String> sampleNamesList;
	
	static int minMinorAlleleOccurrence;
	static float minimumMinorAlleleFraction;
	static float percentDiffAlleleQuals;
	static float qualScoreCutoff;
	static float pctHetSamplesCutoff;
	static boolean outputNumericalGenotype = false;
	static int ploidy;
	static boolean filterMonomorphicAltSNPs = false;
	/**
	 * These writers are opened in main and shared with SNPOutput.outputSNP, which picks the
	 * filtered or rejected pair for each SNP; vcfWriter receives accepted records only.
	 */
	static BufferedWriter filteredSNPsWriter;
	static BufferedWriter filteredGffWriter;
	static BufferedWriter rejectedSNPsWriter;
	static BufferedWriter rejectedGffWriter;
	static BufferedWriter vcfWriter;
	
	
	public static void main(String[] args){
		
		if(args.length != 9){
			System.out.println("\nERROR: incorrect number of args supplied.  \n "
					+ "\nUsage: " + USAGE );
			System.exit(1);
		}
		
		try {
			File vcfFile = new File(args[0]);
			// Cuts the file name at the first dot, so sample.freebayes.vcf gives the base name
			// sample.
			String baseName = vcfFile.getName().substring(0, vcfFile.getName().indexOf("."));
			
			minMinorAlleleOccurrence = Integer.parseInt(args[1]);
			minimumMinorAlleleFraction = Float.parseFloat(args[2]);
			percentDiffAlleleQuals = Float.parseFloat(args[3]);
			qualScoreCutoff = Float.parseFloat(args[4]);
			pctHetSamplesCutoff = Float.parseFloat(args[5]);
			outputNumericalGenotype = Boolean.parseBoolean(args[6]);
			ploidy = Integer.parseInt(args[7]);
			filterMonomorphicAltSNPs = Boolean.parseBoolean(args[8]);
			
			// Each threshold is converted through Float, so even an integer gains a decimal, and
			// dots become underscores; with base name calls, MAC 3 and MAF 0.05, the name starts
			// calls_MAC3_0_MAF0_05.
			String outfileBaseName = baseName 
					+"_MAC" + new Float(minMinorAlleleOccurrence).toString().replaceAll("\\.", "_") 
					+"_MAF"+ new Float(minimumMinorAlleleFraction).toString().replaceAll("\\.", "_") 
					+"_pctDiff"+ new Float(percentDiffAlleleQuals).toString().replaceAll("\\.", "_") 
					+"_qScore"+ new Float(qualScoreCutoff).toString().replaceAll("\\.", "_") 
					+"_pctHets"+ new Float(pctHetSamplesCutoff).toString().replaceAll("\\.", "_") ;
			
			File filteredGffFile = new File(outfileBaseName+"_filteredSNPs.gff");
			filteredGffWriter = new BufferedWriter(new FileWriter(filteredGffFile));
			File rejectedGffFile = new File(outfileBaseName+"_rejectedSNPs.gff");
			rejectedGffWriter = new BufferedWriter(new FileWriter(rejectedGffFile));
			
			File filteredSNPsFile = new File(outfileBaseName+"_filteredSNPs.txt");
			filteredSNPsWriter = new BufferedWriter(new FileWriter(filteredSNPsFile));
			File rejectedSNPsFile = new File(outfileBaseName+"_rejectedSNPs.txt");
			rejectedSNPsWriter = new BufferedWriter(new FileWriter(rejectedSNPsFile));
			
			File vcfOutputFile = new File(outfileBaseName + "_filteredSNPs.vcf");
			vcfWriter = new BufferedWriter(new FileWriter(vcfOutputFile));
			
			processFile(vcfFile);
			
			// Closing flushes the buffered output to disk.
			rejectedSNPsWriter.close();
			filteredSNPsWriter.close();
			filteredGffWriter.close();
			rejectedGffWriter.close();
			vcfWriter.close();
			System.out.println("\ndone");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	// -----------------end of main method------------------

	
	/**
	 * Main method for processing the file.
	 * @param vcfFile
	 * @throws IOException
	 */
	private static void processFile(File vcfFile) throws IOException {
		
		// read VCF header and write appropriate parts of it to output VCF files
		ArrayList<String> headerList = parseHeader(vcfFile);
		
		// write spreadsheet header to file
		SNPOutput.writeHeaderToFile(filteredSNPsWriter, sampleNamesList);
		// Both spreadsheets share one header, so accepted and rejected rows have the same columns.
		SNPOutput.writeHeaderToFile(rejectedSNPsWriter, sampleNamesList);
		
		//write the VCF header lines to filtered VCF file
		VCFEmitter.outputVCFHeader(vcfWriter, headerList);
		
		System.out.println("processing VCF file");
		BufferedReader reader = new BufferedReader(new FileReader(vcfFile));
		String line = null;
		
		int count = 0;
		int numSNPsFailedFilter = 0;
		int numSNPsOutput = 0;
		int numMultiAllelicSNPs = 0;
		// Groups thousands, so 20000 prints as 20,000.
		NumberFormat formatter = new DecimalFormat("###,###");
		
		while(((line = reader.readLine()) != null)){
			if(! line.startsWith("#") && ! line.startsWith("##")){
				count++;
				if(count % 10000 == 0){ // only update on screen every 10000 SNPs
					System.out.print("\rSNPs processed: " + formatter.format(count));
				}
				
				VCFEntry vcfEntry = VCFParser.parseVCFLine(line);
				SNP snp = SNPConfigurator.configureSNP(vcfEntry, debug, sampleNamesList, ploidy);
				
				// variants other than biallelic SNPs come back as null
				if(snp == null){
					// This counter covers every null result, including indels and MNPs, as the
					// summary line below reports.
					numMultiAllelicSNPs++;
					continue;
				}
				
				// filter SNP
				boolean pass = SNPConfigurator.filterSNP(snp);
				if(! pass){
					numSNPsFailedFilter++;
				}
				else{
					numSNPsOutput++;
				}
				
				// Every biallelic SNP is written once, to the accepted or the rejected files
				// according to pass.
				SNPOutput.outputSNP(snp, pass);
				
			}
		}

		System.out.println();
		System.out.println("# SNPs processed: " + count);
		System.out.println("# SNPs passed and output to file: " + numSNPsOutput);
		System.out.println("# other variants discarded (MNPS, indels and multiallelic SNPs): " + numMultiAllelicSNPs);
		System.out.println("# SNPs discarded due to failed filters: " + numSNPsFailedFilter);
		// The share is taken over all data lines, including those discarded as other variants; 200
		// failed out of 1000 lines gives 0.2, shown as 20%.
		float pctDiscarded = (float) numSNPsFailedFilter/ (float) count;
		
		// The percent format multiplies by 100 and keeps up to three decimals, so 0.12345 prints
		// as 12.345%.
		NumberFormat percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMaximumFractionDigits(3);
		
		System.out.println("% SNPs discarded due to failed filters: " + percentFormat.format(pctDiscarded));
		
		reader.close();
		System.out.println("\ndone parsing VCF file");
	}


	/**
	 * Parse the headers in the VCF file to extract the sample names.
	 * @param vcfFile
	 * @throws IOException
	 */
	public static ArrayList<String> parseHeader(File vcfFile) throws IOException {
		System.out.println("parsing header");
		
		ArrayList<String> headerList = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new FileReader(vcfFile));
		String line = null;
			
		boolean headersParsed = false;
		// The loop stops after the #CHROM line, so headerList holds all ## meta lines followed by
		// the column header and no data.
		while(((line = reader.readLine()) != null) && ! headersParsed){
			if(line.startsWith("#")){ // save all header lines
				if(! line.startsWith("##")){
					// readLine strips the line break, so one is appended to each stored header
					// line.
					headerList.add(line + "\n");
					headers = line.split("\t");
					sampleNamesList = new ArrayList<String>();
					if(debug){
						System.out.println("extracting headers");
					}
					// Sample names begin after the nine fixed VCF columns.
					for(int i=9; i<headers.length; i++){
						sampleNamesList.add(headers[i]);
						if(debug){
							System.out.println("added header " +  headers[i]);
						}
					}
					headersParsed = true;
				}
				else{
					headerList.add(line + "\n");
					continue;
					
				}
				
			}
		}

		reader.close();
		System.out.println("done parsing header");
		return headerList;
	}
	
}
