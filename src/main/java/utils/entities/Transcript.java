/*
 * Holds the name, length and annotations of one transcript, linked to its parent Gene;
 * isLongestTranscript starts false and is not set here.
 */
package utils.entities;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

public class Transcript {
	
	public int length;
	public boolean isLongestTranscript = false;

	public String name;
	public int idNum;
	
	public Gene parentGene;
	
	public TreeSet<String> snpEffAnnotations = new TreeSet<String>();
	
	public HashMap<String, String> goAnnotations = new HashMap<String, String>();
	
	public String annotation;
	
	public Set<String> annotationSet = new TreeSet<String>();
	
}
