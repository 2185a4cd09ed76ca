/*
 * A gene's position, its chromosome and its homologs from other taxa; brachyHomolog also holds the
 * Brachypodium one.
 */
package utils.paralogs.ordering;

import java.util.ArrayList;
import java.util.List;

public class Gene {
	public Taxon taxon;
	public String name; 
	public float start, end;
	public List<Gene> homologs = new ArrayList<Gene>();
	public Chromosome chromosome;
	public Gene brachyHomolog;

}
