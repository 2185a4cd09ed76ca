/*
 * Reads a VCF twice. The first pass takes the sample names from the column header line. The second
 * pass turns each record with a single-base REF and ALT into a SNP, built from INFO counts and
 * from per-sample read counts and quality sums. One tab-separated row is written for each SNP that
 * passes the quality cutoff. A SNP is flagged as SSE-caused when the mean reference quality
 * exceeds the mean alternate quality by more than the given percentage. Static counters fill up
 * during the run and are appended as a summary after the rows. parseHeader must run before
 * processSampleInfos, which looks up sampleNamesList by sample position.
 */
package utils.snps.vcf;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import utils.entities.Allele;
import utils.entities.SNP;
import utils.entities.SNPSample;
import utils.entities.VCFEntry;
import utils.snps.vcf.parsing.VCFParser;

public class AnnotateSNPsFromVCF {

	static final String USAGE = "java utils.snps.vcf.AnnotateSNPsFromVCF <vcf file> <output file> <percentDiffAlleleQuals> <qualScore cutoff>";
	/**
	 * Columns of the single-'#' header line; columns from index 9 onward are the sample names
	 * copied into sampleNamesList, the first nine being the fixed VCF columns.
	 */
	public static String[] headers;
	public static ArrayList<String> sampleNamesList;
	
	static boolean debug = false;
	
	/**
	 * Both set from the command line in main; -1 until then.
	 */
	static float percentDiffAlleleQuals = -1;
	static float qualScoreCutoff = -1;
	
