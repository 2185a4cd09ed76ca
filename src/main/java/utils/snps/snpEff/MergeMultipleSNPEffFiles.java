package utils.snps.snpEff;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.LinkedList;

import utils.entities.Gene;

/**
 * Builds one table of non-synonymous SNPs across samples: one row per contig and position, one
 * amino-acid column per snpEff file in argument order.
 */
public class MergeMultipleSNPEffFiles {

	static final String USAGE = "java utils.snps.snpEff.MergeMultipleSNPEffFiles <genes of interest list> <snpEff file 1> <snpEff file 2> etc.";
	
	public static void main(String[] args) {
		
		try {
			
			LinkedList<Sample> allSamples = new LinkedList<Sample>();
			HashMap<String, SNPEffTextOutputEntry> masterLookup = new HashMap<String, SNPEffTextOutputEntry>();
			
			// parse gene of interest list
			File listFile = new File(args[0]);
			System.out.println("parsing gene list");
			LinkedList<Gene> genesOfInterest = SNPEffOutputParser.parseGeneList(listFile);
			
			// init writer
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File("out.txt")));

			// print headings
			writer.write("id"+"\t");
			writer.write("contig"+"\t");
			writer.write("position"+"\t");
			writer.write("effect"+"\t");
			writer.write("gene"+"\t");
			writer.write("ref AA"+"\t");
			
			// parse all snpEff output files
			System.out.println("parsing all snpEff files");
			for (int i=1; i<args.length; i++) {
				
				File file = new File(args[i]);
				System.out.println(" parsing file "+file.getName());
				
				Sample sample = new Sample();
				// The sample name is the file name up to its first dot; a name without a dot
				// throws.
				sample.name = file.getName().substring(0, file.getName().indexOf("."));
				sample.snpEffFile = file;
				allSamples.add(sample);
				sample.entries = SNPEffOutputParser.parse(file);
				
				// cycle through entries, adding to master lookup and also to sample lookup
				for (SNPEffTextOutputEntry snpEffTextOutputEntry : sample.entries) {
					// Entries from later files overwrite earlier ones with the same id, so the
					// shared columns come from the last file containing that position.
					masterLookup.put(snpEffTextOutputEntry.id, snpEffTextOutputEntry);
					sample.snpEffEntryLookup.put(snpEffTextOutputEntry.id, snpEffTextOutputEntry);
				}
				
				// write to output file column name
				writer.write(sample.name+"\t");
				
			}
			
			// now process output list...
			System.out.println("list of samples processed:");
			for (Sample sample : allSamples) {
				System.out.println(sample.name);
			}
			
			// print a new line to the output file
			writer.newLine();
			
			// now iterate over all entries
			System.out.println("iterating over master lookup");
			// HashMap values come out in no defined order, so output rows are not sorted by
			// position.
			for (SNPEffTextOutputEntry snpEffTextOutputEntry : masterLookup.values()) {
								
				// print initial columns
				writer.write(snpEffTextOutputEntry.id+"\t");
				writer.write(snpEffTextOutputEntry.contig+"\t");
				writer.write(snpEffTextOutputEntry.position+"\t");
				writer.write(snpEffTextOutputEntry.effect+"\t");
				String geneId = getGeneAtPosition(snpEffTextOutputEntry.contig, snpEffTextOutputEntry.position, genesOfInterest);
				writer.write(geneId+"\t");
				writer.write(snpEffTextOutputEntry.old_AA+"\t");
				
				// now iterate over all samples, adding to list
				for (Sample sample : allSamples) {
					SNPEffTextOutputEntry entry = sample.snpEffEntryLookup.get(snpEffTextOutputEntry.id);
					if (entry != null) {
						writer.write(entry.new_AA+"\t");
					} else {
						// if entry not found, sample has same AA as ref
						writer.write(snpEffTextOutputEntry.old_AA+"\t");
					}
				}
				
				writer.newLine();
				
			}
			
			writer.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private static class Sample {
		String name;
		HashMap<String, SNPEffTextOutputEntry> snpEffEntryLookup = new HashMap<String, SNPEffTextOutputEntry>();
		LinkedList<SNPEffTextOutputEntry> entries;
		File snpEffFile;	// path to the original text output file from SNPEFF
		
	}

	/**
	 * Returns the name of the first listed gene on the contig whose ORF covers the position, or an
	 * empty string if none does.
	 */
	private static String getGeneAtPosition(String contig, int position,
			LinkedList<Gene> genesOfInterest) {
		
		String geneID = "";
		
		for (Gene gene : genesOfInterest) {
			
			boolean contigMatch = (gene.contigName.equals(contig));
			// Accepts ORFs given in either direction, since genes on the reverse strand may list
			// start above end.
			boolean positionMatch = (position >= gene.orfStart && position <= gene.orfEnd) ||
								    (position <= gene.orfStart && position >= gene.orfEnd);
			
			if (contigMatch && positionMatch) {
				geneID = gene.name;
				break;
			}
			
		}

		return geneID;
		
	}

}
