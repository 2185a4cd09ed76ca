/*
 * A named species whose chromosomes are looked up by number and iterate in ascending order.
 */
package utils.paralogs.ordering;

import java.util.TreeMap;

public class Taxon {
	public String name;
	public TreeMap<Integer, Chromosome> chromosomeLookup = new TreeMap<Integer, Chromosome>();
	
	public Taxon(String aName){
		name = aName;
	}
}