	/**
	 * Run-wide tallies, filled by configureSNP, processFile and outputResults and reported by
	 * summariseCounts.
	 */
	static int numMultiAllelicSNPs = 0;
	static int numSseSNPs = 0;
	static int numHomSNPs = 0;
	static int numHetsOther = 0;
	static int numTotalQualFilteredSNPs = 0;
	static int numSNPsFilteredOut = 0;
	
	
	/**
	 * Arguments in order: VCF path, output path, percentage threshold, quality cutoff; the last
	 * two are parsed as floats. Any exception, including one from a missing argument, is printed
	 * and ends the run.
	 */
	public static void main(String[] args) {
		
		if (args.length != 4)
		{
			System.out.println("ERROR: incorrect number of args supplied. Usage: java utils.snps.vcf.AnnotateSNPsFromVCF <vcf file> <output file> <percentDiffAlleleQuals> <qualScore cutoff>");
		}
		try {
			File vcfFile = new File(args[0]);
			File outputFile = new File(args[1]);
			percentDiffAlleleQuals = Float.parseFloat(args[2]);
			qualScoreCutoff = Float.parseFloat(args[3]);
			
			BufferedWriter spreadsheetWriter = new BufferedWriter(new FileWriter(outputFile));
			
			processFile(vcfFile, spreadsheetWriter);
			
			spreadsheetWriter.close();
			
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * Reads until the first line that starts with exactly one '#', splits it on tabs and keeps
	 * columns 9 onward as sample names. The loop checks headersParsed only after the next
	 * readLine, so it reads one more line before stopping. If no such line exists, headers and
	 * sampleNamesList stay null.
	 */
	private static void parseHeader(File vcfFile) throws IOException{

		System.out.println("parsing header");
		BufferedReader reader = new BufferedReader(new FileReader(vcfFile));
		String line = null;
		boolean headersParsed = false;
		while((line = reader.readLine())!=null && !headersParsed)
		{
			
			if (line.startsWith("#") && !line.startsWith("##"))
			{
				headers  = line.split("\t");
				sampleNamesList = new ArrayList<String>();
				if (debug) System.out.println("extracting headers");
				for (int i=9; i< headers.length; i++)
				{
					sampleNamesList.add(headers[i]);
					if (debug) System.out.println("added header "+headers[i]);
				}
				headersParsed = true;
			}
		}
		
		reader.close();
		
		System.out.println("done parsing header");
	}
	
	/**
	 * Second pass over the whole file: every non-header line is parsed, built into a SNP, filtered
	 * by quality and written. Records rejected by configureSNP are still included in count, so the
	 * printed total covers all data lines.
	 */
	private static void processFile(File vcfFile, BufferedWriter spreadsheetWriter) throws IOException{
		
		parseHeader(vcfFile);
		writeHeader(spreadsheetWriter);
		
		System.out.println("processing VCF file");
		BufferedReader reader = new BufferedReader(new FileReader(vcfFile));
		String line = null;
		int count = 0;
		
		NumberFormat formatter = new DecimalFormat("###,###");
		while((line = reader.readLine())!=null)
		{
			
			if (!line.startsWith("#") && !line.startsWith("##"))
			{
				count++;
				// Progress is shown every 1000 records; the carriage return rewrites the same
				// console line, which is why a println follows the loop.
				if (count%1000==0)
				{
					System.out.print("\rSNPs processed: " + formatter.format(count));
				}

				VCFEntry vcfEntry = VCFParser.parseVCFLine(line);

				SNP snp = configureSNP(vcfEntry);
				if (snp==null) continue; 
				// SNPs below the quality cutoff (a "." quality reads as -1) are counted and left out
				if (snp.qualityScore < qualScoreCutoff)
				{
					numSNPsFilteredOut++;
					continue;
				}
				
				outputResults(spreadsheetWriter, snp);
				
				
			}
			
		}
		System.out.println();
		summariseCounts(vcfFile, spreadsheetWriter);
		
	
		System.out.println("# SNPs processed = " + count);
		
		spreadsheetWriter.close();
		reader.close();
		
		System.out.println("\ndone");
	}


	/**
	 * Writes the six tallies after the data rows, each prefixed with the input file's name, and
	 * echoes them to the console.
	 */
	private static void summariseCounts(File vcfFile, BufferedWriter writer) throws IOException{
		
		
		String fileName = vcfFile.getName();
		
		writer.write(fileName + " numMultiAllelicSNPs = " + numMultiAllelicSNPs+"\n");
		writer.write(fileName + " numSseSNPs = " + numSseSNPs+"\n");
		writer.write(fileName + " numHomSNPs = " + numHomSNPs+"\n");
		writer.write(fileName + " numHetsOther = " + numHetsOther+"\n");
		writer.write(fileName + " numTotalQualFilteredSNPs = " + numTotalQualFilteredSNPs+"\n");
		writer.write(fileName + " numSNPsFilteredOut = " + numSNPsFilteredOut+"\n");
		
		System.out.println(fileName + " numMultiAllelicSNPs = " + numMultiAllelicSNPs);
		System.out.println(fileName + " numSseSNPs = " + numSseSNPs);
		System.out.println(fileName + " numHomSNPs = " + numHomSNPs);
		System.out.println(fileName + " numHetsOther = " + numHetsOther);
		System.out.println(fileName + " numTotalQualFilteredSNPs = " + numTotalQualFilteredSNPs);
		System.out.println(fileName + " numSNPsFilteredOut = " + numSNPsFilteredOut);
	}

	/**
	 * Every SNP reaching here has passed the quality cutoff; homozygous SNPs are never counted as
	 * SSE even when the percentage exceeds the cutoff.
	 */
	private static void outputResults(BufferedWriter writer, SNP snp) throws IOException{

		// Example: a mean reference quality of 40 and a mean alternate quality of 30 give
		// (40-30)/40*100 = 25; with a threshold of 20 the SNP is flagged.
		boolean snpCausedBySSE = snp.percentDiffRefAlleleQualAltAlleleQual > percentDiffAlleleQuals;
		boolean homozygous = snp.isMonomorphicAlt();
		
		// Each written row adds to exactly one of numHomSNPs, numSseSNPs or numHetsOther, so those
		// three sum to this count.
		numTotalQualFilteredSNPs++;
		
		if (homozygous)
		{
			numHomSNPs++;
		}
		else
		{
			if (snpCausedBySSE)
			{
				numSseSNPs++;
			}
			else
			{
				numHetsOther++;
			}
		}
		
		writer.write(snp.name + "\t" + 
				snp.refSeqName +"\t" +
				snp.position +"\t" +
				snp.qualityScore +"\t" + 
				snpCausedBySSE +"\t" + 
				snp.percentDiffRefAlleleQualAltAlleleQual+"\t"+ 
				snp.meanQualRefAllele+"\t" + 
				snp.meanQualAltAllele+"\t" + 
				homozygous);
		
		writer.newLine();
	}

	/**
	 * Column order must match the row written by outputResults.
	 */
	private static void writeHeader(BufferedWriter writer) throws IOException {
		writer.write("SNP name\tref seq\tposition"
				+ "\tquality score"
				+ "\tcaused by SSE"
				+ "\tpercentDiffRefAlleleQualAltAlleleQual"
				+ "\tmeanQualRefAllele"
				+ "\tmeanQualAltAllele"
				+ "\thomozygous");
		writer.newLine();
	}

	/**
	 * Returns null for any record whose REF or ALT string is longer than one character; this
	 * covers indels and comma-separated ALT lists, which are counted as multi-allelic. Otherwise
	 * it takes RO, AO and DP from INFO, accumulates per-sample counts and quality sums, and then
	 * derives the mean qualities and their percentage difference.
	 */
	private static SNP configureSNP(VCFEntry vcfEntry){
		
		SNP snp = new SNP();
		snp.refSeqName = vcfEntry.contig;
		snp.position = vcfEntry.position;
		snp.name = snp.refSeqName + "_" + snp.position;
		snp.qualityScore = vcfEntry.qual;
		
		if (vcfEntry.ref.length() > 1 || vcfEntry.alt.length() > 1)
		{
			numMultiAllelicSNPs++;
			return null;
		}
		
		
		snp.refSeqAllele = new Allele(vcfEntry.ref.charAt(0));
		snp.alternateAllele = new Allele(vcfEntry.alt.charAt(0));
		snp.alleleList.add(snp.refSeqAllele);
		snp.alleleList.add(snp.alternateAllele);
		
		HashMap<String, String> infoMap = new HashMap<String, String>();
		
		// INFO is split into key=value pairs, and entries without '=' (flags) are dropped. A
		// missing RO, AO or DP makes Integer.parseInt throw, which ends the run through main's
		// handler.
		String[] keyValuePairs = vcfEntry.info.split(";");
		if (debug) System.out.println("parsing map");
		for (int i=0; i<keyValuePairs.length; i++)
		{
			String[] tokens = keyValuePairs[i].split("=");
			if (tokens.length > 1)
			{
				String value = null;
				if (tokens[1].endsWith(";"))
				{
					value = tokens[1].substring(0, tokens[1].length());
				}
				else
				{
					value = tokens[1];
				}
				infoMap.put(tokens[0], value);
				
			}
		}
		snp.refSeqAllele.count = Integer.parseInt(infoMap.get("RO"));
		snp.alternateAllele.count = Integer.parseInt(infoMap.get("AO"));
		
		snp.workOutMinorMajorAlleles();
		snp.totalReadCount = Integer.parseInt(infoMap.get("DP"));
		
		if (debug) System.out.println("vcfEntry.sampleInfos.size() = " + vcfEntry.sampleInfos.size());
		
		processSampleInfos(vcfEntry, snp);
		
		// Each mean is a quality sum divided by a read count over the non-missing samples; for
		// example, QR totals of 600 over 20 reference reads give 30. With zero reads for an
		// allele, the float division gives NaN or infinity instead of throwing.
		snp.meanQualAltAllele = (float)snp.altAlleleQualSum/(float)snp.altAlleleCount;
		snp.meanQualRefAllele = (float)snp.refAlleleQualSum/(float)snp.refAlleleCount;
		float diffRefQualAltQual = snp.meanQualRefAllele - snp.meanQualAltAllele;
		// The difference is taken relative to the reference mean, so a negative percentage means
		// the alternate allele has the higher mean quality.
		snp.percentDiffRefAlleleQualAltAlleleQual =  diffRefQualAltQual/snp.meanQualRefAllele * 100f;

		
		return snp;
	}
	
	/**
	 * Splits a DP4 value of four comma-separated counts (ref forward, ref reverse, alt forward,
	 * alt reverse) and sums the pair for the chosen allele. For example, "5,3,2,4" gives 8 for the
	 * reference and 6 for the alternate.
	 */
	private static int getDP4Counts(String dp4, boolean isReferenceAllele) {
		
		int count = -1;
		String[] tokens = dp4.split(",");
		int refFWD = Integer.parseInt(tokens[0]);
		int refREV = Integer.parseInt(tokens[1]);
		int altFWD = Integer.parseInt(tokens[2]);
		int altREV = Integer.parseInt(tokens[3]);
		
		if (isReferenceAllele)
		{
			count = refFWD + refREV;
		}
		else
		{
			count = altFWD + altREV;
		}
		
		return count;
	}

	/**
	 * Walks the sample columns in order and pairs each with the name at the same index in
	 * sampleNamesList. Each called sample becomes a SNPSample, and its RO/AO counts and QR/QA
	 * quality sums are added to the SNP totals used for the mean qualities.
	 */
	private static void processSampleInfos(VCFEntry vcfEntry, SNP snp) {

		for (int i=0; i<vcfEntry.sampleInfos.size(); i++)
		{
			String sampleInfo = vcfEntry.sampleInfos.get(i);
			String sampleName = sampleNamesList.get(i);
			
			
			
			
			if (debug) System.out.println("\n+++++sampleIndex = " + i + ", sample "+sampleName);	
			
			// A sample whose call is missing (".", "./." or ".:.:.") is skipped entirely and adds
			// nothing to the SNP's counts or quality sums.
			if (!sampleInfo.startsWith("."))
			{
				
				SNPSample snpSample = new SNPSample();
				snpSample.name = sampleName;
				snp.samplesList.add(snpSample);
				
				
				HashMap<String,String>lookup = getSampleInfoLookup(vcfEntry.format, sampleInfo);
				Allele refAllele = new Allele(snp.refSeqAllele.value);
				refAllele.count = Integer.parseInt(lookup.get("RO"));
				// Alleles with zero reads are left out of the sample's allele list, so a sample
				// with reads for only one allele holds a single entry.
				if (refAllele.count > 0)
				{
					snpSample.alleleList.add(refAllele);
				}
				Allele altAllele = new Allele(snp.alternateAllele.value);
				altAllele.count = Integer.parseInt(lookup.get("AO"));
				if (altAllele.count > 0)
				{
					snpSample.alleleList.add(altAllele);
				}
				

				snpSample.workOutMinorMajorAlleles();
				
				
				snpSample.numericalGenotypeFromVCFString = lookup.get("GT");
				
				
				int refAlleleQualSum = Integer.parseInt(lookup.get("QR"));
				int altAlleleQualSum = Integer.parseInt(lookup.get("QA"));
				
				
				snp.refAlleleCount = snp.refAlleleCount + refAllele.count;
				snp.altAlleleCount = snp.altAlleleCount + altAllele.count;
				snp.refAlleleQualSum = snp.refAlleleQualSum + refAlleleQualSum;
				snp.altAlleleQualSum = snp.altAlleleQualSum + altAlleleQualSum;

				if (debug)
				{
					System.out.println("altAllele.count = " + altAllele.count);
					System.out.println("refAllele.count = " + refAllele.count);
					
					System.out.println("altAlleleQualSum = " + altAlleleQualSum);
					System.out.println("refAlleleQualSum = " + refAlleleQualSum);
					
					System.out.println("majorAllele = " + snpSample.majorAllele+", count = " + snpSample.majorAllele.count);
					if (snpSample.minorAllele!=null)System.out.println("minorAllele = " + snpSample.minorAllele+", count = " + snpSample.minorAllele.count);
					System.out.println("snpSample.isHomozygous() = " + snpSample.rawGenotypeIsHomozygous());
					System.out.println("sampleInfo = " + sampleInfo);
				}
				
			}
			else if (debug)
			{
				System.out.println("empty sample info");
			}
		}
	}

	/**
	 * Maps an unphased biallelic GT string to an allele pair built from the SNP's alleles;
	 * heterozygous calls also increment snp.numHets when the sample has reads. Any other string,
	 * including phased or missing calls, returns null.
	 */
	private static String convertVCFGenotypeToAlleleString(String vcfGenotype, SNP snp, SNPSample snpSample)
	{
		
		String alleleString = null;
		if (vcfGenotype.equals("0/0"))
		{
			alleleString = snp.refSeqAllele + "/" + snp.refSeqAllele;		
		}
		else if (vcfGenotype.equals("1/0"))
		{
			alleleString = snp.alternateAllele + "/" + snp.refSeqAllele;
			if (snpSample.readCount > 0)
			{
				snp.numHets++;
				if (debug) System.out.println("incrementing numHets");
			}
		}
		else if (vcfGenotype.equals("1/1"))
		{
			alleleString = snp.alternateAllele + "/" + snp.alternateAllele;
		}
		else if (vcfGenotype.equals("0/1"))
		{
			alleleString = snp.refSeqAllele + "/" + snp.alternateAllele;
			if (snpSample.readCount > 0)
			{
				snp.numHets++;
				if (debug) System.out.println("incrementing numHets");
			}
		}
		return alleleString;
	}

	/**
	 * Pairs each FORMAT key with the sample value at the same position; for example, format
	 * "GT:RO:AO" with sample "0/1:7:3" gives GT=0/1, RO=7 and AO=3. A sample string with fewer
	 * fields than FORMAT throws ArrayIndexOutOfBoundsException.
	 */
	public static HashMap<String,String> getSampleInfoLookup(String formatString, String sampleInfo)
	{
		HashMap<String, String> lookup = new HashMap<String, String>();
		
		String[] formatTokens = formatString.split(":");
		String[] infoTokens = sampleInfo.split(":");
		for (int i=0; i<formatTokens.length; i++)
		{
			lookup.put(formatTokens[i], infoTokens[i]);
		}
		
		return lookup;
	}
	
	
}
