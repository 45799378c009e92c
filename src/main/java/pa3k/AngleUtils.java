/*
 * Helpers for headings in radians: a signed shortest difference and a test of whether one angle
 * lies between two others.
 */
package pa3k;

import robocode.util.Utils;

public class AngleUtils {
	/**
	 * Both angles go to [0, 2π) before subtracting, then the result is folded into [-π, π]; e.g.
	 * 0.1 minus 6.2 gives -6.1, plus 2π is about 0.18.
	 */
	static double difference(double angle1, double angle2) {
		double difference = Utils.normalAbsoluteAngle(angle1)
				- Utils.normalAbsoluteAngle(angle2);

		if (difference > Math.PI)
			difference -= 2 * Math.PI;

		if (difference < -Math.PI)
			difference += 2 * Math.PI;

		return difference;
	}

	/**
	 * True when middle lies between first and last, turning the way last lies from first; equal
	 * angles count as between.
	 */
	public static boolean checkAlignment(double first, double middle,
			double last) {

		if (difference(last, first) > 0) {
			if (difference(middle, first) < 0 || difference(last, middle) < 0)
				return false;
		} else {
			if (difference(middle, first) > 0 || difference(last, middle) > 0)
				return false;
		}

		return true;

	}
}
