package utils.snps.vcf.parsing.freebayes;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;

import utils.entities.Allele;
import utils.entities.SNP;
import utils.entities.SNPSample;
import utils.snps.vcf.parsing.VCFEmitter;

/**
 * Methods to write SNP data to output files.
 */
public class SNPOutput {
	

	/**
	 * Outputs a SNP to one of two output files, depending on whether it has been rejected or accepted by filters.
	 * @param snp
	 * @param accepted
	 * @throws IOException
	 */
	static void outputSNP(SNP snp, boolean accepted) throws IOException {
		// Only accepted SNPs are copied into the filtered VCF; rejected ones go to the spreadsheet
		// and GFF only.
		if(accepted){
			writeSNPInfoToFile(ConvertFreebayesVCFToSpreadsheetFormat.filteredSNPsWriter, snp,
					ConvertFreebayesVCFToSpreadsheetFormat.sampleNamesList);
			writeSNPInfoToGFF(ConvertFreebayesVCFToSpreadsheetFormat.filteredGffWriter, snp, "Freebayes", "SNP_ACCEPTED");
			VCFEmitter.outputSingleVCFEntry(ConvertFreebayesVCFToSpreadsheetFormat.vcfWriter, snp.vcfEntry);
		}
		else{
			writeSNPInfoToFile(ConvertFreebayesVCFToSpreadsheetFormat.rejectedSNPsWriter, snp,
					ConvertFreebayesVCFToSpreadsheetFormat.sampleNamesList);
			writeSNPInfoToGFF(ConvertFreebayesVCFToSpreadsheetFormat.rejectedGffWriter, snp, "Freebayes", "SNP_REJECTED");
		}
	}

	
	/**
	 * Write a spreadsheet format header line to the supplied writer alerting the user to all of the columns the 
	 * output file contains.
	 * @param writer
	 * @param sampleNamesList
	 * @throws IOException
	 */
	public static void writeHeaderToFile(BufferedWriter writer, List<String> sampleNamesList) throws IOException {
		writer.write("SNP name\t");
		writer.write("reference sequence name\t");
		writer.write("SNP position\t");
		writer.write("reference allele\t");
		writer.write("alternate allele\t");
		writer.write("major allele\t");
		writer.write("minor allele\t");
		writer.write("major allele count\t");
		writer.write("minor allele count\t");
		writer.write("major allele frequency\t");
		writer.write("minor allele frequency\t");
		writer.write("total read coverage\t");
		writer.write("# samples in SNP\t");
		writer.write("# heterozygous samples in SNP\t"); 
		writer.write("% heterozygous samples in SNP\t");
		writer.write("number of samples with major allele as genotype\t");
		writer.write("number of samples with minor allele as genotype\t");
		writer.write("quality score\t");
		writer.write("PctDiff_sysError\t");
		writer.write("passMAC\t");
		writer.write("passMAF\t");
		writer.write("passPctDiff_sysError\t");
		writer.write("passQualScoreFilter\t");
		writer.write("passPctHetSamplesFilter\t");
		writer.write("passMonoMorphicAlt\t");
		
		// Sample columns follow header order, which writeSNPInfoToFile must match one for one.
		for(String sampleName : sampleNamesList){
			writer.write(sampleName + "\t");
		}
		writer.write("read counts all samples\t");
		writer.write("SnpEff annotation\t");
		
		writer.newLine();
		
	}


