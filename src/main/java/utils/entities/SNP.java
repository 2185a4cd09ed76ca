package utils.entities;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A variant at one position of a reference sequence, with its alleles, its samples and the
 * statistics and filter results that the SNP programs compute for it.
 */
public class SNP
{
	public String name;
	public String description;
	public String comment;
	
	public String refSeqName;
	public Contig contig;
	public int position;
	public int refSeqLength;
	public int distanceToEndOfReference;
	public boolean refSeqExcluded = false;
	
	// REF and ALT as the VCF gives them
	public String ref;
	public String alt;
	
	public Allele refSeqAllele;
	public Allele alternateAllele;
	public Allele majorAllele;
	public Allele minorAllele;
	public ArrayList<Allele> alleleList = new ArrayList<Allele>();
	
	public boolean isIndel = false;
	public boolean isMNP = false;
	
	// samples in the order of the VCF columns, and by name
	public ArrayList<SNPSample> samplesList = new ArrayList<SNPSample>();
	public HashMap<String, SNPSample> samplesLookup = new HashMap<String, SNPSample>();
	
	public float qualityScore;
	public int totalReadCount;
	
	public int refAlleleCount;
	public int altAlleleCount;
	public int refAlleleQualSum;
	public int altAlleleQualSum;
	public float meanQualRefAllele;
	public float meanQualAltAllele;
	public float percentDiffRefAlleleQualAltAlleleQual;
	
	public int numSamplesWithData;
	public int numHets;
	public float pctHets;
	public int numberOfSamplesWithMajorAlleleAsGenotype;
	public int numberOfSamplesWithMinorAlleleAsGenotype;
	public float pctSamplesWithMajorAlleleAsGenotype;
	public float pctSamplesWithMinorAlleleAsGenotype;
	public float pctMissingSamples;
	public float pctSamplesWithSufficientDepth;
	public float percentSamplesSharedWithCompSNP;
	
	// results of the filters
	public boolean passMAC;
	public boolean passMAF;
	public boolean passPctDiff;
	public boolean passQualScoreFilter;
	public boolean passPctHetSamplesFilter;
	public boolean passMonoMorphicAlt;
	
	public VCFEntry vcfEntry;
	public String vcfLine;
	
	// flanking sequence and the other SNPs that lie in it
	public String lhFlankingRegion;
	public String rhFlankingRegion;
	public ArrayList<SNP> snpsInLeftFlankingRegion = new ArrayList<SNP>();
	public ArrayList<SNP> snpsInRightFlankingRegion = new ArrayList<SNP>();
	public boolean otherSNPsInFlankingRegion = false;
	public String sequence;
	public SNPSequence snpSequence;
	
	// effect on the coding sequence
	public String snpEffAnotationString;
	public int snpEffect;
	public int positionInCodon;
	public String refAlleleTranslation;
	public String altAlleleTranslation;
	
	/**
	 * Reference and alternate allele as "X/Y", e.g. "A/G" (for an indel, its VCF REF and ALT).
	 */
	public String getPolymorphism()
	{
		// REF and ALT are kept without single-base alleles for indels and MNPs from
		// VCFParser.parseVCFLite.
		if (refSeqAllele == null && ref != null)
			return ref + "/" + alt;
		// Allele.toString prints the base. A null allele prints as "null".
		return refSeqAllele + "/" + alternateAllele;
	}
	
	public SNPSample getSNPSampleByName(String sampleName)
	{
		SNPSample sample = samplesLookup.get(sampleName);
		// Falls back to a linear scan for samples that are in samplesList but not in the lookup.
		// Returns null when neither holds the name.
		if (sample == null)
		{
			for (SNPSample snpSample : samplesList)
			{
				if (snpSample.name.equals(sampleName))
					return snpSample;
			}
		}
		return sample;
	}
	
	/**
	 * The allele with the most reads becomes the major allele and the next one the minor allele;
	 * on equal counts the allele listed first (the reference) wins.
	 */
	public void workOutMinorMajorAlleles()
	{
		Allele[] majorAndMinor = Allele.rankByCount(alleleList);
		majorAllele = majorAndMinor[0];
		minorAllele = majorAndMinor[1];
	}
	
	/**
	 * The major allele's share of the reads of all alleles, 0 when there are none.
	 */
	public float getMajorAlleleFrequency()
	{
		return getAlleleFrequency(majorAllele);
	}
	
	public float getMinorAlleleFrequency()
	{
		return getAlleleFrequency(minorAllele);
	}
	
	private float getAlleleFrequency(Allele allele)
	{
		int allAlleleCount = 0;
		// The total covers every allele in alleleList, not just the major and minor. For example,
		// counts 6 and 2 give a minor frequency of 2 / 8 = 0.25.
		for (Allele a : alleleList)
			allAlleleCount += a.count;
		// Returns 0 when there is no such allele or no reads, which also avoids dividing by zero.
		if (allele == null || allAlleleCount == 0)
			return 0;
		return (float) allele.count / allAlleleCount;
	}
	
	/**
	 * True when the samples with a genotype call all carry only alternate alleles, so that the
	 * reference allele is seen in none of them.
	 */
	public boolean isMonomorphicAlt()
	{
		boolean sampleWithCall = false;
		for (SNPSample sample : samplesList)
		{
			// Missing calls such as "./." are skipped and do not count as samples with a call.
			if (sample.numericalGenotypeFromVCFString == null || sample.numericalGenotypeFromVCFString.startsWith("."))
				continue;
			for (String allele : sample.numericalGenotypeFromVCFString.split("[/|]"))
			{
				// A single reference allele in any called sample makes this false.
				if (allele.equals("0"))
					return false;
			}
			sampleWithCall = true;
		}
		// False when no sample has a call.
		return sampleWithCall;
	}
	
	/**
	 * Two SNPs are the same when they lie at the same position of the same reference sequence.
	 */
	public boolean isSameAsSNP(SNP snp)
	{
		// Alleles are not compared. This SNP's refSeqName must not be null.
		return refSeqName.equals(snp.refSeqName) && position == snp.position;
	}
}
