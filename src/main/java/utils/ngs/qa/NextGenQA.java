package utils.ngs.qa;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYDataset;

/**
 * NextGenQA is the main class manages the creation of the statistics.
 */
public class NextGenQA
{

    public static int fileFormat; // fasta or fastq
    
    /**
     * Run-time paths and flags; the fourth argument is only read for FASTQ input.
     */
    static final String FASTA_USAGE = "java -Djava.ext.dirs=..\\lib utils.ngs.qa.NextGenQA <FASTA file> <generate trimmed plot? true|false> <calculate N50? true|false>";

    static final String FASTQ_USAGE = "java -Djava.ext.dirs=..\\lib utils.ngs.qa.NextGenQA <FASTQ file> <generate trimmed plot? true|false> <calculate N50? true|false> <illumina | solexa | sanger> ";

    public static int fastqStyle = -1; // commandline passed fastq style
    
    private static File qualFile = null; // fasta qual file

    private static File seqFile = null; // either fasta or fastq

    private static String inputFiledir; // directory where input file is located

    private static String qualPlotName; // file name for quality plot -- actually a screen image

    private static String qualHistoName; // quality score counts histogram screen image

    private static String lengthHistoName; // sequence length counts histogram screen image

    private static String trimHistoName; // trimmed sequence length plot screen image

    private static String lengthStatsAsHTML; // HTML format for length stats
  
    private static String qualStatsAsHTML; // HTML format for quality stats

    private static String lengthStatsAsTXT; // tab-delimited format for length stats

    private static HTMLReportWriter htmlWriter; // writes all stats to HTML

    static NextGenQA nextGenQA = null; // class used to run the QA

    /**
     * Static flags are set in main and read later by runQA and by the parsers.
     */
    public static boolean runQualityAnalysis = false; // true if qual file accompanies a fasta file, always true for fastq

    public static boolean makeTrimmedPlot = false; // true if trimmed length stats are to be calculated
    
    public static boolean calculateN50 = false; // true if N50 stats are to be calculated
    
