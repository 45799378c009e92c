package pa3k;

import java.awt.Graphics2D;

import robocode.AdvancedRobot;

/**
 * One part of the robot. Manta keeps its modules in an array and runs them in that order.
 */
public abstract class RobotModule {
	protected AdvancedRobot robot;

	public RobotModule(AdvancedRobot robot) {
		this.robot = robot;
	}

	/**
	 * Called once at the start of each round, after the battlefield size is known.
	 */
	public abstract void init();

	/**
	 * Called once every tick.
	 */
	public abstract void turn();

	/**
	 * Paints nothing unless overridden.
	 */
	public void onPaint(Graphics2D g) {}

	/**
	 * Modules run in array order, so a module reading another's data must come after it in the
	 * array.
	 */
	public static void init(RobotModule[] modules) {
		for (RobotModule module : modules) {
			module.init();
		}
	}

	public static void turn(RobotModule[] modules) {
		for (RobotModule module : modules) {
			module.turn();
		}
	}

	public static void onPaint(RobotModule[] modules, Graphics2D g) {
		for (RobotModule module : modules) {
			module.onPaint(g);
		}
	}
}
