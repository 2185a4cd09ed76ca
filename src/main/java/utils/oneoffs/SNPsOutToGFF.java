/*
 * Converts a tab-separated SNP listing into GFF, writing one feature line per input line. main
 * requires exactly two arguments, then convert streams the input line by line. For each line it
 * takes the sequence ID from the first column and the position from the third, and writes them as
 * a GFFEntry formatted by that class. Any I/O or parse error ends the run with a printed stack
 * trace.
 */
package utils.oneoffs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import utils.entities.GFFEntry;

/**
 * Purpose: Convert a tab-delimited SNP .out file to a .GFF file with one SNP feature per line
 */
public class SNPsOutToGFF {

    static final String USAGE = "java utils.oneoffs.SNPsOutToGFF <infile> <outfile>";

    public static void main (String[] args) {

        if (args.length != 2) {
            System.out.println("ERROR: Incorrect number of arguments supplied. Usage: " + USAGE);
            System.exit(1);
        }

        File infile = new File(args[0]);
        File outfile = new File(args[1]);

        try {
            convert(infile, outfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void convert(File infile, File outfile) throws IOException {

        System.out.println("converting file " + infile.getName() + " to " + outfile.getName());

        BufferedReader reader = new BufferedReader(new FileReader(infile));
        BufferedWriter writer = new BufferedWriter(new FileWriter(outfile));

        int count = 0;

        String line = null;
        // Every line, including any header, is parsed as data, so a non-numeric third column makes
        // parseInt throw and stops the conversion.
        while ((line = reader.readLine()) != null) {
            count++;
            System.out.print("\rprocessing SNP " + count);

            String[] tokens = line.split("\t");

            String seqID = tokens[0].trim();
            int pos = Integer.parseInt(tokens[2].trim());

            // The same position is given as both coordinates, so each SNP is a one-base feature.
            GFFEntry gffEntry = new GFFEntry(seqID, "CUSTOM", "SNP", pos, pos, ".", ".", ".", ".");

            writer.write(gffEntry.formatForOutput());
            writer.newLine();
        }

        System.out.println("\ndone");

        writer.close();
        reader.close();

    }
}
