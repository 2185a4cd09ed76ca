/*
 * Builds a BLASTResult from a BLAST XML report by loading the whole file into a DOM tree and
 * walking it top down. Each Iteration element becomes a BLASTQuery, each Hit inside it a BLASTHit
 * and each Hsp a BLAST_HSP, each object being added to its parent before its children are read, so
 * list order follows the document. Child elements are matched by name and their text read through
 * extractValue, and elements with other names are passed over. No parse method catches its own
 * errors, so a bad number ends the walk and parseBLASTOutputXML returns whatever was built so far,
 * the last objects possibly half filled.
 */
package utils.blast.xmlparser;

import java.io.File;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class that parses an XML BLAST result file and turns it into
 * a BLASTResult object from which a tab delimited table of BLAST
 * matches can be generated.
 *
 */
public class BLASTParserXML {

	static final String USAGE = "USAGE: java -Xmx1024m utils.blast.xmlparser.BLASTParserXML <input file> <output file>";

	public static void main(String[] args){
		try{
			if(args.length != 2)
				System.out.println(USAGE);
			String inputFilePath = args[0];
			String outputFilePath = args[1];

			BLASTResult blastResult = parseBLASTOutputXML(inputFilePath);
			System.out.println("\n\ndone");

			blastResult.outputResultAsTable(new File(outputFilePath));
		}
		catch(Exception e){}
	}

	/**
	 * parses a BLAST output file in XML format to a BLASTResult object and
	 * returns this object
	 * @param inputFilePath
	 * @return
	 */
	public static BLASTResult parseBLASTOutputXML(String inputFilePath){
		BLASTResult blastResult = new BLASTResult();
		try{
			System.out.println("parsing input file into DOM model -- please wait....");

			DOMParser parser = new DOMParser();
			//do not resolve external entities or load external DTDs
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.parse(inputFilePath);
			Document doc = parser.getDocument();

			// getElementsByTagName returns every Iteration element at any depth, in document
			// order; the progress counter printed below is zero based.
			NodeList iterations = doc.getElementsByTagName("Iteration");
			System.out.println("parsing iterations");
			for(int i=0; i<iterations.getLength(); i++){
				Node iterationNode = iterations.item(i);
				System.out.print("\rquery sequence " + i);
				parseIteration(iterationNode, blastResult);
			}
		}
		catch(Exception e){e.printStackTrace();}
		return blastResult;
	}

	/**
	 * returns the text string value between the e.g. <isGood>false</isGood>
	 * passed in would be the node isGood and the function would return false.
	 * in this instance of the file...
	 * @param extractNode
	 * @return
	 */
	private static String extractValue(Node extractNode){
		// If the element has several text children the last one wins; with none, null is returned,
		// which makes the numeric parse calls in the callers throw.
		String value = null;
		NodeList childnodes = extractNode.getChildNodes();
		for(int i=0; i<childnodes.getLength(); i++){
			Node node = childnodes.item(i);
			String nodeName = node.getNodeName();
			if(nodeName.equals("#text"))
				value = node.getNodeValue();
		}
		return value;
	}

	static void parseIteration(Node iterationNode, BLASTResult blastResult){
		NodeList childnodes = iterationNode.getChildNodes();
		BLASTQuery query = new BLASTQuery();
		blastResult.blastQueries.add(query);
		for(int i=0; i<childnodes.getLength(); i++){
			Node node = childnodes.item(i);
			String nodeName = node.getNodeName();
			// Children with other names, such as the whitespace text nodes between tags, fall
			// through all the checks and are skipped.
			if(nodeName.equals("Iteration_query-def")){
				query.name = extractValue(node);
			}
			else if(nodeName.equals("Iteration_query-len")){
				query.queryLength = Integer.parseInt(extractValue(node));
			}
			else if(nodeName.equals("Iteration_hits")){
				parseIterationHitList(node, query);
			}
		}
	}

	static void parseIterationHitList(Node iterationHitsNode, BLASTQuery query){
		NodeList childnodes = iterationHitsNode.getChildNodes();
		for(int i=0; i<childnodes.getLength(); i++){
			Node node = childnodes.item(i);
			String nodeName = node.getNodeName();
			if(nodeName.equals("Hit")){
				parseHit(node, query);
			}
		}
	}

	static void parseHit(Node hitNode, BLASTQuery query){
		BLASTHit hit = new BLASTHit();
		query.blastHits.add(hit);
		NodeList childnodes = hitNode.getChildNodes();
		for(int i=0; i<childnodes.getLength(); i++){
			Node node = childnodes.item(i);
			String nodeName = node.getNodeName();
			if(nodeName.equals("Hit_num")){
				hit.hitNum = Integer.parseInt(extractValue(node));
			}
			else if(nodeName.equals("Hit_def")){
				hit.name = extractValue(node);
			}
			else if(nodeName.equals("Hit_len")){
				hit.length = Integer.parseInt(extractValue(node));
			}
			else if(nodeName.equals("Hit_hsps")){
				parseHSPList(node, hit);
			}
		}
	}

