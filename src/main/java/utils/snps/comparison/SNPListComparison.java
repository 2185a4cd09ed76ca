/*
 * Parses two GFF files into SNP lists with GFFParser and splits their SNPs into those found in
 * both lists and those found in only one, using SNP.isSameAsSNP as the test. Each list is compared
 * against the other in turn, filling one shared common list and one exclusive list per input. The
 * three lists are then written to commonSNPs.gff and to exclusiveSNPs_ plus each input name, in
 * the working directory, and errors are printed as stack traces.
 */
package utils.snps.comparison;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import utils.entities.SNP;
import utils.snps.gff.GFFParser;

public class SNPListComparison {
	
	static final String USAGE = "USAGE: java utils.snps.SNPListComparison <SNPs file 1> <SNPs file 2> ";
	
	public static void main(String[] args) {
		// A wrong argument count only prints the usage; with fewer than two arguments the args
		// access below throws and the catch reports it.
		if(args.length != 2) System.out.println(USAGE);
		
		try {
			File infile1 = new File(args[0]);
			File infile2 = new File(args[1]);
			File commonSNPsFile = new File("commonSNPs.gff");
			File exclusiveSNPsFile1 = new File("exclusiveSNPs_"+infile1.getName());
			File exclusiveSNPsFile2 = new File("exclusiveSNPs_"+infile2.getName());
			System.out.println("########comparing files "+infile1.getName()+" and "+infile2.getName());
			
			BufferedWriter commonSNPsFileWriter = new BufferedWriter(new FileWriter(commonSNPsFile));
			BufferedWriter exclusiveSNPsFile1Writer = new BufferedWriter(new FileWriter(exclusiveSNPsFile1));
			BufferedWriter exclusiveSNPsFile2Writer = new BufferedWriter(new FileWriter(exclusiveSNPsFile2));
			
			//parse GFF
			System.out.println("parsing GFF files");
			GFFParser parser1 = new GFFParser();
            ArrayList<SNP> snpList1 = parser1.parseGFF(infile1);
            
            GFFParser parser2 = new GFFParser();
            ArrayList<SNP> snpList2 = parser2.parseGFF(infile2);
            
            System.out.println("comparing lists");
            ArrayList<SNP> commonSNPs = new ArrayList<SNP>();
            
            ArrayList<SNP> exclusiveSNPsList1 = new ArrayList<SNP>();
            ArrayList<SNP> exclusiveSNPsList2 = new ArrayList<SNP>();
            
            // Run in both directions so each file gets its own exclusive list; common SNPs from
            // the second pass are added only if no SNP already in the list is the same.
            compareSNPLists(snpList1,snpList2,commonSNPs,exclusiveSNPsList1);
            compareSNPLists(snpList2,snpList1,commonSNPs,exclusiveSNPsList2);
            
            
            System.out.println("writing SNPs to file");
            writeListOfSNPSToFile(commonSNPs,commonSNPsFileWriter);
            writeListOfSNPSToFile(exclusiveSNPsList1,exclusiveSNPsFile1Writer);
            writeListOfSNPSToFile(exclusiveSNPsList2,exclusiveSNPsFile2Writer);
            
			commonSNPsFileWriter.close();
			exclusiveSNPsFile1Writer.close();
			exclusiveSNPsFile2Writer.close();
            System.out.println("DONE");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private static void writeListOfSNPSToFile(ArrayList<SNP> snps, BufferedWriter writer) throws IOException {
		for(SNP snp: snps) {
			// Writes nine tab-separated GFF columns: reference name, empty source, type SNP, the
			// position as both start and end, three empty columns, then Name= or the description
			// as attributes; with neither, the line stops after the end column.
			writer.write(snp.refSeqName+"\t"+"\tSNP\t");
			writer.write(snp.position+"\t"+snp.position);
			if(snp.name != null)
				writer.write("\t\t\t\tName="+snp.name);
			else if(snp.description != null)
				writer.write("\t\t\t\t"+snp.description);
			
			writer.newLine();		
		}
	}
	
	
	private static void compareSNPLists(ArrayList<SNP> list1, ArrayList<SNP> list2, ArrayList<SNP> commonSNPs, ArrayList<SNP> exclusiveSNPs) throws IOException {
		for(SNP snp1: list1) {
			boolean match = false;
			// No break here: every matching snp2 triggers addSNPToList, whose duplicate check
			// keeps snp1 in commonSNPs once.
			for(SNP snp2: list2) {
			   if(snp1.isSameAsSNP(snp2)) {
				  addSNPToList(snp1,commonSNPs);
				  match = true;
			   }
			}
			if(!match) {
				addSNPToList(snp1,exclusiveSNPs);
			}
		}
		
	}
	
	
	/**
	 * A linear scan, so filling a list of n SNPs costs on the order of n squared isSameAsSNP
	 * calls; it is also used for the exclusive lists despite the parameter name.
	 */
	private static void addSNPToList(SNP snp, ArrayList<SNP> commonSNPs) {
		  boolean snpExists = false;
		  for(SNP snp2: commonSNPs)
			{
				if(snp.isSameAsSNP(snp2))
				{
					snpExists = true;
					break;
				}
		    }
		  if(!snpExists) {
		        commonSNPs.add(snp);
		 }
	}


}
