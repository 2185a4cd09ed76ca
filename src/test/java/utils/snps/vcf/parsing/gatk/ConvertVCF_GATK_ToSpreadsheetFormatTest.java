/*
 * Checks two things: that one GATK VCF data line, with a tab-separated sample list, becomes a
 * tab-separated spreadsheet row with the expected summary statistics, and that each SNP filter
 * accepts or rejects a SNP at its threshold. The four configuration tests pass a raw line through
 * configure and then through extract. configure runs SNPConfigurator.configureSNP and
 * SNPOutput.prepareLineForOutput, and extract reads chosen columns of the row back by fixed index.
 * The filter tests skip parsing: they set one field on an empty SNP and call filterSNP below,
 * above and exactly at the threshold. A true result is a pass.
 */
package utils.snps.vcf.parsing.gatk;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Assert;
import org.junit.Test;

import utils.entities.SNP;
import utils.snps.filtering.filters.HeterozygousSampleFilter;
import utils.snps.filtering.filters.MinorGenotypeCountFilter;
import utils.snps.filtering.filters.MinorGenotypeFreqFilter;
import utils.snps.filtering.filters.MissingDataFilter;
import utils.snps.filtering.filters.QUALFilter;
import utils.snps.filtering.filters.SNPFilter;
import utils.snps.filtering.filters.SampleDepthFilter;

/**
 * Each test builds its own SNP, so no result depends on the order the tests run in.
 */
public class ConvertVCF_GATK_ToSpreadsheetFormatTest {

	/**
	 * Holds 129 tab-separated names, the count every configuration test expects for totalNumSamp.
	 * This same list, in this order, is passed to both configureSNP and prepareLineForOutput, so
	 * it lines up with the genotype columns that follow FORMAT in each test line.
	 */
	String samplesStr =
			"BCC003	BCC103	BCC105	BCC107	BCC108	BCC110	BCC126	BCC131	BCC1481	BCC1487	BCC1488	BCC1494	BCC1503	BCC1589	BCC167	BCC168	BCC169	BCC182	BCC185	BCC190	BCC192	BCC195	BCC197	BCC21	BCC42	BCC51	BCC54	BCC761	FT226	FT388	FT411	FT414	FT519	FT520	FT521	FT523	FT524	FT525	FT539	FT549	FT553	FT554	FT555	FT561	HOR10103	HOR10130	HOR10152	HOR10280	HOR10350	HOR10360	HOR10410	HOR10551	HOR10609	HOR10610	HOR10627	HOR10705	HOR10761	HOR10782	HOR11317	HOR1133	HOR11403	HOR1192	HOR12762	HOR12830	HOR13416	HOR14153	HOR14279	HOR1431	HOR1463	HOR154	HOR1707	HOR1758	HOR1804	HOR1842	HOR203	HOR2351	HOR2458	HOR2462	HOR2465	HOR2766	HOR2777	HOR2785	HOR2792	HOR2800	HOR2808	HOR2829	HOR2854	HOR2867	HOR354	HOR383	HOR3938	HOR3950	HOR3959	HOR396	HOR4150	HOR4469	HOR454	HOR4720	HOR4724	HOR5702	HOR6360	HOR713	HOR7380	HOR742	HOR7436	HOR752	HOR756	HOR758	HOR7969	HOR8113	HOR8455	HOR8635	HOR8658	HOR8826	HOR8827	HOR8842	HOR902	HOR937	HOR9453	HOR9607	HOR9827	HOR9919	SBCC002	SBCC003	SBCC014	SBCC095	SBCC144	SBCC147	SBCC158";

