package utils.snps.vcf.parsing.freebayes;

import java.util.ArrayList;
import java.util.HashMap;

import utils.entities.Allele;
import utils.entities.SNP;
import utils.entities.SNPSample;
import utils.entities.VCFEntry;
import utils.snps.vcf.parsing.VCFParser;

/**
 * Turns a FreeBayes VCF record into a SNP, and sets its filter flags from the thresholds that
 * ConvertFreebayesVCFToSpreadsheetFormat reads from its arguments.
 */
public class SNPConfigurator {

	/**
	 * Returns null for anything but a biallelic SNP (MNPs, indels, several alts). Allele counts
	 * come from INFO RO/AO, and a sample whose call is "." is left out of the SNP.
	 */
	public static SNP configureSNP(VCFEntry vcfEntry, boolean debug, ArrayList<String> sampleNames, int ploidy) {
		
		// Rejects a multi-base REF or a comma-separated ALT, so RO and AO below are single
		// integers.
		if (vcfEntry.ref.length() != 1 || vcfEntry.alt.length() != 1) {
			return null;
		}
		
		SNP snp = new SNP();
		snp.vcfEntry = vcfEntry;
		snp.refSeqName = vcfEntry.contig;
		snp.position = vcfEntry.position;
		snp.name = snp.refSeqName + "_" + snp.position;
		snp.qualityScore = vcfEntry.qual;
		
		HashMap<String, String> infoLookup = VCFParser.getInfoLookup(vcfEntry.info);
		snp.refSeqAllele = new Allele(vcfEntry.ref.charAt(0));
		snp.alternateAllele = new Allele(vcfEntry.alt.charAt(0));
		// RO, AO, QR and QA must be present and numeric in INFO, or parseInt throws.
		snp.refSeqAllele.count = Integer.parseInt(infoLookup.get("RO"));
		snp.alternateAllele.count = Integer.parseInt(infoLookup.get("AO"));
		snp.alleleList.add(snp.refSeqAllele);
		snp.alleleList.add(snp.alternateAllele);
		// The reference is added first, so it stays major when RO equals AO.
		snp.workOutMinorMajorAlleles();
		snp.totalReadCount = snp.refSeqAllele.count + snp.alternateAllele.count;
		snp.snpEffAnotationString = infoLookup.get("EFF");
		
		// mean base quality of each allele, and how far the alt mean falls below the ref mean, in %
		snp.refAlleleQualSum = Integer.parseInt(infoLookup.get("QR"));
		snp.altAlleleQualSum = Integer.parseInt(infoLookup.get("QA"));
		// Float division means a zero RO or AO gives NaN or infinity instead of throwing.
		snp.meanQualRefAllele = (float) snp.refAlleleQualSum / snp.refSeqAllele.count;
		snp.meanQualAltAllele = (float) snp.altAlleleQualSum / snp.alternateAllele.count;
		// For example, means of 30 and 24 give (30 - 24) / 30 * 100 = 20. A higher alt mean gives
		// a negative value.
		snp.percentDiffRefAlleleQualAltAlleleQual = (snp.meanQualRefAllele - snp.meanQualAltAllele) / snp.meanQualRefAllele * 100f;
		
		for (int i = 0; i < vcfEntry.sampleInfos.size(); i++) {
			// Sample columns pair with sampleNames by index, so the names must follow the VCF
			// column order.
			HashMap<String, String> lookup = VCFParser.getSampleInfoLookup(vcfEntry.format, vcfEntry.sampleInfos.get(i));
			String genotype = lookup.get("GT");
			// A missing call leaves the sample out entirely, so pctHets and the genotype counts
			// cover only called samples.
			if (genotype.startsWith(".")) {
				continue;
			}
			SNPSample sample = new SNPSample();
			sample.name = sampleNames.get(i);
			sample.readCount = Integer.parseInt(lookup.get("DP"));
			Allele refAllele = new Allele(snp.refSeqAllele.value);
			refAllele.count = Integer.parseInt(lookup.get("RO"));
			Allele altAllele = new Allele(snp.alternateAllele.value);
			altAllele.count = Integer.parseInt(lookup.get("AO"));
			// Alleles with no reads are left out, so a sample with reads for only one allele has
			// no minor allele.
			if (refAllele.count > 0) sample.alleleList.add(refAllele);
			if (altAllele.count > 0) sample.alleleList.add(altAllele);
			sample.workOutMinorMajorAlleles();
			
			// e.g. "0/0/0/1" becomes "G/G/G/C", and 1 alternate allele
			int numAltAlleles = sample.setGenotypeFromVCF(genotype, snp, ploidy);
			sample.singleDigitNumericalGenotypeFromVCFString = String.valueOf(numAltAlleles);
			
			// At ploidy 2 only "0/1" counts as a het. At ploidy 4, 1 to 3 alternate copies do.
			if (numAltAlleles > 0 && numAltAlleles < ploidy) {
				snp.numHets++;
			}
			else if ((numAltAlleles == 0) == (snp.majorAllele == snp.refSeqAllele)) {
				snp.numberOfSamplesWithMajorAlleleAsGenotype++;
			}
			else {
				snp.numberOfSamplesWithMinorAlleleAsGenotype++;
			}
			snp.samplesList.add(sample);
			snp.samplesLookup.put(sample.name, sample);
			if (debug) System.out.println(sample.name + " " + genotype + " = " + sample.genotypeFromVCFAsString);
		}
		// Guards the division when every call is missing, leaving pctHets at 0.
		if (snp.samplesList.size() > 0) {
			snp.pctHets = (float) snp.numHets / snp.samplesList.size() * 100;
		}
		
		return snp;
	}
	
	/**
	 * Sets the pass flags of the SNP and returns true when it passes all of them.
	 */
	public static boolean filterSNP(SNP snp) {
		
		// A null minor allele fails this filter rather than throwing.
		snp.passMAC = snp.minorAllele != null && snp.minorAllele.count >= ConvertFreebayesVCFToSpreadsheetFormat.minMinorAlleleOccurrence;
		snp.passMAF = snp.getMinorAlleleFrequency() >= ConvertFreebayesVCFToSpreadsheetFormat.minimumMinorAlleleFraction;
		// A NaN difference fails, since any comparison with NaN is false.
		snp.passPctDiff = snp.percentDiffRefAlleleQualAltAlleleQual <= ConvertFreebayesVCFToSpreadsheetFormat.percentDiffAlleleQuals;
		snp.passQualScoreFilter = snp.qualityScore >= ConvertFreebayesVCFToSpreadsheetFormat.qualScoreCutoff;
		snp.passPctHetSamplesFilter = snp.pctHets <= ConvertFreebayesVCFToSpreadsheetFormat.pctHetSamplesCutoff;
		// The monomorphic check runs only when that filter is switched on.
		snp.passMonoMorphicAlt = !ConvertFreebayesVCFToSpreadsheetFormat.filterMonomorphicAltSNPs || !snp.isMonomorphicAlt();
		
		// All flags are set before they are combined, so each one is recorded even when an earlier
		// one fails.
		return snp.passMAC && snp.passMAF && snp.passPctDiff && snp.passQualScoreFilter && snp.passPctHetSamplesFilter && snp.passMonoMorphicAlt;
	}
}
