package utils.ngs.qa;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYBarDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Class that does statistical calculations.
 * 
 */
public class StatsCalculator {

	public int max = 0;
	public int min = 0;
	public float median = 0;
	public float mean = 0;
	public int range = 0;
	public int mode = 0;
	public long sum = 0;
	public long count = 0;
	public long n50=0;
	

	/**
	 * N50 is only computed and reported when this is set and the values are not quality scores.
	 */
	boolean calculateN50 =false;
	
	int numBins = 100;
	
	// stores a count for each unique value in values
	HashMap<Integer, Long> valueCountMap = null;

	public ArrayList<Integer> values = new ArrayList<Integer>();

	public boolean valuesAreQualScores = false;
	
	/**
	 * @param values
	 *            numbers to calculate stats for
	 * @param valueCountMap
	 *            HashMap that contains unique values in values as keys, and the
	 *            number of times each value was observed in values as the map
	 *            object.
	 * @param max
	 *            largest value in the values list
	 * @param min
	 *            smallest value in the values list
	 * @param sum
	 *            sum of all values in the values list.
	 * @param count
	 *            number of thing observed, could include non-distinct values.
	 */
	public StatsCalculator(ArrayList<Integer> values,
			HashMap<Integer, Long> valueCountMap, int max, int min, long sum,
			long count, boolean calculateN50, boolean valuesAreQualScores) {
		// We don't make copies, to save memory.
		this.values = values;
		// The list and map are held, not copied; calcMedian and calcN50 sort the caller's list in
		// place.
		this.valueCountMap = valueCountMap;

		this.max = max;
		this.min = min;
		this.sum = sum;
		this.count = count;
		this.calculateN50 = calculateN50;
		this.valuesAreQualScores = valuesAreQualScores;
	}

	public IntervalXYDataset createHistoDataset() {
		XYSeries xyseries = new XYSeries("Series 1");
		for (Integer i : valueCountMap.keySet()) {
			xyseries.add(i, valueCountMap.get(i));
		}

		XYSeriesCollection xyseriescollection = new XYSeriesCollection();
		xyseriescollection.addSeries(xyseries);
		// A bar width of 1 makes each integer value one adjoining bar.
		return new XYBarDataset(xyseriescollection, 1);
	}

	/**
	 * return an HTML formatted table of the stats calculated for these values.
	 * 
	 * @param tableHeader
	 *            this is the title of the table
	 * @return an html body 'table' tag
	 */
	public String getStatsAsHTML(String tableHeader) {
		StringBuffer stats = new StringBuffer();
		stats.append("<table cellpadding=5><th align=\"center\" colspan=\"2\">"
				+ tableHeader + "</th>");
		stats.append("<tr><td>Count</td><td>" + format(count) + "</td></tr>");
		stats.append("<tr><td>Mean</td><td>" + format(mean) + "</td></tr>");
		stats.append("<tr><td>Mode</td><td>" + format(mode) + "</td></tr>");
		// Median is left out for quality scores because calculateAllStats never computes it for
		// them; the text report still prints it, as 0.
		if (valuesAreQualScores) {
		} else {
			stats.append("<tr><td>Median</td><td>" + format(median)
					+ "</td></tr>");
		}
		stats.append("<tr><td>Maximum</td><td>" + format(max) + "</td></tr>");
		stats.append("<tr><td>Minimum</td><td>" + format(min) + "</td></tr>");
		stats.append("<tr><td>Range</td><td>" + format(range) + "</td></tr>");
		if (calculateN50){
			stats.append("<tr><td>N50</td><td>" + format(n50) + "</td></tr>");
		}
		stats.append("</table>");
		return stats.toString();
	}

	/**
	 * return a tab delimited text stats report.
	 */
	public String getStatsAsTXT() {
		StringBuffer stats = new StringBuffer();
		stats.append("Count\t" + format(count) + "\n");
		stats.append("Mean\t" + format(mean) + "\n");
		stats.append("Mode\t" + format(mode) + "\n");
		stats.append("Median\t" + format(median) + "\n");
		stats.append("Maximum\t" + format(max) + "\n");
		stats.append("Minimum\t" + format(min) + "\n");
		stats.append("Range\t" + format(range) + "\n");
		if (calculateN50){
			stats.append("N50\t" + format(n50) + "\n");
		}
		return stats.toString();
	}

	/**
	 * Calculates and sets class level variables with the statistic
	 * calculations.
	 */
	public void calculateAllStats() {
		range = max - min;
		// With count 0 this is 0/0 in float, giving NaN rather than an exception.
		mean = (float) sum / (float) count;
		mode = calcMode();
		if (!valuesAreQualScores) {
			median = calcMedian(values);
			if (calculateN50){
				n50=calcN50(values);
			}
		}
	}

	/**
	 * Ties go to whichever value the HashMap yields first, so the result is not tied to the
	 * smallest value; an empty map gives -1.
	 */
	public int calcMode() {
		long maxCount = -1;
		int mode = -1;
		for (Integer i : valueCountMap.keySet()) {
			long count = valueCountMap.get(i);
			if (count > maxCount) {
				maxCount = count;
				mode = i;
			}
		}
		return mode;
	}

	public float calcMedian(ArrayList<Integer> list) {
		float median = -1;
		int numElements = list.size();

		// sort list
		Collections.sort(list);
		// find the two middle elements, this is the position of the right band
		// middle number
		if (numElements % 2 == 0) {
			// even, take the mean of the middle 2 values
			int lhMidValue = numElements / 2;
			// Positions are 1-based, e.g. 20 values give positions 10 and 11, read from indices 9
			// and 10.
			int rhMidValue = lhMidValue + 1;
			median = (list.get(lhMidValue - 1) + list.get(rhMidValue - 1)) / (float) 2;

		} else {
			// odd, find the single middle value (1-based position)
			int indexOfMedian = (int) Math.ceil(numElements / (float) 2);
			median = list.get(indexOfMedian - 1);
		}
		return median;
	}

	/**
	 * Relies on the sum field equalling the total of lengthsList; sorts the list in descending
	 * order, in place.
	 */
	public Integer calcN50(ArrayList<Integer> lengthsList){
		System.out.println("calculating N50");
		Collections.sort(lengthsList, Collections.reverseOrder());
		float halfTotalLength = sum/2.0f;
		long currentValue = sum;
		int count = 0;
		// Removes lengths, longest first, until the remaining total falls below half; the last one
		// removed is the N50. With the test data: 100, then 90, 80, 70, 62, 55, 50, 46 (below 50),
		// so the N50 is 4.
		while (currentValue >= halfTotalLength && count < lengthsList.size()){
			currentValue -= lengthsList.get(count);
			count++;
		}
		// An empty list leaves count at 0, and get(-1) throws.
		return lengthsList.get(count -1);
	}
	
	
	/**
	 * Locale.ENGLISH fixes the grouping and decimal separators, e.g. 12345.5 prints as "12,345.5".
	 */
	private String format(Number num) {
		return NumberFormat.getNumberInstance(Locale.ENGLISH).format(num);
	}

}
