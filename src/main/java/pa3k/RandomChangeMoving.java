package pa3k;

import robocode.AdvancedRobot;

/**
 * Circles like CircleMoving, but now and then draws a new MovementChange: it reverses the orbit
 * side, turns the orbit heading, or both.
 */
public class RandomChangeMoving extends CircleMoving {
	/**
	 * Chance a tick of drawing a new change, once the last direction change has counted down.
	 */
	public final double CHANGE_PROBABILITY = 0.05;
	/**
	 * Largest turn of the orbit heading, either way.
	 */
	public final double MAX_DIR_CHANGE = Math.PI / 6;

	protected MovementChange change;

	public RandomChangeMoving(AdvancedRobot robot, Tracking tracking, boolean revert) {
		super(robot, tracking);
		// The starting change turns nothing. revert only picks the initial orbit side.
		apply(new MovementChange(revert, 0));
	}

	protected void apply(MovementChange change) {
		this.change = change;
		if (change.revert)
			orbit = -orbit;
	}

	@Override
	public void turn() {
		// Drawn only while lastDirectionChange is 0, on average once in 20 such ticks.
		if (lastDirectionChange == 0 && Math.random() < CHANGE_PROBABILITY) {
			// The orbit side flips half the time. The turn is uniform in [-MAX_DIR_CHANGE,
			// MAX_DIR_CHANGE).
			apply(new MovementChange(Math.random() < 0.5, (2 * Math.random() - 1) * MAX_DIR_CHANGE));
			Log.log(4, "Movement change: revert " + change.revert + ", turn " + change.dirChange);
		}
		super.turn();
	}

	@Override
	protected double getOrbitHeading(double bearing) {
		// The drawn turn stays until the next change replaces it.
		return super.getOrbitHeading(bearing) + change.dirChange;
	}
}
