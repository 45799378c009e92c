package pa3k;

import java.awt.Graphics2D;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.Rules;
import robocode.util.Utils;

/**
 * A point on the battlefield. Headings run clockwise from north, as in Robocode.
 */
public class Position {
	/**
	 * A robot's centre stays this far from every wall.
	 */
	public static final double HALF_ROBOT = 18;

	/**
	 * Defaults until setBattleField is called. They are static, so every position shares one
	 * battlefield.
	 */
	protected static double battleFieldWidth = 800;
	protected static double battleFieldHeight = 600;

	public double x, y;

	/**
	 * Set once the position was moved back from a wall.
	 */
	protected boolean wallCorrected = false;

	public Position() {}

	public Position(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Position(Position position) {
		this(position.x, position.y);
	}

	public Position(AdvancedRobot robot) {
		this(robot.getX(), robot.getY());
	}

	public Position(Bullet bullet) {
		this(bullet.getX(), bullet.getY());
	}

	public static void setBattleField(AdvancedRobot robot) {
		battleFieldWidth = robot.getBattleFieldWidth();
		battleFieldHeight = robot.getBattleFieldHeight();
	}

	public void modify(long ticks, double velocity, double heading) {
		// Heading runs clockwise from north, so sin gives x and cos gives y. For example, heading
		// pi/2 at velocity 8 for 2 ticks adds 16 to x.
		x += Math.sin(heading) * velocity * ticks;
		y += Math.cos(heading) * velocity * ticks;
	}

	public double getDirectionTo(Position position) {
		// atan2 with x and y swapped gives a heading from north, normalised to [0, 2pi).
		return Utils.normalAbsoluteAngle(Math.atan2(position.x - x, position.y - y));
	}

	public double distance(Position position) {
		return distance(position.x, position.y);
	}

	public double distance(double x, double y) {
		return Math.hypot(x - this.x, y - this.y);
	}

	public Position getAverage(Position position) {
		return new Position((x + position.x) / 2, (y + position.y) / 2);
	}

	public boolean isInBattlefield() {
		return x >= 0 && y >= 0 && x <= battleFieldWidth && y <= battleFieldHeight;
	}

	public double getWallDistance() {
		return Math.min(Math.min(x, battleFieldWidth - x), Math.min(y, battleFieldHeight - y));
	}

	/**
	 * 0 at a wall, 1 in the middle of the field's shorter side.
	 */
	public double getNormalizedWallDistance() {
		// For example, on an 800 by 600 field, a point 150 from its nearest wall gives 150 / 300 =
		// 0.5.
		return getWallDistance() / (Math.min(battleFieldWidth, battleFieldHeight) / 2);
	}

	/**
	 * 0 in a corner, 1 in the middle of the field.
	 */
	public double getNormalizedCornerDistance() {
		double dx = Math.min(x, battleFieldWidth - x);
		double dy = Math.min(y, battleFieldHeight - y);
		// For example, on 800 by 600 at (100, 300): hypot(100, 300) / 500 is about 0.63.
		return Math.hypot(dx, dy) / Math.hypot(battleFieldWidth / 2, battleFieldHeight / 2);
	}

	/**
	 * Whether a robot's centre may stand here.
	 */
	protected boolean isClearOfWalls() {
		return x >= HALF_ROBOT && y >= HALF_ROBOT && x <= battleFieldWidth - HALF_ROBOT && y <= battleFieldHeight - HALF_ROBOT;
	}

	/**
	 * Moves a position that a robot's centre can't take back inside the walls.
	 */
	public void correctForWalls() {
		if (isClearOfWalls())
			return;
		// Each axis is clamped on its own, so a point outside a corner lands in the corner of the
		// allowed area.
		x = Math.max(HALF_ROBOT, Math.min(battleFieldWidth - HALF_ROBOT, x));
		y = Math.max(HALF_ROBOT, Math.min(battleFieldHeight - HALF_ROBOT, y));
		wallCorrected = true;
	}

	/**
	 * Rotates this position around from, in direction (1 clockwise, -1 counterclockwise), until a
	 * robot's centre may stand on it; when no rotation clears the walls, it is pulled back inside.
	 * The unused and unusedDistance parameters are taken by callers that pass null and 0.
	 *
	 * @return whether the position was corrected
	 */
	public boolean adjustForWalls(Position from, int direction, Object unused, int unusedDistance, double heading) {
		if (isClearOfWalls())
			return false;
		double radius = from.distance(this);
		// Tries turns in steps of 0.05 radians, up to almost a full circle, keeping the radius
		// from from.
		for (double turned = 0.05; turned < 2 * Math.PI; turned += 0.05) {
			// Each try restarts from from, so the turns don't add up.
			x = from.x;
			y = from.y;
			modify(1, radius, heading + direction * turned);
			if (isClearOfWalls()) {
				wallCorrected = true;
				return true;
			}
		}
		// No turn cleared the walls, so the last tried turn, not the starting point, is clamped.
		correctForWalls();
		return true;
	}

	public boolean isWallCorrected() {
		return wallCorrected;
	}

	/**
	 * Where a robot standing here, with the given velocity and heading, gets by moving across the
	 * line from source on side direction (1 clockwise as seen from source, -1 the other way), at
	 * most moveDistance a tick, before a bullet from source arrives. The ticks are counted as in
	 * Opponent.projectPosition; a wall stops the part of each step that would cross it.
	 */
	public Position computeEscapePosition(double targetVelocity, double targetHeading, Position source,
			double bulletVelocity, int direction, double moveDistance, int gap) {
		Position escape = new Position(this);
		double escapeHeading = source.getDirectionTo(this) + direction * Math.PI / 2;
		// Only the part of the current velocity along the escape heading counts. For example, 8 at
		// 60 degrees off gives 4.
		double velocity = targetVelocity * Math.cos(targetHeading - escapeHeading);
		// The bound is re-evaluated each tick as the escape moves away from source.
		for (int i = 0; i < source.distance(escape) / bulletVelocity - 1 - gap; i++) {
			// Robocode's rules: moving the other way brakes by 2 a tick, otherwise speed grows by
			// 1. For example, -3 goes to -1, 1, 2, and so on, capped at moveDistance.
			velocity = Math.min(moveDistance, velocity + (velocity < 0 ? Rules.DECELERATION : Rules.ACCELERATION));
			escape.modify(1, velocity, escapeHeading);
			escape.correctForWalls();
		}
		return escape;
	}

	public void check() {
		// Only checked when assertions are enabled.
		assert !Double.isNaN(x) && !Double.isNaN(y) : this;
	}

	public void drawCross(Graphics2D g, int size) {
		g.drawLine((int) x - size, (int) y - size, (int) x + size, (int) y + size);
		g.drawLine((int) x - size, (int) y + size, (int) x + size, (int) y - size);
	}

	@Override
	public String toString() {
		return "(" + Math.round(x) + ", " + Math.round(y) + ")";
	}
}
