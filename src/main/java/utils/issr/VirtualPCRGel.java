package utils.issr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.TreeSet;

import utils.ngs.diagrams.track.ImageWriter;
import utils.ngs.diagrams.track.Track;
import utils.ngs.diagrams.track.TrackSection;

/**
 * This class produces a 'virtual gel' image (gel.png) from a tab-delimited
 * input file. The first row holds the name of each column; every column
 * below it lists integer sizes, one per row. Blank cells are skipped.
 * Each column is drawn as one track with a band at each of its sizes.
 */
public class VirtualPCRGel {


	static final String USAGE = "java utils.issr.VirtualPCRGel <input file>";
	
	/**
	 * Also used as the maximum track length, so band sizes are plotted in bases against a scale of
	 * 0 to 3000.
	 */
	static int panelWidth = 3000;
	
	public static void main(String[] args) {

		try {
			if (args.length != 1) {
				// Execution continues after this message, so with no arguments the next line
				// throws and the exception is printed.
				System.out.println("Incorrect number of arguments supplied. Usage: " + USAGE);
			}
			
			File inputFile = new File(args[0]);
			
			VirtualPCRGel virtualPCRGel = new VirtualPCRGel();
			
			virtualPCRGel.makeGelImage(inputFile);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works out the total size of the image needed from the number of tracks, track spacing and track height,
	 * and writes the gel image to gel.png.
	 * @param file
	 * @throws Exception
	 */
	private void makeGelImage(File file) throws Exception {
		int maxTrackLength = panelWidth;
		LinkedList<Track> tracks = getTracks(file, maxTrackLength);
		
		File outputFile = new File("gel.png");
		
		// work out the actual panel height here
		int panelHeight = (tracks.size() * (VirtualGelPanel.trackHeight + VirtualGelPanel.trackSpacing)) + (VirtualGelPanel.verticalBuffer*2);		
		
		// An empty title is passed, so no heading is drawn above the gel.
		VirtualGelPanel tdPanel = new VirtualGelPanel("", tracks, maxTrackLength, panelWidth, panelHeight);
		tdPanel.setSize(panelWidth, panelHeight);
		
		ImageWriter imageWriter = new ImageWriter();
		
		System.out.println("making gel image");
		
		imageWriter.writeChartToFile(outputFile, tdPanel); 
	}
	
	
	/**
	 * Makes a Track for each column of the input file, with one track section
	 * per value in that column.
	 * @param file
	 * @return
	 * @throws IOException
	 */
	private LinkedList<Track> getTracks(File file, int maxTrackLength) throws IOException {
		LinkedList<Track> tracks = new LinkedList<Track>();
		
		LinkedList<TrackObject> trackObjects = parseFile(file);
		
		for (TrackObject trackObject : trackObjects) {
			Track track = new Track();
			track.name = trackObject.name;
			track.start = 0;
			track.end = maxTrackLength;
			tracks.add(track);
			
			for (Integer issrSize : trackObject.issrSizes) {
				TrackSection tSection = new TrackSection();
				tSection.name = "" + issrSize;
				tSection.start = issrSize;
				// Start equals end, so each band is drawn at the panel's minimum one-pixel width.
				tSection.end = issrSize;
				track.trackSections.add(tSection);
			}
		}	
		
		return tracks;
	}
	
	/**
	 * Opens the input file, parses it and makes it available through
	 * a collection of TrackObject objects contained within an enclosing LinkedList.
	 * @param file
	 * @return
	 * @throws IOException
	 */
	private LinkedList<TrackObject> parseFile(File file) throws IOException {
		System.out.println("parsing file");
		
		LinkedList<TrackObject> trackObjects = new LinkedList<TrackObject>();
		
		BufferedReader reader = new BufferedReader(new FileReader(file));
		
		String header = reader.readLine();
		// An empty file gives a null header and the split throws.
		String[] objectNames = header.split("\t");
		
		// setup the new track objects
		for (int i =0; i < objectNames.length; i++) {
			TrackObject trackObject = new TrackObject();
			trackObject.name = objectNames[i];
			trackObjects.add(trackObject);
		}
		
		String line = null;
		while ((line = reader.readLine()) != null) {
			String[] tokens = line.split("\t");
			
			for (int i = 0; i < tokens.length; i++) {
				
				// A row with more cells than the header has columns throws
				// IndexOutOfBoundsException here.
				TrackObject trackObject = trackObjects.get(i);
				
				// blank cells are skipped
				if (!tokens[i].equals("")) {
					int value = Integer.parseInt(tokens[i]);
					trackObject.issrSizes.add(value);
				}				
			}
		}
		
		reader.close();
		
		return trackObjects;
	}
	
	/**
	 * Represents an object on the track, e.g. an ISSR.
	 * Each trackObject collects together all the values in one column
	 * of the input file; its name comes from the header row of that column.
	 */
	class TrackObject {
		String name;
		/**
		 * A TreeSet, so repeated sizes in a column give one band and bands are stored in ascending
		 * order.
		 */
		TreeSet<Integer> issrSizes = new TreeSet<Integer>();
	}
}
