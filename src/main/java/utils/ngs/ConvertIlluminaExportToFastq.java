/*
 * Turns a tab-separated Illumina export file into FASTQ, writing one four-line record per input
 * line, with the read name built from the leading columns.
 */
package utils.ngs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class ConvertIlluminaExportToFastq {

	public static void main(String[] args) {
		
		String line = null;
		
		try{
			File exportFile = new File(args[0]);
			File fastqFile = new File(args[1]);
			
			BufferedReader reader = new BufferedReader(new FileReader(exportFile));
			BufferedWriter writer = new BufferedWriter(new FileWriter(fastqFile));
			
			int lineCount = 0;
			while((line = reader.readLine()) != null)
			{
				lineCount++;
				if((lineCount % 100000) == 0)
				{
					System.out.print("\rlines converted: " + lineCount);
				}
				// Columns 0 to 5 and column 7 make the name, and column 6 is skipped. Each line
				// needs at least ten columns, or an index error ends the run.
				String[] tokens = line.split("\t");
				
				// make sequence name -- ignore index field
				String sequenceName = tokens[0] + "_" + tokens[1] + ":" + tokens[2] + ":" + tokens[3] + ":" + tokens[4] + ":" + tokens[5] + "/" + tokens[7];
				// Columns 8 and 9 hold the bases and the quality string, which are copied
				// unchanged.
				String sequence = tokens[8];
				String quals = tokens[9];
				
				// write out
				writer.write("@" + sequenceName);
				writer.newLine();
				writer.write(sequence);
				writer.newLine();
				writer.write("+" + sequenceName);
				writer.newLine();
				writer.write(quals);
				writer.newLine();
			}
			
			reader.close();
			writer.close();
			
		}catch(Throwable t){
			// line still holds the row being read when the failure happened, so it is printed for
			// diagnosis.
			System.out.println("line = \n" + line + "\n");
			t.printStackTrace();
		}

	}

}
