package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * Opponent tracking. The base class detects events, keeps track of enemies,
 * (dis)tributes information. List of associated objects (towards these objects,
 * this object has a one-to-many relation). Also keeps track of incoming and
 * outgoing bullets.
 * 
 */
public class Tracking extends RobotModule {
	/**
	 * Associative array containing opponents. Map((key)name ->(value)Opponent)
	 */
	protected Map<String, Opponent> opponents;


	/**
	 * Tracking of our own robot.
	 */
	protected SelfTracking selfTracking;
	
	/**
	 * Aiming model of our own robot.
	 */
	protected Aiming selfAiming;

	/**
	 * List of all tracked bullets. These are all other robots' bullets. They
	 * are scheduled to be removed once their evasive period passes.
	 */
	protected Deque<BulletTracking> trackedBullets;

	/**
	 * List of all bullets fired by us.
	 */
	protected Deque<BulletTracking> ownBullets;

	/**
	 * Opponent currently scanned by radar. This opponent is to be tracked,
	 * unless another one appears (is scanned).
	 */
	private Opponent scanningTarget;

	/**
	 * Opponent who hit us last.
	 */
	protected Opponent lastHitBy;

	private CircleMoving moving;
	
	protected OpponentCreator opponentCreator;
	
	private Configuration aimingConfiguration;

	private Configuration evasiveConfiguration;


	public Tracking(AdvancedRobot robot, SelfTracking selfTracking, OpponentCreator creator) {
		super(robot);
		this.selfTracking = selfTracking;
		opponents = new TreeMap<String, Opponent>();
		trackedBullets = new LinkedList<BulletTracking>();
		ownBullets = new LinkedList<BulletTracking>();
		opponentCreator = creator;
		lastHitBy = null;
		aimingConfiguration = null;
		evasiveConfiguration = null;
	}


	public void init() {}


