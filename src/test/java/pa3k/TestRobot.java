package pa3k;

import robocode.ScannedRobotEvent;

/**
 * Manta with Robocode's peer stood in for: the state its modules read is set by the test, and
 * radar turns are recorded.
 */
class TestRobot extends Manta {
	long time;
	/**
	 * Starts at (400, 300), the centre of the 800 × 600 field.
	 */
	double x = 400, y = 300, velocity, heading;
	/** Last radar turn asked for, positive to the right. */
	double radarTurn;
	/** Last body turn and move asked for. */
	double turn, ahead;

	SelfTracking selfTracking() {
		// Depends on Manta keeping its SelfTracking at index 2 of modules, or the cast fails.
		return (SelfTracking) modules[2];
	}

	/**
	 * What this robot, with heading 0, scans of a robot at x, y.
	 */
	ScannedRobotEvent scan(String name, long time, double x, double y, double heading, double velocity, double energy) {
		Position self = new Position(this.x, this.y);
		Position other = new Position(x, y);
		// The bearing is the absolute direction only because this robot's heading is taken as 0.
		ScannedRobotEvent event = new ScannedRobotEvent(name, energy, self.getDirectionTo(other), self.distance(other), heading, velocity);
		// Without it the event carries no tick and the history would misplace it.
		event.setTime(time);
		return event;
	}

	@Override
	public long getTime() {
		return time;
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public double getVelocity() {
		return velocity;
	}

	@Override
	public double getHeadingRadians() {
		return heading;
	}

	@Override
	public double getGunHeadingRadians() {
		return 0;
	}

	/** A hot gun: the guns under test aim but don't fire. */
	@Override
	public double getGunHeat() {
		return 3;
	}

	@Override
	public double getRadarHeadingRadians() {
		return 0;
	}

	@Override
	public double getBattleFieldWidth() {
		return 800;
	}

	@Override
	public double getBattleFieldHeight() {
		return 600;
	}

	@Override
	public void setTurnRadarRightRadians(double radians) {
		radarTurn = radians;
	}

	@Override
	public void setTurnRadarLeftRadians(double radians) {
		// Stored negated so radarTurn is always positive to the right.
		radarTurn = -radians;
	}

	@Override
	public void setTurnRightRadians(double radians) {
		turn = radians;
	}

	@Override
	public void setAhead(double distance) {
		ahead = distance;
	}

	@Override
	public String getName() {
		return "pa3k.TestRobot";
	}
}
