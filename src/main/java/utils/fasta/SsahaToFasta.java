/*
 * Builds a FASTA file from three fixed files: a subject file, a multi-entry query FASTA, and a
 * space-separated SSAHA match table. The subject entry is written first. It is followed by each
 * query sequence whose match line names the subject in its sixth column, found by the query name
 * in the second column. All output is collected in one buffer, printed to the console and then
 * written to the output file in a single write.
 */
package utils.fasta;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Hashtable;

public class SsahaToFasta {

	public static void main(String[] args) {
		try {
			
			File subjectFile = new File("C:\\Documents and Settings\\user1\\Desktop\\nextgen stuff\\projectA\\ssahaAnalysis\\subjectABC00374.fasta");
			File queryFile = new File("C:\\Documents and Settings\\user1\\Desktop\\nextgen stuff\\projectA\\ssahaAnalysis\\good_ABC00374.msf");
			File ssahaFile = new File("C:\\Documents and Settings\\user1\\Desktop\\nextgen stuff\\projectA\\ssahaAnalysis\\ssaha_output_sugar.txt");
			File outputFile = new File("C:\\Documents and Settings\\user1\\Desktop\\nextgen stuff\\projectA\\ssahaAnalysis\\ssaha_alignment.fasta");
			
			StringBuffer outputBuf = new StringBuffer();
			
			// 1. read in subject sequence name and subject sequence
			BufferedReader subjectReader = new BufferedReader(new FileReader(subjectFile));
			// The subject file must hold the header on its first line and the whole sequence on
			// its second; substring(1) drops the leading '>', and any further sequence lines are
			// not read.
			String subjectSeqName = subjectReader.readLine().substring(1).trim();
			String subjectSeq = subjectReader.readLine().trim();
			System.out.println(subjectSeqName);
			System.out.println(subjectSeq);
						
			// 2. parse consensus sequences
			Hashtable<String,String> querySeqs = new Hashtable<String,String>();
			
			BufferedReader queryReader = new BufferedReader(new FileReader(queryFile));
			String line = queryReader.readLine();
			while (line != null) {
				if (line.startsWith(">")) {
					String sequence = "";
					// The name runs up to the first space; a header line with no space is the name whole.
					int spaceIndex = line.indexOf(" ");
					// For example, ">contig5 len=300" gives the name "contig5", and ">contig5"
					// gives "contig5" as well.
					String name = spaceIndex < 0 ? line.substring(1).trim() : line.substring(1, spaceIndex);
					System.out.println("consensusSeq found: " + name);
					line = queryReader.readLine();
					// The inner loop joins sequence lines until the next header and leaves that
					// header in line, so the outer loop processes it without reading another line.
					while (line != null && !line.startsWith(">")) {
						sequence += line;
						line = queryReader.readLine();
					}
					System.out.println("consensusSeq: " + sequence);
					// If a name appears twice, the later sequence replaces the earlier one in the
					// table.
					querySeqs.put(name, sequence);
				} else {
					// Lines before the first header are read past and ignored.
					line = queryReader.readLine();
				}
			}
			
			
			// add subject sequence to buffer
			outputBuf.append(">" + subjectSeqName + "\n");
			outputBuf.append(subjectSeq + "\n");
						
			// 3. parse SSAHA matches (consensus sequences with matches to subject sequences)
			BufferedReader ssahaReader = new BufferedReader(new FileReader(ssahaFile));

			// skip header line
			ssahaReader.readLine();
						
			String sLine = ssahaReader.readLine();
			while (sLine != null) {
				System.out.println("sLine = " + sLine);
				// Splitting on a single space means two adjacent spaces give an empty token and
				// shift the columns, so index 1 and index 5 depend on single-space separation.
				String[] tokens = sLine.split(" ");
								
				// only output matches to subjectSeq
				if (subjectSeqName.equals(tokens[5])) {
					// A match whose query name is absent from the query file is skipped. A query
					// with several match lines to the subject is appended once for each of them.
					String sequence = querySeqs.get(tokens[1]);
					if (sequence != null) {
						outputBuf.append(">" + tokens[1] + "\n");
						outputBuf.append(sequence + "\n");
					}
				}
				
				sLine = ssahaReader.readLine();
			}
			
			
			System.out.println("===========done=============");
			System.out.println(outputBuf.toString());
			
			
			// The collected text is written in one call, so the output file is created only after
			// all three inputs have been read.
			FileWriter qualStream = new FileWriter(outputFile);
			BufferedWriter qualOut = new BufferedWriter(qualStream);
			qualOut.write(outputBuf.toString());
			qualOut.close();
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
