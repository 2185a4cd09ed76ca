/*
 * Tests CalculateKaKsFromSNPMatrix at two levels. The first two tests build one FLCDNA and three
 * Samples by hand, then check the Ka, Ks and Ka/Ks values left on the FLCDNA after calcKaKs. The
 * third runs main end to end on small tab-separated inputs and checks one output row. The two
 * hand-built tests share the same sequence, site counts and SNPs and differ only in sample s3, so
 * their different expectations isolate the effect of a heterozygous call and an empty genotype.
 */
package utils.oneoffs;

import java.util.ArrayList;
import java.util.TreeMap;

import org.junit.Assert;
import org.junit.Test;

import utils.ProgramTestBase;

public class CalculateKaKsFromSNPMatrixTest extends ProgramTestBase {

    @Test
    public void testcalcKaKsNoMissingData() {
        // An outer instance is needed because SNP and Sample are inner classes created through
        // calculateKaKsFromSNPMatrix.new, while FLCDNA is created without one.
        CalculateKaKsFromSNPMatrix calculateKaKsFromSNPMatrix = new CalculateKaKsFromSNPMatrix();
        CalculateKaKsFromSNPMatrix.FLCDNA flcDNA = new CalculateKaKsFromSNPMatrix.FLCDNA();
        flcDNA.sequence = "ATGCTCTAA";
        flcDNA.name = "test";
        // Site counts are set directly rather than computed from the sequence.
        flcDNA.numSynSites = 1.666F;
        flcDNA.numNonSynSites = 7.333F;
        TreeMap<String, CalculateKaKsFromSNPMatrix.FLCDNA> flcDNALookup = new TreeMap<>();
        flcDNALookup.put(flcDNA.name, flcDNA);

        // add SNPs

        CalculateKaKsFromSNPMatrix.SNP snpAtPos4 = calculateKaKsFromSNPMatrix.new SNP();
        // Two SNPs go in the nonsynonymous list and one in the synonymous list; the SNP objects
        // get no fields here and only act as keys in each sample's genotypeLookup.
        flcDNA.nonSynonymousSNPS.add(snpAtPos4);
        CalculateKaKsFromSNPMatrix.SNP snpAtPos5 = calculateKaKsFromSNPMatrix.new SNP();
        flcDNA.nonSynonymousSNPS.add(snpAtPos5);
        CalculateKaKsFromSNPMatrix.SNP snpAtPos6 = calculateKaKsFromSNPMatrix.new SNP();
        flcDNA.synonymousSNPS.add(snpAtPos6);

        // generate samples

        ArrayList<CalculateKaKsFromSNPMatrix.Sample> sampleList = new ArrayList<>();
        CalculateKaKsFromSNPMatrix.Sample s1 = calculateKaKsFromSNPMatrix.new Sample();
        s1.name = "s1";
        // All genotypes are homozygous; s1 and s3 differ only at snpAtPos4 (C/C vs G/G), and s2
        // differs from s1 at snpAtPos5 and snpAtPos6.
        s1.genotypeLookup.put(snpAtPos4, "C/C");
        s1.genotypeLookup.put(snpAtPos5, "T/T");
        s1.genotypeLookup.put(snpAtPos6, "C/C");

        CalculateKaKsFromSNPMatrix.Sample s2 = calculateKaKsFromSNPMatrix.new Sample();
        s2.name = "s2";
        s2.genotypeLookup.put(snpAtPos4, "C/C");
        s2.genotypeLookup.put(snpAtPos5, "A/A");
        s2.genotypeLookup.put(snpAtPos6, "A/A");

        CalculateKaKsFromSNPMatrix.Sample s3 = calculateKaKsFromSNPMatrix.new Sample();
        s3.name = "s3";
        s3.genotypeLookup.put(snpAtPos4, "G/G");
        s3.genotypeLookup.put(snpAtPos5, "T/T");
        s3.genotypeLookup.put(snpAtPos6, "C/C");

        sampleList.add(s1);
        sampleList.add(s2);
        sampleList.add(s3);

        // The results are read back from flcDNA's Ka, Ks and KaKsRatio fields after this call.
        CalculateKaKsFromSNPMatrix.calcKaKs(flcDNALookup, sampleList);

        System.out.println("flcDNA.Ka = " + flcDNA.Ka);
        System.out.println("flcDNA.Ks = " + flcDNA.Ks);
        System.out.println("flcDNA.KaKsRatio = " + flcDNA.KaKsRatio);

        // Expected values are checked to within 0.01; the ratio equals Ka/Ks, 0.181 / 0.399 ≈
        // 0.454.
        Assert.assertEquals(0.18099999427795410, flcDNA.Ka, 0.01f);
        Assert.assertEquals(0.39899998903274536, flcDNA.Ks, 0.01f);
        Assert.assertEquals(0.45399999618530273, flcDNA.KaKsRatio, 0.01f);
    }

