package pa3k;

import robocode.util.Utils;

/**
 * Stats of angles: the circular mean, and the spread measured along the shorter arc.
 */
public class StatsRadians extends Stats {
	@Override
	public double getD0Average() {
		double sin = 0, cos = 0;
		for (double value : values) {
			sin += Math.sin(value);
			cos += Math.cos(value);
		}
		// Summing unit vectors keeps 6.2 and 0.1 averaging near north rather than near 3.15. With
		// no values it gives 0.
		return Utils.normalAbsoluteAngle(Math.atan2(sin, cos));
	}

	@Override
	protected double deviation(double value, double average) {
		// Keeps values on either side of north close to the mean, as the test with 6.2 and 0.1
		// expects.
		return AngleUtils.difference(value, average);
	}
}
