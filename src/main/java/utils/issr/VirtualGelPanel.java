package utils.issr;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.LinkedList;

import javax.swing.JPanel;

import utils.ngs.diagrams.track.Track;
import utils.ngs.diagrams.track.TrackSection;

public class VirtualGelPanel extends JPanel {

	LinkedList<Track> tracks;
	
	public static int trackSpacing = 20;
	public static int trackHeight = 20;
	public static int verticalBuffer = 50;
	public static int lhHorizontalBuffer = 100;
	public static int rHHorizontalBuffer = 200;
	
	int labelSpacer = 5;
	int trackLabelFontHeight = 14;

	Color color1 = new Color(65, 90, 137);
	Color color2 = Color.white;
	int maxTrackLength;

	int numScaleBarDivisions = 20;
	int tickHeight = 10;
	int scaleBarTickLabelfontHeight = 9;

	float xScalingFactor = -1;
	
	
	static float brightness = 0.65f;
	static float saturation = 0.5f;
	
	String seqID = null; //identifer of the current sequence for which the chart is being drawn. This information will be used as the title.
	
	int panelWidth;
	int panelHeight;
	
	
	/**
	 *
	 * @param seqID Title drawn above the scale bar
	 * @param tracks
	 * @param maxTrackLength The maximum track length. This is used to calculate the scaling factor.
	 * @param panelWidth
	 * @param panelHeight
	 */
	public VirtualGelPanel(String seqID, LinkedList<Track> tracks, int maxTrackLength, int panelWidth, int panelHeight) {
		this.seqID = seqID;
		this.tracks = tracks;
		this.maxTrackLength = maxTrackLength;
		this.panelWidth = panelWidth;
		this.panelHeight = panelHeight;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g; 
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// calculate the scaling factor
		int availableSpaceOnX = getWidth()-lhHorizontalBuffer-rHHorizontalBuffer;
		// Pixels per base across the space between the two horizontal margins. With width 3000 and
		// margins 100 and 200, a max length of 3000 gives 0.9.
		xScalingFactor = (float) availableSpaceOnX / maxTrackLength;

		// draw the scale bar
		drawScaleBar(g2);

		// Draw each track
		Color[] colours = generateColours(tracks.size());

		int trackCount = 0;
		int colourCount = 0;
		String previousTrackName = null;
		for (Track track : tracks) {
			
			// MUST appoint colours to sections of these ready-made tracks
			if (track.name.indexOf(" ") != -1) {
				String trackNameToSpace = track.name.substring(0, track.name.indexOf(" "));

				// adjust the colour if necessary
				if (previousTrackName != null && !previousTrackName.startsWith(trackNameToSpace)) {
					colourCount++;
				}
			}
			else if (previousTrackName != null) {
				colourCount++;
			}
			g2.setColor(colours[colourCount]);
			
			trackCount++;
			// Tracks begin one step below trackHeight, leaving room for the title and scale bar.
			// The third track sits at 20 + 3*40 = 140.
			int y = trackHeight + (trackCount * (trackHeight + trackSpacing));
			int h = trackHeight;		

			// draw the track sections onto the track itself		
			for (TrackSection tSection : track.trackSections) {

				// adjust x position and length for zooming
				int x = lhHorizontalBuffer + Math.round(tSection.start * xScalingFactor);
				int w = Math.round((tSection.end - tSection.start) * xScalingFactor);

				// Single-size bands have start equal to end, so without this minimum width they
				// would not be drawn.
				if (w < 1) {
					w = 1;
				}

				g2.fillRect(x, y, w, h);
			}	
			

			// draw the track label to the right of the track
			g2.setColor(Color.BLACK);
			g2.setFont(new Font("Sans-serif", Font.BOLD, trackLabelFontHeight));		
			int labelX = Math.round(maxTrackLength * xScalingFactor) + lhHorizontalBuffer + labelSpacer;			
			g2.drawString(track.name, labelX, y + trackLabelFontHeight);

			previousTrackName = track.name;	
		}	
	}
	
	/**
	 * Draws the title and the scalebar used as the x-axis in the track
	 * panel.
	 * @param g2
	 */
	private void drawScaleBar(Graphics2D g2) {
		int y = trackSpacing;
		g2.setColor(Color.BLACK);
		
		// draw the title above the scale bar
		int labelWidth = -1;
		g2.setFont(new Font("Sans-serif", Font.BOLD, trackLabelFontHeight));
		FontMetrics fm = g2.getFontMetrics();
		// A null seqID makes stringWidth throw. An empty title draws nothing visible.
		labelWidth = fm.stringWidth(seqID);
		
		int titleX = Math.round((panelWidth/2) - ((labelWidth)/2));
		g2.drawString(seqID, titleX, y);
		
		y = Math.round(trackSpacing*1.5f);
		
		// draw the actual line
		int x = Math.round(maxTrackLength * xScalingFactor) + lhHorizontalBuffer;
		
		g2.drawLine(lhHorizontalBuffer, y, x, y);
		
		// draw divisions on the line
		Font font = new Font("Sans-serif", Font.PLAIN, scaleBarTickLabelfontHeight);
		g2.setFont(font);		
		fm = g2.getFontMetrics();

		// Integer division can leave the last tick short of the line end. With 2700 pixels and 20
		// divisions, ticks fall every 135 pixels.
		int increment = Math.round(maxTrackLength*xScalingFactor) / numScaleBarDivisions;
		int currentX = 0;
		int xPos = lhHorizontalBuffer;
		for (int i = 0; i <= numScaleBarDivisions; i++) {
			g2.drawLine(xPos, y, xPos, y+tickHeight);

			int stringWidth = fm.stringWidth("" + currentX);

			g2.drawString("" + currentX, xPos - (stringWidth / 2.0f), y + tickHeight + scaleBarTickLabelfontHeight);

			// Each tick label is the pixel step turned back into bases, truncated, so labels can
			// drift slightly below their exact positions.
			currentX = (int) (currentX + (increment / xScalingFactor));
			
			xPos = xPos + increment;
		}
	}

	/**
	 * Generates an array of Colour objects of specified size, with evenly spaced hues
	 * at a fixed saturation and brightness.
	 * @param numColours Number of colors required 
	 * @return
	 */
	public static Color[] generateColours(int numColours) {
		
		Color[] colours = new Color[numColours];
		
		// Hues run evenly from 0 up to just below 1, so the first and last colours stay distinct.
		// Zero colours gives an infinite step over an empty array.
		float increment = (float) 1 / numColours;
		
		
		float currentHue = 0;
		for (int i = 0; i < colours.length; i++) {
			
			colours[i] = Color.getHSBColor(currentHue, saturation, brightness);
			
			currentHue += increment;
		}
		
		
		return colours;
	}
	
}