    @Test
    public void testcalcKaKsWithMissingDataAndHets() {
        CalculateKaKsFromSNPMatrix calculateKaKsFromSNPMatrix = new CalculateKaKsFromSNPMatrix();
        CalculateKaKsFromSNPMatrix.FLCDNA flcDNA = new CalculateKaKsFromSNPMatrix.FLCDNA();
        flcDNA.sequence = "ATGCTCTAA";
        flcDNA.name = "test";
        flcDNA.numSynSites = 1.666F;
        flcDNA.numNonSynSites = 7.333F;
        TreeMap<String, CalculateKaKsFromSNPMatrix.FLCDNA> flcDNALookup = new TreeMap<>();
        flcDNALookup.put(flcDNA.name, flcDNA);

        // add SNPs

        CalculateKaKsFromSNPMatrix.SNP snpAtPos4 = calculateKaKsFromSNPMatrix.new SNP();
        flcDNA.nonSynonymousSNPS.add(snpAtPos4);
        CalculateKaKsFromSNPMatrix.SNP snpAtPos5 = calculateKaKsFromSNPMatrix.new SNP();
        flcDNA.nonSynonymousSNPS.add(snpAtPos5);
        CalculateKaKsFromSNPMatrix.SNP snpAtPos6 = calculateKaKsFromSNPMatrix.new SNP();
        flcDNA.synonymousSNPS.add(snpAtPos6);

        // generate samples

        ArrayList<CalculateKaKsFromSNPMatrix.Sample> sampleList = new ArrayList<>();
        CalculateKaKsFromSNPMatrix.Sample s1 = calculateKaKsFromSNPMatrix.new Sample();
        s1.name = "s1";
        s1.genotypeLookup.put(snpAtPos4, "C/C");
        s1.genotypeLookup.put(snpAtPos5, "T/T");
        s1.genotypeLookup.put(snpAtPos6, "C/C");

        CalculateKaKsFromSNPMatrix.Sample s2 = calculateKaKsFromSNPMatrix.new Sample();
        s2.name = "s2";
        s2.genotypeLookup.put(snpAtPos4, "C/C");
        s2.genotypeLookup.put(snpAtPos5, "A/A");
        s2.genotypeLookup.put(snpAtPos6, "A/A");

        CalculateKaKsFromSNPMatrix.Sample s3 = calculateKaKsFromSNPMatrix.new Sample();
        s3.name = "s3";
        // s3 is heterozygous at snpAtPos4 and has an empty genotype at snpAtPos6, the only changes
        // from the first test.
        s3.genotypeLookup.put(snpAtPos4, "C/G");
        s3.genotypeLookup.put(snpAtPos5, "T/T");
        s3.genotypeLookup.put(snpAtPos6, "");

        sampleList.add(s1);
        sampleList.add(s2);
        sampleList.add(s3);

        CalculateKaKsFromSNPMatrix.calcKaKs(flcDNALookup, sampleList);

        System.out.println("flcDNA.Ka = " + flcDNA.Ka);
        System.out.println("flcDNA.Ks = " + flcDNA.Ks);
        System.out.println("flcDNA.KaKsRatio = " + flcDNA.KaKsRatio);

        // Compared with the first test, Ka falls from about 0.181 to 0.136 and Ks rises from about
        // 0.399 to 0.600. The ratio 0.136 / 0.600 ≈ 0.227 is checked to 0.001, ten times tighter
        // than Ka and Ks.
        Assert.assertEquals(0.13600000739097595, flcDNA.Ka, 0.01f);
        Assert.assertEquals(0.60000002384185791, flcDNA.Ks, 0.01f);
        Assert.assertEquals(0.22699999809265137, flcDNA.KaKsRatio, 0.001f);
    }

    // a SNP row whose annotation cell is empty (the last one) is kept out of both sets, not the end of the run
    @Test
    public void emptyAnnotationCell() throws Exception {
        // The ORF table has one row for f1 (pos 100, syn 2, nonsyn 7). The SNP table has two f1
        // rows: snp1, annotated SYNONYMOUS_CODING with s1 A/A and s2 C/C, and snp2, with s1 A/A,
        // s2 G/G and an empty last cell.
        String out = path("kaks.txt");
        CalculateKaKsFromSNPMatrix.main(new String[] {"2", input("orf.txt", "name\tchr\tpos\tsyn\tnonsyn\nf1\tchr1\t100\t2\t7\n"),
                input("snps.txt", "snp\tflc\tx\ty\ts1\ts2\tz\tanno\nsnp1\tf1\t.\t.\tA/A\tC/C\t.\tSYNONYMOUS_CODING\nsnp2\tf1\t.\t.\tA/A\tG/G\t.\t\n"),
                out, path("roll.txt"), "1", "false"});
        // The expected row is matched after a newline so it must start a line, and its trailing
        // tab leaves later columns unchecked; the whole output serves as the failure message.
        Assert.assertTrue(read(out), read(out).contains("\nf1\tchr1\t100.0\t1.0\t1.0\t1.0\t2.0\t1\t0.5\t0.0\t"));
    }
}