	@Test
	public void testSNPConfiguration_chr1H_part1_14081() {
		/*
		 * No sample has the minor allele as its genotype
		 * Apart from the hets, the data present is homozygous major allele
		 */
		String testLineStr =
				"chr1H_part1	14081	.	A	T	1106.2	.	AC=10;AF=0.172;AN=58;BaseQRankSum=0.322;ClippingRankSum=-2.960e-01;DP=242;FS=1.695;"
				+ "InbreedingCoeff=-0.3855;MLEAC=15;MLEAF=0.259;MQ=47.66;MQRankSum=-7.420e-01;"
				+ "QD=11.17;ReadPosRankSum=-5.460e-01;SOR=0.883	GT:AD:DP:GQ:PL	./.:0,0:0	"
				+ "./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	0/1:3,2:5:51:51,0,68	./.:0,0:0	"
				+ "./.:0,0:0	./.:0,0:0	0/0:2,0:2:6:0,6,49	0/1:4,5:9:89:123,0,89	0/0:5,0:5:0:0,0,83	"
				+ "./.:0,0:0	0/0:15,0:15:0:0,0,244	./.:1,0:1	0/0:15,0:15:0:0,0,131	./.:0,0:0	./.:0,0:0	"
				+ "./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	"
				+ "0/0:2,0:2:6:0,6,49	0/1:11,5:16:73:73,0,253	./.:0,0:0	0/1:3,5:8:73:132,0,73	./.:0,0:0	"
				+ "./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	"
				+ "./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	"
				+ "0/0:4,0:4:9:0,9,135	./.:0,0:0	0/0:1,0:1:3:0,3,30	./.:0,0:0	./.:0,0:0	"
				+ "0/1:5,13:18:94:312,0,94	./.:0,0:0	./.:1,0:1	./.:0,0:0	./.:0,0:0	./.:0,0:0	"
				+ "./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	"
				+ "0/0:3,0:3:9:0,9,81	0/1:1,6:7:13:142,0,13	0/0:2,0:2:6:0,6,49	0/0:1,0:1:3:0,3,31	"
				+ "./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	"
				+ "./.:0,0:0	0/0:7,0:7:0:0,0,24	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	"
				+ "./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	"
				+ "./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:5,0:5	./.:0,0:0	0/0:3,0:3:0:0,0,16	./.:0,0:0	"
				+ "./.:0,0:0	./.:6,0:6	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	./.:0,0:0	"
				+ "./.:0,0:0	0/1:7,3:10:52:52,0,166	./.:0,0:0	./.:0,0:0	0/1:5,6:11:99:156,0,101	"
				+ "./.:0,0:0	0/0:2,0:2:6:0,6,49	0/0:10,0:10:0:0,0,160	./.:0,0:0	./.:0,0:0	"
				+ "./.:0,0:0	0/1:5,3:8:67:67,0,134	./.:0,0:0	0/0:5,0:5:15:0,15,148	./.:0,0:0	./.:0,0:0	"
				+ "./.:0,0:0	./.:3,0:3	0/0:18,0:18:0:0,0,46	./.:0,0:0	0/0:7,0:7:0:0,0,114	./.:0,0:0	"
				+ "./.:0,0:0	0/0:1,0:1:3:0,3,32	./.:0,0:0	0/0:1,0:1:3:0,3,32	0/1:4,3:7:74:74,0,94	./.:6,0:6	"
				+ "./.:0,0:0";

		// The FORMAT here is GT:AD:DP:GQ:PL, but missing calls such as './.:0,0:0' carry only
		// three sub-fields, so this line covers sample entries shorter than the FORMAT list.
		String result = configure(testLineStr, samplesStr);
		HashMap<String, Object> actualValues = extract(result);

		//confirm, with spot checks
		Assert.assertEquals(actualValues.get("chromo"), "chr1H_part1");
		// extract stores position as an Integer, so assertEquals(Object, Object) compares it by
		// equals with the autoboxed int literal; any other boxed type would fail here.
		Assert.assertEquals(actualValues.get("position"), 14081);
		Assert.assertEquals(((Float) actualValues.get("qualScore")).floatValue(), 1106.20f, 0.01d);
		// Of the 29 called samples, 11 have a DP of 8 or more, the same 8 passed as the last
		// argument in configure: 11 / 29 = 37.93%.
		Assert.assertEquals(((Float) actualValues.get("minCovPct")).floatValue(), 37.93f, 0.01d);
		// 100 of the 129 samples have no call: 100 / 129 = 77.519%, within 0.001 of 77.52.
		Assert.assertEquals(((Float) actualValues.get("missingPct")).floatValue(), 77.52f, 0.001d);
		Assert.assertEquals(actualValues.get("majorAllele"), 'A');
		Assert.assertEquals(actualValues.get("minorAllele"), 'T');
		Assert.assertEquals(actualValues.get("totalNumSamp"), 129);
		// Only entries with a called genotype count as data. A './.' entry still counts as missing
		// even when it carries reads, such as './.:5,0:5' or './.:1,0:1'.
		Assert.assertEquals(actualValues.get("numSampWithData"), 29);
		// Ten samples are 0/1 and none is 1/1, so a heterozygous call does not count toward the
		// minor-genotype total.
		Assert.assertEquals(actualValues.get("numSampWithMinorGenot"), 0);
		Assert.assertEquals(((Float) actualValues.get("minorGenotFreq")).floatValue(), 0f, 0.001d);
		Assert.assertEquals(actualValues.get("numHets"), 10);
		// 10 hets out of 29 called samples is 34.4827...; with a 0.001 tolerance this passes only
		// if the row holds the value rounded to 34.48. The denominator is samples with data, not
		// all 129, which would give 7.75.
		Assert.assertEquals(((Float) actualValues.get("pctHetSamples")).floatValue(), 34.48f, 0.001d);
	}

