package utils.blast.xmlparser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler building a BLASTResult from BLAST XML. Parse state is held in static fields, so one
 * parse at a time per JVM.
 */
public class BLAST_SAXParser extends DefaultHandler 
{
	static BLASTResult blastResult = null;
	private	String tempVal;
	static String inputFilePath;
	static InputSource is = null;

	BLASTQuery	tempQuery;
	BLASTHit	tempHit;
	BLAST_HSP 	tempHSP;
	int	tempGaps;

	int queryCount = 0;
	int eventCounter = 0;

	static final String USAGE = "java utils.blast.xmlparser.BLAST_SAXParser <inputFile> <outputFile>";
	static DecimalFormat decimalFormat = new DecimalFormat("0.#E0");

	

	public static void main(String args[])
	{
		BLAST_SAXParser parser = new BLAST_SAXParser();

		if(args.length != 2)
		{
			System.out.println(USAGE);
			return;
		}
		
		inputFilePath = args[0];
		String outputFilePath = args[1];
		
		// A parse failure is thrown, so no table is written from a partial result.
		blastResult = parser.parseBLASTOutputXML(parser, inputFilePath);
		System.out.println("\ndone");
		
		blastResult.printShortSummary();		
		blastResult.outputResultAsTable(new File(outputFilePath));
	}
	
	
	
	
	//parse BLAST XML output
	public BLASTResult parseBLASTOutputXML(BLAST_SAXParser parser, String inputFilePath)
	{
		blastResult = new BLASTResult();
		// Assigns the static field through this; visible to every instance.
		this.inputFilePath = inputFilePath;
		
		try
		{
			File file = new File(inputFilePath);
			InputStream inputStream= new FileInputStream(file);
			Reader reader = new InputStreamReader(inputStream, "UTF-8");

			is = new InputSource(reader);
			is.setEncoding("UTF-8");

			
			parser.runParser();
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
		return blastResult;
	}//parseBLASTOutputXML
	
	
	
	
	//create a BLASTResult object from a XML string
	public BLASTResult parseBLASTOutputFromXMLString(BLAST_SAXParser parser, String xmlOutput)
	{
		blastResult = new BLASTResult();
		// Assigns the static field to itself; no input path applies to string input.
		this.inputFilePath = inputFilePath;
		
		try
		{
			Reader reader = new StringReader(xmlOutput);

			is = new InputSource(reader);
			is.setEncoding("UTF-8");

			parser.runParser();
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
		return blastResult;
	}//parseBLASTOutputFromXMLString

	
	
	public void runParser()
	{
		parseDocument();
	}
	
	private void parseDocument()
	{
		//get a factory
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try 
		{
			// do not resolve external entities or fetch the external DTD
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			//get a new instance of parser
			SAXParser sp = spf.newSAXParser();

			//parse the input and also register this class for call backs
			sp.parse(is, this);
		}
		catch(Exception e) 
		{
			throw new RuntimeException(e);
		}
	}//parseDocument
	
	
	public void startElement(String uri, String localName, String qName, Attributes attributes)throws SAXException 
	{
		// Resets the chunk counter so characters() can tell the first text chunk of this element
		// from later ones.
		eventCounter = 0;
		tempVal = "";
		if(qName.equalsIgnoreCase("Iteration"))
		{
			tempQuery = new BLASTQuery();
			queryCount++;
			System.out.print("\rprocessing query " + queryCount);
		}
		else if(qName.equals("Hit"))
		{
			tempHit = new BLASTHit();
		}
		else if(qName.equals("Hsp"))
		{
			tempHSP = new BLAST_HSP();
			tempGaps = 0;
		}
		eventCounter++;
	}//startElement



	public void endElement(String uri, String localName, String qName)throws SAXException
	{
		if(qName.equals("Hsp"))
		{
			// Assumes an open Hit; an Hsp outside a Hit throws NullPointerException.
			tempHit.hspList.add(tempHSP);
			tempHSP.parentHit = tempHit;
			tempHSP.numMismatches = tempHSP.alignLength - tempHSP.identity - tempGaps;
		}
		else if(qName.equals("Hsp_num"))
		{			
			tempHSP.hspNum = Integer.parseInt(tempVal);
		}
		else if(qName.equals("Hsp_bit-score"))
		{
			tempHSP.bitScore = Float.parseFloat(tempVal);
		}
		else if(qName.equals("Hsp_score"))
		{
			tempHSP.score = Float.parseFloat(tempVal);
		}
		else if(qName.equals("Hsp_evalue"))
		{
			try
			{
				// Upper-casing turns "1e-10" into "1E-10", the exponent form DecimalFormat
				// accepts. A bad value leaves eValue null.
				tempHSP.eValue = decimalFormat.parse(tempVal.toUpperCase());
			}
			catch(ParseException e)
			{
				e.printStackTrace();
			}
		}
		else if(qName.equals("Hsp_query-from"))
		{
			tempHSP.queryFrom = Integer.parseInt(tempVal);
		}
		else if(qName.equals("Hsp_query-to"))
		{
			tempHSP.queryTo = Integer.parseInt(tempVal);
		}
		else if(qName.equals("Hsp_hit-from"))
		{
			tempHSP.hitFrom = Integer.parseInt(tempVal);
		}
		else if(qName.equals("Hsp_hit-to"))
		{
			tempHSP.hitTo = Integer.parseInt(tempVal);
		}
		else if(qName.equals("Hsp_query-frame"))
		{
			tempHSP.queryFrame = Integer.parseInt(tempVal);
		}
		else if(qName.equals("Hsp_hit-frame"))
		{
			tempHSP.hitFrame = Integer.parseInt(tempVal);
		}
		else if(qName.equals("Hsp_identity"))
		{
			tempHSP.identity = Integer.parseInt(tempVal);
		}
		else if(qName.equals("Hsp_positive"))
		{
			tempHSP.positive = Integer.parseInt(tempVal);
		}
		else if(qName.equals("Hsp_align-len"))
		{
			tempHSP.alignLength = Integer.parseInt(tempVal);
			// Relies on Hsp_identity appearing before Hsp_align-len. Example: identity 95, length
			// 100 gives 95.0. A zero length gives NaN or Infinity.
			float identityPercent = 	(((float)tempHSP.identity)/((float)tempHSP.alignLength)) * 100;
			tempHSP.identityPercent = identityPercent;
		}
		else if(qName.equals("Hsp_gaps"))
		{
			tempGaps = Integer.parseInt(tempVal);
		}
		else if(qName.equals("Hsp_qseq") || qName.equals("Hsp_hseq"))
		{
			// each run of '-' in either sequence is one gap opening
			tempHSP.numGapOpenings += tempVal.split("-+", -1).length - 1;
		}
		else if(qName.equals("Hit"))
		{
			tempQuery.blastHits.add(tempHit);
		}
		else if(qName.equals("Hit_num"))
		{
			//hit number unnecessary at this point. this is just # order in the BLAST result list
			tempHit.hitNum = Integer.parseInt(tempVal);
		}
		else if(qName.equals("Hit_def"))
		{
			tempHit.name = tempVal;
		}
		else if(qName.equals("Hit_len"))
		{
			tempHit.length = Integer.parseInt(tempVal);
			
		}		
		//////////////////////////////////////////////////////////
		else if(qName.equalsIgnoreCase("Iteration"))
		{
			// Added to the list directly, bypassing addBLASTQuery, so queryLookup is not filled.
			blastResult.blastQueries.add(tempQuery);
		}
		else if(qName.equals("Iteration_query-def"))
		{
			//process tempVal to get only the SeqID and not the description
			// The raw Iteration_query-def would be something like
			// "AR4_Genome_097_9_26_1 [exclude=97..386]" but should be set to "AR4_Genome_097_9_26_1"
			String seqName = tempVal;
			int spaceIndex = seqName.indexOf(" ");
			if(spaceIndex != -1)
			{
				seqName = seqName.substring(0, spaceIndex);
			}
			else
			{
				// No space: the whole string is the name.
				seqName = seqName.substring(0);
			}
			tempQuery.name = seqName;
		}
		else if(qName.equals("Iteration_query-len"))
		{
			tempQuery.queryLength = Integer.parseInt(tempVal);
		}		
		else if(qName.equals("Iteration_message"))// this is where "No hits found" is stored
		{
			tempQuery.iterationMessage = tempVal;
		}	
		eventCounter++;
	}//endElement


	public void characters(char[] ch, int start, int length)throws SAXException 
	{
		// After startElement the counter is 1, so the first characters call sees 2 and replaces
		// tempVal; later chunks of the same text see more than 2 and are appended.
		eventCounter++;
		String cData = new String(ch, start, length);// cData = character data
		// Whitespace-only chunks are dropped, so text like indentation between tags never
		// overwrites a value.
		if(!cData.trim().equals(""))
		{
			// the first chunk of an element's text replaces tempVal, later chunks are appended
			if(eventCounter > 2)
			{
				tempVal = tempVal + cData;	
			}
			else
			{
				tempVal = cData;
			}	
		}
	}
}//class BLAST_SAXParser
