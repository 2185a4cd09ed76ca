/*
 * Filters a rice annotation table down to the rows whose gene symbol also appears in a homology
 * table, using fixed file paths. The homology rows are indexed by their second tab-separated
 * column. Each data row whose second column is a key is then buffered, and the rows are written in
 * input order.
 */
package utils.various;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Hashtable;

public class RiceHomologExtractor
{

	public static void main(String[]args) throws Exception
	{
		File allData = new File("C:\\code\\mapviewer\\trunk\\data\\rice_TIGR_5.txt");
		File homologyData = new File("C:\\code\\mapviewer\\trunk\\data\\Barley_Map(UCR_20080416-2)_homology_data.txt");
		File outputFile = new File("C:\\code\\mapviewer\\trunk\\data\\riceHomologs_TIGR5.txt");


		Hashtable<String,String> lookup = new Hashtable<String, String>();
		StringBuffer riceHomologBuffer = new StringBuffer();
		BufferedReader homologyReader = new BufferedReader(new FileReader(homologyData));

		
		// Both files start with a header row that is discarded before parsing.
		homologyReader.readLine(); //get rid of header
		
		//read all data into internal data structures -- parse homology data
		String str = homologyReader.readLine();
		System.out.println("parsing homology data....");
		int linesProcessed = 0;
		// Only the presence of a key is used later, so a repeated symbol just overwrites the
		// stored line.
		while(str!=null)
		{
			//parse line!
			String[] fields = str.split("\t");
			
			//homology data will be uid,ricegenesymbol
			lookup.put(fields[1],str);
			
			linesProcessed++;
			str = homologyReader.readLine();
			System.out.println(linesProcessed+" lines processed");
		}

		
		//now parse all data
		System.out.println("parsing all rice data....");
		BufferedReader allReader = new BufferedReader(new FileReader(allData));
		allReader.readLine(); //skip header
		
		String line = allReader.readLine();
		int count = 0;
		while(line!=null)
		{
			String[] fields = line.split("\t");

			//now map ricegene symbol to homology data
			String value = lookup.get(fields[1]);
			
			if(value!=null)
			{
				System.out.println("matching line "+count+" found: "+line);
				riceHomologBuffer.append(line+"\n");
				// count serves as both the printed index and the number of matched rows.
				count++;
			}
			
			line = allReader.readLine();
		}
		
	
		
		FileWriter fstream = new FileWriter(outputFile);
		BufferedWriter out = new BufferedWriter(fstream);
		out.write(riceHomologBuffer.toString());
		out.close();
		
		
	}
}