	/**
	 * A fully called line in the longer GT:AD:DP:GQ:PGT:PID:PL layout, where PGT and PID are '.'
	 * or phased values such as '0|1', so each sample entry has seven sub-fields.
	 */
	@Test
	public void testSNPConfiguration_chr1H_part1_42355() {
		String testLineStr =
				"chr1H_part1	42355	.	C	G	8922.14	.	AC=9;AF=0.035;AN=258;BaseQRankSum=-1.420e+00;ClippingRankSum=0.303;DP=5108;FS=1.109;InbreedingCoeff=0.1957;"
				+ "MLEAC=9;MLEAF=0.035;MQ=60.00;MQRankSum=0.013;QD=29.94;ReadPosRankSum=1.30;SOR=0.492	"
				+ "GT:AD:DP:GQ:PGT:PID:PL	0/0:36,0:36:99:.:.:0,102,1530	0/0:43,0:43:99:.:.:0,102,1530	"
				+ "0/0:34,0:34:93:.:.:0,93,1395	0/0:32,0:32:93:.:.:0,93,1035	0/0:96,0:96:99:.:.:0,120,1800	"
				+ "0/0:34,0:34:99:.:.:0,99,1298	0/1:4,20:24:67:.:.:554,0,67	0/0:62,0:62:99:.:.:0,120,1800	"
				+ "0/0:43,0:43:99:.:.:0,102,1530	0/0:38,0:38:99:.:.:0,99,1193	0/0:34,0:34:99:.:.:0,99,1228	"
				+ "0/0:43,0:43:99:.:.:0,118,1651	0/0:38,0:38:99:.:.:0,108,1250	0/0:34,0:34:99:.:.:0,99,1403	"
				+ "0/0:45,0:45:99:.:.:0,101,1480	0/0:36,0:36:99:.:.:0,99,1485	0/0:45,0:45:99:.:.:0,99,1485	"
				+ "0/0:34,0:34:99:.:.:0,99,1305	0/0:41,0:41:99:.:.:0,99,1485	0/0:41,0:41:99:.:.:0,102,1530	"
				+ "0/0:41,0:41:99:.:.:0,99,1368	0/0:39,0:39:99:.:.:0,102,1530	0/0:40,0:40:99:.:.:0,102,1394	"
				+ "0/0:39,0:39:99:.:.:0,102,1530	0/0:35,0:35:99:.:.:0,102,1082	0/0:40,0:40:99:.:.:0,102,1530	"
				+ "0/0:34,0:34:99:.:.:0,99,1090	0/0:40,0:40:99:.:.:0,108,1620	0/0:34,0:34:99:.:.:0,99,1182	"
				+ "0/1:6,35:41:99:0|1:42343_GCCCCTC_G:988,0,245	0/0:37,0:37:99:.:.:0,99,1426	"
				+ "0/0:45,0:45:99:.:.:0,108,1620	0/0:34,0:34:99:.:.:0,99,1485	0/0:51,2:53:93:.:.:0,93,1742	"
				+ "0/0:42,0:42:99:.:.:0,102,1530	0/0:33,0:33:99:.:.:0,99,1054	1/1:1,42:43:84:1|1:42343_GCCCCTC_G:1845,84,0	"
				+ "0/0:39,0:39:99:.:.:0,99,1485	0/0:39,0:39:99:.:.:0,99,1201	0/0:126,0:126:99:.:.:0,120,1800	"
				+ "0/0:45,0:45:99:.:.:0,102,1530	0/1:6,49:55:57:.:.:1377,0,57	0/0:33,0:33:99:.:.:0,99,984	"
				+ "0/0:35,0:35:99:.:.:0,102,1179	0/0:44,0:44:99:.:.:0,114,1710	0/0:36,0:36:99:.:.:0,102,1372	"
				+ "0/0:39,0:39:99:.:.:0,102,1530	0/0:39,0:39:99:.:.:0,99,1201	0/0:39,0:39:99:.:.:0,99,1485	"
				+ "0/0:34,0:34:99:.:.:0,99,1485	0/0:34,0:34:99:.:.:0,99,1193	0/0:36,0:36:99:.:.:0,102,1320	"
				+ "0/0:49,0:49:99:.:.:0,105,1575	0/0:39,0:39:99:.:.:0,99,1485	0/1:3,22:25:99:0|1:42343_GCCCCTC_G:541,0,99	"
				+ "0/0:34,0:34:99:.:.:0,102,1101	0/0:17,0:17:51:.:.:0,51,579	0/0:38,0:38:99:.:.:0,102,1272	"
				+ "0/0:36,0:36:99:.:.:0,99,1485	0/0:35,0:35:99:.:.:0,99,1346	0/0:40,0:40:99:.:.:0,120,1284	"
				+ "0/0:28,0:28:81:.:.:0,81,914	0/0:34,0:34:99:.:.:0,99,1042	0/0:34,0:34:99:.:.:0,99,1485	"
				+ "0/0:41,0:41:99:.:.:0,99,1485	0/0:41,0:41:99:.:.:0,105,1504	0/0:42,0:42:99:.:.:0,117,1755	"
				+ "0/0:34,0:34:99:.:.:0,99,1485	0/0:33,0:33:99:.:.:0,99,971	0/0:30,0:30:81:.:.:0,81,1215	"
				+ "0/0:39,0:39:99:.:.:0,105,1575	0/1:4,28:32:99:0|1:42343_GCCCCTC_G:818,0,124	"
				+ "0/0:44,0:44:99:.:.:0,99,1485	0/0:40,0:40:99:.:.:0,102,1390	0/0:33,0:33:99:.:.:0,99,1101	"
				+ "0/0:43,0:43:99:.:.:0,105,1575	0/1:3,35:38:21:0|1:42343_GCCCCTC_G:1461,0,21	0/0:47,0:47:99:.:.:0,99,1485	"
				+ "0/1:4,36:40:99:0|1:42343_GCCCCTC_G:1500,0,350	0/0:33,0:33:84:.:.:0,84,1260	"
				+ "0/0:34,0:34:99:.:.:0,99,1038	0/0:37,0:37:99:.:.:0,105,1200	0/0:38,0:38:99:.:.:0,102,1297	"
				+ "0/0:50,0:50:99:.:.:0,114,1710	0/0:41,0:41:99:.:.:0,111,1665	0/0:39,0:39:99:.:.:0,99,1485	"
				+ "0/0:35,0:35:99:.:.:0,99,1338	0/0:40,0:40:99:.:.:0,102,1530	0/0:36,0:36:99:.:.:0,99,1485	"
				+ "0/0:35,0:35:99:.:.:0,99,1464	0/0:39,0:39:99:.:.:0,99,1319	0/0:41,0:41:99:.:.:0,108,1620	"
				+ "0/0:37,0:37:99:.:.:0,102,1530	0/0:39,0:39:99:.:.:0,105,1575	0/0:34,0:34:99:.:.:0,102,1109	"
				+ "0/0:34,0:34:99:.:.:0,99,1485	0/0:37,0:37:99:.:.:0,99,1485	0/0:41,0:41:99:.:.:0,99,1485	"
				+ "0/0:38,0:38:99:.:.:0,105,1575	0/0:27,0:27:72:.:.:0,72,1080	0/0:35,0:35:99:.:.:0,102,1153	"
				+ "0/0:36,0:36:99:.:.:0,102,1221	0/0:37,0:37:99:.:.:0,105,1575	0/0:17,0:17:45:.:.:0,45,675	"
				+ "0/0:41,0:41:99:.:.:0,99,1423	0/0:42,0:42:99:.:.:0,99,1485	0/0:34,0:34:99:.:.:0,99,1065	"
				+ "0/0:35,0:35:99:.:.:0,99,1145	0/0:33,0:33:99:.:.:0,99,1095	0/0:46,0:46:99:.:.:0,105,1575	"
				+ "0/0:50,0:50:99:.:.:0,99,1485	0/0:37,0:37:99:.:.:0,102,1373	0/0:59,0:59:99:.:.:0,120,1800	"
				+ "0/0:33,0:33:99:.:.:0,99,1084	0/0:42,0:42:99:.:.:0,101,1274	0/0:25,0:25:72:.:.:0,72,836	"
				+ "0/0:42,0:42:99:.:.:0,102,1530	0/0:45,0:45:99:.:.:0,101,1443	0/0:35,0:35:99:.:.:0,99,1152	"
				+ "0/0:13,0:13:33:.:.:0,33,495	0/0:34,0:34:99:.:.:0,99,1485	0/0:64,0:64:99:.:.:0,120,1800	"
				+ "0/0:36,0:36:99:.:.:0,102,1530	0/0:34,0:34:99:.:.:0,99,1117	0/0:96,0:96:99:.:.:0,120,1800	"
				+ "0/0:34,0:34:99:.:.:0,99,1485	0/0:39,0:39:99:.:.:0,99,1328	0/0:33,0:33:99:.:.:0,99,1086	"
				+ "0/0:54,0:54:99:.:.:0,114,1710";

		String result = configure(testLineStr, samplesStr);
		HashMap<String, Object> actualValues = extract(result);

		//confirm, with spot checks
		Assert.assertEquals(actualValues.get("chromo"), "chr1H_part1");
		Assert.assertEquals(actualValues.get("position"), 42355);
		Assert.assertEquals(((Float) actualValues.get("qualScore")).floatValue(), 8922.14f, 0.01d);
		// Every sample has a DP of at least 8, the lowest being 13, so coverage is 100%.
		Assert.assertEquals(((Float) actualValues.get("minCovPct")).floatValue(), 100f, 0.01d);
		Assert.assertEquals(((Float) actualValues.get("missingPct")).floatValue(), 0.0f, 0.001d);
		Assert.assertEquals(actualValues.get("majorAllele"), 'C');
		Assert.assertEquals(actualValues.get("minorAllele"), 'G');
		Assert.assertEquals(actualValues.get("totalNumSamp"), 129);
		Assert.assertEquals(actualValues.get("numSampWithData"), 129);
		// One sample is 1/1 while seven are 0/1, and only the homozygous call counts here. 1 / 129
		// = 0.775%, within 0.01 of 0.78.
		Assert.assertEquals(actualValues.get("numSampWithMinorGenot"), 1);
		Assert.assertEquals(((Float) actualValues.get("minorGenotFreq")).floatValue(), 0.78f, 0.01d);
		Assert.assertEquals(actualValues.get("numHets"), 7);
		// 7 / 129 = 5.426%; with a 0.001 tolerance this passes only if the row holds 5.43.
		Assert.assertEquals(((Float) actualValues.get("pctHetSamples")).floatValue(), 5.43f, 0.001d);
	}

