package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;

import robocode.AdvancedRobot;
import robocode.HitRobotEvent;
import robocode.Rules;
import robocode.util.Utils;

/**
 * Class responsible for robot movement.
 */
public class Moving extends RobotModule {
	/** Maximum desired distance from wall. */
	public final int MAX_WALL_DISTANCE = 22;
	/** Distance away from walls we will try to stick to if possible. */
	public final int BLIND_STICK = 150;
	/** Moving direction */
	protected int direction = 1;
	/** Last calculated desired heading */
	protected double newHeading = 0;
	/** Opponent tracking */
	protected Tracking tracking;
	/**
	 * Position where we want to hide
	 */
	protected Position hideout = null;
	/**
	 * Bullet to dodge.
	 */
	protected BulletTracking wave = null;
	/**
	 * General moving direction.
	 */
	protected Position generalPosition = null;
	/**
	 * Dive protection allowance. If the desired heading gets closer than 9/10 of this allowance
	 * to the heading towards the opponent that hit us last (or to its opposite), it is turned
	 * away from it. Measured in radians.
	 */
	protected double diveAllowance;
	/**
	 * Ticks remaining since the last direction change; counts down from 25.
	 */
	protected int lastDirectionChange;
	
	
	public Moving(final AdvancedRobot robot, final Tracking tracking) {
		super(robot);
		this.tracking = tracking;
		diveAllowance = 1.3744467859455345;
		lastDirectionChange = 0;
	}

	public void onHitRobot(final HitRobotEvent event) {
		changeDirection();
	}
	
	@Override
	public void init() {
		generalPosition = new Position(robot.getBattleFieldWidth() / 2.0, robot.getBattleFieldHeight() / 2.0);
	}
	
