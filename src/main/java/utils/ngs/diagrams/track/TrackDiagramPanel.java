/*
 * Draws one sequence's tracks as a labelled diagram: a title and scale bar at the top, then one
 * row per track, with its sections as outlined boxes in that track's colour and the track name to
 * the right. paintComponent computes the horizontal scale before calling drawScaleBar, which
 * depends on it, so maxTrackLength spans the width left between the two side buffers. The static
 * spacing fields are also read by callers to size the panel height.
 */
package utils.ngs.diagrams.track;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.text.DecimalFormat;
import java.util.LinkedList;

import javax.swing.JPanel;

public class TrackDiagramPanel extends JPanel {
	
	LinkedList<Track> tracks;
	public static int trackSpacing = 20;
	public static int trackHeight = 20;
	public static int verticalBuffer = 50;
	public static int lhHorizontalBuffer = 100;
	public static int rHHorizontalBuffer = 400;
	int labelSpacer = 5;
	int trackLabelFontHeight = 14;
	int trackSectionFontHeight = 11;
	
	Color color1 = new Color(65, 90, 137);
	Color color2 = Color.white;
	int maxTrackLength;
	int numScaleBarDivisions = 20;
	int scaleBarDivisionInterval = 50;
	int tickHeight = 10;
	int scaleBarTickLabelfontHeight = 10;
	/**
	 * Stays at -1 until the first paint computes it.
	 */
	float xScalingFactor = -1;
	static float brightness = (float) 0.65;
	static float saturation = (float) 0.5;
	String seqID = null;
	int panelWidth;
	int panelHeight;
	
	public TrackDiagramPanel( String seqID, LinkedList<Track> tracks, int maxTrackLength, int panelWidth, int panelHeight){
		
		this.seqID = seqID;
		this.tracks = tracks;
		this.maxTrackLength = maxTrackLength;
		this.panelWidth = panelWidth;
		this.panelHeight = panelHeight;
		
		// A 1000-pixel width gives 1000 / 50 = 20 divisions.
		numScaleBarDivisions = panelWidth / scaleBarDivisionInterval;
	}

	@Override
	protected void paintComponent(Graphics g) {

		super.paintComponent(g);

		Graphics2D g2 = (Graphics2D) g;

		//turn on anti-aliasing
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// At width 1000 this is 1000 - 100 - 400 = 500 pixels; with a length of 10000 the factor
		// is 0.05.
		int availableSpaceOnX = getWidth() - lhHorizontalBuffer - rHHorizontalBuffer;
		xScalingFactor = (float) availableSpaceOnX / (float) maxTrackLength;
		
		drawScaleBar(g2);

		Color[] colours = generateColours(tracks.size());
		int trackCount = 0;
		int colourCount = 0;
		for (Track track : tracks){

			trackCount++;
			
			// Rows start below the scale bar: the first at 20 + 40 = 60, the second at 100.
			int y = trackHeight + (trackCount * ( trackHeight + trackSpacing ));
			int h = trackHeight;

			float level = (float).8;//used for transluency, level 0 is full tranlucency
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, level));
			for (TrackSection tSection : track.trackSections){
				
				// colourCount advances once per track, so every section of a track shares one hue;
				// reversed sections are filled white instead.
				g2.setColor(colours[colourCount]);
				if( tSection.isReversed){
					g2.setColor(Color.WHITE);
				}
				
				// With factor 0.05, a section from 2000 to 2600 gets x = 100 + 100 = 200 and w =
				// 30.
				int x = lhHorizontalBuffer + Math.round(tSection.start * xScalingFactor);
				int w = Math.round((tSection.end - tSection.start) * xScalingFactor);
				// Forces a minimum width of one pixel so that very short features still show.
				if (w < 1){
					w = 1;
				}
				
				g2.fillRect( x, y, w, h);
				
				g2.setColor(Color.BLACK);
				g2.drawRect( x, y, w, h);
				
				g2.setFont(new Font("Sans-serif", Font.PLAIN, trackSectionFontHeight));
				FontMetrics fm = g2.getFontMetrics();
				int stringWidth = fm.stringWidth(tSection.label);
				int labelX = x + (w/2) - (stringWidth/2);
				// Centres the label on the box; a baseline 14 pixels down keeps it inside the
				// 20-pixel row.
				g2.drawString(tSection.label, labelX, y + trackLabelFontHeight);
				
			}
			
			g2.setColor(Color.BLACK);
			g2.setFont(new Font("Sans-serif", Font.BOLD, trackLabelFontHeight));
			// Places the name just past the scaled full length, in the right buffer: 100 + 500 + 5
			// = 605 in the example above.
			int labelX = Math.round(maxTrackLength * xScalingFactor) + lhHorizontalBuffer + labelSpacer;
			g2.drawString(track.name, labelX, y + trackLabelFontHeight);
			
			colourCount++;
		}

	}

	private void drawScaleBar(Graphics2D g2) {

		DecimalFormat formatter = new DecimalFormat( "###,###" );

		int y = trackSpacing;
		
		g2.setColor(Color.BLACK);
		g2.setFont( new Font("Sans-serif", Font.BOLD, trackLabelFontHeight));

		FontMetrics fm = g2.getFontMetrics();
		int titleX = Math.round((panelWidth/2) - (fm.stringWidth(seqID)/2));
		g2.drawString(seqID, titleX, y);
		
		y = Math.round((float) trackSpacing * 1.5f);

		int x = (Math.round(maxTrackLength * xScalingFactor)) + lhHorizontalBuffer;

		g2.drawLine(lhHorizontalBuffer, y, x, y);

		Font font = new Font("Sans-serif", Font.PLAIN, scaleBarTickLabelfontHeight);
		g2.setFont(font);
		fm = g2.getFontMetrics();

		// The tick spacing in pixels, for example 500 / 20 = 25.
		int increment = (Math.round(maxTrackLength * xScalingFactor)) / numScaleBarDivisions;
		int currentX = 0;

		int xPos = lhHorizontalBuffer;
		for (int i = 0; i <= numScaleBarDivisions; i++){
			
			g2.drawLine(xPos, y, xPos, y + tickHeight);
			
			int stringWidth = fm.stringWidth( "" + currentX );
			g2.drawString(formatter.format(currentX), (float)xPos - ((float)stringWidth/2), y + tickHeight + scaleBarTickLabelfontHeight);
			// Converts the pixel step back to sequence units, 25 / 0.05 = 500, truncated to int by
			// the compound assignment. Ticks then read 0, 500 and so on up to 10000, across 21
			// ticks.
			currentX += increment / xScalingFactor;
			xPos += increment;
		}
	}
	
	/**
	 * Spreads hues evenly from 0 in steps of 1/n at fixed saturation and brightness; for n = 4 the
	 * hues are 0, 0.25, 0.5 and 0.75. For n = 0 the array is empty and the loop never runs.
	 */
	public static Color[] generateColours(int numColours){

		Color[] colours = new Color[numColours];

		float increment = 1.0f/(float)numColours;
		float currentHue = 0.0f;

		for ( int i = 0; i < colours.length; i++){
			
			colours[i] = Color.getHSBColor(currentHue , saturation, brightness);

			currentHue += increment;

		}
		return colours;
		
	}	

}
