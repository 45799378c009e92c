/*
 * Wires the robot's modules together in the constructor, forwards platform events to tracking,
 * movement and gun, and in run calls the modules' turn and then execute on every tick. A single
 * MonteCarlo instance is used by the gun and by the MonteCarloAiming that createOpponent gives to
 * every tracked opponent, so all of them read one shared model.
 */
package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;

public class Manta extends AdvancedRobot implements OpponentCreator {
	protected RobotModule[] modules;
	protected Tracking tracking;
	protected Gun gun;
	protected CircleMoving moving;
	protected MonteCarlo mc;
	
	public Manta() {
		SelfTracking selfTracking = new SelfTracking(this, 4);
		// Passes itself as the third argument, the OpponentCreator role, whose createOpponent
		// builds each Opponent.
		tracking = new GlobalTracking(this, selfTracking, this);
		// Built before the gun and kept in a field, so the gun and createOpponent reuse this same
		// instance.
		mc = new MonteCarlo(this, tracking, selfTracking);
		gun = new MonteCarloGun(this, tracking, mc);
		moving = new RandomChangeMoving(this, tracking, false);
		// Tracking is given the movement module after both exist, because the movement module is
		// constructed with tracking.
		tracking.setMoving(moving);
		modules = new RobotModule[6];
		modules[0] = new Coloring(this, new Color(255, 120, 120), new Color(255, 255, 120), Color.BLACK, new Color(200, 200, 40), Color.WHITE);
		modules[1] = moving;
		modules[2] = selfTracking;
		modules[3] = tracking;
		modules[4] = mc;
		modules[5] = gun;
	}
	
	public void onBulletMissed (BulletMissedEvent event) {
		tracking.bulletMissed(event);
	}

	public void onScannedRobot (ScannedRobotEvent event) {
		tracking.opponentScanned(event);
	}

	public void onHitByBullet(HitByBulletEvent event) {
		tracking.hitByBullet(event);
	}

	public void onBulletHitBullet(BulletHitBulletEvent event) {
		tracking.bulletHitBullet(event);
	}

	public void onBulletHit(BulletHitEvent event) {
		tracking.bulletHit(event);
	}
	
	public void onHitRobot(HitRobotEvent event) {
		// Movement reacts first; the gun then switches its target to the rammed robot before
		// tracking handles the collision.
		moving.onHitRobot(event);
		// Gun.hitRobot hands the previous target to tracking as opponent of interest before
		// replacing it.
		gun.hitRobot(tracking.getByName(event.getName()));
		tracking.onHitRobot(event);
	}

	public void onRobotDeath(RobotDeathEvent event) {
		tracking.robotDeath(event);
		// The gun clears its target only when the dead robot's tracked opponent is its current
		// target.
		gun.robotDeath(event);
	}
	
	public void onPaint(Graphics2D g) {
		RobotModule.onPaint(modules, g);
		Log.onPaint(g);
	}
	
	public void onSkippedTurn(SkippedTurnEvent event) {
		Log.log(1, "***********************************");
		Log.log(1, "Turn " + event.getTime() + " skipped!");
	}

	public void onDeath(DeathEvent event) {
		tracking.death(event);
		mc.dumpData();
	}
	
	public void run() {
		// Runs before any module logs, so the threshold is already decided when they do.
		Log.myNameIs(this.getName());
		Position.setBattleField(this);
		RobotModule.init(modules);
		
		// Gun and radar turn independently of the body and of each other.
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		setAdjustRadarForRobotTurn(true);
		
		while(true) {
			RobotModule.turn(modules);
			execute();
		}
	}

	public Opponent createOpponent(String name, AdvancedRobot robot) {
		// Every opponent gets a firing MonteCarloAiming on the shared model and a non-firing
		// TronAiming.
		return new Opponent(name, robot, new MonteCarloAiming(robot, name, true, mc), new TronAiming(robot, name, false));
	}
}
