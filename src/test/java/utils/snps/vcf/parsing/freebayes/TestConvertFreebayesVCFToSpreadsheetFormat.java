/*
 * Parses one freebayes VCF line with three tetraploid samples and checks the SNP that
 * SNPConfigurator builds from it. The checks cover the position, the alleles, the allele read
 * counts and frequencies, the heterozygosity figures, the quality score, and the per-sample
 * genotypes rendered as both indices and bases.
 */
package utils.snps.vcf.parsing.freebayes;

import java.util.ArrayList;

import org.junit.Assert;
import org.junit.Test;

import utils.entities.SNP;
import utils.entities.SNPSample;
import utils.entities.VCFEntry;
import utils.snps.vcf.parsing.VCFParser;

public class TestConvertFreebayesVCFToSpreadsheetFormat {
	
	@Test
	public void testSNPConfigurationTetraploidUseCase() {
		
		// In tab-separated order: reference G, alternate C, QUAL 224731, then the INFO field with
		// RO=18117 and AO=10875, and three sample columns after the format field.
		String line = "ST4.03ch01	259010	.	G	C	224731	.	AB=0.453359;ABP=427.368;AC=565;AF=0.370735;AN=1524;AO=10875;CIGAR=1X;DP=28997;DPB=28997;DPRA=1.00808;EPP=23617.8;EPPR=39343.6;GTI=10;LEN=1;MEANALT=1.00984;MQM=39.3478;MQMR=32.7485;NS=381;NUMALT=1;ODDS=0.154366;PAIRED=0;PAIREDR=0;PAO=0;PQA=0;PQR=0;PRO=0;QA=375660;QR=624436;RO=18117;RPP=23617.8;RPPR=39343.6;RUN=1;SAF=0;SAP=23617.8;SAR=10875;SRF=0;SRP=39343.6;SRR=18117;TYPE=snp	GT:DP:RO:QR:AO:QA	0/0/0/1:59:43:1488:16:526	0/1/1/1:36:12:419:24:836	0/0/1/1:93:54:1872:39:1361";
		
		VCFEntry vcfEntry = VCFParser.parseVCFLine(line);
		
		ArrayList<String> sampleNamesList = new ArrayList<String>();
		// Names are listed in the order of the sample columns, so the first name pairs with
		// 0/0/0/1.
		sampleNamesList.add("00C133-020_TSB_Final_GBS_Lib_13");
		sampleNamesList.add("01C_071-002_TSB_Final_GBS_Lib_15");
		sampleNamesList.add("02C_053-016_TSB_Final_GBS_Lib_13");
		
		// The final 4 matches the four allele indices in each genotype.
		SNP snp = SNPConfigurator.configureSNP(vcfEntry, false, sampleNamesList, 4);
		
		Assert.assertEquals("ST4.03ch01",snp.refSeqName);
		Assert.assertEquals(259010,snp.position);
		// These are the character codes of 'G' (71) and 'C' (67).
		Assert.assertEquals(71,snp.refSeqAllele.value);
		Assert.assertEquals(67,snp.alternateAllele.value);
		
		Assert.assertEquals(71,snp.majorAllele.value);
		Assert.assertEquals(67,snp.minorAllele.value);
		// The major and minor counts come from RO and AO.
		Assert.assertEquals(18117,snp.majorAllele.count);
		Assert.assertEquals(10875,snp.minorAllele.count);
		// 18117 / 28992 ≈ 0.6249, which is within 0.001 of 0.625.
		Assert.assertEquals(0.625,snp.getMajorAlleleFrequency(),0.001);
		Assert.assertEquals(0.375,snp.getMinorAlleleFrequency(),0.001);
		
		// 28992 is RO + AO (18117 + 10875), not the DP value of 28997.
		Assert.assertEquals(28992,snp.totalReadCount,0.001);
		Assert.assertEquals(3,snp.samplesList.size());
		// Every sample genotype mixes 0 and 1, so all 3 of 3 samples are heterozygous, giving 100
		// percent. None is homozygous for either allele.
		Assert.assertEquals(3,snp.numHets);
		Assert.assertEquals(100,snp.pctHets,0.001);
		Assert.assertEquals(0,snp.numberOfSamplesWithMajorAlleleAsGenotype);
		Assert.assertEquals(0,snp.numberOfSamplesWithMinorAlleleAsGenotype);
		Assert.assertEquals(224731, snp.qualityScore, 0.001);
		
		SNPSample sample1 = snp.getSNPSampleByName("00C133-020_TSB_Final_GBS_Lib_13");
		Assert.assertEquals("0/0/0/1",sample1.numericalGenotypeFromVCFString);
		// Each index is replaced by its allele, with 0 as G and 1 as C.
		Assert.assertEquals("G/G/G/C",sample1.genotypeFromVCFAsString);
		
		SNPSample sample2 = snp.getSNPSampleByName("01C_071-002_TSB_Final_GBS_Lib_15");
		Assert.assertEquals("0/1/1/1",sample2.numericalGenotypeFromVCFString);
		Assert.assertEquals("G/C/C/C",sample2.genotypeFromVCFAsString);
		
	}

}
