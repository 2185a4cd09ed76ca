package utils.various.gff;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/*
 * Takes output from the Sputnik algorithm for finding SSRs and converts it to GFF format.
 * A line starting with '>' gives the contig name; each following line containing "nucleotide"
 * describes one SSR, whose space-separated fields give the repeat type, start, end and score.
 * The 9th column of the GFF output is Name=<repeat type>_<contig>_from<start>_to<end>
 */

public class ConvertSputnikOutputToGFF {

	/**
	 * These are static so processSSR can write through the same writer without it being passed in.
	 */
	static BufferedReader reader = null;
	static BufferedWriter writer = null;
	static final String USAGE = "USAGE: java utils.various.gff.ConvertSputnikOutputToGFF <sputnik file> <gff output file>";
	static int numSSRs = 0;
	
	public static void main(String[] args) {
		// Usage is printed but execution goes on, so a missing argument then throws and is only
		// printed as a stack trace.
		if (args.length != 2) {
			System.out.println(USAGE);
		}
		try {
			File sputnikFile = new File(args[0]);
			File gffOutputFile = new File(args[1]);
			reader = new BufferedReader(new FileReader(sputnikFile));
			writer = new BufferedWriter(new FileWriter(gffOutputFile));
			// loop over lines in the file, parsing Sputnik output for SSRs
			// and putting into gff output file
			String contigName = null;
			String line = null;
			System.out.println("parsing file");
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(">")) {
					// SSRs that come before the first '>' line are written with contig "null".
					contigName = line.substring(1);
				}
				else if (line.contains("nucleotide")) {
					processSSR(line, contigName);
				}
			}
			reader.close();
			writer.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void processSSR(String line, String contigName) throws IOException {
		// Fields are split on single spaces, so runs of spaces produce empty tokens and move the
		// indices. Start is token 1, end token 3 and score token 8.
		String[] tokens = line.split(" ");
		String repeatType = tokens[0];
		String start = tokens[1];
		String end = tokens[3];
		String score = tokens[8];
		String source = "SPUTNIK";
		String type = "SSR";
		writer.write(contigName + "\t");
		writer.write(source + "\t");
		writer.write(type + "\t");
		writer.write(start + "\t");
		writer.write(end + "\t");
		writer.write(score + "\t");
		writer.write(".\t");
		writer.write(".\t");
		// A trailing tab is written after the attributes, which adds an empty tenth column.
		writer.write("Name=" + repeatType + "_" + contigName + "_" + "from" +  start + "_to" + end + "\t");
		writer.newLine();
		numSSRs++;
		// Progress is shown every 1000 SSRs on one line, kept in place by the carriage return.
		if (numSSRs%1000 == 0) System.out.print("\r# SSRs found = "  + numSSRs);
	}
}
