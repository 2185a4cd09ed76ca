/*
 * Checks calculateAllStats on twenty hand-built lengths, their value-count map and precomputed
 * max, min, sum and count, asserting each derived statistic; main runs it through JUnitCore.
 */
package utils.ngs.qa;

import java.util.ArrayList;
import java.util.HashMap;

import junit.framework.TestCase;

import org.junit.runner.JUnitCore;

public class StatsCalculatorTest extends TestCase {

	public static void main(String[] args) {
		JUnitCore.main(new String[] { "utils.ngs.qa.StatsCalculatorTest" });
	}

	/**
	 * tests all the stats calculated etc
	 * 
	 */
	public void testCalculateAllStats() {
		// from initialization
		int max = 10;
		int min = 2;
		long sum = 100;
		long count = 20;
		// Mean is sum over count: 100 / 20 = 5.
		double mean = 5;
		int mode = 4;
		// Sorted ascending, the 10th and 11th values are both 4, so the even-count median is 4.
		float median = 4;
		// Descending, the running total drops 100, 90, 80, 70, 62, 55, 50, 46; the value that
		// takes it below 50 is 4.
		int n50 = 4;
		int range = 8;
		// we don't test that the histogram data set is correct!

		// populate with test data
		int[] lengthValues = { 10, 10, 10, 8, 7, 5, 4, 4, 4, 4, 4, 4, 4, 4, 4,
				4, 3, 3, 2, 2 };
		ArrayList<Integer> lengths = new ArrayList<Integer>();
		for (int i = 0; i < lengthValues.length; i++) {
			lengths.add(lengthValues[i]);
		}
		HashMap<Integer, Long> hashMap = new HashMap<Integer, Long>();
		hashMap.put(10, (long) 3);
		hashMap.put(8, (long) 1);
		hashMap.put(7, (long) 1);
		hashMap.put(5, (long) 1);
		hashMap.put(4, (long) 10);
		hashMap.put(3, (long) 2);
		hashMap.put(2, (long) 2);

		// True enables N50 and false marks these as lengths, so median and N50 are computed.
		StatsCalculator statsCalculator = new StatsCalculator(lengths, hashMap,
				max, min, sum, count, true, false);
		statsCalculator.calculateAllStats();

		assertEquals(count, statsCalculator.count);
		assertEquals(mean, statsCalculator.mean, 0.01);
		assertEquals(mode, statsCalculator.mode);
		assertEquals(Float.valueOf(median), Float.valueOf(statsCalculator.median));
		assertEquals(max, statsCalculator.max);
		assertEquals(min, statsCalculator.min);
		assertEquals(range, statsCalculator.range);
		assertEquals(n50, statsCalculator.n50);	
	}
}
