package utils.transcriptomics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Counts, for each gene ID from the first record of each BED intersect line, how many distinct
 * gene IDs from the second record overlap it.
 */
public class FindChimaeras {
	
	static boolean debug = false;
	
	static HashMap<String,TreeSet<String>> transcriptLookup = new HashMap<String,TreeSet<String>>();
	static final String USAGE = "java utils.transcriptomics.FindChimaeras <input file, BED format> <gene ID regex 1> <gene ID regex 2>";
	static String geneIDRegex1;
	static String geneIDRegex2;
	
	public static void main(String[] args) {

		if (args.length != 3) {
			System.err.println("ERROR: Incorrect number of command line arguments supplied. Correct usage:\n" + USAGE);
			System.exit(1);
		} else {
			System.err.println("CL args supplied:");
			for (int i = 0; i < args.length; i++) System.err.println(args[i]);
		}

		File intersectFile = new File(args[0]);
		
		try {
			
			geneIDRegex1 = args[1];
			geneIDRegex2 = args[2];
			
			findChimaeras(intersectFile);
			outputNumbers();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private static void findChimaeras(File intersectFile) throws IOException {

		BufferedReader reader = new BufferedReader(new FileReader(intersectFile));
		String line = null;
		
		while ((line = reader.readLine()) != null) {
			
			if (debug) System.out.println("line = " + line);
			
			String tokens[] = line.split("\t");
			
			//Get the relevant gene ID
			String geneIDTr1 = getIDFromString(tokens[8],geneIDRegex1);
			// Columns 9 and 18 hold the two records' attribute fields; shorter lines throw. If the
			// second regex finds nothing, the null ID is not added to the set.
			String geneIDTr2 = getIDFromString(tokens[17],geneIDRegex2);
			
			if (debug) {
				System.out.println();
				System.out.println("geneIDTr1 = " + geneIDTr1);
				System.out.println("geneIDTr2 = " + geneIDTr2);
			}
			
			//Look up transcript 1 in the lookup map
			TreeSet<String> lookupEntry = transcriptLookup.get(geneIDTr1);
			
			//If transcript1's ID does not appear in the map
			if (lookupEntry == null) {
				
				if (debug) System.out.println("transcript1 ID not found in lookup -- making new entry");
				
				//Make a new entry with the appropriate data from this line of the intersect file
				
				lookupEntry = new TreeSet<String>();
				// A null ID from a failed first match is stored as a key like any other.
				transcriptLookup.put(geneIDTr1, lookupEntry);
			}
			
			//Add the geneID2 value from this line to the map
			if (geneIDTr2 != null) lookupEntry.add(geneIDTr2);
			
			if (debug) System.out.println("set of entries after adding tr2: " + lookupEntry.toString());
			
		}
		
		reader.close();
		
	}
	
	private static void outputNumbers() {
		System.out.println("geneID\tnum_overlapping_genes");
		// Counts are distinct because the set drops repeated IDs; output order follows the
		// HashMap.
		for (String geneID : transcriptLookup.keySet()) {
			System.out.println(geneID + "\t" + transcriptLookup.get(geneID).size());
		}
	}

	
	/**
	 * Returns the first substring matching the regex, or null when there is none; the pattern is
	 * recompiled on every call.
	 */
	private static String getIDFromString(String str, String regex) {
		
		if (debug) System.out.println("extracting ID from string " + str + " using regex " + regex);
		
		String id = null;
		
		try {
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(str); 			
			// When find fails, start() throws IllegalStateException, which the catch turns into a
			// null ID.
			m.find();
			id = str.substring(m.start(), m.end());
		} catch (IllegalStateException e) {
			//No match: the ID stays null
		}
	
		if (debug) System.out.println("ID extracted = " + id);
		
		return id;
	}

}
