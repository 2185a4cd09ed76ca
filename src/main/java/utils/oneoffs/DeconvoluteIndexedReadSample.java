package utils.oneoffs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

import utils.entities.Read;

/**
 * Splits FASTQ reads by the barcode at the start of each read. Reads containing N, and reads whose
 * barcode is unknown, go to separate files.
 */
public class DeconvoluteIndexedReadSample {
    
    static final String USAGE = "USAGE: java utils.oneoffs.DeconvoluteIndexedReadSample <barcodes file> <reads file, FASTQ> <barCodeLength> <splitOutputBySample? true|false> <outputBarCodes? true|false> ";
    static boolean outputBarCodes = false;
    static boolean splitOutputBySample = false; 
    
    public static void main(String[] args){
        if (args.length != 5) {
            System.out.println("ERROR: Wrong number of arguments supplied.");
            System.out.println(DeconvoluteIndexedReadSample.USAGE);
            System.exit(1);
        } // end if wrong num args provided 
        
        try {
            // parseBoolean gives true only for "true" in any case; anything else counts as false.
            splitOutputBySample = Boolean.parseBoolean(args[3]);
            outputBarCodes = Boolean.parseBoolean(args[4]);            
            HashMap<String,BufferedWriter> writerLookup = new HashMap<String,BufferedWriter>();
            // set up file writers
            File uncategorisedFile = new File("uncategorisedReads.txt");
            BufferedWriter uncategorisedWriter = new BufferedWriter(new FileWriter(uncategorisedFile));
            File readsWithNsFile = new File("readsWithNs.txt");
            BufferedWriter readsWithNsWriter = new BufferedWriter(new FileWriter(readsWithNsFile));            
            // set up per-sample read counts map
            HashMap<String, Integer> readCountsMap = new HashMap<String,Integer>();
            // parse and store barcodes comprised of barcode sequence and sample name
            HashMap<String,String> barcodeLookup = new HashMap<String,String>();            
            BufferedReader barcodeReader = new BufferedReader(new FileReader(new File(args[0])));
            String barcodesLine = null; 
            while ((barcodesLine = barcodeReader.readLine()) != null) {
                // expected line format: 
                // CGATAGCGTACG    R112L1
                String[] tokens = barcodesLine.split("\t");
                if (tokens.length < 2) {
                    continue;
                }
                // Each barcode maps to a sample name. Output files are created for every sample
                // even when splitOutputBySample is false, so those files stay empty.
                barcodeLookup.put(tokens[0], tokens[1]);
                // and also setup read counts map
                readCountsMap.put(tokens[1], 0);
                // and setup a writer for this sample
                File sampleFile = new File(tokens[1]+".fastq");
                // A sample listed twice replaces its writer, and the earlier one is never closed.
                writerLookup.put(tokens[1], new BufferedWriter(new FileWriter(sampleFile)));
            } // end while more lines in the barcoded file
            
            // set up counters
            int barCodeLength = Integer.parseInt(args[2]);
            int readCount = 0; 
            int categorizedReadCount = 0;
            int uncategorizedReadCount = 0; 
            int readsWithNsCount = 0;
            int readsWithBrokenOverhangsCount = 0;             
            
            // parse reads from FASTQ file
            BufferedReader fastqReader = new BufferedReader(new FileReader(new File(args[1])));
            String fastqLine = null;
            NumberFormat formatter = new DecimalFormat("###,###");
            while ((fastqLine = fastqReader.readLine()) != null) {                
                Read read = null;                
                // Only header lines start an entry, and parseFASTQEntry consumes the next three
                // lines. This relies on strict 4-line records; a quality line starting with "@"
                // never reaches this check because it has already been consumed.
                if (fastqLine.startsWith("@")) {
                    readCount++;
                    // start of a new FASTQ entry, so try and process
                    read = parseFASTQEntry(fastqLine, fastqReader);
                    if (readCount % 100000 == 0) {
                        System.out.print("\rreadCount = " + formatter.format(readCount));
                    } // end if update progress
                    // do categorization
                    if (read.sequence.contains("N")) {
                        // check if read contains one or more unsequenceable bases
                        readsWithNsCount++;
                        outputReadToFile(read, readsWithNsWriter, 0, "readsWithNs");
                    } else {
                        // Barcodes must be exactly barCodeLength long to match, and a read shorter
                        // than that is uncategorised.
                        String barCode = read.sequence.length() >= barCodeLength ? read.sequence.substring(0,barCodeLength) : null;
                        String foundSample = barcodeLookup.get(barCode);
                        if (foundSample != null) {
                            // increment count for this sample
                            readCountsMap.put(foundSample, readCountsMap.get(foundSample)+1);
                            // write this read to the appropriate sample file
                            if (splitOutputBySample) {
                                // Passes barCodeLength so the barcode bases are removed from both
                                // the sequence and the quality string.
                                outputReadToFile(read, writerLookup.get(foundSample), barCodeLength, foundSample);
                            }
                            // successfully assigned this read to a sample
                            categorizedReadCount++;
                        } else {
                            // no known barcode matched the start of this read
                            outputReadToFile(read, uncategorisedWriter, 0, "uncategorised");
                            uncategorizedReadCount++;
                        } // end if we know which sample this read came from
                    } // end if read has unsequenceable, undefined bases in it                                                           
                } // end if this line has header info
            } // end while more lines in the fastq file        
            
            System.out.println();
            System.out.println("closing all file writers");
            for (BufferedWriter writer : writerLookup.values()) {
                writer.close();
            }
            uncategorisedWriter.close();
            readsWithNsWriter.close();
            System.out.println();
            System.out.println("read counts by sample:");
            for (String sample : readCountsMap.keySet()) {
                System.out.println(sample + "            \t" + readCountsMap.get(sample));
            }
            System.out.println();
            System.out.println("# reads parsed  \t" + formatter.format(readCount));
            System.out.println("# reads with Ns  \t" + formatter.format(readsWithNsCount));
            System.out.println("# categorized reads  \t" + formatter.format(categorizedReadCount));
            System.out.println("# uncategorized reads  \t" + formatter.format(uncategorizedReadCount));
            // If readCount is 0, this is 0/0 and prints NaN.
            float percentCategorised = (float)categorizedReadCount / (float)readCount * 100.0f;
            System.out.println("percentage of reads categorised successfully: " + percentCategorised);
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }
    
    /**
     * Writes one FASTQ record, prefixing the name with the sample name. Unless barcodes are kept,
     * the first longestBarCodeLength bases and scores are dropped; 0 keeps the full read.
     */
    private static void outputReadToFile(Read read, BufferedWriter writer, 
                                         int longestBarCodeLength, String sampleName) 
            throws IOException {
        /*
         * @M01251:51:000000000-AKGBV:1:1101:11623:5766 1:N:0:1
         * CATCTGTACCCAGCAAATCCAGGATAAGCCCAGAAGCTAAAGAGCTTGAACCCAGAACAGTTGAA
         * +
         * CCCCCFFBCGGGGGGGGGFGGGB??BB;BBGGCCFFFGFFF<FFGGGGG>FGG@?FGG0DDD.=@
         */        
        // output name line 
        writer.write("@" + sampleName + "_" + read.name);
        writer.newLine();
        // output the read sequence, without the barcode unless barcodes are kept
        if (outputBarCodes) {
            writer.write(read.sequence);
        } else {
            writer.write(read.sequence.substring(longestBarCodeLength));
        }
        writer.newLine();
        // output the "+" line        
        writer.write("+" + sampleName + "_" + read.name);
        writer.newLine();
        // output the qscores string, without the qscores for the barcode unless barcodes are kept
        if (outputBarCodes) {
            writer.write(read.qualScores);
        } else {
            writer.write(read.qualScores.substring(longestBarCodeLength));            
        }
        writer.newLine();                
    } // end outputReadToFile() method
    
    /**
     * Takes the header line already read and reads three more lines: sequence, "+", and qualities.
     * At end of file, sequence or qualities are null and the caller's contains check throws.
     */
    private static Read parseFASTQEntry(String line, BufferedReader reader) throws IOException {
        
        Read read = new Read();
        
        /*
         * @M01251:51:000000000-AKGBV:1:1102:13862:18169 1:N:0:1
         * TGGTTGCCCTGATCTTGTTATTCCTTTACCTAGAGGATCACTAGCGTTATCACGGAA
         * +
         * CCCCCFFBDBGGGAFBGHHHHHHFFFCGGGH?DGHHHGGDHGGFHGHHHFFEHHEEH
         */
        
        // parse and store sequence header 
        String sequenceHeader = line;
        read.name = sequenceHeader.substring(1);
        
        // parse and store sequence
        line = reader.readLine();
        read.sequence = line;
        
        // skip over "+" line
        line = reader.readLine();
        
        // parse and store quality scores
        line = reader.readLine();
        read.qualScores = line;
        
        return read;
    } // end parseFASTQEntry() method    
}
