package utils.snps.vcf.parsing.gatk;

import java.util.ArrayList;
import java.util.HashMap;

import utils.entities.Allele;
import utils.entities.SNP;
import utils.entities.SNPSample;
import utils.entities.VCFEntry;
import utils.snps.vcf.parsing.VCFParser;

/**
 * Fills a SNP from the GATK VCF record in its vcfLine (samples as GT:AD:DP...).
 */
public class SNPConfigurator {

	/**
	 * Returns false, leaving the SNP unfilled, for multiallelic sites, MNPs and indels. Each of
	 * sampleNames gets a SNPSample from its column (columns past the names are not read); a "./."
	 * call gets empty genotype strings and counts as missing.
	 * The allele counts are the copies of each allele in the called genotypes, which decide the
	 * major and minor allele. The percentages of hets, of samples homozygous for the major or
	 * minor allele and of samples with a depth of at least readDepthCutoff are taken over the
	 * samples with a call; the % missing over all samples.
	 */
	public static boolean configureSNP(SNP snp, boolean debug, ArrayList<String> sampleNames, int ploidy, int readDepthCutoff) {
		
		// The SNP must already carry its vcfLine. All other fields are filled from it.
		VCFEntry vcfEntry = VCFParser.parseVCFLine(snp.vcfLine);
		if (vcfEntry.ref.length() != 1 || vcfEntry.alt.length() != 1) {
			if (debug) System.out.println("not a biallelic SNP: " + vcfEntry.ref + " " + vcfEntry.alt);
			return false;
		}
		
		snp.vcfEntry = vcfEntry;
		snp.refSeqName = vcfEntry.contig;
		snp.position = vcfEntry.position;
		snp.name = snp.refSeqName + "_" + snp.position;
		snp.qualityScore = vcfEntry.qual;
		snp.refSeqAllele = new Allele(vcfEntry.ref.charAt(0));
		snp.alternateAllele = new Allele(vcfEntry.alt.charAt(0));
		snp.alleleList.add(snp.refSeqAllele);
		snp.alleleList.add(snp.alternateAllele);
		
		int numMissing = 0;
		int numWithSufficientDepth = 0;
		int numHomRef = 0;
		int numHomAlt = 0;
		for (int i = 0; i < sampleNames.size(); i++) {
			// sampleInfos must have an entry for every name, or get(i) throws.
			HashMap<String, String> lookup = VCFParser.getSampleInfoLookup(vcfEntry.format, vcfEntry.sampleInfos.get(i));
			String genotype = lookup.get("GT");
			SNPSample sample = new SNPSample();
			sample.name = sampleNames.get(i);
			String depth = lookup.get("DP");
			// A missing or "." DP gives a depth of 0.
			sample.readCount = depth == null || depth.equals(".") ? 0 : Integer.parseInt(depth);
			// Missing samples are still added, so samplesList holds every name and the missing
			// share is taken over all of them.
			snp.samplesList.add(sample);
			snp.samplesLookup.put(sample.name, sample);
			
			if (genotype.startsWith(".")) {
				sample.numericalGenotypeFromVCFString = "";
				sample.genotypeFromVCFAsString = "";
				numMissing++;
				continue;
			}
			
			// e.g. "0/1" becomes "A/T"
			int numAltAlleles = sample.setGenotypeFromVCF(genotype, snp, ploidy);
			
			snp.numSamplesWithData++;
			// Counts allele copies, not reads. At ploidy 2, "0/1" adds one to each allele and
			// "1/1" adds two to alt.
			snp.refSeqAllele.count += ploidy - numAltAlleles;
			snp.alternateAllele.count += numAltAlleles;
			if (numAltAlleles == 0) numHomRef++;
			else if (numAltAlleles == ploidy) numHomAlt++;
			else snp.numHets++;
			if (sample.readCount >= readDepthCutoff) numWithSufficientDepth++;
			if (debug) System.out.println(sample.name + " " + genotype + " = " + sample.genotypeFromVCFAsString + ", depth " + sample.readCount);
		}
		
		// Must follow the loop, once all copies are counted. On a tie, ref stays major.
		snp.workOutMinorMajorAlleles();
		boolean refIsMajor = snp.majorAllele == snp.refSeqAllele;
		snp.numberOfSamplesWithMajorAlleleAsGenotype = refIsMajor ? numHomRef : numHomAlt;
		snp.numberOfSamplesWithMinorAlleleAsGenotype = refIsMajor ? numHomAlt : numHomRef;
		
		// A float divisor. With no called samples these percentages become NaN.
		float numSamplesWithData = snp.numSamplesWithData;
		snp.pctHets = snp.numHets / numSamplesWithData * 100;
		snp.pctSamplesWithMajorAlleleAsGenotype = snp.numberOfSamplesWithMajorAlleleAsGenotype / numSamplesWithData * 100;
		snp.pctSamplesWithMinorAlleleAsGenotype = snp.numberOfSamplesWithMinorAlleleAsGenotype / numSamplesWithData * 100;
		snp.pctSamplesWithSufficientDepth = numWithSufficientDepth / numSamplesWithData * 100;
		// Taken over all samples, called or not: 2 missing out of 8 gives 25.
		snp.pctMissingSamples = (float) numMissing / snp.samplesList.size() * 100;
		
		return true;
	}
}
