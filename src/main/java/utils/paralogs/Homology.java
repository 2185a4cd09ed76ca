/*
 * Public data holder for a homology id, a description and its list of members.
 */
package utils.paralogs;

import java.util.ArrayList;

public class Homology {

	public int homology_id;
	public String description;
	
	public ArrayList<HomologyMember> homologyMembers = new ArrayList<HomologyMember>();
}