    public static void main(String[] args)
    {
        try
        {
            // Three or four arguments are accepted, yet a FASTQ file reads args[3], so with three
            // arguments it fails in the catch below.
            if((args.length < 3) || (args.length > 4)) // usage message
            {
            	System.out.println("args.length = " + args.length);
                printUsage();
                System.exit(1);
            }

            System.out.println("===utils.ngs.qa.NextGenQA===");

            nextGenQA = new NextGenQA();

            seqFile = new File(args[0]);

            inputFiledir = seqFile.getAbsoluteFile().getParent();

            String seqFileName = seqFile.getName();// gets file name - used for the graph output file names

            System.out.println("input file = " + seqFileName);

            System.out.println("inputFiledir = " + inputFiledir);

            trimHistoName = seqFileName + "_trimPlot.png"; // name of the plot showing the mean trimmed sequence length for each quality score cutoff

            qualPlotName = seqFileName + "_qualPlot.png"; // name of the plot of quality scores across reads

            qualHistoName = seqFileName + "_qualHist.png"; // name of the histogram showing the distribution of quality scores

            lengthHistoName = seqFileName + "_lengthHist.png"; // name of the histogram showing the distribution of sequence lengths


            // ===determine file format===

            BufferedReader br = new BufferedReader(new FileReader(seqFile));

            // An empty first line makes charAt throw, and an empty file makes readLine return
            // null; either way the run ends in the catch.
            char firstChar = br.readLine().charAt(0);

            if(firstChar == '>')
            {
                System.out.println("file format is FASTA");

                fileFormat = Constants.FASTA_FORMAT;

                // First looks in the parent directory for <name>.qual; the fallback below builds
                // the same file from the absolute path.
                qualFile = new File(inputFiledir + System.getProperty("file.separator") + seqFileName + ".qual");// looks for quality file with path <seq file name>.qual

                // look for the qual file corresponding to the seq file
                
                if(!qualFile.exists())
                {
                    qualFile = new File(seqFile.getAbsolutePath() + ".qual");// looks for <seq file name/path>.qual
                }
                
                
                if(qualFile.exists())
                {
                    runQualityAnalysis = true;
                    System.out.println("found qual file " + qualFile.getAbsolutePath());
                }
                else
                {
                    System.out.println("no qual file found -- proceeding without this");
                }
               

            }
            else if(firstChar == '@')
            {
                System.out.println("file format is FASTQ");

                fileFormat = Constants.FASTQ_FORMAT;

                runQualityAnalysis = true; // always on for FASTQ
                
                // An unknown style string leaves fastqStyle at -1, so the parser keeps its offset
                // of -1.
                String fastQStr = args[3].trim();
                
                if(fastQStr.equalsIgnoreCase("sanger"))
                {
                	fastqStyle = Constants.FASTQ_SANGER;
                }
                else if(fastQStr.equalsIgnoreCase("illumina"))
                {
                	fastqStyle = Constants.FASTQ_ILLUMINA;
                }
                else if(fastQStr.equalsIgnoreCase("solexa"))
                {
                	fastqStyle = Constants.FASTQ_SOLEXA;
                }
            }
 
            // Only the exact strings "true" and "false" count; anything else leaves the default
            // false.
            if(args[1].equals("true"))
            {
                makeTrimmedPlot = true;
            }
            else if(args[1].equals("false"))
            {
                makeTrimmedPlot = false;
            }
            
            if(args[2].equals("true"))
            {
                calculateN50 = true;
            }
            else if(args[2].equals("false"))
            {
                calculateN50 = false;
            }
            
            // ===run the QA===

            runQA();

            System.out.println("===done===");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs the QA for either a fasta or fastq file.
     */
    private static void runQA()
    {
        try
        {
        	// A first character other than '>' or '@' leaves this null, and parse throws a
        	// NullPointerException.
        	SequenceStats sequenceStats = null;
        	
        	if(fileFormat == Constants.FASTA_FORMAT)
        	{
        		sequenceStats = new FastaSequenceStats();
        	}
        	else if(fileFormat == Constants.FASTQ_FORMAT)
        	{
        		sequenceStats = new FastqSequenceStats();
        		
        		if(fastqStyle == Constants.FASTQ_SANGER)
        		{
        			((FastqSequenceStats)sequenceStats).offset = Constants.FASTQ_SANGER_OFFSET;
        		}
        		else if(fastqStyle == Constants.FASTQ_ILLUMINA)
        		{
        			((FastqSequenceStats)sequenceStats).offset = Constants.FASTQ_ILLUMINA_OFFSET;
        		}
        		else if(fastqStyle == Constants.FASTQ_SOLEXA)
        		{
        			((FastqSequenceStats)sequenceStats).offset = Constants.FASTQ_SOLEXA_OFFSET;
        		}
        		
        	}
        	
        	// Parsing must finish before any chart, because the charts and HTML read the counts it
        	// fills in.
        	sequenceStats.parse(seqFile, qualFile, makeTrimmedPlot);
        	
           // ===make stats histograms===

           makeLengthStatsHisto(sequenceStats, inputFiledir);

           // ===make quality score histograms and plots -- relevant for fasta and fastq===

           if(runQualityAnalysis)
           {
               // Quality charts need runQualityAnalysis; the trimmed plot also needs the per-score
               // stats from parsing.
               makeQualStatsHisto(sequenceStats, inputFiledir);

               makeQualDistributionPlot(sequenceStats, inputFiledir);

               // ===calculate trimmed lengths===

               if(makeTrimmedPlot)
               {
                   makeTrimmedLengthsPlot(sequenceStats, inputFiledir);
               }

           }

           // write output file(s)

           NextGenQA.writeOutputToReport();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes stats output to file
     */
    private static void writeOutputToReport()
    {
        try
        {
            // == write HTML report ==

           htmlWriter = new HTMLReportWriter();

           htmlWriter.addToContent("<h3>Statistics summary for file " + seqFile.getName() + ":</h3>");

           htmlWriter.addToContent("<p>Directory path: " + seqFile.getCanonicalFile().getParent() + "</p>" +
                   "<p>");


           // create table layout

           String[] row1Components = null; // line 1 contains stats on sequence lengths

           // The trimmed-plot image is only linked if it was actually drawn, which needs both
           // flags.
           if(runQualityAnalysis && makeTrimmedPlot)
           {
               row1Components = new String[3];

               row1Components[0] = Utils.wrapInTableCell(lengthStatsAsHTML); // stats

               // The image src is only the file name, so the report expects the images in its own
               // directory.
               row1Components[1] = Utils.wrapInTableCell("<img src=" + lengthHistoName + " />"); // histogram

               row1Components[2] = Utils.wrapInTableCell("<img src=" + trimHistoName + " />"); // trimmed sequence length plot

           }
           else // left out trimmed plot
           {
               row1Components = new String[2];

               row1Components[0] = Utils.wrapInTableCell(lengthStatsAsHTML); // stats

               row1Components[1] = Utils.wrapInTableCell("<img src=" + lengthHistoName + " />"); // histogram
           }

           htmlWriter.addToContent(Utils.wrapRowInTable(Utils.wrapCellsinRow(row1Components), false));

           if(runQualityAnalysis)
           {
               htmlWriter.addToContent(Utils.wrapRowInTable(Utils.wrapCellsinRow(new String[] {
                		   Utils.wrapInTableCell(qualStatsAsHTML),
                		   Utils.wrapInTableCell("<img src=" + qualHistoName + " />"),
                   		Utils.wrapInTableCell("<img src=" + qualPlotName + " />")}), false));
              
           }

           // Reports go next to the input file as stats_<name>.html and stats_<name>.txt.
           String htmlReportFileName = inputFiledir +                        
                       System.getProperty("file.separator") +
                       "stats_" + seqFile.getName() +
                       ".html";

           htmlWriter.writeHTMLReport(new File(htmlReportFileName), seqFile.getName());

           // == write tab-delimited report of length stats ==

           String txtReportFileName = inputFiledir + System.getProperty("file.separator") + "stats_" + seqFile.getName() + ".txt";

           File txtFile = new File(txtReportFileName);

           BufferedWriter writer = new BufferedWriter(new FileWriter(txtFile));

           writer.write("File\t" + seqFile.getName() + "\n"); // write file name

           writer.write(lengthStatsAsTXT);
           
           // close

           writer.close();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 
     * @param sequenceStats stats container
     * @param inputFiledir the input file directory
     * @throws IOException 
     */
    private static void makeLengthStatsHisto(SequenceStats sequenceStats, String inputFiledir) throws IOException
    {
        
        // The false at the end marks these as lengths rather than quality scores, and N50 follows
        // the command line.
        StatsCalculator lengthStatsCalculator = new StatsCalculator(sequenceStats.lengths, sequenceStats.lengthsMap,
        		sequenceStats.maxSeqLength, sequenceStats.minSeqLength, sequenceStats.lengthsSum, sequenceStats.sequenceCount, 
        		calculateN50, false);
        
        lengthStatsCalculator.calculateAllStats();
        
        // ===make histogram of stats===

        File lengthHisto = new File(inputFiledir + System.getProperty("file.separator") + lengthHistoName);
        
        String title = "Sequence length counts";

        JFreeChart lengthDistrChart = ChartGenerator.createHistogram(title, lengthStatsCalculator.createHistoDataset(), "Length(nt)");
        
        ChartWriter.writeChartToFile(lengthHisto, lengthDistrChart);
        
        // ===make HTML stats lines for report===

        lengthStatsAsHTML = lengthStatsCalculator.getStatsAsHTML("Sequence Lengths");
        
        // ===make TXT stats lines for report===
        
        lengthStatsAsTXT = lengthStatsCalculator.getStatsAsTXT();
    }

    /**
     * 
     * @param sequenceStats stats container
     * @param inputFiledir the input file directory
     * @throws IOException 
     */
    private static void makeQualStatsHisto(SequenceStats sequenceStats, String inputFiledir) throws IOException
    {
        // N50 is never computed for quality scores; the final true marks this data as quality
        // values.
        StatsCalculator qualStatsCalculator = new StatsCalculator(sequenceStats.quals, sequenceStats.qualsMap,
        		sequenceStats.maxQual, sequenceStats.minQual, sequenceStats.qualsSum, sequenceStats.qualsCount, 
        		false, true);
        
        qualStatsCalculator.calculateAllStats();
        
        // ===make histogram of stats===

        File qualHisto = new File(inputFiledir + System.getProperty("file.separator") + qualHistoName);
        
        String title = "Quality score counts";

        JFreeChart qualDistrChart = ChartGenerator.createHistogram(title, qualStatsCalculator.createHistoDataset(), "Quality Score");
        
        ChartWriter.writeChartToFile(qualHisto, qualDistrChart);
        
        // ===make HTML stats lines for report===

        qualStatsAsHTML = qualStatsCalculator.getStatsAsHTML("Quality Scores");
    }
    
    private static void makeQualDistributionPlot(SequenceStats sequenceStats, String inputFiledir) throws IOException
    {
    	File qualHisto = new File(inputFiledir + System.getProperty("file.separator") + qualPlotName);
        
        String title = "Mean quality scores by position";
        
        // The cast assumes the stats object returns an XYDataset.
        JFreeChart qualDistrChart = ChartGenerator.createLinePlot(title, (XYDataset) sequenceStats.getQualScoreStatsAsXYDataset(), 
        		"Position", "Mean quality", true);
        
        ChartWriter.writeChartToFile(qualHisto, qualDistrChart);
    }
    
    private static void makeTrimmedLengthsPlot(SequenceStats sequenceStats, String inputFiledir) throws IOException
    {
    	File trimmedLengthsPlot = new File(inputFiledir + System.getProperty("file.separator") + trimHistoName);
        
        String title = "Mean trimmmed sequence length vs quality score cutoffs";
               
        JFreeChart trimDistrChart = ChartGenerator.createLinePlot(title, (XYDataset) sequenceStats.getTrimmedLengthStatsAsXYDataset(), 
        		"Quality score cutoff", "Mean sequence length", true);
        
        ChartWriter.writeChartToFile(trimmedLengthsPlot, trimDistrChart);
    }

   
    private static void printUsage()
    {
        System.out.println("\nWrong arguments supplied -- correct usage is as follows:");

        System.out.println("\nFASTA usage: " + FASTA_USAGE);

        System.out.println("\nFASTQ usage: " + FASTQ_USAGE);

    }

}
