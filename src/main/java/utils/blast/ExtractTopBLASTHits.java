/*
 * Counts how often each amplicon is the top BLAST hit for a contig, reading fixed input paths.
 * Amplicon names from a FASTA file's headers start every count at zero. A plain-text BLAST report
 * is then scanned per Query= block, the top hit line is taken by position, its name and first
 * integer score are printed, and a known amplicon's count rises by one.
 */
package utils.blast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExtractTopBLASTHits {

	public static void main(String[] args) {
		try {
			File blastOutputFile = new File("C:\\Documents and Settings\\jdoe\\Desktop\\nextgen stuff\\rjones\\cap3 analysis\\v7\\truncated\\allContigs.blast.txt");
			File ampliconsFile = new File("C:\\Documents and Settings\\jdoe\\Desktop\\nextgen stuff\\rjones\\ampliconSeqs.fasta");
			File contigsFile = new File("C:\\Documents and Settings\\jdoe\\Desktop\\nextgen stuff\\rjones\\cap3 analysis\\v7\\truncated\\allContigs.msf.cap.contigs");
			System.out.println("=========parsing contigs===========");
			BufferedReader contigReader = new BufferedReader(new FileReader(contigsFile));
			Vector<String> contigNames = new Vector<String>();
			String cLine = contigReader.readLine();
			while ((cLine != null)) {
				if (cLine.startsWith(">")) {
					String contigName = cLine.substring(1).trim();
					contigNames.add(contigName);
				}
				cLine = contigReader.readLine();
			}
			System.out.println("=========parsing amplicons===========");
			BufferedReader ampliconReader = new BufferedReader(new FileReader(ampliconsFile));
			Hashtable<String,Integer>ampliconHash = new Hashtable<String,Integer>();
			String aLine = ampliconReader.readLine();
			while ((aLine != null)) {
				if (aLine.startsWith(">")) {
					String seqName = aLine.substring(1).trim();
					//skip the sequence line
					ampliconReader.readLine().trim();
					ampliconHash.put(seqName, 0);
				}
				aLine = ampliconReader.readLine();
			}
			
			
			
			System.out.println("=========parsing BLAST hits===========");
			
			System.out.println("top match -> contig:");
			BufferedReader blastoutputReader = new BufferedReader(new FileReader(blastOutputFile));
			String line = blastoutputReader.readLine();
			while ((line != null)) {
				if (line.startsWith("Query=")) {
					// The contig name is everything after the first space of the Query= line.
					String contigName = line.substring(line.indexOf(" ")).trim();
					// Seven lines are skipped to land on the first hit summary line, which relies
					// on the report keeping that fixed layout.
					for (int i=0; i < 7; i++) {
						blastoutputReader.readLine();
					}
					String topAmpliconName = blastoutputReader.readLine();
					try {
						int bitScore = -1;
						
							// Takes the first run of digits preceded by whitespace as the bit
							// score, so ampX   812   0.0 gives 812.
							Pattern p = Pattern.compile("\\s\\d+");
							Matcher m = p.matcher(topAmpliconName);
							// With no match, group throws IllegalStateException and the contig is
							// reported as no match.
							m.find();
							String group = m.group();
							bitScore = Integer.parseInt(group.trim());
						// A line without a space throws StringIndexOutOfBoundsException here,
						// which is also reported as no match.
						topAmpliconName = topAmpliconName.substring(0,topAmpliconName.indexOf(" "));
						if (ampliconHash.get(topAmpliconName) != null) {
							System.out.println(contigName + "\t" + topAmpliconName + "\t" + bitScore);
							int matchCount = (ampliconHash.get(topAmpliconName)).intValue();
							ampliconHash.put(topAmpliconName, new Integer(matchCount+1));
						}
					} catch (StringIndexOutOfBoundsException e) {
						System.out.println(contigName + "\t no match");
					} catch (IllegalStateException e) {
						System.out.println(contigName + "\t no match");
					}
				
				}
				line = blastoutputReader.readLine();
			}
			System.out.println("==========================multiplicity of matches:============================");
			// Hashtable key order is unspecified, so the counts may print in any order.
			for (String contig : ampliconHash.keySet()) {
				System.out.println(contig + "\t" + ampliconHash.get(contig));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
