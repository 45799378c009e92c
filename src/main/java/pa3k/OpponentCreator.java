package pa3k;

import robocode.AdvancedRobot;

/**
 * Makes the Opponent that Tracking keeps for each newly seen robot.
 */
public interface OpponentCreator {
	/**
	 * name is that of the newly seen robot.
	 */
	Opponent createOpponent(String name, AdvancedRobot robot);
}
