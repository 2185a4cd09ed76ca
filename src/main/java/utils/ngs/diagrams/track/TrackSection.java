/*
 * One feature box: a span in sequence coordinates, a label, and a flag that makes it draw white.
 */
package utils.ngs.diagrams.track;

public class TrackSection{
	
	public int start;
	public int end;
	public String name;
	public String label;
	public boolean isReversed;

}
