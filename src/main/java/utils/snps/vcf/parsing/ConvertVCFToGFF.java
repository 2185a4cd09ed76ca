/*
 * Writes one GFF line per non-header VCF record to a .gff file in the working directory. Each line
 * takes the record's chromosome, uses the position as both start and end, puts QUAL in the score
 * column, and uses the source VCF with the feature type given as the second argument.
 */
package utils.snps.vcf.parsing;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class ConvertVCFToGFF {

	static final String USAGE = "java  utils.snps.vcf.parsing.ConvertVCFToGFF <vcf file> <type string>";

	public static void main(String[] args) {
	
		
		if(args.length != 2){
			System.out.println("ERROR: incorrect number of args supplied. Usage: " + USAGE);
		}
		
		try {

			File vcfFile = new File(args[0]);
			// Cuts the file name at the first dot, so calls.filtered.vcf gives calls.gff.
			String basename = vcfFile.getName().substring(0, vcfFile.getName().indexOf("."));
			File gffFile = new File(basename+".gff");
			BufferedWriter gffWriter = new BufferedWriter(new FileWriter(gffFile));
			String typeString = args[1];
			
			try {

				int count =0;
				BufferedReader reader = new BufferedReader(new FileReader(vcfFile));
				String line = null;
				while((line = reader.readLine()) != null){
					count++;
					// The carriage return rewrites the same console line, and the counter includes
					// header lines.
					System.out.print("\rparsing line " + count);
					if( ! line.startsWith("#") &&  ! line.startsWith("##")){
						String[] tokens = line.split("\t");
						
						// headers of vcf are as follows:
						//#CHROM POS ID REF ALT QUAL FILTER INFO FORMAT Sample1 Sample2 ...
						
						gffWriter.write(tokens[0].trim() + "\t");
						gffWriter.write("VCF" + "\t");
						gffWriter.write(typeString + "\t");
						gffWriter.write(tokens[1] + "\t");
						gffWriter.write(tokens[1] + "\t");
						// Column 5 is QUAL, written as the GFF score.
						gffWriter.write(tokens[5] + "\t");
						gffWriter.write("." + "\t");
						gffWriter.write("." + "\t");
						gffWriter.write("." + "\t");
						gffWriter.newLine();
						
					}
				}

				reader.close();
				System.out.println("\ndone parsing VCF file");
			
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			gffWriter.close();
			System.out.println("\ndone");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
