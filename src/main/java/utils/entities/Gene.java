package utils.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

/**
 * Genes order by contig name ignoring case, then by start.
 */
public class Gene implements Comparable<Gene> {

	public String name;
	public String alternateName;
	public String contigName;
	public int orfStart;
	public int orfEnd;
	public int start;
	public int end;
	public String strand;
	
	public ArrayList<GTFEntry> gtfExons = new ArrayList<GTFEntry>();
	public ArrayList<GTFEntry> gtfFeatures = new ArrayList<GTFEntry>();
	public HashMap<String, Transcript> transcripts = new HashMap<String, Transcript>();

	public TreeSet<String> snpEffAnnotations = new TreeSet<String>();
	
	public HashMap<String, String> goAnnotations = new HashMap<String, String>();
	
	public String annotation;
	
	public Set<String> annotationSet = new TreeSet<String>();
	
	// stores the homologous genes
	public Set<Gene> homologs = new TreeSet<Gene>();
	
	
	/**
	 * Genes at the same start on the same contig order by name, so 0 means the same gene and a
	 * TreeSet such as homologs keeps each gene once.
	 */
	@Override
	public int compareTo(Gene comparedGene)
	{
		boolean sameChromo = contigName.equals(comparedGene.contigName);
		
		boolean isLessThan = contigName.compareToIgnoreCase(comparedGene.contigName) < 0
						|| sameChromo && start < comparedGene.start;
		
		boolean isGreaterThan = contigName.compareToIgnoreCase(comparedGene.contigName) > 0
				|| sameChromo && start > comparedGene.start;
		
		if (isLessThan)
			return -1;
		else if (isGreaterThan)
			return 1;
		else
			return sameChromo ? name.compareTo(comparedGene.name) : contigName.compareTo(comparedGene.contigName);
	}

}