	/**
	 * Two samples lack a genotype, one of them './.:7,0:7' with reads, so the percentages below
	 * are taken over 127 samples.
	 */
	@Test
	public void testSNPConfiguration_chr1H_part1_268889() {
		String testLineStr =
				"chr1H_part1	268889	.	A	G	10665.41	.	AC=37;AF=0.146;AN=254;BaseQRankSum=1.60;ClippingRankSum=0.492;DP=2283;FS=1.431;InbreedingCoeff=0.7568;"
				+ "MLEAC=38;MLEAF=0.150;MQ=60.00;MQRankSum=0.315;QD=29.79;ReadPosRankSum=0.763;SOR=1.174	GT:AD:DP:GQ:PL	0/0:19,0:19:57:0,57,554	0/0:14,0:14:15:0,15,225	"
				+ "./.:7,0:7	0/0:9,0:9:6:0,6,90	0/0:15,0:15:18:0,18,270	0/0:17,0:17:45:0,45,675	0/0:34,0:34:99:0,99,1045	0/0:20,0:20:57:0,57,855	0/0:26,0:26:72:0,72,1080	0/0:31,0:31:90:0,90,1350	"
				+ "0/0:27,0:27:81:0,81,935	0/0:19,0:19:57:0,57,648	0/0:12,0:12:12:0,12,180	0/0:22,0:22:60:0,60,682	0/0:17,0:17:48:0,48,720	0/0:18,0:18:48:0,48,720	0/0:16,0:16:6:0,6,90	1/1:0,14:14:42:442,42,0	0/0:10,0:10:6:0,6,90	0/0:15,0:15:18:0,18,270	"
				+ "0/0:9,0:9:12:0,12,180	0/0:12,0:12:12:0,12,180	0/0:17,0:17:15:0,15,225	0/0:8,0:8:9:0,9,135	0/0:17,0:17:51:0,51,524	0/0:10,0:10:12:0,12,180	0/0:28,0:28:81:0,81,1215	0/0:32,0:32:87:0,87,1305	"
				+ "0/0:20,0:20:60:0,60,630	0/1:2,16:18:10:502,0,10	0/0:10,0:10:0:0,0,240	0/0:10,0:10:3:0,3,45	0/0:27,0:27:81:0,81,841	0/0:10,0:10:3:0,3,45	0/0:16,0:16:18:0,18,270	0/0:16,0:16:15:0,15,422	"
				+ "1/1:0,22:22:66:738,66,0	0/0:3,0:3:6:0,6,90	0/0:21,0:21:60:0,60,900	0/0:11,0:11:30:0,30,450	0/0:31,0:31:60:0,60,835	1/1:0,15:15:45:499,45,0	0/0:6,0:6:12:0,12,180	0/0:14,0:14:6:0,6,90	"
				+ "0/0:10,0:10:15:0,15,225	0/0:23,0:23:48:0,48,603	0/0:6,0:6:3:0,3,45	0/0:7,0:7:9:0,9,135	0/0:9,0:9:0:0,0,223	0/0:21,0:21:60:0,60,678	0/0:15,0:15:45:0,45,469	0/0:16,0:16:16:0,16,398	0/0:18,0:18:19:0,19,470	"
				+ "0/0:9,0:9:3:0,3,45	1/1:2,24:26:29:690,29,0	1/1:1,19:20:27:592,27,0	0/0:6,0:6:3:0,3,45	0/0:26,0:26:72:0,72,1080	0/0:5,0:5:3:0,3,45	0/0:22,0:22:63:0,63,945	1/1:1,11:12:5:342,5,0	"
				+ "./.:0,0:0	0/0:26,0:26:72:0,72,1080	0/0:30,0:30:84:0,84,1260	0/0:5,0:5:12:0,12,180	0/0:7,0:7:6:0,6,90	0/0:6,0:6:6:0,6,90	0/0:18,0:18:48:0,48,720	1/1:0,15:15:45:477,45,0	0/0:19,0:19:57:0,57,591	0/0:30,0:30:90:0,90,915	1/1:1,24:25:65:816,65,0	"
				+ "0/0:17,0:17:51:0,51,561	0/0:17,0:17:48:0,48,720	0/0:20,0:20:60:0,60,626	0/0:12,0:12:12:0,12,180	1/1:0,13:13:39:448,39,0	0/0:35,0:35:96:0,96,1440	1/1:1,25:26:51:770,51,0	1/1:0,10:10:30:313,30,0	"
				+ "0/0:27,0:27:81:0,81,793	0/0:21,0:21:60:0,60,900	0/0:11,0:11:12:0,12,180	0/0:7,0:7:6:0,6,90	0/0:22,0:22:60:0,60,900	0/0:25,0:25:72:0,72,1080	0/0:34,0:34:99:0,99,1485	0/0:30,0:30:81:0,81,1215	"
				+ "0/0:5,0:5:3:0,3,45	0/0:24,0:24:72:0,72,822	0/0:13,0:13:12:0,12,180	0/0:13,0:13:39:0,39,404	0/0:37,0:37:75:0,75,1088	1/1:2,21:23:5:668,5,0	0/0:18,0:18:54:0,54,608	"
				+ "1/1:0,15:15:45:471,45,0	1/1:0,11:11:33:351,33,0	0/0:5,0:5:3:0,3,45	0/0:35,0:35:99:0,99,1485	0/0:17,0:17:12:0,12,180	0/0:12,0:12:9:0,9,135	0/0:20,0:20:60:0,60,636	0/0:4,0:4:6:0,6,90	0/0:3,0:3:3:0,3,45	"
				+ "0/0:34,0:34:99:0,99,1485	1/1:1,43:44:99:1367,100,0	0/0:33,0:33:63:0,63,996	0/0:22,0:22:60:0,60,695	1/1:0,9:9:27:316,27,0	1/1:0,14:14:42:453,42,0	0/0:7,0:7:6:0,6,90	0/0:8,0:8:24:0,24,236	"
				+ "0/0:28,0:28:84:0,84,853	0/0:31,0:31:81:0,81,1215	1/1:0,26:26:78:847,78,0	0/0:14,0:14:18:0,18,270	0/0:5,0:5:6:0,6,90	0/0:16,0:16:48:0,48,507	0/0:16,0:16:45:0,45,675	0/0:10,0:10:12:0,12,180	0/0:33,0:33:99:0,99,1020	0/0:12,0:12:33:0,33,495	"
				+ "0/0:22,0:22:60:0,60,900	0/0:30,0:30:90:0,90,942	0/0:27,0:27:81:0,81,838	0/0:20,0:20:54:0,54,810	0/0:28,0:28:81:0,81,1215	0/0:22,0:22:63:0,63,945	0/0:12,0:12:15:0,15,225";

		String result = configure(testLineStr, samplesStr);
		HashMap<String, Object> actualValues = extract(result);

		//confirm, with spot checks
		Assert.assertEquals(actualValues.get("chromo"), "chr1H_part1");
		Assert.assertEquals(actualValues.get("position"), 268889);
		Assert.assertEquals(((Float) actualValues.get("qualScore")).floatValue(), 10665.41f, 0.01d);
		Assert.assertEquals(((Float) actualValues.get("minCovPct")).floatValue(), 87.40f, 0.01d);
		// 2 / 129 = 1.550%.
		Assert.assertEquals(((Float) actualValues.get("missingPct")).floatValue(), 1.55f, 0.01d);
		Assert.assertEquals(actualValues.get("majorAllele"), 'A');
		Assert.assertEquals(actualValues.get("minorAllele"), 'G');
		Assert.assertEquals(actualValues.get("totalNumSamp"), 129);
		Assert.assertEquals(actualValues.get("numSampWithData"), 127);
		// The 18 samples counted here are the 1/1 calls; the lone 0/1 is counted as a het instead.
		Assert.assertEquals(actualValues.get("numSampWithMinorGenot"), 18);
		// 18 / 127 = 14.17%. The expected value is a double literal, so the float is widened and
		// the three-double assertEquals overload is used.
		Assert.assertEquals(((Float) actualValues.get("minorGenotFreq")).floatValue(), 14.17, 0.01d);
		Assert.assertEquals(actualValues.get("numHets"), 1);
		// 1 / 127 = 0.787%, within 0.01 of 0.79.
		Assert.assertEquals(((Float) actualValues.get("pctHetSamples")).floatValue(), 0.79f, 0.01d);
	}

