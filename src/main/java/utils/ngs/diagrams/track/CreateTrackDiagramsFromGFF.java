/*
 * Builds one image per sequence from a GFF annotation file and a FASTA file. parse runs GFFParser
 * over the GFF and reads the FASTA with parseFile to learn each sequence's length. Then, for each
 * sequence ID the parser lists, getTracks groups that sequence's entries into one Track per
 * feature type. parse sizes a TrackDiagramPanel to fit the number of tracks and hands it to
 * ImageWriter. Output files are named after the sequence ID and land in the working directory.
 */
package utils.ngs.diagrams.track;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import utils.entities.GFFEntry;
import utils.various.gff.GFFParser;

public class CreateTrackDiagramsFromGFF {
	
	static final String USAGE = "java -Xmx1024m utils.ngs.diagrams.track.CreateTrackDiagramsFromGFF <GFF file> <FASTA file with seqs> ";

	static int panelWidth = 1000;

	static boolean debug = true;

	public static void main(String[] args) {
		
		try {
			// Only prints the usage and carries on; with fewer than two arguments the array access
			// below throws, and the catch prints the trace.
			if (args.length != 2){
				System.out.println("Incorrect number of arguments supplied. Usage: " + USAGE);
			}
			
			File gffFile = new File(args[0]);
			File fastaFile = new File(args[1]);
			
			CreateTrackDiagramsFromGFF createTrackDiagramsFromGFF = new CreateTrackDiagramsFromGFF();
			createTrackDiagramsFromGFF.parse( gffFile, fastaFile);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parse(File gffFile, File fastaFile) throws Exception{

		GFFParser gffParser = new GFFParser();
		gffParser.parse(gffFile);
		LinkedList<String> seqIDs = gffParser.seqIDs;
		
		LinkedHashMap<String, String> sequences = parseFile(fastaFile, true);
		
		System.out.println("\n\n\nmaking diagrams");
		int numDiagramsDone = 0;
		for (String seqID : seqIDs){
			
			numDiagramsDone++;
			
			if (debug) System.out.println("\n\ndrawing tracks for sequence " + seqID);

			LinkedList<Track> tracks = getTracks(seqID, gffParser.gffEntryLookup);
			File outputFile = new File(seqID + ".gif");
			
			// Each GFF sequence ID must match a FASTA name after parseFile's trimming; otherwise
			// get returns null and the call throws, which ends the whole loop.
			int maxTrackLength = sequences.get(seqID).length();
			// For 3 tracks the height is 3 * (20 + 20) + 2 * 50 = 220 pixels.
			int panelHeight = tracks.size() * (TrackDiagramPanel.trackHeight + TrackDiagramPanel.trackSpacing) + (TrackDiagramPanel.verticalBuffer * 2);
			TrackDiagramPanel tdPanel = new TrackDiagramPanel(seqID, tracks, maxTrackLength, panelWidth, panelHeight);
			tdPanel.setSize(panelWidth, panelHeight);
			
			ImageWriter imageWriter = new ImageWriter();
			ImageWriter.writeChartToFile(outputFile, tdPanel);
			System.out.print("\rnumber of diagrams done: " + numDiagramsDone);			
		}
		System.out.println();

		if (debug) System.out.println("number of sequences found/diagrams made = " + seqIDs.size());
	}

	/**
	 * Turns one sequence's GFF entries into tracks, one per distinct type, in the order each type
	 * first appears. Each entry becomes a TrackSection on its type's track.
	 */
	public static LinkedList<Track> getTracks(String seqID, HashMap<String, LinkedList<GFFEntry>> gffEntryLookup) {
		
		LinkedList<Track> tracks = new LinkedList<Track>();
		LinkedHashMap<String, Track> trackLookup = new LinkedHashMap<String,Track>();
		
		// The seqID must be a key of the lookup, or the loop below throws on a null list.
		LinkedList<GFFEntry> entriesForSeq = gffEntryLookup.get(seqID);
		
		for (GFFEntry gffEntry : entriesForSeq) {
			
			Track track = null;
			
			// The map ensures a type gets a single Track; the separate list keeps first-seen
			// order, which sets the top-to-bottom drawing order.
			if ( ! trackLookup.keySet().contains(gffEntry.type)){

				track = new Track();
				track.name = gffEntry.type;
				track.start = 0;
				track.end = seqID.length();
				
				tracks.add(track);
				trackLookup.put(gffEntry.type, track);
				if (debug) System.out.println("adding track " + track.name);
				
			} else {
				track = trackLookup.get(gffEntry.type);
			}
			
			// An entry of type gene from 100 to 50 gets the name gene_from_100_to_50, while the
			// swap below stores its span as 50 to 100.
			String sectionIdentifier = gffEntry.type + "_from_" + gffEntry.start + "_to_" + gffEntry.end;
			TrackSection tSection = new TrackSection();
			tSection.name = sectionIdentifier;
			tSection.label = gffEntry.attributes;
			// Keeps start at or below end so the panel's width, end minus start, is never
			// negative. isReversed is left false here.
			if (gffEntry.end < gffEntry.start){
				tSection.start = gffEntry.end;
				tSection.end = gffEntry.start;
			} else {
				tSection.start = gffEntry.start;
				tSection.end = gffEntry.end;
			}
			
			track.trackSections.add(tSection);
			if (debug) System.out.println("adding track section " + sectionIdentifier);
		}
		
		return tracks;
	}

	/**
	 * Reads a FASTA file into a name-to-sequence map in file order, joining each record's lines
	 * into one string. It returns null when the first line is not a header. On an exception it
	 * prints the trace and returns whatever was parsed so far; an empty file therefore yields an
	 * empty map. A repeated name overwrites the earlier sequence.
	 */
	public static LinkedHashMap<String, String> parseFile(File fastaFile, boolean truncateNameAtSpaceChar) {

		LinkedHashMap<String, String> sequences = new LinkedHashMap<String, String>();
		
		int seqCount = 0;
		int lineCount = 0;
		int standardLineLength = -1;
		
		try {
			BufferedReader reader = new BufferedReader( new  FileReader( fastaFile ) );
			String seqName = "";
			StringBuffer sequenceBuf = null;
			String line = reader.readLine();
			lineCount++;
			
			if (! line.startsWith(">")){
				System.out.println("ERROR: file is not FASTA format");
				return null;
			}

			if (debug) System.out.println("FastaParser -- parsing file " + fastaFile.getName());
			
			// The inner loop always stops on a header or at end of file, so each pass of this loop
			// starts on a header line.
			while (line != null){

				if (line.startsWith(">")){

					// optionally cut the sequence name at the first space
					int spaceIndex = line.indexOf(" ");
					if ( spaceIndex != -1 && truncateNameAtSpaceChar){
						seqName = line.substring(1, spaceIndex);                					
					} else {
						seqName = line.substring(1);
					}
					if (debug) System.out.println("seqName = " + seqName);

					// strip a trailing '.' from the sequence name
					if (seqName.endsWith(".")){
						// A header such as >chr1. text becomes chr1. after truncation and then
						// chr1.
						seqName = seqName.substring( 0, seqName.length()-1);
					}

					sequenceBuf = new StringBuffer();
					line = reader.readLine();
					lineCount++;

					if ( standardLineLength == -1 ){
						standardLineLength = line.trim().length();
					}

					while ( (line != null) && ! line.startsWith( ">") ){

						boolean lineBlank = false;
						// Only empty lines or a single space count as blank; other whitespace-only
						// lines are kept.
						if (line.equals( "") || line.equals( " " ) ) {
							System.out.println("blank line found on line " + lineCount + " in sequence " + seqName);
							lineBlank = true;
						} 

						if ( ! lineBlank)
							sequenceBuf.append( line + "\n" );

						line = reader.readLine();
						lineCount++;
					}    		    	    	

					// Lines are stored with newline separators, which are stripped here, so the
					// result is the plain concatenation.
					String sequence = sequenceBuf.toString().replaceAll("\n", "");
					sequences.put( seqName, sequence );
					seqCount++;

				}		
			}    		    	    	

		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("\ndone -- parsed " + seqCount + " FASTA sequences");

		return sequences;
	}
	

}
