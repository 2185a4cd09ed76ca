package utils.various;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import scri.commons.file.FileUtils;

/**
  This class annotates a set of 454 reads with possible GO function, given
  a BLAST hit table, a set of goslim tair files, and a set of goMaps
 */
public class Ribes454GOSLIMAnalysis
{

	public static void main(String[] args)
	{
		try
		{
			//first, parse blast results and put into a dictionary - i.e. a hashtable
			
			System.out.println("========parsing BLAST results table");
			String blastResult = FileUtils.readFile(new File(args[0]));
			String [] blastResultLines = blastResult.split("\n");
			Hashtable<String,String> hitHash = new Hashtable<String, String>();
			for (int i = 0; i < blastResultLines.length; i++)
			{
				String contigName = null;
				String hitName = null;
				try
				{
					// Contig is the first space-separated field, with a leading quote removed; the
					// hit is the second field.
					contigName = blastResultLines[i].substring(0,blastResultLines[i].indexOf(" "));
					if(contigName.startsWith("\""))
							contigName = contigName.substring(1);
				
					hitName = blastResultLines[i].substring(
							blastResultLines[i].indexOf(" ")+1,
							blastResultLines[i].indexOf(" ",blastResultLines[i].indexOf(" ")+1));
				}
				catch(StringIndexOutOfBoundsException e){} //no data found, so just cont to next!
				
				if(contigName != null && hitName != null)
					hitHash.put(contigName, hitName);
				
				System.out.print("\rcontig, hit: " +contigName +" "+hitName );
			}
			System.out.println("\n\ndone parsing BLAST table -- found "+ hitHash.entrySet().size() + " hits\n\n");
			
			//second, parse goslim files and put into dictionary - i.e. a map
			
			System.out.println("=========parsing GOSLIM");
			Hashtable<String,Vector<String>> goIDHash = new Hashtable<String,Vector<String>>();
			String goSlimTair = FileUtils.readFile(new File(args[1]));
			String [] goSlimTairLines = goSlimTair.split("\n");
			
			for (int i = 0; i < goSlimTairLines.length; i++)
			{
				String [] tokens = goSlimTairLines[i].split("\t");
				// Needs at least five tab fields; a shorter line throws and ends the run.
				String tairObjectName = tokens[2].trim();
				String goID = tokens[4].trim();
				
				System.out.print("\rtairObjectName = "+tairObjectName);
				System.out.print("\rgoID = "+goID);
				
				// Always true after trim, so every line is stored.
				if (tairObjectName != null && goID != null)
				{
					Vector<String> vec = null;
					// Each TAIR object collects all its GO ids in file order, duplicates included.
					if(goIDHash.get(tairObjectName) == null)
					{
						vec = new Vector<String>();
					}
					else
						vec = goIDHash.get(tairObjectName);
					
					vec.add(goID);
					goIDHash.put(tairObjectName, vec);
				}
			}
			// This counts TAIR objects, not GO ids.
			System.out.println("\n\ndone parsing GOSLIM -- found "+ goIDHash.entrySet().size() + " GO ids\n\n");
			
			//finally, output contig name, goID (GO:############) and whatever the go mapping file provides (may be several categories?)
			System.out.println("parsing GO map");
			String goMapContent = FileUtils.readFile(new File(args[2]));
			String[] goMapEntries = goMapContent.split("\n");
			Hashtable<String, String> goMapLookup = new Hashtable<String,String>();
			for (int i = 0; i < goMapEntries.length; i++)
			{
				String[] tokens = goMapEntries[i].split("\t");
				String goID = tokens[0].trim();
				String goslimCategory = tokens[1].trim();
				goMapLookup.put(goID,goslimCategory);
			}
			
			StringBuffer buf = new StringBuffer();
			// Hashtable key order is unspecified, so output row order may vary.
			for(String contig: hitHash.keySet())
			{
				String tairHit =hitHash.get(contig);
				Vector<String> goIDs = goIDHash.get(tairHit);
				if(goIDs != null)
				{
					for(String goID: goIDs)
					{
						// A GO id absent from the map is written as "null".
						String goTerm = goMapLookup.get(goID);
						buf.append(contig+"\t"+ tairHit + "\t" + goID +"\t" +goTerm+"\n");
					}
				}//end of null check for goID
			}//end of for loop over contigs
			
			System.out.println("outputting annotations to file");
			// Written to a fixed name in the working directory.
			FileUtils.writeFile(new File("goAnnotation.txt"), buf.toString());
			
			System.out.println("done");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
