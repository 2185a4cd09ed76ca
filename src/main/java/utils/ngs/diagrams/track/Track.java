/*
 * A named row of sections on the diagram; compareTo orders tracks alphabetically by name.
 */
package utils.ngs.diagrams.track;

import java.util.LinkedList;

public class Track implements Comparable<Track> {
	
	public int start, end;
	public String name;
	public LinkedList<TrackSection> trackSections = new LinkedList<TrackSection>();
	public String label;

	@Override
	public int compareTo(Track other) {
		return name.compareTo(other.name);
	}
	

}
