package utils.oneoffs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import utils.entities.VCFEntry;
import utils.snps.vcf.parsing.VCFParser;

/**
 * One time use program for extracting allele frequency information from a VCF file and 
 * reporting the results in a format suitable for BSA analysis
 *
 */
public class BSA_ExtractAlleleFreqs {

	static final String USAGE = "java utils.oneoffs.BSA_ExtractAlleleFreqs <vcf file> <output file> ";
	
	public static void main(String[] args) {
		
		// A wrong argument count is reported but execution continues.
		if (args.length != 2){
			System.out.println("ERROR: incorrect number of args supplied. Usage: "+USAGE);						
		}
		
		
		try{
			

			File vcfInputFile  = new File(args[0]);
			File outputFile  = new File(args[1]);
			process(vcfInputFile, outputFile);
			
		} catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Perform extraction process
	 * @param vcfInputFile 
	 * @param outputFile 
	 * @throws IOException 
	 */
	private static void process(File vcfInputFile, File outputFile) throws IOException {
		
		BufferedWriter writer = new BufferedWriter( new FileWriter(outputFile) );
		
		VCFParser vcfParser = new VCFParser();
		LinkedList<VCFEntry> vcfEntries = vcfParser.parseVCF(vcfInputFile);
		
		// The first two sample columns (headers 9 and 10) are the parents; the third sample is the
		// bulk.
		String parent1 = vcfParser.mainHeaders[9];
		String parent2 = vcfParser.mainHeaders[10];
				
		//write headers
		writer.write("CHROM\tPOS\tREF allele\tALT allele\treadCountREF\treadCountALT\ttotalReadCount\tgenotypeStrP1\tgenotypeStrP2\tgenotypeStrBulk\talleleProportionP1\talleleProportionP2\n");
		
		Iterator iterator = vcfEntries.iterator();
		while (iterator.hasNext()){
			
			VCFEntry vcfEntry = (VCFEntry) iterator.next();
			
			String sampleInfoBulk = vcfEntry.sampleInfos.get(2);
			HashMap<String,String> lookupBulk = VCFParser.getSampleInfoLookup(vcfEntry.format, sampleInfoBulk);
			//if UG fails to call alleles for bulk then it returns null and place holder of "." returned
			String readCounts = lookupBulk.get("AD");
			
			//if no read counts exist, skip this entry
			if (readCounts.equals(".")){
				continue;
			}
			
			//correct for entries with > 2 alleles
			//filter by these rows, as they are likely to be error prone
			int commaCount = readCounts.length() - readCounts.replace(",", "" ).length(); 
			if (commaCount != 1){
				continue;
			}
			
			//extract read counts on each allele
			int readCountREF = Integer.parseInt(readCounts.substring(0, readCounts.indexOf(",")));
			int readCountALT = Integer.parseInt(readCounts.substring(readCounts.indexOf(",")+1));
			
			//calculate allele frequencies
			int totalReadCount = readCountREF+readCountALT;
			// A "0,0" AD gives total 0, so both proportions become NaN and are still written.
			float readPropREF = (float)readCountREF / (float)totalReadCount;
			float readPropALT = (float)readCountALT / (float)totalReadCount;
			
			//extract genotypes of each sample
			String sampleInfoP1 = vcfEntry.sampleInfos.get(0);
			HashMap<String,String> lookupP1 = VCFParser.getSampleInfoLookup(vcfEntry.format, sampleInfoP1);
			String genotypeStrP1 = lookupP1.get("GT");
			
			String sampleInfoP2 = vcfEntry.sampleInfos.get(1);
			HashMap<String,String> lookupP2 = VCFParser.getSampleInfoLookup(vcfEntry.format, sampleInfoP2);
			String genotypeStrP2 = lookupP2.get("GT");
			
			String genotypeStrBulk = lookupBulk.get("GT");
			
			//ignore het sites in parents
			if (genotypeStrP1.equals("0/1") || genotypeStrP2.equals("0/1")){
				continue;
			}
			
			
			//add frequency details to parent entries
			float alleleProportionP1 = -1;
			float alleleProportionP2 = -1;
			
			// Each parent's proportion is the bulk's read share for the allele that parent is
			// homozygous for.
			if ( genotypeStrP1.equals("0/0") && genotypeStrP2.equals("1/1") ){
				alleleProportionP1 = readPropREF;
				alleleProportionP2 = readPropALT;
			}
			else if ( genotypeStrP1.equals("1/1") && genotypeStrP2.equals("0/0") ){
				alleleProportionP1 = readPropALT;
				alleleProportionP2 = readPropREF;
			}
			else if (genotypeStrP1.equals("0/0") && genotypeStrP2.equals("0/0") || 
					 genotypeStrP1.equals("1/1") && genotypeStrP2.equals("1/1")){
				//both parents have the same genotype
				continue;
			}
			
			//output results
			writer.write( vcfEntry.contig+"\t"+vcfEntry.position+"\t"+vcfEntry.ref+"\t"+vcfEntry.alt+"\t"+
						  readCountREF+"\t"+readCountALT+"\t"+totalReadCount+"\t"+
						  genotypeStrP1+"\t"+genotypeStrP2+"\t"+genotypeStrBulk+"\t"+
						  alleleProportionP1+"\t"+alleleProportionP2+"\n" );
		}
				
		writer.close();
		
		System.out.println("all entries processed");
	}
}
