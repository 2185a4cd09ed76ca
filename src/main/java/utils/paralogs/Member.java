/*
 * Public data holder for a member's ids, taxon and chromosome start and end.
 */
package utils.paralogs;

public class Member {

	public int member_id;
	public String stable_id;
	public int taxon_id;
	public String chr_name;
	public int chr_start;
	public int chr_end;
}
