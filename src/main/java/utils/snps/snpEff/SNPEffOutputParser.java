/*
 * Reads tab-separated snpEff text output and a tab-separated gene list into entity lists. parse
 * keeps only NON_SYNONYMOUS_CODING rows, splits the amino-acid column into old and new residues,
 * and tags each entry with a sample name and a contig-plus-position id. parseGeneList reads a
 * gene's name, contig, ORF start and ORF end from the first four columns. Both methods pass
 * IOException and number-format failures to the caller.
 */
package utils.snps.snpEff;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

import utils.entities.Gene;

public class SNPEffOutputParser {
	
	public static LinkedList<SNPEffTextOutputEntry> parse(File snpEffFile) throws IOException {
		
		LinkedList<SNPEffTextOutputEntry> entries = new LinkedList<SNPEffTextOutputEntry>();
		
		BufferedReader reader = new BufferedReader(new FileReader(snpEffFile));
		
		// The sample name is the file name up to its first dot, e.g. "s1.snpEff.txt" gives "s1"; a
		// name with no dot makes substring throw.
		String sampleName = snpEffFile.getName().substring(0, snpEffFile.getName().indexOf("."));
		
		String line = null;
		while ((line = reader.readLine()) != null) {
			
			// ignore leading comments
			if (line.startsWith("#")) {
				continue;
			}
			
			String tokens[] = line.split("\t");
			
			SNPEffTextOutputEntry snpEffTextOutputEntry = new SNPEffTextOutputEntry();
			snpEffTextOutputEntry.contig = tokens[0];
			snpEffTextOutputEntry.position = Integer.parseInt(tokens[1]);
			snpEffTextOutputEntry.reference = tokens[2];
			snpEffTextOutputEntry.change = tokens[3];
			snpEffTextOutputEntry.change_type = tokens[4];
			snpEffTextOutputEntry.homozygous = tokens[5];
			snpEffTextOutputEntry.quality = tokens[6];
			snpEffTextOutputEntry.coverage = tokens[7];
			
			snpEffTextOutputEntry.gene_id = tokens[9];
			snpEffTextOutputEntry.effect = tokens[15];
			
			// Non-coding and synonymous rows are dropped here, so columns 16 and 17 are read only
			// for kept rows.
			if (!snpEffTextOutputEntry.effect.equals("NON_SYNONYMOUS_CODING")) {
				continue;
			}
			
			snpEffTextOutputEntry.old_AA_new_AA = tokens[16];
			// Splits at the first "/", e.g. "A/T" gives old_AA "A" and new_AA "T".
			snpEffTextOutputEntry.old_AA = snpEffTextOutputEntry.old_AA_new_AA.
					substring(0, snpEffTextOutputEntry.old_AA_new_AA.indexOf("/"));
			snpEffTextOutputEntry.new_AA = snpEffTextOutputEntry.old_AA_new_AA.
					substring(snpEffTextOutputEntry.old_AA_new_AA.indexOf("/")+1);
			
			snpEffTextOutputEntry.old_codon_New_codon = tokens[17];
			snpEffTextOutputEntry.sampleName = sampleName;
			
			// set ID based on pos
			snpEffTextOutputEntry.id = snpEffTextOutputEntry.contig+"_pos_"+snpEffTextOutputEntry.position;
			// Two rows at the same contig and position get the same id, and both are added.
			entries.add(snpEffTextOutputEntry);
			
		} 
		
		reader.close();
		
		return entries;
		
	}

	public static LinkedList<Gene> parseGeneList(File listFile) throws IOException {
		
		LinkedList<Gene> genes = new LinkedList<Gene>();
		
		BufferedReader reader = new BufferedReader(new FileReader(listFile));
		String line = null;
		
		// skip headers
		reader.readLine();
		
		// The header line has already been consumed by the readLine call above.
		while ((line = reader.readLine()) != null) {
			
			String tokens[] = line.split("\t");
			Gene gene = new Gene();
			gene.name = tokens[0].trim();
			gene.contigName = tokens[1].trim();
			// Start and end are stored as given; getGeneAtPosition accepts either order.
			gene.orfStart = Integer.parseInt(tokens[2]);
			gene.orfEnd = Integer.parseInt(tokens[3]);
			
			genes.add(gene);
			
		}
		
		reader.close();
		
		return genes;
		
	}
	
}
