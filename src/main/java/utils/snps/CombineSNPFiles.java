package utils.snps;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.Vector;

import utils.assemblies.AceFileReader;
import utils.entities.Contig;

/**
 * Joins design rows with strict SNP entries by name, adding the padded contig position, the SNP
 * description and parental zygosity.
 */
public class CombineSNPFiles {

	/*
	 * This class merges together the contents of a design file
	 * and of a strict SNP file. It checks the contents of the design
	 * file for entries that are in the strict SNP file and prints
	 * the design entries that are also found in the strict SNP file.
	 * Computes the padded SNP position of the SNP, using the position
	 * inside the original contig. Also outputs the parental het/hom
	 * info. 
	 */
	public static void main(String[] args){

		try{
			//instantiate
			CombineSNPFiles combineSNPFiles = new CombineSNPFiles();
			
			//parse command-line environment
			File strictSNPsFile = new File(args[0]);
			File designFile = new File(args[1]);
			File outputFile = new File(args[2]);
			File aceFile = new File(args[3]);
			
			//initialize readers/printer
			BufferedReader strictFileReader = new BufferedReader(new FileReader(strictSNPsFile));
			BufferedReader designFileReader = new BufferedReader(new FileReader(designFile));
			BufferedWriter bw = new BufferedWriter(new FileWriter(outputFile));

			
			//parse ACE file and build a lookup by contig name
			Vector<Contig>contigs = AceFileReader.parseAceFile(aceFile);
			Hashtable<String,Contig> contigLookup = new Hashtable<String,Contig>();
			for(Contig contig : contigs){
				contigLookup.put(contig.name,contig);
			}
			
			//parse the strict SNP file
			System.out.println("++++parsing strict SNP file");
			Hashtable<String,SNP>strictSNPHash = new Hashtable<String,SNP>();
			for(String line = strictFileReader.readLine() ; line!=null ; line = strictFileReader.readLine()){

				String[]tokens = line.split("\t");
				// The key is built from the prefix, the contig and the position, so design names
				// must use this exact form to match.
				String snpName = "Ribes070509-" + tokens[0] + "-" + tokens[3];
				System.out.print("\r" + "new SNP: " + snpName);
				String hetHomInfo = extractHetHomInfo(tokens[8]); 
				int startPos = Integer.parseInt(tokens[3]);
				SNP snp = combineSNPFiles.new SNP(snpName, startPos, tokens[8],hetHomInfo);
				strictSNPHash.put(snpName, snp);
			}
		
			System.out.println("=====parsing design file");
			String dLine = designFileReader.readLine();
			int outputCount = 0;
			while(dLine!=null){
				
				String[]tokens = dLine.split("\t");
				String snpName = tokens[0];
				
				if(strictSNPHash.keySet().contains(snpName)){
					SNP snpHit = strictSNPHash.get(snpName);
					System.out.print("\r" + "found hit for SNP " + snpName);
					
					//compute padded position by looking up the contig
					String contigName = snpName.substring(snpName.indexOf("-")+1,snpName.lastIndexOf("-"));
					Contig contig = contigLookup.get(contigName);
					// Stays -1 when the contig is not in the ACE file.
					int paddedSNPPos = -1; 
					if(contig!=null){
						paddedSNPPos = contig.getPaddedPosition(snpHit.startPos);
					}	
					bw.write(dLine + "\t" + paddedSNPPos + "\t" + snpHit.description + "\t" + snpHit.hetHomInfo + "\n");
					outputCount++;
				}
				// Design rows with no strict match are dropped without notice.
				dLine = designFileReader.readLine();
			}
			System.out.println("\n\n===============\ndone -- output " + outputCount + " SNPs to file");
			
			// Only the writer is closed; an exception before this point leaves the output
			// unflushed.
			bw.close();

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/*
	 * Classifies the two parents as homozygous/heterozygous from the
	 * s10/s36 genotypes in the SNP description
	 */
	private static String extractHetHomInfo(String description) {

		String hetHomInfo = "";
		String s10Genotype=null,s36Genotype=null;
		try{
			// Expects "s10:XY|...s36:XY|"; s10 ends at the first "|" and s36 at the last "|".
			s10Genotype = description.substring(description.indexOf("s10:")+4,description.indexOf("|"));
			s36Genotype = description.substring(description.indexOf("s36:")+4,description.lastIndexOf("|"));

			boolean s10Hom = s10Genotype.length()>1 && s10Genotype.charAt(0)==s10Genotype.charAt(1);
			boolean s36Hom = s36Genotype.length()>1 && s36Genotype.charAt(0)==s36Genotype.charAt(1);

			if(s10Hom&&s36Hom){
				hetHomInfo = "both parents homozygous";
			} else if(!s10Hom&&s36Hom||s10Hom&&!s36Hom){
				hetHomInfo = "one parent homozygous";
			} else if(!s10Hom&&!s36Hom){
				hetHomInfo = "both parents heterozygous";
			}
			
			// Checked after classification so that this label overrides it when either genotype is
			// not exactly two characters.
			if(s10Genotype.length()!=2||s36Genotype.length()!=2){
				hetHomInfo = "all reads in contig from same parent -- do not use";
			}

		}catch(StringIndexOutOfBoundsException e){
			// On a malformed description the result is an empty string and the SNP is still kept.
			System.out.println("StringIndexOutOfBoundsException".toUpperCase());
		}
		return hetHomInfo;
	}

	private class SNP {
		/**
		 * The caller passes the full SNP name here, not only the contig.
		 */
		String contigName;
		int startPos;
		String description;
		String hetHomInfo; 
		public SNP(String contigName, int startPos, String description,String hetHomInfo) {
			super();
			this.contigName = contigName;
			this.startPos = startPos;
			this.description = description;
			this.hetHomInfo = hetHomInfo;
		}
	}
}
