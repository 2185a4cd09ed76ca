package utils.snps.filtering.syscall;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.util.HashMap;

/**
 * 
 * A holder class for a VCF file, its associated directory (for output) and the
 * set of sam file writers (per chromosome).
 *
 */
public class VCFBundle {
	public String name; // name of VCF
	public File vcfFile; // file handle for VCF file
	public File vcfDir; // directory holder
	/**
	 * These maps are not used by the code shown here.
	 */
	public HashMap<String, File> samFiles = new HashMap<String, File>();
	public HashMap<String, BufferedReader> bufferedReaders = new HashMap<String, BufferedReader>();
	public HashMap<String, BufferedWriter> bufferedWriters = new HashMap<String, BufferedWriter>();

}