	/**
	 * Another fully called line with the PGT:PID layout. Homozygous minor calls appear both with
	 * phased '1|1' PGT and PID values and with '.' placeholders, and both kinds count toward the
	 * seven.
	 */
	@Test
	public void testSNPConfiguration_chr1H_part1_1928562() {
		String testLineStr =
				"chr1H_part1	1928562	.	C	G	7936.76	.	AC=15;AF=0.058;AN=258;BaseQRankSum=-1.179e+00;ClippingRankSum=-1.020e-01;DP=3675;FS=3.851;"
				+ "InbreedingCoeff=0.9491;MLEAC=15;MLEAF=0.058;MQ=60.00;MQRankSum=0.337;QD=32.42;ReadPosRankSum=-1.440e-01;SOR=0.657	"
				+ "GT:AD:DP:GQ:PGT:PID:PL	0/0:11,0:11:30:.:.:0,30,450	0/0:19,0:19:54:.:.:0,54,810	0/0:33,0:33:86:.:.:0,86,964	"
				+ "0/0:26,0:26:55:.:.:0,55,692	0/0:32,0:32:96:.:.:0,96,1050	1/1:0,20:20:63:1|1:1928562_C_G:913,63,0	0/0:38,0:38:99:.:.:0,99,1111	"
				+ "0/0:18,0:18:54:.:.:0,54,580	0/0:32,0:32:90:.:.:0,90,1350	0/0:25,0:25:75:.:.:0,75,795	0/0:37,0:37:99:.:.:0,105,1189	0/0:31,0:31:81:.:.:0,81,1215	0/0:38,0:38:99:.:.:0,105,1575	"
				+ "0/0:35,0:35:99:.:.:0,99,1485	0/0:29,0:29:87:.:.:0,87,961	0/0:25,0:25:69:.:.:0,69,1035	0/0:22,0:22:63:.:.:0,63,704	1/1:2,35:37:24:1|1:1928562_C_G:1428,24,0	0/0:18,0:18:51:.:.:0,51,765	"
				+ "0/0:34,0:34:69:.:.:0,69,1027	0/0:35,0:35:99:.:.:0,99,1228	0/0:34,0:34:90:.:.:0,90,1350	0/0:25,0:25:66:.:.:0,66,990	0/0:12,0:12:27:.:.:0,27,405	0/0:20,0:20:60:.:.:0,60,637	"
				+ "0/0:9,0:9:27:.:.:0,27,277	0/0:19,0:19:51:.:.:0,51,765	0/0:32,0:32:90:.:.:0,90,1350	0/0:31,0:31:90:.:.:0,90,1350	0/1:2,24:26:12:.:.:955,0,12	0/0:22,0:22:66:.:.:0,66,696	"
				+ "0/0:34,0:34:99:.:.:0,99,1485	0/0:28,0:28:81:.:.:0,81,1215	0/0:33,0:33:99:.:.:0,99,1084	0/0:20,0:20:60:.:.:0,60,661	0/0:19,0:19:54:.:.:0,54,810	0/0:23,0:23:54:.:.:0,54,810	"
				+ "0/0:36,0:36:99:.:.:0,99,1485	0/0:30,0:30:87:.:.:0,87,1305	0/0:28,0:28:81:.:.:0,81,1215	0/0:22,0:22:60:.:.:0,60,686	0/0:30,0:30:70:.:.:0,70,966	0/0:33,0:33:93:.:.:0,93,1395	"
				+ "0/0:19,0:19:57:.:.:0,57,584	0/0:32,0:32:90:.:.:0,90,1350	0/0:20,0:20:60:.:.:0,60,637	0/0:28,0:28:75:.:.:0,75,1125	0/0:33,0:33:90:.:.:0,90,1350	0/0:32,0:32:90:.:.:0,90,1350	"
				+ "0/0:33,0:33:99:.:.:0,99,1038	1/1:1,24:25:41:.:.:736,41,0	0/0:20,0:20:60:.:.:0,60,597	0/0:55,0:55:99:.:.:0,120,1800	0/0:39,0:39:99:.:.:0,99,1485	0/0:36,0:36:99:.:.:0,108,1077	"
				+ "0/0:38,0:38:99:.:.:0,102,1406	0/0:20,0:20:60:.:.:0,60,625	0/0:22,0:22:51:.:.:0,51,765	0/0:40,0:40:89:.:.:0,89,1226	0/0:14,0:14:39:.:.:0,39,585	0/0:38,0:38:99:.:.:0,99,1485	"
				+ "0/0:17,0:17:51:.:.:0,51,522	0/0:20,0:20:60:.:.:0,60,641	0/0:34,0:34:99:.:.:0,102,1082	0/0:20,0:20:57:.:.:0,57,855	0/0:26,0:26:72:.:.:0,72,1080	"
				+ "1/1:0,11:11:33:1|1:1928562_C_G:495,33,0	0/0:19,0:19:54:.:.:0,54,810	0/0:24,0:24:72:.:.:0,72,728	0/0:26,0:26:75:.:.:0,75,1125	0/0:24,0:24:72:.:.:0,72,781	"
				+ "0/0:34,0:34:84:.:.:0,84,1260	0/0:27,0:27:81:.:.:0,81,825	0/0:29,0:29:84:.:.:0,84,1260	0/0:40,0:40:99:.:.:0,108,1620	0/0:27,0:27:81:.:.:0,81,885	1/1:0,29:29:87:1|1:1928562_C_G:1285,87,0	"
				+ "0/0:24,0:24:72:.:.:0,72,773	1/1:1,33:34:57:1|1:1928562_C_G:1424,57,0	0/0:22,0:22:60:.:.:0,60,900	0/0:28,0:28:72:.:.:0,72,1080	0/0:27,0:27:81:.:.:0,81,865	0/0:37,0:37:99:.:.:0,99,1485	"
				+ "0/0:33,0:33:81:.:.:0,81,1215	0/0:24,0:24:72:.:.:0,72,727	0/0:24,0:24:69:.:.:0,69,1035	0/0:34,0:34:99:.:.:0,99,1485	0/0:33,0:33:99:.:.:0,99,1094	0/0:31,0:31:93:.:.:0,93,983	"
				+ "0/0:42,0:42:99:.:.:0,105,1511	0/0:24,0:24:60:.:.:0,60,900	0/0:24,0:24:72:.:.:0,72,774	0/0:36,0:36:99:.:.:0,99,1485	0/0:24,0:24:72:.:.:0,72,781	0/0:35,0:35:96:.:.:0,96,1440	"
				+ "0/0:39,0:39:99:.:.:0,99,1485	0/0:15,0:15:45:.:.:0,45,459	0/0:34,0:34:99:.:.:0,99,1485	0/0:28,0:28:72:.:.:0,72,1080	0/0:27,0:27:69:.:.:0,69,1035	"
				+ "0/0:31,0:31:90:.:.:0,90,1350	0/0:39,0:39:99:.:.:0,108,1620	0/0:24,0:24:69:.:.:0,69,1035	0/0:11,0:11:33:.:.:0,33,346	1/1:0,27:27:81:.:.:958,81,0	0/0:51,0:51:99:.:.:0,120,1800	"
				+ "0/0:25,0:25:72:.:.:0,72,832	0/0:31,0:31:75:.:.:0,75,1125	0/0:30,0:30:78:.:.:0,78,1170	0/0:19,0:19:54:.:.:0,54,810	0/0:31,0:31:90:.:.:0,90,1010	"
				+ "0/0:22,0:22:60:.:.:0,60,696	0/0:39,0:39:99:.:.:0,102,1494	0/0:24,0:24:37:.:.:0,37,752	0/0:30,0:30:90:.:.:0,90,935	0/0:22,0:22:60:.:.:0,60,900	0/0:75,0:75:99:.:.:0,120,1800	"
				+ "0/0:18,0:18:51:.:.:0,51,765	0/0:34,0:34:99:.:.:0,102,1063	0/0:19,0:19:57:.:.:0,57,624	0/0:29,0:29:87:.:.:0,87,934	0/0:34,0:34:99:.:.:0,99,1121	0/0:24,0:24:69:.:.:0,69,1035	"
				+ "0/0:32,0:32:84:.:.:0,84,1260	0/0:19,0:19:54:.:.:0,54,810	0/0:33,0:33:90:.:.:0,90,1350	0/0:29,0:29:78:.:.:0,78,1170	0/0:43,0:43:99:.:.:0,111,1515	0/0:37,0:37:96:.:.:0,96,1440";

		// All 129 samples are called here, so every percentage below uses 129 as its denominator.
		String result = configure(testLineStr, samplesStr);
		HashMap<String, Object> actualValues = extract(result);

		//confirm, with spot checks
		Assert.assertEquals(actualValues.get("chromo"), "chr1H_part1");
		Assert.assertEquals(actualValues.get("position"), 1928562);
		Assert.assertEquals(((Float) actualValues.get("qualScore")).floatValue(), 7936.76f, 0.01d);
		Assert.assertEquals(((Float) actualValues.get("minCovPct")).floatValue(), 100f, 0.01d);
		Assert.assertEquals(((Float) actualValues.get("missingPct")).floatValue(), 0f, 0.01d);
		Assert.assertEquals(actualValues.get("majorAllele"), 'C');
		Assert.assertEquals(actualValues.get("minorAllele"), 'G');
		Assert.assertEquals(actualValues.get("totalNumSamp"), 129);
		Assert.assertEquals(actualValues.get("numSampWithData"), 129);
		// The seven are all 1/1 calls; the single 0/1 at 2,24 reads goes to numHets instead.
		Assert.assertEquals(actualValues.get("numSampWithMinorGenot"), 7);
		// 7 / 129 = 5.426%, within 0.01 of 5.42.
		Assert.assertEquals(((Float) actualValues.get("minorGenotFreq")).floatValue(), 5.42, 0.01d);
		Assert.assertEquals(actualValues.get("numHets"), 1);
		// 1 / 129 = 0.775%, within 0.01 of 0.78.
		Assert.assertEquals(((Float) actualValues.get("pctHetSamples")).floatValue(), 0.78f, 0.01d);
	}

