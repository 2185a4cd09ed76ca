package utils.blast.xmlparser;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Class that contains the hits of a single BLAST query
 *
 */
public class BLASTQuery {

	public LinkedList<BLASTHit> blastHits = new LinkedList<BLASTHit>();
	public String name = null;
	public int queryLength;
	public String iterationMessage = "";
	public boolean isFullyCovered;
	public float queryCoverage;

	public BLASTQuery(){}

	public BLASTHit getBLASTHitByName(String name){
		BLASTHit foundHit = null;
		for(BLASTHit hit : blastHits){
			// Returns the first hit with an exactly equal name, or null; a hit with a null name
			// throws here.
			if(hit.name.equals(name)){
				foundHit = hit;
				break;
			}
		}
		return foundHit;
	}

	public void outputWholeQueryToFileTabFormat(BufferedWriter writer) throws IOException{
		for(BLASTHit hit : blastHits){
			for(BLAST_HSP hsp : hit.hspList){
				outputSingleHSPToFileTabFormat(writer, hsp);
			}
		}
	}

	/**
	 * restricted version of above - puts only data for one hsp of the query on a line
	 * @param writer
	 * @param hsp
	 * @throws IOException
	 */
	public void outputSingleHSPToFileTabFormat(BufferedWriter writer, BLAST_HSP hsp) throws IOException{
		writer.write(name + "\t");
		// This needs hsp.parentHit to be set, which BLASTParser and BLASTParserXML do not do.
		writer.write(hsp.parentHit.name + "\t");
		writer.write(hsp.identityPercent + "\t");
		writer.write(hsp.alignLength + "\t");
		writer.write(hsp.numMismatches + "\t");
		writer.write(hsp.numGapOpenings + "\t");
		writer.write(hsp.queryFrom + "\t");
		writer.write(hsp.queryTo + "\t");
		writer.write(hsp.hitFrom + "\t");
		writer.write(hsp.hitTo + "\t");
		writer.write(hsp.eValue + "\t");
		writer.write(hsp.bitScore + "\t");
		writer.write(queryLength + "\t");
		writer.write(hsp.parentHit.length + "\t");
		writer.write(hsp.queryCoverageTotal + "\t");
		// The last column has no trailing tab, and each line ends with the platform line
		// separator.
		writer.write("" + hsp.queryCoverageHSPOnly);
		writer.newLine();
	}
}
