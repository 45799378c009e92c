package pa3k;

import robocode.AdvancedRobot;

/**
 * A choice of gun and of the aiming used against each opponent.
 */
abstract class AimingConfiguration {
	/**
	 * Sets up the robot's gun for player, such as by giving it a new one through setGun.
	 */
	public abstract void apply(AdvancedRobot robot, Configurable player);

	/**
	 * The aiming to use against the opponent with this name.
	 */
	public abstract Aiming getSelfAiming(AdvancedRobot robot, Configurable player, String name);
}
