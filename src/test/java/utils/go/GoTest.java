/*
 * Runs the two GO annotation converters through main and checks the per-gene table in <out>.txt
 * and the term listing in <out>.gmt; lines are sorted before comparing, which puts the lowercase
 * header row last.
 */
package utils.go;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import utils.ProgramTestBase;

public class GoTest extends ProgramTestBase {

	@Test
	public void goAnnotationFromBLAST() throws Exception {
		File go = write("at_go.txt", "!gaf-version: 2.0\n"
				+ "AT1G01010\tl1\tAT1G01010.1\tinvolved in\tregulation of transcription\tGO:0006355\n"
				+ "AT1G01010\tl1\tAT1G01010.1\tlocated in\tnucleus\tGO:0005634\n"
				+ "AT1G02020.2\tl2\tAT1G02020\tenables\tkinase activity\tGO:0016301\n"
				+ "AT1G03030\tl3\tAT1G03030\tlocated in\tnucleus\tGO:0005634\n");
		String cols = "\t80.0\t100\t20\t0\t1\t100\t1\t100\t1e-30\t150\t300\t400\t33\t33\t";
		// MSTRG.42.1 has two hits but only the first, AT1G01010, shows up; names become BART1_0-p
		// plus the middle number padded to five digits, 42 giving p00042.
		File blast = write("blast.txt", "MSTRG.42.1\tAT1G01010.1" + cols + "NAC domain protein\n"
				+ "MSTRG.42.1\tAT1G03030.1" + cols + "other\n"
				+ "MSTRG.7.2\tAT1G02020.1" + cols + "protein kinase\n"
				+ "MSTRG.123.1\tAT5G99999" + cols + "unknown protein\n");
		GO_Annotation_From_BLAST.main(new String[] { go.getPath(), blast.getPath(), path("out"), "AT" });
		// The hit's .1 suffix is dropped, and each GO id and term is followed by a semicolon, in
		// id order.
		assertEquals(Arrays.asList("BART1_0-p00007\tAT1G02020\tprotein kinase\tGO:0016301;\tkinase activity;",
				"BART1_0-p00042\tAT1G01010\tNAC domain protein\tGO:0005634;GO:0006355;\tnucleus;regulation of transcription;",
				"BART1_0-p00123\tAT5G99999\tunknown protein\tno GO annotation available",
				"gene\tgeneWithAnnotation_AT\tannotation_AT\tGO_IDs_AT\tGO_terms_AT"), sortedLines(path("out.txt")));
		assertEquals(Arrays.asList("GO:0005634\tnucleus\tBART1_0-p00042\t", "GO:0006355\tregulation of transcription\tBART1_0-p00042\t",
				"GO:0016301\tkinase activity\tBART1_0-p00007\t"), sortedLines(path("out.gmt")));
	}

	@Test
	public void parsePannzerOutput() throws Exception {
		File go = write("go.out", "qpid\tontology\tgoid\tdesc\tARGOT_score\n"
				+ "g1.t1\tBP\t6355\tregulation of transcription\t5.0\n"
				+ "g1.t2\tCC\t5634\tnucleus\t3.0\n"
				+ "g2.t1\tMF\t16301\tkinase activity\t2.0\n");
		File de = write("de.out", "qpid\ta\tb\tc\td\te\tf\tg\tdesc\n"
				+ "g1.t1\tx\tx\tx\tx\tx\tx\tx\tTranscription factor\n"
				+ "g3.t1\tx\tx\tx\tx\tx\tx\tx\tUnknown protein\n");
		// The two patterns take the gene and the transcript from each qpid, so g1.t1 and g1.t2
		// fold into one g1 row.
		ParsePannzerOutput.main(new String[] { go.getPath(), de.getPath(), path("pz"), "g[0-9]+", "g[0-9]+\\.t[0-9]+" });
		// Numeric ids get GO: and seven digits, 6355 giving GO:0006355; g2 lacks a description and
		// g3 has no GO rows, which leaves those fields empty.
		assertEquals(Arrays.asList("g1\tTranscription factor\tGO:0005634;GO:0006355;\tnucleus;regulation of transcription;",
				"g2\t\tGO:0016301;\tkinase activity;", "g3\tUnknown protein\t\t"), sortedLines(path("pz.txt")));
		assertEquals(Arrays.asList("GO:0005634\tnucleus\tg1\t", "GO:0006355\tregulation of transcription\tg1\t",
				"GO:0016301\tkinase activity\tg2\t"), sortedLines(path("pz.gmt")));
		assertEquals(3, ParsePannzerOutput.transcriptCount);
	}
}
