/*
 * Counts the entries per genus in a taxon list of one 'Genus species' per line. It prints each
 * genus with its count in hash order.
 */
package utils.various;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import scri.commons.file.FileUtils;

public class TaxonListParser
{

	public static void main(String[]args)
	{
		String taxonList = "";
		try
		{
			System.out.println("reading file");
			taxonList = FileUtils.readFile(new File(args[0]));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		
		// If the read failed, the text is empty and splits into one empty line, whose missing
		// second token throws. Any line without a space throws the same way.
		String [] lines = taxonList.split("\n");
		
		//count the entries per genus
		Hashtable<String,Integer>hash = new Hashtable<String, Integer>();
		
		System.out.println("parsing list");
		for (int i = 0; i < lines.length; i++)
		{
			String[] tokens = lines[i].split(" ");
			
			String genus = tokens[0];
			String species = tokens[1];
			String taxonName = genus + " " + species;
			
			if(! hash.keySet().contains(genus))
			{
				hash.put(genus, 1);
			}
			else
			{
				// 'Ribes nigrum' followed by 'Ribes rubrum' gives Ribes 2.
				hash.put(genus, hash.get(genus) +1);
			}
		}
		
		System.out.println("=========taxa found:");
		for (String entry : hash.keySet())
		{
			System.out.println(entry+"\t"+hash.get(entry));
		}
	}
}
