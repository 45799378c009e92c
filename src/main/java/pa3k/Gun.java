package pa3k;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.RobotDeathEvent;
import robocode.Rules;
import robocode.util.Utils;

/**
 * Base for guns: subclasses pick the target and set newBullet, then call turn() here to align the
 * gun and fire it a tick later.
 */
public abstract class Gun extends RobotModule {

	protected Opponent target; // Current target of the robot
	protected Tracking tracking;
	protected int waiting = 0; // Number of rounds we waited in the last check with no fire
	private int toFire; // Helper flag: Should we fire next tick?
	protected BulletTracking newBullet; // BulletTracking containing bullet we are just about to fire
	
	public Gun(AdvancedRobot robot, Tracking tracking) {
		super(robot);
		target = null;
		this.tracking = tracking;
		toFire = 0;
		waiting = 0;
		newBullet = null;
	}

	/**
	 * Gets the current target of the robot
	 * @return the current target, or null if there is none
	 */
	public Opponent getTarget() {
		return target;
	}
	
	public void turn() {
		if(target != null) {
			// With the target near zero energy and the gun cool, a 0.1 power bullet is aimed
			// straight at its last position, replacing any pending aim, and turned to and fired
			// below.
			if(!target.isDead() && target.getLastEnergy() < 0.1 && robot.getGunHeat()==0) {
				// Opponent seems to be shot
				Position predicted = new Position(robot);
				// Aim from where we will be next tick, one step along our current velocity and
				// heading.
				predicted.modify(1, robot.getVelocity(), robot.getHeadingRadians());
				newBullet = new BulletTracking(0.1, predicted, target, tracking, robot.getTime());
				newBullet.setFiringAngle(predicted.getDirectionTo(target.getLastPosition()));
			}
		}

		// Without a planned bullet, only rough pre-turn the gun, one maximum turn step, when the
		// target is more than 60 degrees off.
		if(newBullet == null) {
			if(target != null) {
				Position robotPos = new Position(robot);
				// Some basic pre-alignment for gun - in turn() we are called after our aiming which should have aligned it already
				double gunHeading = robot.getGunHeadingRadians();
				final double maxAngle = Math.PI / 3;
				double aimAngle = Utils.normalRelativeAngle(robotPos.getDirectionTo(target.getLastPosition()) - gunHeading);
				if(aimAngle > maxAngle) {
					robot.setTurnGunRightRadians(Rules.GUN_TURN_RATE_RADIANS);
				} else if (aimAngle < -maxAngle) {
					robot.setTurnGunRightRadians(-Rules.GUN_TURN_RATE_RADIANS);
				}
			}
			return;
		}
		
		// Better idea would be to store unselected bulletTrackings and check them each turn, taking the best
		double gunHeading = robot.getGunHeadingRadians();
		double missAngle = Utils.normalRelativeAngle(newBullet.getFiringAngle() - gunHeading);
		// This tick only turns the gun; the shot goes out next tick once the heading matches.
		robot.setTurnGunRightRadians(missAngle);
		
		// A hot gun drops the planned bullet, so the subclass must plan again.
		if( robot.getGunHeat() > 0.0) {
			Log.log(1, "Trying to fire from heated gun");
			newBullet = null;
		} else if(toFire == 1) {
			// The gun must be within 1e-6 radians of the firing angle; any larger gap cancels the
			// shot.
			if(robot.getGunHeadingRadians() >= newBullet.getFiringAngle() - 0.000001 && robot.getGunHeadingRadians() <= newBullet.getFiringAngle() + 0.000001) {
				Bullet bullet = robot.setFireBullet(newBullet.getEnergy());
				// setFireBullet can return null, and then nothing is recorded in tracking.
				if(bullet != null) {
					newBullet.setValues(bullet, robot.getTime());
					tracking.bulletFired(newBullet, target);
				}
			} else {
				Log.log(2, "Missed fire, gun not turned");
				// Clears this class's waiting; MonteCarloGun declares its own waiting, so its
				// counter is untouched.
				waiting = 0;
			}
			
			toFire = 0;
			newBullet = null;
		} else
			toFire = 1;
	}
	
	public void robotDeath(RobotDeathEvent event) {
		// Targets are compared by reference to the object tracking holds under that name.
		if(tracking.getByName(event.getName()) == target) {
			target = null;
		}
	}

	public void hitRobot(Opponent target) {
		// The old target goes back to tracking as opponent of interest while the rammed robot
		// becomes the new target.
		tracking.setOpponentOfInterest(this.target);
		this.target = target;
	}
	
}
