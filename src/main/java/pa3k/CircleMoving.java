package pa3k;

import robocode.AdvancedRobot;
import robocode.HitRobotEvent;

/**
 * Circles the opponent that hit us last, and dodges the closest incoming bullet by hiding where
 * its escape bins are the lowest.
 */
public class CircleMoving extends Moving {
	/**
	 * How far ahead of us the orbit point lies.
	 */
	public final int ORBIT_STEP = 100;
	/**
	 * Side we circle the opponent on: 1 clockwise, -1 counterclockwise.
	 */
	protected int orbit = 1;

	public CircleMoving(AdvancedRobot robot, Tracking tracking) {
		super(robot, tracking);
	}

	@Override
	public void onHitRobot(HitRobotEvent event) {
		// Bumping into a robot flips the orbit side, so we circle back the other way.
		orbit = -orbit;
		super.onHitRobot(event);
	}

	@Override
	public void turn() {
		// The closest bullet is picked, and its hideout searched, only when no wave is followed.
		if (wave == null) {
			wave = tracking.getClosestBullet();
			if (wave != null)
				hideout = findHideout(wave);
		}
		Opponent opponent = tracking.getLastHitBy();
		// The orbit point replaces generalPosition only when there is no hideout to head for and
		// someone has hit us.
		if (hideout == null && opponent != null) {
			Position myPosition = new Position(robot);
			generalPosition = new Position(myPosition);
			// A point ORBIT_STEP ahead along the orbit heading. For example, an opponent due east
			// (pi/2) with orbit 1 gives heading pi, which is south.
			generalPosition.modify(1, ORBIT_STEP, getOrbitHeading(myPosition.getDirectionTo(opponent.getLastPosition())));
		}
		super.turn();
	}

	/**
	 * Heading that keeps us perpendicular to the bearing to the opponent, on our orbit side.
	 */
	protected double getOrbitHeading(double bearing) {
		return bearing + orbit * Math.PI / 2;
	}

	/**
	 * The escape position of the bullet with the lowest bin weight that we reach before the
	 * bullet does (of equal weights the one we reach last), or null when we reach none or the
	 * escape range holds a single bin.
	 */
	protected Position findHideout(BulletTracking bullet) {
		// When the escape range is no wider than one angle step, there is only a single bin and
		// nothing to choose.
		if (Math.abs(AngleUtils.difference(bullet.getPositiveAngle(), bullet.getNegativeAngle())) <= Math.abs(bullet.getAngleAdvance()))
			return null;
		double[] bins = bullet.getEscapeBins();
		// The middle angle's bin, counted in angle steps from the negative angle. For example, a
		// middle 0.06 past the negative angle with a step of 0.02 gives center 3.
		int center = (int) Math.round(AngleUtils.difference(bullet.getMiddleAngle(), bullet.getNegativeAngle()) / bullet.getAngleAdvance());
		double distance = bullet.getSource().distance(new Position(robot));
		Position best = null;
		// bestWeight and bestTime only count once best is set.
		double bestWeight = 0, bestTime = 0;
		for (int i = 0; i < bins.length; i++) {
			Position position = new Position(bullet.getSource());
			// Bin i lies (i - center) steps from the middle angle, at our current distance from
			// the bullet's source.
			position.modify(1, distance, bullet.getMiddleAngle() + bullet.getAngleAdvance() * (i - center));
			// Pulled inside the walls, so the time and ETA are measured for a spot we can actually
			// stand on.
			position.correctForWalls();
			double time = timeToPosition(position);
			// Of equal weights, the one we reach last keeps us moving the longest.
			if (robot.getTime() + time < bullet.getETA(position)
					&& (best == null || bins[i] < bestWeight || (bins[i] == bestWeight && time > bestTime))) {
				best = position;
				bestWeight = bins[i];
				bestTime = time;
			}
		}
		return best;
	}
}