	/**
	 * Should be called by turn(). Handles tracked bullets.
	 */
	protected void turnBulletTracking() {
		BulletTracking track = trackedBullets.peekFirst();
		
		// drop the oldest incoming bullet once it has passed
		if (track != null) {
			long time = robot.getTime();
			// Subtracting one tick lets a bullet count as evaded one tick before its computed
			// arrival. It stays in the deque for three more ticks, so a late hit event can still
			// be matched in hitByBullet.
			long eta = track.getETA(new Position(robot)) - 1;
			if (eta <= time) track.setEvaded();
			if (eta < time - 3) {
				Log.log(3, "Opponent " + track.getOwner() + " missed from " + track.getSource());
				// Only the head of the deque is checked, so at most one incoming bullet is dropped
				// per tick. Bullets are appended in the order they were detected.
				trackedBullets.removeFirst();
				
				track.getOwner().bulletMissedMe(track);
				
				// The clone is re-aimed at where we actually were, while the original keeps its
				// estimated angle for bulletMissedMe. If the position lookup throws, the miss has
				// already been recorded but no possible hit is.
				BulletTracking correctTrack = track.clone();
				try {
					double firingAngle = correctTrack.getSource().getDirectionTo(selfTracking.getLastPosition((int)(robot.getTime() - eta)));
					correctTrack.setFiringAngle(firingAngle); // where was i @ time (now - correct eta)?
					correctTrack.getOwner().bulletPossibleHitMe(correctTrack);
					Log.log(3, "  the correct aiming ration was: " + 1e2 * correctTrack.getAimingRatio() + "%");
					Log.paintArc(3, track.getSource(), track.getNegativeAngle(), AngleUtils.difference(track.getPositiveAngle(), track.getNegativeAngle()), 200, new Color(255, 100, 100, 30), 0);
					Log.paintLine(3, correctTrack.getSource(), correctTrack.getFiringAngle(), new Color(255, 0, 0), 0);
				} catch (Exception e) {}
			}
		}
		
		// drop the oldest own bullet once it has expired
		long time = robot.getTime();
		BulletTracking bullet = ownBullets.peekFirst();
		if (bullet != null) {
			// Own bullets are timed against the target's latest known position, not a predicted
			// one.
			long eta = bullet.getETA(bullet.getTargetOpponent().getLastPosition()) - 1;
			if (eta < time - 3) {
				// the path of the bullet should have crossed opponent's path, by now
				Position correctPos = null;
				try {
					// the target's position at the bullet's arrival
					correctPos = bullet.getTargetOpponent().getLastPosition(eta);
				} catch (Exception e) {}
				BulletTracking corrected  = bullet.clone();
				if (correctPos != null)
					corrected.setFiringAngle(bullet.getSource().getDirectionTo(correctPos));
				double aim = corrected.getAimingRatio();
				try {
					Log.log(3, "We missed " + bullet.getTargetOpponent() + " at angle " + bullet.getAimingRatio() + ", target was at " + aim);
					Log.paintArc(3, bullet.getSource(), bullet.getNegativeAngle(), AngleUtils.difference(bullet.getPositiveAngle(), bullet.getNegativeAngle()), 200, new Color(255, 255, 255, 30), 0);
					Log.paintLine(3, bullet.getSource(), bullet.getFiringAngle(), new Color(0, 0, 0), 0);
					Log.paintLine(3, corrected.getSource(), corrected.getFiringAngle(), new Color(255, 255, 255), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The bullet is removed before the target is told about it. The corrected clone
				// counts as a possible hit, when the target's position was known, and the original
				// as a miss.
				ownBullets.removeFirst();
				if (correctPos != null)
					bullet.getTargetOpponent().bulletPossibleHit(corrected);
				bullet.getTargetOpponent().bulletMiss(bullet);
			}
		}
		
		// paint own and tracked bullets
		for (BulletTracking tracked : ownBullets) {
			// Bullets are drawn where they will be on the next tick.
			tracked.paint(3, time + 1);
		}
		for (BulletTracking tracked : trackedBullets) {
			tracked.paint(3, time + 1);
		}
		
	}


	public void turn() {
		// scanning & surveillance
		if (scanningTarget != null) {
			// scanningTarget might become old, after an onScannedRobot event
			if (scanningTarget.lastSeen(robot.getTime()) > 3) {
				scanningTarget = null;
			} else {
				Position selfPos = new Position(robot);
				// The sign of the normalized relative bearing from the radar to the target picks
				// the turn direction.
				if (Utils.normalRelativeAngle(selfPos.getDirectionTo(scanningTarget.getLastPosition()) - robot.getRadarHeadingRadians()) > 0) {
					robot.setTurnRadarRightRadians(Math.PI / 2);
				} else {
					robot.setTurnRadarLeftRadians(Math.PI / 2);
				}
			}
		}
		// With no target, or after the lock was just released, the radar keeps spinning right.
		if (scanningTarget == null) {
			robot.setTurnRadarRightRadians(Math.PI / 2);
		}
		
		// bullet tracking!!
		turnBulletTracking();
	}


	/**
	 * The bullet's own target opponent is notified, not the opponent argument.
	 */
	public void bulletFired(BulletTracking bullet, Opponent opponent) {
		ownBullets.add(bullet);
		bullet.getTargetOpponent().firedAt(bullet);
		
		if (aimingConfiguration != null) {
			aimingConfiguration.shot();
		}
	}


	/**
	 * Find an opponent by name. If the named opponent is not found, one will be
	 * created automatically.
	 * 
	 * @param name
	 *            opponent's name
	 * @return an opponent instance
	 */
	public Opponent getByName(String name) {
		Log.log(4, "Looking up: '" + name + "'");
		Opponent opp = opponents.get(name);
		// Any name seen in any event creates an entry, including robots that have already died.
		if (opp == null) {
			Log.log(2, "Not found, creating: '" + name + "'");
			opp = opponentCreator.createOpponent(name, robot);
			opponents.put(name, opp);
		}
		return opp;
	}




	public void opponentScanned(ScannedRobotEvent e) {
		Opponent opp = getByName(e.getName());
		// Until we are actually hit, the first opponent scanned counts as the last one who hit us.
		if (lastHitBy == null) lastHitBy = opp;
		// A non-null result marks an energy drop, which is taken as a shot.
		BulletTracking bullet = opp.updateInfo(e, robot.getHeadingRadians() + e.getBearingRadians(), new Position(robot));
		if (bullet != null) {
			Log.log(3, "Energy drop detected at " + opp + ": " + bullet.getEnergy());
			
			if (evasiveConfiguration != null) {
				evasiveConfiguration.shot();
			}
			
			try {
				// The shot is placed at the opponent's position one tick earlier. The bullet is
				// tracked even if this step throws.
				bullet.setValues(opp.getLastPosition(robot.getTime() - 1), selfTracking, this, opp);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			trackedBullets.add(bullet);
		}
	}


	public void hitByBullet(HitByBulletEvent e) {
		Opponent opp = getByName(e.getName());
		lastHitBy = opp;

		long time = robot.getTime();
		for (BulletTracking b : trackedBullets) {
			long eta = b.getETA(new Position(e.getBullet()));
			Log.log(3, "Checking against bullet: " + b);
			Log.log(3, "Computed ETA: " + eta + ", actual time: " + e.getTime());
			// Powers are compared rounded to hundredths. For example, 1.999 gives (1.999 + 0.005)
			// * 100 = 200.4, which truncates to 200, and 2.0 gives 200.5, which also truncates to
			// 200. The ETA must be within 3 ticks of now.
			if (b.getOwner() == opp
					&& (int) ((b.getEnergy() + 1 / 200.0) * 100) == (int) ((e.getPower() + 1 / 200.0) * 100)
					&& eta >= time - 3 && eta <= time + 3) {
				try {
					b.setFiringAngle(b.getSource().getDirectionTo(selfTracking.getLastPosition(1)));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				Log.log(2, "Hit by bullet from " + opp + " fired at " + b.getTime() + " at " + b.getSource());
				Log.log(3, "Random hit probability " + (int)(b.getRandomHitProbability() * 1e2) + "%, aiming ratio " + (int)(b.getAimingRatio() * 1e2) + "%");
				Log.paintArc(3, b.getSource(), b.getNegativeAngle(), AngleUtils.difference(b.getPositiveAngle(), b.getNegativeAngle()), 200, new Color(255, 100, 100, 30), 0);
				Log.paintLine(3, b.getSource(), b.getFiringAngle(), new Color(255, 0, 0), 0);

				// Returning right after the removal keeps the loop from going on over a modified
				// deque. This path requires setMoving to have been called.
				trackedBullets.remove(b);
				opp.bulletHitMe(b);
				moving.bulletHitMe(b);
				return;
			}
		}
		Log.log(2, "Hit by unidentified bullet");
	}


	public Object[] getTargets() {
		// The TreeMap gives the targets in name order.
		return opponents.values().toArray();
	}


	public void setOpponentOfInterest(Opponent opp) {
		scanningTarget = opp;
	}


	public void bulletHitBullet(BulletHitBulletEvent e) {
		Bullet hitBullet = e.getHitBullet();
		BulletTracking b = BulletTracking.remove(ownBullets, e.getBullet());
		// we've hit this bullet
		try {
			// If the bullets met farther from the source than the target was, our bullet had
			// already passed the target, so it counts as a miss. A nearer collision records
			// nothing.
			if (b.getSource().distance(hitBullet.getX(), hitBullet.getY()) > b.getSource().distance(b.getTargetOpponent().getLastPosition(robot.getTime()))) {
				// we've missed the target
				b.getTargetOpponent().bulletMiss(b);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		Opponent opp = getByName(hitBullet.getName());
		for (BulletTracking tracked : trackedBullets) {
			long eta = tracked.getETA(new Position(hitBullet.getX(), hitBullet.getY()));
			// Powers are compared rounded to hundredths, as in hitByBullet; the ETA window is 2 ticks.
			if (tracked.getOwner() == opp
					&& (int) ((tracked.getEnergy() + 1 / 200.0) * 100) == (int) ((hitBullet.getPower() + 1 / 200.0) * 100)
					&& eta >= e.getTime() - 2 && eta <= e.getTime() + 2) {
				Log.log(2, "Bullet shot down by " + opp + " fired at " + tracked.getTime() + " at " + tracked.getSource());
				Log.log(3, "Random hit probability " + (int)(tracked.getRandomHitProbability() * 100) + "%");
				trackedBullets.remove(tracked);
				return;
			}
		}
	}


	public void bulletMissed(BulletMissedEvent e) {
		// Do nothing here. The tracking of missed bullets is done be implicitly
		// dropping the bullet after an ETA has expired.
	}


	public void bulletHit(BulletHitEvent e) {
		Bullet hitBullet = e.getBullet();
		
		// The victim may differ from the opponent the bullet was aimed at.
		Opponent opp = getByName(hitBullet.getVictim());
		BulletTracking bullet = BulletTracking.remove(ownBullets, hitBullet);
		if (bullet != null) {
			try {
				bullet.setFiringAngle(bullet.getSource().getDirectionTo(bullet.getTargetOpponent().getLastPosition(robot.getTime() - 1)));
			} catch (Exception ex) {}
			Log.paintArc(3, bullet.getSource(), bullet.getNegativeAngle(), AngleUtils.difference(bullet.getPositiveAngle(), bullet.getNegativeAngle()), 200, new Color(255, 255, 255, 30), 0);
			Log.paintLine(3, bullet.getSource(), bullet.getFiringAngle(), new Color(255, 255, 255), 0);
			// The hit is credited to the robot actually struck.
			opp.bulletHit(bullet);
			if (opp != bullet.getTargetOpponent()) {
				// the bullet hit some opponent, before hitting the target opponent
				try {
					// If the intended target was closer to the source than the victim, the bullet
					// passed it before hitting the victim.
					if (bullet.getTargetOpponent().getLastPosition(robot.getTime()).distance(bullet.getSource()) < opp.getLastPosition(robot.getTime()).distance(bullet.getSource())) {
						// the bullet has nevertheless missed the target opponent
						bullet.getTargetOpponent().bulletMiss(bullet);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			Log.log(2, "Bullet hit with no tracking");
		}
	}


	public void robotDeath(RobotDeathEvent e) {
		Opponent opp = getByName(e.getName());
		// A dead robot must not keep the radar lock.
		if (scanningTarget == opp) {
			scanningTarget = null;
		}
		opp.death();
	}




	public void onPaint(Graphics2D g) {}


	/**
	 * This returns the live deque, so changes made by callers affect tracking.
	 */
	public Deque<BulletTracking> getTrackedBullets() {
		return trackedBullets;
	}


	public Deque<BulletTracking> getOwnBullets() {
		return ownBullets;
	}


	/**
	 * Returns null when the deque is empty or every bullet is already evaded. The first unevaded
	 * bullet is taken, unless a bullet of another opponent arrives sooner and is still to come.
	 */
	public BulletTracking getClosestBullet() {
		Position selfPos = new Position(robot);
		BulletTracking closest = null;
		for (BulletTracking bullet : trackedBullets) {
			if (!bullet.getEvaded()) {
				// skip if same opponent
				if (closest != null && closest.getOwner() == bullet.getOwner()) continue;
				long eta = bullet.getETA(selfPos);
				if (closest != null && (closest.getETA(selfPos) <= eta || eta < robot.getTime())) continue;
				
				closest = bullet;
			}
		}
		return closest;
	}
	
	/**
	 * Returns the oldest tracked bullet of that owner, not the one arriving first.
	 */
	public BulletTracking getClosestBullet(Opponent opp) {
		BulletTracking closest = null;
		for (BulletTracking bullet : trackedBullets) {
			if (bullet.getOwner() == opp) {
				closest = bullet;
				break;
			}
		}
		return closest;
	}

	public Opponent getLastHitBy() {
		return lastHitBy;
	}
	

	public void setMoving(CircleMoving moving) {
		this.moving = moving;
	}


	public void setAimingConfiguration(Configuration configuration) {
		this.aimingConfiguration = configuration;
	}


	public void setEvasiveConfiguration(Configuration configuration) {
		this.evasiveConfiguration = configuration;
	}


	public void onHitRobot(HitRobotEvent evt) {
		Opponent opponent = getByName(evt.getName());
		opponent.giveSolicitedEnergyLost(evt.getEnergy());
	}


	public void death(DeathEvent evt) {
		for (Opponent opp : opponents.values()) {
			opp.getSelfAiming().dumpStats();
		}
	}


	/**
	 * Unlike bulletFired, this neither notifies the target nor counts a shot in the aiming
	 * configuration.
	 */
	public void injectBullet(BulletTracking bullet) {
		ownBullets.add(bullet);
	}
}