	@Override
	public void turn() {
		// Each tick picks a target heading (hideout, general position or current course), bends it
		// away from walls and the last shooter, then issues one clamped turn and one move.
		final Position myPosition = new Position(robot);
		final long currentTime = robot.getTime();
		double desiredDistance = 0.0;
		
		if (lastDirectionChange > 0) {
			lastDirectionChange --;
		}
		
		// A wave is dropped one tick before its arrival, so the robot keeps its course for that
		// tick instead of turning toward a hideout tied to the wave.
		if ((wave != null) && currentTime > wave.getETA(myPosition) - 1) {
			/*
			 * Bullet will hit in this turn, evade at all cost by leaving current heading
			 */
			wave.setEvaded();
			wave = null;
			hideout = null;
			if (direction == 1) {
				newHeading = robot.getHeadingRadians();
			} else {
				newHeading = Utils
						.normalAbsoluteAngle(robot.getHeadingRadians() + Math.PI);
			}
		}
		
		if (hideout == null) {
			if (generalPosition != null) {
				/*
				 * There is only general direction heading
				 */
				Log.log(4, "Following general direction");
				newHeading = myPosition.getDirectionTo(generalPosition);
				// Multiplying by direction makes the distance negative when reversing, so setAhead
				// backs toward the point.
				desiredDistance = myPosition.distance(generalPosition) * direction;
			} else {
				/*
				 * We are just going around in circles.
				 */
				Log.log(4, "Not going anywhere");
				desiredDistance = 20 * direction;
				newHeading = robot.getHeadingRadians();
				if (direction == -1) {
					newHeading = Utils.normalAbsoluteAngle(newHeading + Math.PI);
				}
			}
		} else {
			newHeading = myPosition.getDirectionTo(hideout);
			desiredDistance = myPosition.distance(hideout) * direction;
		}
		
		int turns = 3;
		boolean directionChange = true;
		double finalTurn = 0;
		double moveHeading;
		// At most three passes; each continue retries after a direction change, or with the heading
		// that the dive correction produced.
		while (turns > 0) {
			turns --;
			Log.log(4, "loop start heading " + newHeading);
			
			/*
			 * Adjust turning away from walls
			 */
			
			final Position directionTest = new Position(myPosition);
			// Probe point 80 units ahead on the desired heading; the heading is then re-read from
			// the probe after wall adjustment.
			directionTest.modify(1, 80, newHeading);
			boolean wallCorrectionWasMade = directionTest.adjustForWalls(myPosition, 
					directionChange?1:-1, null, 0, newHeading);
			directionChange = false;
			newHeading = myPosition.getDirectionTo(directionTest);
			if (wallCorrectionWasMade) {
				Log.log(4, "Wall corrected heading: " + newHeading);
			}
			moveHeading = robot.getHeadingRadians();
			// When backing up, the robot travels opposite to its body heading, so the turn is
			// measured against the reversed heading.
			if (direction == -1) {
				moveHeading = Utils.normalAbsoluteAngle(moveHeading + Math.PI);
			}
			finalTurn = Utils.normalRelativeAngle(newHeading - moveHeading);
			
			/*
			 * We won't allow 180 degree turns - if we have to turn that much, we will change direction
			 * first.
			 */
			if (Math.abs(finalTurn) > Math.PI / 2) {
				/*
				 * If TURN is higher than 90 degrees left or right, swap sides and
				 * do the same for mirror heading.
				 */
				Log.log(4, "New heading requires direction change");
				changeDirection();
				continue;
			}
			
			/*
			 * Dive check. Don't run towards the heading of greatest probability of having
			 * someone shoot on us.
			 */
			if (tracking.getLastHitBy() == null)
				break;
			// Dive protection runs only on the first pass, so a correction is never re-checked
			// against itself.
			if (turns < 2)
				break;
			final double evasionHeading = myPosition.getDirectionTo(tracking.getLastHitBy().getLastPosition());
			final double angle = AngleUtils.difference(newHeading, evasionHeading);
			final double diveThreshold = 9 * diveAllowance / 10;
			
			// Headings within 0.9 of the allowance of the shooter's bearing are pushed out to a
			// full allowance past it, away from the shooter.
			if (angle > 0 && angle < diveThreshold) {
				Log.log(4, "Positive dive protection violated: " + angle);
				
				if (wallCorrectionWasMade) {
					Log.log(4, "  also wall hit, changing dir");
					changeDirection();
				} else {
					final double beforeChange = newHeading;
					// For example an angle of 0.3 moves the heading by about 1.07 radians, giving
					// a gap of about 1.37 radians from the shooter's bearing.
					newHeading = Utils.normalAbsoluteAngle(newHeading + diveAllowance - angle);
					Log.paintArc(3, myPosition, beforeChange,
							Utils.normalRelativeAngle(newHeading - beforeChange), 100,
							new Color(255, 255, 255, 60), 0);
				}
				
				continue;
			} else if (angle < 0 && angle > -diveThreshold) {
				Log.log(4, "Positive dive protection violated: " + angle);
				
				if (wallCorrectionWasMade) {
					Log.log(4, "  also wall hit, changing dir");
					changeDirection();
				} else {
					final double beforeChange = newHeading;
					newHeading = Utils.normalAbsoluteAngle(newHeading - diveAllowance - angle);
					Log.paintArc(3, myPosition, beforeChange,
							Utils.normalRelativeAngle(newHeading - beforeChange), 100,
							new Color(255, 255, 255, 60), 0);
				}
				
				continue;
			} else if (angle < -(Math.PI - diveThreshold)) {
				Log.log(4, "Negative dive protection violated: " + angle);
				
				if (wallCorrectionWasMade) {
					Log.log(4, "  also wall hit, changing dir");
					changeDirection();
				} else {
					final double beforeChange = newHeading;
					newHeading = Utils.normalAbsoluteAngle(newHeading - angle 
							- (Math.PI - diveAllowance));
					Log.paintArc(3, myPosition, beforeChange,
							Utils.normalRelativeAngle(newHeading - beforeChange), 100,
							new Color(255, 255, 255, 60), 0);
				}
			
				continue;
			} else if (angle > (Math.PI - diveThreshold)) {
				Log.log(4, "Negative dive protection violated: " + angle);
				
				if (wallCorrectionWasMade) {
					Log.log(4, "  also wall hit, changing dir");
					changeDirection();
				} else {
					final double beforeChange = newHeading;
					newHeading = Utils.normalAbsoluteAngle(newHeading - angle 
							+ (Math.PI - diveAllowance));
					Log.paintArc(3, myPosition, beforeChange,
							Utils.normalRelativeAngle(newHeading - beforeChange), 100,
							new Color(255, 255, 255, 60), 0);
				}
			
				continue;
			}
			
			/*
			 * If we got so far, don't go into any more loops
			 */
			break;
		}

		// Turn limit falls from 10 degrees per tick at rest by 0.375 degrees per unit of speed,
		// for example about 7 degrees at speed 8.
		final double maxTurnRate = Rules.MAX_TURN_RATE_RADIANS - 0.006544984694978735 * Math.abs(robot.getVelocity());
		if (finalTurn > maxTurnRate) 
			finalTurn = maxTurnRate;
		else if (finalTurn < -maxTurnRate)
			finalTurn = -maxTurnRate;
			
		robot.setTurnRightRadians(finalTurn);
		// The loop may have changed direction since desiredDistance was signed.
		robot.setAhead(Math.abs(desiredDistance) * direction);
	}
	
