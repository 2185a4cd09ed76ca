/*
 * Holds a sample's name, integer ID and a map from integer keys to integer values.
 */
package utils.gbys;

import java.util.HashMap;

public class StacksSample 
{
	public String name;
	public int ID;
	public HashMap<Integer, Integer> stackIDLookup = new HashMap<Integer, Integer>();
}
