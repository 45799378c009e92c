package pa3k;

import java.util.ArrayList;
import java.util.List;

/**
 * Mean and standard deviation of a series of values.
 */
public class Stats {
	protected List<Double> values = new ArrayList<Double>();

	/**
	 * time is not kept; only the value counts.
	 */
	public void addValue(double value, long time) {
		values.add(value);
	}

	/**
	 * Mean of the values, 0 when there are none.
	 */
	public double getD0Average() {
		double sum = 0;
		for (double value : values) {
			sum += value;
		}
		return values.isEmpty() ? 0 : sum / values.size();
	}

	/**
	 * Standard deviation of the values around getD0Average(), 0 when there are none.
	 */
	public double getD0STD() {
		double average = getD0Average();
		double sum = 0;
		for (double value : values) {
			double deviation = deviation(value, average);
			sum += deviation * deviation;
		}
		// Divided by the count, not the count less 1. For example, 1 and 3 give 1.
		return values.isEmpty() ? 0 : Math.sqrt(sum / values.size());
	}

	protected double deviation(double value, double average) {
		return value - average;
	}
}
