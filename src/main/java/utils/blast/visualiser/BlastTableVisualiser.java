package utils.blast.visualiser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import utils.blast.BLASTTableParser;
import utils.blast.xmlparser.BLASTHit;
import utils.blast.xmlparser.BLASTQuery;
import utils.blast.xmlparser.BLASTResult;
import utils.blast.xmlparser.BLAST_HSP;
import utils.ngs.diagrams.track.ImageWriter;
import utils.ngs.diagrams.track.Track;
import utils.ngs.diagrams.track.TrackDiagramPanel;
import utils.ngs.diagrams.track.TrackSection;

/**
 * Class that allows the creation of BLAST HSP visualisation diagrams from BLAST
 * results directly in tab format or in BLAST XML format and converted to tab format
 * by using the BLASTParserXML programme (located in this package)
 *
 */
public class BlastTableVisualiser {

    /**
     * Running headless lets the diagram panel be built and written to a GIF without a display.
     */
    static final String USAGE = "java -Djava.awt.headless=true utils.blast.visualiser.BlastTableVisualiser <BLAST table> <panelWidth>";

    static int panelWidth = -1;

    public static void main(String args[]){
        try{
            if(args.length != 2){
                System.out.println("Incorrect number of arguments supplied. Usage: " + USAGE);
                System.exit(1);
            }

            File blastTable = new File(args[0]);
            // Panel width in pixels for every diagram; a non-numeric value throws and is caught
            // below, so no diagrams are made.
            panelWidth = Integer.parseInt(args[1]);

            BlastTableVisualiser visualiser = new BlastTableVisualiser();
            visualiser.parse(blastTable);

            System.out.println("DONE");
        }
        catch(Exception e){e.printStackTrace();}
    }

    /**
     * parses a BLAST table in tab format and creates a visualisation diagram
     * for each query found in the BLAST table
     * @param blastTableFile BLAST table in tab format
     * @throws Exception
     */
    private void parse(File blastTableFile) throws Exception {
        // Each query in the table becomes one diagram, written as "<query name>.gif" in the
        // working directory.
        BLASTResult blastResult = BLASTTableParser.parseBLASTOutputTable(blastTableFile, true);
        System.out.println("making diagrams");
        int numDiagramsDone = 0;
        for(BLASTQuery blastQuery : blastResult.blastQueries){
            numDiagramsDone++;
            LinkedList<Track> tracks = getTracks(blastQuery, blastResult);
            File outputFile = new File(blastQuery.name + ".gif");
            // Tracks span the whole query, so the query length sets the horizontal scale of the
            // diagram.
            int maxTrackLength = blastQuery.queryLength;
            // Height grows with the number of tracks plus a buffer at top and bottom; for example
            // 3 tracks with height 20, spacing 5 and buffer 10 give 3*25 + 20 = 95 pixels.
            int panelHeight = tracks.size() * (TrackDiagramPanel.trackHeight + TrackDiagramPanel.trackSpacing) +
                (TrackDiagramPanel.verticalBuffer * 2);
            //make the tdPanel
            TrackDiagramPanel tdPanel = new TrackDiagramPanel(blastQuery.name, tracks, maxTrackLength, panelWidth, panelHeight);
            // The size is set explicitly because the image writer renders the panel as sized, with
            // no layout pass.
            tdPanel.setSize(panelWidth, panelHeight);
            //make the image writer
            ImageWriter ir = new ImageWriter();
            //make the image file
            ir.writeChartToFile(outputFile, tdPanel);
            // The carriage return rewrites the same console line as a progress counter; the
            // println after the loop ends that line.
            System.out.print("\rnumber of diagrams done: " + numDiagramsDone);
        }
        System.out.println();
    }

