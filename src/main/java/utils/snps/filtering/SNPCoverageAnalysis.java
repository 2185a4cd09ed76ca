package utils.snps.filtering;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

public class SNPCoverageAnalysis {
	static final String USAGE = 
		"java utils.snps.filtering.SNPCoverageAnalysis <snpFile> <coverageFile> <screeningDistance> <coverageThreshold> <outputFile>";

	public static void main(String[] args) {
		
		// Prints usage but keeps going; with fewer arguments, the args lookups throw and the catch
		// below prints the stack trace.
		if(args.length != 5){
			System.out.println(USAGE);
		}
		try {
			//parse SNP file
			TreeMap<String, TreeSet<Integer>> contigLookup = new TreeMap<String, TreeSet<Integer>>();
			File snpFile = new File(args[0]);
			BufferedReader snpFileReader = new BufferedReader(new FileReader(snpFile));
			// Skips the header line.
			snpFileReader.readLine();
			System.out.println("parsing SNP file");
			String snpLine = null;
			while((snpLine = snpFileReader.readLine()) != null){
				String[] tokens = snpLine.split("\t");
				// The contig is in column 1 and the position in column 2; column 0 is not used.
				String contigName = tokens[1];
				Integer snpPos = Integer.parseInt(tokens[2]);
				
				//lookup contig name
				TreeSet<Integer> snpPosList = contigLookup.get(contigName);
				if(snpPosList == null){
					snpPosList = new TreeSet<Integer>();
					contigLookup.put(contigName, snpPosList);
				}
				snpPosList.add(snpPos);
				
			}
			snpFileReader.close();
			
			
			//parse coverage chunks file.  look for chunks below coverage threshold and mark for removal
			int screeningDistance = Integer.parseInt(args[2]);
			int coverageThreshold = Integer.parseInt(args[3]);
			ArrayList<String> unwantedSNPs = new ArrayList<String>();
			File outputFile = new File(args[4]);
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
			System.out.println("parsing coverage file");
			File coverageFile = new File(args[1]);
			BufferedReader coverageFileReader = new BufferedReader(new FileReader(coverageFile));
			String coverageLine = null;
			int lineCount = 0;
			NumberFormat formatter = new DecimalFormat("###,###");
			coverageFileReader.readLine();
			while((coverageLine = coverageFileReader.readLine()) != null){
				lineCount++;
				if(lineCount % 1000000 == 0) System.out.print("\rlines read: " + formatter.format(lineCount));
				
				//get the info from the line
				String[] tokens = coverageLine.split("\t");
				
				//first column is "contig:position"
				String currentContig = tokens[0].substring(0, tokens[0].indexOf(":"));
				TreeSet<Integer>snpPosList = contigLookup.get(currentContig);
				
				//ignore lines in the file that do not have any SNPs on the corresponding contig
				if(snpPosList != null){	
					int coverage = Integer.parseInt(tokens[1]);
					
					//coverage is low
					if(coverage < coverageThreshold){
						int position = Integer.parseInt(tokens[0].substring(tokens[0].indexOf(":") + 1));
						//mark every snp found in the window of interest to be removed
						for(int snpFound : regionContainsSNP(position, screeningDistance, snpPosList)){
							// Output keys have the form "contig_posN", e.g. "ctg5_pos1200".
							String unwantedSNP = currentContig + "_pos" + snpFound;
							// ArrayList.contains scans the whole list, so this step slows down as
							// the number of flagged SNPs grows.
							if(!unwantedSNPs.contains(unwantedSNP))unwantedSNPs.add(unwantedSNP);
						}
					}
				}
				

				
			}
			coverageFileReader.close();
			
			//output unwanted snps
			for(String snp : unwantedSNPs){
				writer.write(snp + "\n");
			}
			writer.close();
			System.out.println();
			System.out.println("number of SNPs filtered out at coverage dips = " + unwantedSNPs.size());
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Returns the positions of the SNPs in the target region, in ascending order
	 * @param position
	 * @param screeningDistance
	 * @param snpPosList
	 * @return
	 */
	private static ArrayList<Integer> regionContainsSNP(int position, int screeningDistance,
			TreeSet<Integer> snpPosList) {
		ArrayList<Integer> snpPositions = new ArrayList<Integer>();
		int lowerLimit = position - screeningDistance;
		int upperLimit = position + screeningDistance;
		// Checks every position in the window one at a time. For position 100 with distance 5,
		// positions 95 through 105 are checked, 11 in all.
		for(int i = lowerLimit; i <= upperLimit; i++){
			if(snpPosList.contains(i)) snpPositions.add(i);
		}
		return snpPositions;
	}

}
