/*
 * Holds one chromosome's genes in input order, the bins built from its synteny blocks, and the
 * sorted bins made from those.
 */
package utils.paralogs.ordering;

import java.util.ArrayList;

public class Chromosome {

	public ArrayList<Gene> genes = new ArrayList<Gene>();
	public Taxon taxon; 
	public ArrayList<Bin> unsortedBins = new ArrayList<Bin>(); //aka 'blocks'
	public ArrayList<Bin> sortedBins = new ArrayList<Bin>();
	public int number = -1;
	public float maxGenePos;
	

}
