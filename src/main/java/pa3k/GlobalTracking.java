package pa3k;

import robocode.AdvancedRobot;

/**
 * Tracking of every opponent on the battlefield.
 */
public class GlobalTracking extends Tracking {
	/**
	 * Adds nothing to Tracking and only passes its arguments on.
	 */
	public GlobalTracking(AdvancedRobot robot, SelfTracking selfTracking, OpponentCreator creator) {
		super(robot, selfTracking, creator);
	}
}