	/**
	 * HeterozygousSampleFilter treats its argument as a maximum percentage: 1.9 passes, 2.1 fails,
	 * and exactly 2.0 still passes, so the boundary is inclusive.
	 */
	@Test
	public void testFilters_pctHetSamples() {

		// The SNP is never configured, so only pctHets carries a value set by this test; the same
		// object is reused and changed between calls.
		SNP testSNP = new SNP();
		SNPFilter filter = new HeterozygousSampleFilter(2.0f);

		boolean filter1Result;
		boolean filter2Result;
		boolean filter3Result;

		testSNP.pctHets = 1.9f;
		filter1Result = filter.filterSNP(testSNP);
		Assert.assertEquals(filter1Result, true);
		testSNP.pctHets = 2.1f;
		filter2Result = filter.filterSNP(testSNP);
		Assert.assertEquals(filter2Result, false);
		testSNP.pctHets = 2.0f;
		filter3Result = filter.filterSNP(testSNP);
		Assert.assertEquals(filter3Result, true);
	}

	/**
	 * MinorGenotypeFreqFilter treats its argument as a minimum on
	 * pctSamplesWithMinorAlleleAsGenotype, with the value equal to the threshold accepted.
	 */
	@Test
	public void testFilters_MinorGenotypeFreq() {

		SNP testSNP = new SNP(); //empty
		testSNP.pctSamplesWithMinorAlleleAsGenotype = 5.1f;

		SNPFilter filter = new MinorGenotypeFreqFilter(5.0f);
		boolean filter1Result;
		boolean filter2Result;
		boolean filter3Result;

		filter1Result = filter.filterSNP(testSNP);
		Assert.assertEquals(filter1Result, true); //pass
		testSNP.pctSamplesWithMinorAlleleAsGenotype = 4.9f;
		filter2Result = filter.filterSNP(testSNP);
		Assert.assertEquals(filter2Result, false); //fail
		testSNP.pctSamplesWithMinorAlleleAsGenotype = 5.0f; //equal to threshold is OK
		filter3Result = filter.filterSNP(testSNP);
		Assert.assertEquals(filter3Result, true); //pass
	}

