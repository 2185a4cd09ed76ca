package utils.entities;

import java.util.HashSet;
import java.util.Set;

/**
 * 
 * This class is for conceptually grouping the Genes found to be homologous to each other. 
 *
 */
public class GeneGroup {

	/**
	 * Genes are held in a HashSet without an equals or hashCode override, so membership is by
	 * identity.
	 */
	public String name;
	public Set<Gene> genes = new HashSet<Gene>();
	
}
