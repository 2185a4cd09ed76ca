/*
 * Shared fixed values: FASTQ quality offsets, format and style codes, score bounds, and the pixel
 * size of each rendered chart.
 */
package utils.ngs.qa;

/**
 * constants used by NextGenQA.java
 *
 */
public class Constants
{
	/**
	 * Subtracted from each FASTQ quality character, so 'I' (73) minus 33 gives 40.
	 */
	static final int FASTQ_SANGER_OFFSET = 33;
	
	static final int FASTQ_SOLEXA_OFFSET = 64;
	
	static final int FASTQ_ILLUMINA_OFFSET = 64;
	
	public static final int FASTA_FORMAT = 1;
	
    public static final int FASTQ_FORMAT = 2;
    
    public static final int FASTQ_SANGER = 1;
    
    public static final int FASTQ_SOLEXA = 2;
    
    public static final int FASTQ_ILLUMINA = 3;
    
    public static final int MIN_QUALSCORE_SOLEXA = -5;
    
    public static final int MAX_QUALSCORE_SOLEXA = 62;
    
    public static final int MIN_QUALSCORE_ILLUMINA = 0;

    public static final int MAX_QUALSCORE_ILLUMINA = 62;
    
    public static final int MIN_QUALSCORE_SANGER = 0;
    
    public static final int MAX_QUALSCORE_SANGER = 97;
    
    /**
     * ChartWriter sizes images from these; a multi-chart image is this width times the number of
     * charts.
     */
    public static final int chartWidth = 450;
    
    public static final int chartHeight = 350;
}
