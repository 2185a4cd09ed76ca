/*
 * Public data holder for one homology member's ids, percentages and linked members.
 */
package utils.paralogs;

import java.util.ArrayList;

public class HomologyMember {

	public int homology_id;
	public int member_id;
	public float perc_id;
	public float perc_cov;
	
	public String uniqueHomologyMemberID;
	
	public ArrayList<Member> members = new ArrayList<Member>();
}