	/**
	 * Write the SNP to the GFF file. 
	 * @param writer
	 * @param snp
	 * @throws IOException
	 */
	public static void writeSNPInfoToGFF(BufferedWriter writer, SNP snp, String source, String type) throws IOException {
		
		// example of GFF line
		// NC_011896	. VCF	SNP	  5060843	    5060843	 .	.	.	gene_id "ALE75003"; transcript_id "ALE75003"; 
		//     col1				col2		col3	col4	col5	col6 col7 col8

		writer.write(snp.refSeqName + "\t");
		writer.write(source + "\t");
		writer.write(type + "\t");
		writer.write(snp.position + "\t");
		writer.write(snp.position + "\t");
		writer.write(".\t");
		writer.write(".\t");
		writer.write(".\t");
		writer.write("Name="+snp.name);
		writer.write("\n");
			
	}
	
	
	/**
	 * Writes the information on a single SNP to an output file. Assembles genotype strings in the order specified
	 * in the input VCF file.
	 * @param writer
	 * @param snp
	 * @throws IOException
	 */
	public static void writeSNPInfoToFile(BufferedWriter writer, SNP snp, List<String> sampleNamesList) throws IOException {
		
		writer.write(snp.name+"\t");
		writer.write(snp.refSeqName+"\t");
		writer.write(snp.position+"\t");
		writer.write(snp.refSeqAllele+"\t");
		writer.write(snp.alternateAllele+"\t");
		writer.write(snp.majorAllele+"\t");
		writer.write(snp.minorAllele+"\t");
		
		// Major and minor alleles can be null, so a count of 0 is written to keep the columns
		// aligned.
		if(snp.majorAllele != null){
			writer.write(snp.majorAllele.count+"\t");
		}
		else{
			writer.write("0\t");
		}
		if(snp.minorAllele != null){
			writer.write(snp.minorAllele.count+"\t");
		}
		else{
			writer.write("0\t");
		}
		writer.write(snp.getMajorAlleleFrequency()+"\t");
		writer.write(snp.getMinorAlleleFrequency()+"\t");
		writer.write(snp.totalReadCount+"\t");

		writer.write(snp.samplesList.size()+"\t");	
		writer.write(snp.numHets+"\t");
		
		// With no samples, 0 is written in place of pctHets.
		if(snp.samplesList.size() > 0){
			writer.write(snp.pctHets+"\t");
		}
		else{
			writer.write("0\t");
		}

		writer.write(snp.numberOfSamplesWithMajorAlleleAsGenotype+"\t");
		writer.write(snp.numberOfSamplesWithMinorAlleleAsGenotype+"\t");
		
		writer.write(snp.qualityScore+"\t");
		writer.write(snp.percentDiffRefAlleleQualAltAlleleQual+"\t");
		writer.write(snp.passMAC+"\t");
		writer.write(snp.passMAF+"\t");
		writer.write(snp.passPctDiff+"\t");
		writer.write(snp.passQualScoreFilter+"\t");
		writer.write(snp.passPctHetSamplesFilter+"\t");
		writer.write(snp.passMonoMorphicAlt+"\t");
			
		// print sample genotypes in the order they occured in the original input VCF
		for(String sampleName : sampleNamesList){
			
			SNPSample sample = snp.getSNPSampleByName(sampleName);
			// A sample missing from this SNP still gets an empty cell so later columns stay
			// aligned.
			if(sample != null){
				if(ConvertFreebayesVCFToSpreadsheetFormat.outputNumericalGenotype){
					writer.write(sample.singleDigitNumericalGenotypeFromVCFString + "\t");
				}
				else{
					writer.write(sample.genotypeFromVCFAsString + "\t"); 
				}
			}
			else{
				writer.write("\t");
			}
	
			
		}
		
		// print list of sample read counts
		for(String sampleName : sampleNamesList){
			SNPSample snpSample = snp.getSNPSampleByName(sampleName);
			if(ConvertFreebayesVCFToSpreadsheetFormat.debug){
				System.out.println("object retrieved for sample "+ sampleName+ " = "+snpSample);
			}
			if(snpSample != null){
				writer.write(sampleName + " : ");
				for(Allele allele : snpSample.alleleList){
					writer.write( " " + allele + " "+ allele.count + ";");
				}
				writer.write("|");
			}
			

		}
		
		// With no annotation nothing is written, so the row has one cell fewer than the header.
		if (snp.snpEffAnotationString != null) {
			writer.write("\t" + snp.snpEffAnotationString +"\t");
		}
		
		writer.newLine();
		
	}
	
}