	/**
	 * Changes direction; newHeading stays, so the next loop pass retries it with the other gear.
	 */
	private void changeDirection() {
		Log.log(4, "Changing direction");
		// Reversing also starts the 25-tick countdown kept in lastDirectionChange.
		direction *= -1;
		lastDirectionChange = 25;
	}
	
	@Override
	public void onPaint(final Graphics2D graphics) {
		if (hideout != null)
			Log.paintPoint(1, hideout, Color.YELLOW);
	}
	
	public void bulletHitMe(final BulletTracking bullet) {
		// Only the bullet being dodged clears the plan; other hits leave the hideout in place.
		if (bullet == wave) {
			/*
			 * Forget the bullet and destination
			 */
			wave = null;
			hideout = null;
		}
	}
	
	/**
	 * Calculates time in which a robot in its current position able to stop and turn around
	 * would get to position. It calculates the time taken if the robot would first
	 * try to preserve its current heading if possible and turn around if not.
	 * @param position target position
	 * @return estimated number of ticks
	 */
	public double timeToPosition(final Position position) {
		final Position myPosition = new Position(robot);
		double distance = 0.0;
		final double nowHeading = robot.getHeadingRadians();
		double nowSpeed = robot.getVelocity();
		double desiredHeading = myPosition.getDirectionTo(position);
		boolean turnNeeded = false;
		double angle = Math.abs(Utils.normalRelativeAngle(nowHeading - desiredHeading));
		/*
		 * Try to preserve current heading, if we can move there when turning around faster 
		 * (because we would have to stop first and then reach our desired velocity again).
		 */
		if (angle > Math.PI / 2 && nowSpeed > 0) {
			turnNeeded = true;
		}
		if (angle < Math.PI / 2 && nowSpeed < 0) {
			turnNeeded = true;
		}
		
		double timeToStop = 0;
		if (turnNeeded) {
			// At 2 units per tick of deceleration, speed 8 takes 4 ticks and 8 units to stop.
			timeToStop = Math.abs(nowSpeed) / Rules.DECELERATION;
			distance += timeToStop * Math.abs(nowSpeed) / 2;
			nowSpeed = 0;
		}

		// Acceleration is 1 unit per tick up to 8, so from rest it takes 8 ticks and loses 32
		// units against full-speed travel.
		double timeToAccelerate = (Rules.MAX_VELOCITY - Math.abs(nowSpeed)) / Rules.ACCELERATION;
		
		distance -= timeToAccelerate * (Rules.MAX_VELOCITY - Math.abs(nowSpeed)) / 2;
		
		// Total ticks are the distance at full speed plus stop and acceleration time, with the
		// acceleration loss and stopping distance added back in; the result is truncated to whole
		// ticks.
		long time = (long) ((distance + myPosition.distance(position))/Rules.MAX_VELOCITY 
				+ timeToAccelerate + timeToStop);
		
		return time;
	}
}