	/**
	 * parses a HSP list from a BLAST XML file
	 * @param hspNode
	 * @param hit
	 */
	static void parseHSPList(Node hspNode, BLASTHit hit){
		NodeList childnodes = hspNode.getChildNodes();
		for(int i=0; i<childnodes.getLength(); i++){
			Node node = childnodes.item(i);
			String nodeName = node.getNodeName();
			if(nodeName.equals("Hsp")){
				parseHSP(node, hit);
			}
		}
	}

	static void parseHSP(Node hspNode, BLASTHit hit){
		BLAST_HSP hsp = new BLAST_HSP();
		int gaps = 0;
		hit.hspList.add(hsp);
		NodeList childnodes = hspNode.getChildNodes();
		for(int i=0; i<childnodes.getLength(); i++){
			Node node = childnodes.item(i);
			String nodeName = node.getNodeName();
			if(nodeName.equals("Hsp_num")){
				hsp.hspNum = Integer.parseInt(extractValue(node));
			}
			else if(nodeName.equals("Hsp_bit-score")){
				hsp.bitScore = Float.parseFloat(extractValue(node));
			}
			else if(nodeName.equals("Hsp_score")){
				hsp.score = Float.parseFloat(extractValue(node));
			}
			else if(nodeName.equals("Hsp_evalue")){
				hsp.eValue = Double.parseDouble(extractValue(node));
			}
			else if(nodeName.equals("Hsp_query-from")){
				hsp.queryFrom = Integer.parseInt(extractValue(node));
			}
			else if(nodeName.equals("Hsp_query-to")){
				hsp.queryTo = Integer.parseInt(extractValue(node));
			}
			else if(nodeName.equals("Hsp_hit-from")){
				hsp.hitFrom = Integer.parseInt(extractValue(node));
			}
			else if(nodeName.equals("Hsp_hit-to")){
				hsp.hitTo = Integer.parseInt(extractValue(node));
			}
			else if(nodeName.equals("Hsp_query-frame")){
				hsp.queryFrame = Integer.parseInt(extractValue(node));
			}
			else if(nodeName.equals("Hsp_hit-frame")){
				hsp.hitFrame = Integer.parseInt(extractValue(node));
			}
			else if(nodeName.equals("Hsp_identity")){
				hsp.identity = Integer.parseInt(extractValue(node));
			}
			else if(nodeName.equals("Hsp_positive")){
				hsp.positive = Integer.parseInt(extractValue(node));
			}
			else if(nodeName.equals("Hsp_gaps")){
				// gaps stays local and only feeds numMismatches below. Gap openings come from
				// Hsp_qseq and Hsp_hseq instead: split with limit -1 keeps a trailing empty piece,
				// so "AC--GT-" gives 3 pieces and counts 2 openings.
				gaps = Integer.parseInt(extractValue(node));
			}
			else if(nodeName.equals("Hsp_qseq") || nodeName.equals("Hsp_hseq")){
				//each run of '-' in either sequence is one gap opening
				hsp.numGapOpenings += extractValue(node).split("-+", -1).length - 1;
			}
			if(nodeName.equals("Hsp_align-len")){
				hsp.alignLength = Integer.parseInt(extractValue(node));
			}
			// Recomputed after every child, so the value kept comes from the last pass; before
			// Hsp_align-len is seen the float division by zero gives NaN or Infinity rather than
			// an exception. With identity 402 and length 470 it ends as about 85.5.
			float identityPercent = (((float)hsp.identity) / hsp.alignLength) * 100;
			hsp.identityPercent = identityPercent;
		}
		// Mismatches are the alignment columns left after identical and gap columns, e.g. 470 -
		// 402 - 10 = 58; the result relies on all three elements having been read.
		hsp.numMismatches = hsp.alignLength - hsp.identity - gaps;
	}

	/**
	 * Prints a node's subtree recursively for inspection, showing each child's name and any
	 * non-blank value; nodes without children return at once, so leaves appear only through their
	 * parent's listing.
	 */
	static void listNodes(Node node){
		if(!node.hasChildNodes()) return;
		System.out.println("\n\n++++++++printing childnodes for node " + node.getNodeName());
		boolean isElement = (node.getNodeType() == Node.ELEMENT_NODE);
			System.out.println("isElement = " + isElement);
		NodeList childnodes = node.getChildNodes();
		System.out.println("childnodes.getLength() = " + childnodes.getLength());
		for(int i=0; i<childnodes.getLength(); i++){
			Node childnode = childnodes.item(i);
			System.out.println("i = " + i);
			System.out.println("childnode.getNodeName() = " + childnode.getNodeName());
			String value = childnode.getNodeValue();
			if(value != null && !value.trim().equals(""))
				System.out.println("value = " + value);
			listNodes(childnode);
		}
	}
}
