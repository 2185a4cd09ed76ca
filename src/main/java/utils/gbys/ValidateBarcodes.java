/*
 * Reads a tab-separated file of barcode and sample pairs. For each barcode, it tries every
 * single-base substitution with A, C, T or G and reports each result that is another barcode in
 * the file. It then prints how many such collisions it found.
 */
package utils.gbys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

public class ValidateBarcodes {

	final static String USAGE = "java utils.gbys.ValidateBarcodes <barcodes file>";
	
	public static void main(String[] args) 
	
	{
		if (args.length != 1) {
			System.out.println("Error: wrong number of arguments supplied. Usage: " + USAGE);
			System.exit(1);
		}
		
		try {
			
			ArrayList<Character> bases = new ArrayList<Character>();
			bases.add('A');
			bases.add('C');
			bases.add('T');
			bases.add('G');
			
			HashMap<String, String> barcodeLookup = new HashMap<String, String>();
			
			BufferedReader barcodeReader = new BufferedReader (new FileReader (new File (args[0])));
			
			String barcodesLine = null;
			
			// Column 0 is the barcode and column 1 is the sample. A repeated barcode keeps its
			// last sample, and a line without a tab makes tokens[1] throw.
			while ((barcodesLine= barcodeReader.readLine()) != null) {
				
				String [] tokens = barcodesLine.split("\t");
				
				barcodeLookup.put(tokens[0], tokens[1]);
				
			}
			
			int numConversions = 0;
			
			for (String barcode : barcodeLookup.keySet()) {
				
				System.out.println("\n\n\n+++++++++++++new barcode: "  + barcode);
				
				for (int i =0 ; i < barcode.length() ; i++) {
					
					char c = barcode.charAt(i);
								
					for (Character base : bases) {
					
						System.out.println("\nsubstituting base " + base + " for base " + c + " at position " + i);

						String changedSeq = replaceCharAt(barcode, i, base);
						
						System.out.println("original barcode:\t" + barcode);
						System.out.println("mutated barcode:\t" + changedSeq);
						
						// Lookup is exact and case-sensitive, so only substitutions that spell a
						// listed barcode match.
						if (barcodeLookup.get(changedSeq) != null) {
							
						
							// Substituting a base with itself reproduces the original barcode,
							// which is always in the map, so that case is excluded here.
							if (!barcode.equals(changedSeq)) {
								// Pairs are counted from both sides: ACGT and ACGA differ at
								// position 3, so the count rises once for ACGT and once for ACGA,
								// 2 in total.
								numConversions++;
							
								System.out.println("MATCH FOUND -- SEQUENCE CORRUPTABLE");
								System.out.println("substitution of base " + c + " at position " + i + " in barcode " + barcode + " misallocates reads from sample " + barcodeLookup.get(barcode) + " to sample " + barcodeLookup.get(changedSeq));
							}
						} else {
							System.out.println("no match found");
						}
					}					
				}
			}
			
			barcodeReader.close();
			
			System.out.println("numConversions = " + numConversions);
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
		
	/**
	 * Returns a copy of s with the character at pos replaced by c; pos must lie within 0 to
	 * s.length() - 1, or setCharAt throws.
	 */
	public static String replaceCharAt(String s, int pos, char c) {
		
	    StringBuffer buf = new StringBuffer( s );
	    buf.setCharAt( pos, c );
	    return buf.toString( );
	    
	}
}
