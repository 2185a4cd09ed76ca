package utils.snps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Bins contigs into equal-width cM windows per chromosome and prints one tab-separated row per
 * window: chromosome, start, end, SNPs per 1kb.
 */
public class CalcSNPFreqsPerContig {
	
	static final int numIntervals = 500;
	static final int intervalSize = 1;  // cM
	static final int contigUnitLength = 1000;  // 1kb
	/**
	 * Filled by initMaxCMLookup before any parsing; parseContigInfo divides by these values, so
	 * that call must come first.
	 */
	static LinkedHashMap<String,Float>maxCMLookup = new LinkedHashMap<String,Float>();

	public static void main(String[] args){

		try{
			File vcfFile = new File(args[0]);
			File gtfFile = new File(args[1]);
			File contigInfoFile = new File(args[2]);
			initMaxCMLookup();


			//parse VCF file to count SNPs per transcript (header lines starting with # are skipped)
			HashMap<String,Integer>transcriptSNPCountLookup = parseVCF(vcfFile);

			//parse GTF file to link contigs to Tuxedo transcripts
			HashMap<String,ArrayList<String>>transcriptNameLookup = parseGTF(gtfFile);

			//use the 2 maps above to compute counts of SNPs in each contig
			HashMap<String,Integer>contigSNPCountLookup = computeContigSNPCounts(transcriptSNPCountLookup, transcriptNameLookup);

			//parse the contig info file to extract lengths, cM (centimorgan)
			LinkedHashMap<String,ContigInfo>contigInfoLookup = parseContigInfo(contigInfoFile);

			// use contig to SNP data and contig info to calculate SNP freq per 1kb (aka scaling)
			LinkedList<Interval> intervals = calcScaledSNPFreqs(contigSNPCountLookup,contigInfoLookup);
			outputIntervals(intervals);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Rows print in list order; gap filling assumes consecutive intervals are on the same
	 * chromosome and in ascending order.
	 */
	private static void outputIntervals(LinkedList<Interval> intervals) {


		Interval previousInterval = null;
		for(Interval interval : intervals){

			// A chromosome outside 1H to 7H is printed with an empty name.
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

			//check whether interval start is > previous end
			if(previousInterval!=null && previousInterval.end < interval.start){

				//fill in the gap with zeroes for snpFreq
				//note that intervals have type float but they are always ints
				//interval variable here is the one that will end *after* the distance covered by nextMissing (inclusive)
				int step = Math.round(interval.start) - Math.round(previousInterval.end); 

				// Example: previous end 3, next start 6 gives step 3, so three zero rows are
				// printed before the real row.
				int numMissing = (int)(step / intervalSize);

				// The filler rows shift the previous start and end by i, so each zero row is one
				// unit wide and they meet the next real row.
				for(int i = 1 ; i <= numMissing ; i++){
					System.out.print(chromosome + "\t");
					System.out.print(Math.round(previousInterval.start) + (intervalSize*i) + "\t");
					System.out.print(Math.round(previousInterval.end) + (intervalSize*i) + "\t"); 
					System.out.print("0\n");
				}

			}

			System.out.print(chromosome + "\t");
			System.out.print(Math.round(interval.start) + "\t");
			System.out.print(Math.round(interval.end) + "\t"); 
			//divide by scaling factor here 
			float seqLengthDivByScalingFactor = ((float)interval.totalLength/contigUnitLength);
			// A zero totalLength makes this a float division by zero, giving NaN or Infinity
			// instead of an exception.
			float SNPFreq = ((float)interval.SNPcount/seqLengthDivByScalingFactor);
			System.out.print(Math.round(SNPFreq) + "\n");
			previousInterval = interval;

		}
	}

	static class Interval{
		String chromosome;
		int intervalNumber;
		float start;
		float end;
		int totalLength;
		int SNPcount;
	}


	//store max cM values for each chromo so that chromos can be binned in same size
	private static void initMaxCMLookup() {
		maxCMLookup.put("1H", (float)140.53);
		maxCMLookup.put("2H", (float)160.29);
		maxCMLookup.put("3H", (float)173.17);
		maxCMLookup.put("4H", (float)123.29);
		maxCMLookup.put("5H", (float)196.84);
		maxCMLookup.put("6H", (float)129.38);
		maxCMLookup.put("7H", (float)166.56);
	}


	private static LinkedList<Interval> calcScaledSNPFreqs(HashMap<String, Integer> contigSNPCountLookup,
														   LinkedHashMap<String, ContigInfo> contigInfoLookup) {

		LinkedList<Interval>intervals = new LinkedList<Interval>();

		// Reuse relies on the contig file listing contigs grouped by interval; a repeated interval
		// number that is not adjacent creates a second Interval.
		Interval previousInterval = null; 
		for(String contig : contigInfoLookup.keySet()){

			//figure out myInterval - either it's the previous interval or a new one
			Interval interval = null;
			ContigInfo contigInfo = contigInfoLookup.get(contig);
			// Only interval number is compared, so two chromosomes with the same number back to
			// back merge into one Interval.
			if(previousInterval!=null && contigInfo.intervalNumber==previousInterval.intervalNumber){
				interval = previousInterval;
			} else {
				//instantiate Interval, add it to linked list; fill in start/end positions; populate totalLength += contigLength
				interval = new Interval();
				intervals.add(interval);
				interval.intervalNumber = contigInfo.intervalNumber;
				interval.chromosome = contigInfo.chromosome;
				// These are bin indexes times 1, not cM; with 500 bins per chromosome, start runs
				// from 0 to about 500.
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

	static class ContigInfo{
		String contigName;
		int contigLength; 
		String chromosome;
		float centimorgan; 
		int intervalNumber;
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

				//instead of interval number being in the file, need to be able to bin chromosomes in same total size
				//which means that cM will be spread over different numbers of intervals, so different cM intervals
				//need to be interpreted differently
				float intervalSize = maxCMLookup.get(contigInfo.chromosome)/(float)numIntervals;

				// A contig at exactly the maximum cM lands in bin 500, one past the last.
				contigInfo.intervalNumber = (int)(contigInfo.centimorgan/intervalSize);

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
			HashMap<String, Integer> snpFreqLookup,
			HashMap<String, ArrayList<String>> transcriptNameLookup) {

		HashMap<String,Integer>contigSNPCountLookup= new HashMap<String,Integer>();

		// A transcript listed under several contigs adds its full count to each of them.
		for(String contigName : transcriptNameLookup.keySet()){
			int SNPcount = 0; 

			ArrayList<String> transcriptNames = transcriptNameLookup.get(contigName);
			for(String transcriptName : transcriptNames){
				Integer count = snpFreqLookup.get(transcriptName);
				
				//transcripts without SNPs have no entry
				if(count!=null){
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
				if(list==null){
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
		
		HashMap<String, Integer> snpFreqLookup = new HashMap<String, Integer>();

		try{
			BufferedReader reader = new BufferedReader(new FileReader(vcfFile));
			String line = null;
			while((line=reader.readLine())!=null){
				if(!line.startsWith("#")){
					String[]tokens = line.split("\t");
					String sequenceName = tokens[0].trim();

					// Counts data lines per first VCF column, which is treated as a transcript
					// name.
					if(snpFreqLookup.keySet().contains(sequenceName)){
						snpFreqLookup.put(sequenceName,snpFreqLookup.get(sequenceName)+1);
					}
					else snpFreqLookup.put(sequenceName, 1);
				}
			}
			reader.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		return snpFreqLookup;
	}
}
