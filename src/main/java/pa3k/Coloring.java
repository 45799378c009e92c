package pa3k;

import java.awt.Color;

import robocode.AdvancedRobot;

/**
 * Paints the robot in its colours at the start of each round.
 */
public class Coloring extends RobotModule {
	protected Color body, gun, radar, bullet, scanArc;

	public Coloring(AdvancedRobot robot, Color body, Color gun, Color radar, Color bullet, Color scanArc) {
		super(robot);
		this.body = body;
		this.gun = gun;
		this.radar = radar;
		this.bullet = bullet;
		this.scanArc = scanArc;
	}

	@Override
	public void init() {
		// Set in init, so the colours are applied again every round.
		robot.setColors(body, gun, radar, bullet, scanArc);
	}

	@Override
	public void turn() {}
}
