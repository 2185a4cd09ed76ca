/*
 * One row of the block file: a barley interval paired with a Brachypodium chromosome and a sort
 * letter, where 'D' means descending.
 */
package utils.paralogs.ordering;

public class SyntenyBlock {
	public String blockID; 
	public int barleyChromoNum;
	public float blockStart;
	public float blockEnd; 
	public int brachyChromoNum;
	public char brachyChromSortOrder;
	
	@Override
	public String toString(){
		return "synteny block on barley chromo " + barleyChromoNum + " from " + blockStart + " to " + blockEnd;
	}
}