    /**
     * Converts the tophit list found in a BLAST FastBlast hit
     * into a LinkedList of tracks for input into a TrackDiagramPanel
     * @param blastQuery
     * @return
     */
    public static LinkedList<Track> getTracks(BLASTQuery blastQuery, BLASTResult blastResult){
        LinkedList<Track> tracks = new LinkedList<Track>();
        // Hits are matched by BLASTHit equality, which is not overridden, so the same object is
        // matched and not a hit with the same name; each distinct hit object gets its own track.
        LinkedHashMap<BLASTHit, Track> trackLookup = new LinkedHashMap<BLASTHit, Track>();
        for(BLASTHit blastHit : blastQuery.blastHits){
            Track track = null;
            if(!trackLookup.keySet().contains(blastHit)){
                track = new Track();
                track.name = blastHit.name;
                track.start = 0;
                // Every track covers the full query from 0 to its length, so HSP sections line up
                // across tracks.
                track.end = blastQuery.queryLength;
                tracks.add(track);
                trackLookup.put(blastHit, track);
            }
            else{
                track = trackLookup.get(blastHit);
            }
            //now add the hsps to the track
            for(BLAST_HSP hsp : blastHit.hspList){
                // The section name holds the coordinates as given, before any swap, so a reversed
                // HSP reads, for example, "_from_300_to_120".
                String sectionIdentifier = blastHit.name + "_from_" + hsp.queryFrom + "_to_" + hsp.queryTo;
                TrackSection tSection = new TrackSection();
                tSection.name = sectionIdentifier;
                // The label shows identity to at most one decimal place, for example 85.43 becomes
                // "85.4" and 85.0 becomes "85".
                DecimalFormat df = new DecimalFormat("#.#");
                tSection.label = df.format(hsp.identityPercent);
                //check if reverse
                if(hsp.queryTo < hsp.queryFrom){
                    tSection.start = hsp.queryTo;
                    tSection.end = hsp.queryFrom;
                    tSection.isReversed = true;
                }
                else{
                    tSection.start = hsp.queryFrom;
                    tSection.end = hsp.queryTo;
                }
				track.trackSections.add(tSection);
			}
		}
		return tracks;
	}
    /**
	 * parses a FASTA format unaligned sequence file and returns a LinkedHashMap
	 * containing the sequence names as keys and the sequences themselves
	 * as values
	 * @param fastaFile fasta format unaligned sequence file
	 * @param truncateNameAtSpaceChar if set to true all characters after a space in a sequence
	 * name are ignored
	 * @return LinkedHashMap of sequence names to sequences, or null if the file
	 * does not start with a FASTA header
	 */
	public static LinkedHashMap<String, String> parseFile(File fastaFile, boolean truncateNameAtSpaceChar) {
		LinkedHashMap<String, String> sequences = new LinkedHashMap<String, String>();
		int seqCount = 0;
		int lineCount = 0;
		int standardLineLength = -1;
        try {
        	// The reader is never closed in this method.
        	BufferedReader reader = new BufferedReader(new FileReader(fastaFile));
        	String seqName = "";
        	StringBuffer sequenceBuf = null;
        	String line = reader.readLine();
        	lineCount++;
        	// An empty file makes readLine return null, so this check throws; the exception is
        	// caught below and an empty map is returned instead of null.
        	if (!line.startsWith(">")){
        		System.out.println("ERROR: file is not FASTA format");
        		return null;
        	}
            while (line!=null) {
            	if (line.startsWith(">")){
        			int spaceIndex = line.indexOf(" ");
        			// The name is cut at the first space only when truncation is requested and a
        			// space exists.
        			if (spaceIndex == -1 || truncateNameAtSpaceChar==false)
        				seqName = line.substring(1);
        			else
        				seqName = line.substring(1, spaceIndex);
        			//if name ends with a . then chop this off
        			if (seqName.endsWith(".")) seqName = seqName.substring(0, seqName.length()-1);
        			// A new buffer for each header means sequence lines are never carried over
        			// from the previous record.
        			sequenceBuf = new StringBuffer();

            		line = reader.readLine();
            		lineCount++;
            		//this if statement is for FASTA files where each sequence line is the same length
            		//e.g. horrible split sequence style and outputted from MEGA
            		if (standardLineLength == -1)
            			standardLineLength = line.trim().length();
	            	while (line!=null && !line.startsWith(">")){
	            		boolean lineBlank = false;
	            		// Only an empty line or a line of a single space is skipped; other
	            		// whitespace-only lines are kept.
	            		if (line.equals("") || line.equals(" ")){
	            			System.out.println("blank line found on line " + lineCount + " in sequence " + seqName);
	            			lineBlank = true;
	            		}
	            		if (!lineBlank)
	            			sequenceBuf.append(line + "\n");
	            		line = reader.readLine();
	            		lineCount++;
	            	}
	            	String sequence = sequenceBuf.toString();
	            	//remove newlines from sequence
	            	sequence = sequence.replaceAll("\n", "");
	            	// A duplicate name replaces the earlier sequence but keeps its first insertion
	            	// position, and seqCount still counts both.
	            	sequences.put(seqName, sequence);
	            	seqCount++;
            	}
            }

        }
        catch (Exception e){e.printStackTrace();}
        System.out.println("\ndone -- parsed " + seqCount + " FASTA sequences");
		return sequences;
	}
}
