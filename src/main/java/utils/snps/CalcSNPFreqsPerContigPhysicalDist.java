package utils.snps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Same pipeline as the cM version, but contigs are binned by physical position into 1 Mb windows,
 * and both count and rate are printed.
 */
public class CalcSNPFreqsPerContigPhysicalDist {

	static final int numIntervals = 500;
	static final int contigUnitLength = 1000;  // 1kb
	/**
	 * Bin width in bases; interval start and end become multiples of this value.
	 */
	static final int intervalSize = 1000000;

	/**
	 * Despite the name, this holds physical chromosome lengths in bases; the binning in this class
	 * does not read it.
	 */
	static LinkedHashMap<String,Float>maxCMLookup = new LinkedHashMap<String,Float>();

	/**
	 * Usage names the cM class, though this main checks the same three arguments.
	 */
	final static String USAGE = "java utils.snps.CalcSNPFreqsPerContig <vcfFile> <gtfFile> <contigInfoFile>";

	public static void main(String[] args){

		if(args.length!=3){
			System.out.println("ERROR: wrong number of arguments supplied. Usage: " + USAGE);
			System.exit(1);
		}

		try{
			// parse command-line arguments
			File vcfFile = new File(args[0]);
			File gtfFile = new File(args[1]);
			File contigInfoFile = new File(args[2]);

			// initialize lookup tables
			initMaxCMLookup();

			//parse VCF file to count SNPs per transcript (header lines starting with # are skipped)
			System.out.println("parsing VCF file");
			HashMap<String,Integer>transcriptSNPCountLookup = parseVCF(vcfFile);

			//parse GTF file to link contigs to Tuxedo transcripts
			System.out.println("parsing GTF file");
			HashMap<String,ArrayList<String>>transcriptNameLookup = parseGTF(gtfFile);

			//use the 2 maps above to compute counts of SNPs in each contig
			System.out.println("computing SNP counts per contig");
			HashMap<String,Integer>contigSNPCountLookup = computeContigSNPCounts(transcriptSNPCountLookup, transcriptNameLookup);

			//parse the contig info file to extract lengths, cM (centimorgan)
			System.out.println("parsing contig info");
			LinkedHashMap<String,ContigInfo>contigInfoLookup = parseContigInfo(contigInfoFile);

			// use contig to SNP data and contig info to calculate SNP freq per 1kb (aka scaling)
			System.out.println("computing scaled SNP frequencies");
			LinkedList<Interval> intervals = calcScaledSNPFreqs(contigSNPCountLookup,contigInfoLookup);
			outputIntervals(intervals);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private static void initIntervals() {
		maxCMLookup.put("1H", (float)453335330);
		maxCMLookup.put("2H", (float)617802750);
		maxCMLookup.put("3H", (float)558518340);
		maxCMLookup.put("4H", (float)541441000);
		maxCMLookup.put("5H", (float)554466000);
		maxCMLookup.put("6H", (float)536619900);
		maxCMLookup.put("7H", (float)597367550);
	}

	private static void initChromos() {
	}


	private static void outputIntervals(LinkedList<Interval> intervals) {

		// Groups thousands for display, so 3000000 prints as 3,000,000.
		NumberFormat formatter = new DecimalFormat("###,###");

		Interval previousInterval = null;
		for(Interval interval : intervals){

			String chromosome = "";
			if(interval.chromosome.equals("1H")){
				chromosome = "Hv1";
			}else if(interval.chromosome.equals("2H")){
				chromosome = "Hv2";
			}else if(interval.chromosome.equals("3H")){
				chromosome = "Hv3";
			}else if(interval.chromosome.equals("4H")){
				chromosome = "Hv4";
			}else if(interval.chromosome.equals("5H")){
				chromosome = "Hv5";
			}else if(interval.chromosome.equals("6H")){
				chromosome = "Hv6";
			}else if(interval.chromosome.equals("7H")){
				chromosome = "Hv7";
			}

			// These defaults are overwritten at once from the interval.
			float intervalStart = -1;
			float intervalEnd = -1;
			int intervalNumber = -1;
			int intervalSNPCount = 0;

			float SNPFreq = 0;

			intervalStart = interval.start;
			intervalEnd = interval.end;
			intervalNumber = interval.intervalNumber;

			//divide by scaling factor here 
			float seqLengthDivByScalingFactor = ((float)interval.totalLength/contigUnitLength);
			intervalSNPCount = interval.SNPcount;
			// Printed unrounded, unlike the cM version; a zero total length gives NaN or Infinity.
			SNPFreq = ((float)interval.SNPcount/seqLengthDivByScalingFactor);

			System.out.print(chromosome + "\t");
			// No zero rows fill gaps between bins here, so missing bins simply do not appear.
			System.out.print(intervalNumber + "\t");
			System.out.print(formatter.format(intervalStart) + "\t");
			System.out.print(formatter.format(intervalEnd) + "\t"); 
			System.out.print(intervalSNPCount + "\t");
			System.out.print(SNPFreq + "\n");

			previousInterval = interval;
		}
	}

	static class Chromosome {
		String name;
		String alternateName;
		int physicalLength;
	}

	static class ContigInfo{
		String contigName;
		int contigLength; 
		String chromosome;
		float centimorgan; 
		int physPos;
		int intervalNumber;
	}


	static class Interval{
		String chromosome;
		int intervalNumber;
		float start;
		float end;
		int totalLength;
		int SNPcount;
	}



	//store the physical length of each chromo
	private static void initMaxCMLookup() {
		maxCMLookup.put("1H", (float)453335330);
		maxCMLookup.put("2H", (float)617802750);
		maxCMLookup.put("3H", (float)558518340);
		maxCMLookup.put("4H", (float)541441000);
		maxCMLookup.put("5H", (float)554466000);
		maxCMLookup.put("6H", (float)536619900);
		maxCMLookup.put("7H", (float)597367550);
	}


	private static LinkedList<Interval> calcScaledSNPFreqs(HashMap<String, Integer> contigSNPCountLookup,
			LinkedHashMap<String, ContigInfo> contigInfoLookup) {

		LinkedList<Interval>intervals = new LinkedList<Interval>();

		Interval previousInterval = null; 

		//contigs are in the order for which they were parsed
		//contigInfoLookup is a LinkedHashMap
		for(String contig : contigInfoLookup.keySet()){

			//figure out myInterval - either it's the previous interval or a new one
			Interval interval = null;
			ContigInfo contigInfo = contigInfoLookup.get(contig);

			//when previousInterval == null, this is the first reference to the buffer
			//either reuse the buffer or set it here
			if(previousInterval!=null && contigInfo.intervalNumber==previousInterval.intervalNumber){

				interval = previousInterval;
			} else {
				//instantiate Interval, add it to linked list; fill in start/end positions; populate totalLength += contigLength
				interval = new Interval();
				intervals.add(interval);
				interval.intervalNumber = contigInfo.intervalNumber;
				interval.chromosome = contigInfo.chromosome;
				// int product: bins above about 2146 would overflow, well above these chromosome
				// lengths.
				interval.start = interval.intervalNumber*intervalSize;
				interval.end = (interval.intervalNumber+1)*intervalSize;
				previousInterval=interval;
			}

			interval.totalLength += contigInfo.contigLength;
			//add SNP count (some contigs have no SNPs so need to deal with that possibility)
			if(contigSNPCountLookup.get(contig)!=null){
				interval.SNPcount += contigSNPCountLookup.get(contig);
			}
		}
		return intervals;
	}


	private static LinkedHashMap<String,ContigInfo> parseContigInfo(File contigInfoFile) {

		LinkedHashMap<String,ContigInfo>contigInfoLookup = new LinkedHashMap<String,ContigInfo>();
		try{
			BufferedReader reader = new BufferedReader(new FileReader(contigInfoFile));
			String line = null;
			while((line=reader.readLine())!=null){
				ContigInfo contigInfo = new ContigInfo();

				String []tokens = line.split("\t");

				contigInfo.contigName = tokens[0];
				contigInfo.chromosome = tokens[1];
				contigInfo.centimorgan = Float.parseFloat(tokens[2]);
				contigInfo.contigLength = Integer.parseInt(tokens[3]);
				// Needs a sixth column; a shorter line throws and stops parsing of all later
				// lines.
				contigInfo.physPos = Integer.parseInt(tokens[5]);

				//instead of interval number being in the file, need to be able to bin chromosomes in same total size
				//can't use centimorgan here because then intervals will be different size; use physical position instead

				contigInfo.intervalNumber = (int)(contigInfo.physPos/intervalSize);

				//put into data struct
				contigInfoLookup.put(contigInfo.contigName, contigInfo);
			}
			reader.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		return contigInfoLookup;
	}

	private static HashMap<String, Integer> computeContigSNPCounts(
			HashMap<String, Integer> transcriptSNPCountLookup,
			HashMap<String, ArrayList<String>> transcriptNameLookup) {

		HashMap<String,Integer>contigSNPCountLookup= new HashMap<String,Integer>();

		for(String contigName : transcriptNameLookup.keySet()){
			int SNPcount = 0; 

			ArrayList<String> transcriptNames = transcriptNameLookup.get(contigName);
			for(String transcriptName : transcriptNames){
				Integer count = transcriptSNPCountLookup.get(transcriptName);

				//transcripts without SNPs have no entry
				if(count!=null) {
					SNPcount += count;
				}
			}
			contigSNPCountLookup.put(contigName, SNPcount);	
		}
		return contigSNPCountLookup;

	}

	/*
	 * Description: builds a lookup data structure linking contig names
	 * 				to a list of Tuxedo transcripts mapping to the contig.
	 * 				A transcript may map to more than one contig and this
	 * 				is a many-to-many relationship.
	 * 
	 * Return type: HashMap<String,ArrayList<String>>, where key is a contig name and
	 * 				value is the list of transcript names mapping to it
	 */
	private static HashMap<String, ArrayList<String>> parseGTF(File gtfFile) {

		HashMap<String,ArrayList<String>>transcriptNameLookup = new HashMap<String,ArrayList<String>>();

		try{
			BufferedReader reader = new BufferedReader(new FileReader(gtfFile));
			String line = null;
			while((line=reader.readLine())!=null){
				String[]tokens = line.split("\t");

				String contigName = tokens[0].trim();
				//transcript id value is quoted; skip the quotes
				int startIndex = (tokens[8].indexOf("transcript_id ") + 15);
				int endIndex = ((tokens[8].indexOf(";",startIndex))-1);
				String transcriptName = tokens[8].substring(startIndex,endIndex);
				
				ArrayList<String>list = transcriptNameLookup.get(contigName);
				if(list==null) {
					list = new ArrayList<String>();
					transcriptNameLookup.put(contigName,list);
				}
				list.add(transcriptName);
			}
			reader.close();
		} catch (Exception e){
			e.printStackTrace();
		}
		return transcriptNameLookup;
	}

	private static HashMap<String, Integer> parseVCF(File vcfFile) {
		HashMap<String, Integer> transcriptSNPCountLookup = new HashMap<String, Integer>();

		try{
			BufferedReader reader = new BufferedReader(new FileReader(vcfFile));
			String line = null;
			while((line=reader.readLine())!=null){
				if(!line.startsWith("#")){
					String[]tokens = line.split("\t");
					String sequenceName = tokens[0].trim();
					if(transcriptSNPCountLookup.keySet().contains(sequenceName)) {
						transcriptSNPCountLookup.put(sequenceName,transcriptSNPCountLookup.get(sequenceName)+1);
					}
					else transcriptSNPCountLookup.put(sequenceName, 1);
				}
			}
			reader.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		return transcriptSNPCountLookup;
	}


}