	/**
	 * MinorGenotypeCountFilter takes a float threshold and is checked against an integer count: 2
	 * passes, 0 fails and 1, equal to 1.0, passes.
	 */
	@Test
	public void testFilters_MinorGenotypeCount() {

		SNP testSNP = new SNP(); //empty
		testSNP.numberOfSamplesWithMinorAlleleAsGenotype = 2;

		SNPFilter filter = new MinorGenotypeCountFilter(1.0f);
		boolean filter1Result;
		boolean filter2Result;
		boolean filter3Result;

		filter1Result = filter.filterSNP(testSNP);
		Assert.assertEquals(filter1Result, true); //pass
		testSNP.numberOfSamplesWithMinorAlleleAsGenotype = 0;
		filter2Result = filter.filterSNP(testSNP);
		Assert.assertEquals(filter2Result, false); //fail
		testSNP.numberOfSamplesWithMinorAlleleAsGenotype = 1; //equal to threshold is OK
		filter3Result = filter.filterSNP(testSNP);
		Assert.assertEquals(filter3Result, true); //pass
	}

	/**
	 * MissingDataFilter treats its argument as a maximum on pctMissingSamples: 4.9 and 5.0 pass,
	 * 5.1 fails.
	 */
	@Test
	public void testFilters_pctMissingData() {

		SNP testSNP = new SNP();
		SNPFilter filter = new MissingDataFilter(5.0f);

		boolean filter1Result;
		boolean filter2Result;
		boolean filter3Result;

		testSNP.pctMissingSamples = 4.9f;
		filter1Result = filter.filterSNP(testSNP);
		Assert.assertEquals(filter1Result, true); //pass
		testSNP.pctMissingSamples = 5.1f;
		filter2Result = filter.filterSNP(testSNP);
		Assert.assertEquals(filter2Result, false); //fail - exceeds max threshold
		testSNP.pctMissingSamples = 5.0f;
		filter3Result = filter.filterSNP(testSNP);
		Assert.assertEquals(filter3Result, true); //pass
	}

