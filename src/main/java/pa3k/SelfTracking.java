package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;

import robocode.AdvancedRobot;
import robocode.Rules;
import robocode.util.Utils;

/**
 * Our own robot's recent history: position, velocity and heading of the last HISTORY ticks.
 */
public class SelfTracking extends RobotModule {
	public final static int HISTORY = Opponent.HISTORY;

	/**
	 * Ring buffers: tick t lives in slot t % HISTORY and overwrites tick t - HISTORY.
	 */
	protected Position[] lastPosition = new Position[HISTORY];
	protected double[] lastVelocity = new double[HISTORY];
	protected double[] lastHeading = new double[HISTORY];
	protected long firstTime = -1;
	protected long lastTime = -1;

	/**
	 * Log level at which onPaint marks the recorded positions.
	 */
	protected int paintLevel;

	public SelfTracking(AdvancedRobot robot, int paintLevel) {
		super(robot);
		this.paintLevel = paintLevel;
	}

	@Override
	public void init() {}

	@Override
	public void turn() {
		long time = robot.getTime();
		// Set only once, on the first tick recorded.
		if (firstTime == -1)
			firstTime = time;
		// Ticks that were skipped get the values of this one.
		for (long t = Math.max(lastTime + 1, time - HISTORY + 1); t <= time; t++) {
			// Starting at most HISTORY ticks back means a long gap writes each slot only once.
			int index = (int) (t % HISTORY);
			lastPosition[index] = new Position(robot);
			lastVelocity[index] = robot.getVelocity();
			lastHeading[index] = robot.getHeadingRadians();
		}
		lastTime = time;
	}

	/**
	 * Index of the record ticksAgo ticks back. A tick before the first record gives the first
	 * record, and a tick after the last one the last one. Throws when the tick is older than the
	 * kept history, or nothing is recorded yet.
	 */
	protected int getIndex(int ticksAgo) throws Exception {
		long time = Math.max(firstTime, Math.min(lastTime, robot.getTime() - ticksAgo));
		// After the clamp, time is at most lastTime, so only ticks HISTORY or more older than
		// lastTime throw.
		if (lastTime == -1 || lastTime - time >= HISTORY)
			throw new Exception("No record of tick " + (robot.getTime() - ticksAgo));
		return (int) (time % HISTORY);
	}

	public Position getLastPosition(int ticksAgo) throws Exception {
		return lastPosition[getIndex(ticksAgo)];
	}

	public double getLastVelocity(int ticksAgo) throws Exception {
		return lastVelocity[getIndex(ticksAgo)];
	}

	public double getLastHeading(int ticksAgo) throws Exception {
		return lastHeading[getIndex(ticksAgo)];
	}

	/**
	 * Our position projected as Opponent.projectPosition projects an opponent's: velocity and
	 * turn rate kept, stopped at a wall.
	 */
	public Position projectPosition(Position source, double bulletVelocity, int gap) {
		Position projection = new Position(robot);
		double velocity = robot.getVelocity();
		double heading = robot.getHeadingRadians();
		double turnRate = 0;
		try {
			// The turn over the last tick. It stays 0 when there is no record from a tick back.
			turnRate = Utils.normalRelativeAngle(heading - getLastHeading(1));
		} catch (Exception e) {}

		// The same tick bound as computeEscapePosition, re-evaluated as the projection moves.
		for (int i = 0; i < source.distance(projection) / bulletVelocity - 1 - gap; i++) {
			if (velocity != 0) {
				Position last = new Position(projection);
				projection.modify(1, velocity, heading);
				// Walls are checked along the direction of movement, reversed when backing up.
				// Hitting one moves the point off the wall and ends the projection.
				if (projection.adjustForWalls(last, 1, null, 0, velocity < 0 ? Utils.normalAbsoluteAngle(heading + Math.PI) : heading))
					break;
			}
			// Robocode's turn limit at the current speed, 10 degrees a tick at rest down to 4 at
			// speed 8.
			double maxTurnRate = Rules.getTurnRateRadians(Math.abs(velocity));
			turnRate = Math.max(-maxTurnRate, Math.min(maxTurnRate, turnRate));
			heading = Utils.normalAbsoluteAngle(heading + turnRate);
		}
		return projection;
	}

	@Override
	public void onPaint(Graphics2D g) {
		// Slots not yet written are null.
		for (Position position : lastPosition) {
			if (position != null)
				Log.paintPoint(paintLevel, position, Color.GREEN);
		}
	}
}