	/**
	 * QUALFilter treats its argument as a minimum on qualityScore: 31 and 30 pass, 29 fails.
	 */
	@Test
	public void testFilters_QUAL() {

		SNP testSNP = new SNP();
		SNPFilter filter = new QUALFilter(30.0f);

		boolean filter1Result;
		boolean filter2Result;
		boolean filter3Result;

		testSNP.qualityScore = 31.0f;
		filter1Result = filter.filterSNP(testSNP);
		Assert.assertEquals(filter1Result, true); //pass
		testSNP.qualityScore = 29.0f;
		filter2Result = filter.filterSNP(testSNP);
		Assert.assertEquals(filter2Result, false); //fail - below min threshold
		testSNP.qualityScore = 30.0f;
		filter3Result = filter.filterSNP(testSNP);
		Assert.assertEquals(filter3Result, true); //pass
	}

	/**
	 * Only pctSamplesWithSufficientDepth is set, so these three calls check the 50.0 percentage
	 * boundary: 51 and 50 pass, 49 fails. The first argument, 8, is not varied here.
	 */
	@Test
	public void testFilters_SampleDepth() {

		SNP testSNP = new SNP();
		SNPFilter filter = new SampleDepthFilter(8, 50.0f);

		boolean filter1Result;
		boolean filter2Result;
		boolean filter3Result;

		testSNP.pctSamplesWithSufficientDepth = 51.0f;
		filter1Result = filter.filterSNP(testSNP);
		Assert.assertEquals(filter1Result, true); //pass
		testSNP.pctSamplesWithSufficientDepth = 49.0f;
		filter2Result = filter.filterSNP(testSNP);
		Assert.assertEquals(filter2Result, false); //fail - below min threshold
		testSNP.pctSamplesWithSufficientDepth = 50.0f;
		filter3Result = filter.filterSNP(testSNP);
		Assert.assertEquals(filter3Result, true); //pass
	}

	/**
	 * Runs the real pipeline on one VCF line. The raw text goes into vcfLine, configureSNP fills
	 * in the SNP's statistics from it, and prepareLineForOutput renders the tab-separated row. The
	 * same samplesList instance goes to both calls, so the names and genotype columns stay
	 * aligned. The false, 2 and 8 arguments are fixed for every test. The expected minCovPct
	 * values match a per-sample DP cutoff of 8.
	 */
	private String configure(String vcfLine, String samplesStr) {

		SNP testSNP = new SNP();
		// Set before configureSNP runs, because the new SNP holds nothing else the line could be
		// read from.
		testSNP.vcfLine = vcfLine;

		ArrayList<String> samplesList = parseSamplesList(samplesStr);

		SNPConfigurator.configureSNP(testSNP, false, samplesList, 2, 8);
		String result = SNPOutput.prepareLineForOutput(testSNP, samplesList);

		return result;
	}

	/**
	 * Splits the output row on tabs and boxes only the columns the tests assert on, keyed by short
	 * names. Index 0 and columns 4, 5, 8, 13 and 15 are never read. If SNPOutput changes its
	 * column layout, these fixed indexes read the wrong fields, or throw
	 * ArrayIndexOutOfBoundsException when the row has fewer than 19 columns.
	 */
	private HashMap<String, Object> extract(String result) {

		HashMap<String, Object> data =  new HashMap<>();

		String[] resultTokens = result.split("\t");

		data.put("chromo", resultTokens[1]);
		// Integer and Float are used to match the assertions: position and counts are compared by
		// equals with boxed ints, and percentages are cast to Float. A different boxed type would
		// fail the equals check or the cast.
		data.put("position", new Integer(resultTokens[2]));
		data.put("qualScore", new Float(resultTokens[3]));
		data.put("minCovPct", new Float(resultTokens[17]));
		data.put("missingPct", new Float(resultTokens[18]));
		// Only the first character is kept, boxed as a Character to compare with a char literal,
		// so a multi-base allele would be cut to its first base.
		data.put("majorAllele", resultTokens[6].charAt(0));
		data.put("minorAllele", resultTokens[7].charAt(0));
		data.put("totalNumSamp", new Integer(resultTokens[9]));
		data.put("numSampWithData", new Integer(resultTokens[10]));
		data.put("numSampWithMinorGenot", new Integer(resultTokens[14]));
		data.put("minorGenotFreq", new Float(resultTokens[16]));
		// Columns are read out of index order. The row runs 9 total samples, 10 with data, 11
		// hets, 12 het percent, 14 minor-genotype count, 16 its percent, 17 coverage percent and
		// 18 missing percent.
		data.put("numHets", new Integer(resultTokens[11]));
		data.put("pctHetSamples", new Float(resultTokens[12]));

		return data;
	}

	/**
	 * Keeps every tab-separated token in order, so list position i names the i-th genotype column.
	 * String.split drops trailing empty tokens but keeps an empty name between two adjacent tabs.
	 */
	private ArrayList<String> parseSamplesList(String line) {

		ArrayList<String> samplesList = new ArrayList<String>();

		String[] tokens = line.split("\t");

		for (int i = 0; i < tokens.length; i++) samplesList.add(tokens[i]);

		return samplesList;
	}

}
