/*
 * Tests Tracking as Manta feeds it events. An energy drop is tracked as an incoming bullet until
 * it hits us or is shot down, and the bullet arriving first counts as closest. Our own bullets
 * whose arrival falls out of the target's history are scored as misses. Opponents die and stay
 * dead as events say, and the radar locks on the opponent of interest.
 */
package pa3k;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.RobotDeathEvent;

/**
 * Tracking as Manta joins it and hands it Robocode's events.
 */
class TrackingTest {
	/**
	 * A fresh robot per test, so tracked bullets and opponents don't carry over.
	 */
	TestRobot robot = new TestRobot();

	/**
	 * Ticks 0 to 5 see robot o standing at (200, 500); on tick 6 its energy drops by power.
	 */
	static BulletTracking shotAtUs(TestRobot robot, double power) {
		for (int t = 0; t <= 6; t++) {
			robot.time = t;
			// Our own position is recorded each tick, as Manta's turn would.
			robot.selfTracking().turn();
			robot.onScannedRobot(robot.scan("o", t, 200, 500, 0, 0, t < 6 ? 100 : 100 - power));
		}
		// Exactly one tracked bullet: the one drop on tick 6.
		assertEquals(1, robot.tracking.getTrackedBullets().size());
		return robot.tracking.getTrackedBullets().getFirst();
	}

	@Test
	void shotFromEnergyDropGetsEscapeAnglesAroundUsAndItsHitIsMatched() {
		BulletTracking shot = shotAtUs(robot, 2);
		double line = shot.getSource().getDirectionTo(new Position(robot));
		// The escape angles must fall on both sides of the line from the shooter to us.
		assertTrue(AngleUtils.difference(shot.getPositiveAngle(), line) > 0);
		assertTrue(AngleUtils.difference(shot.getNegativeAngle(), line) < 0);

		// Fired at 5 from 283 away at 14 a tick, it arrives at 24.
		robot.time = 24;
		// o's bullet of power 2 reaches us on tick 24; the tracked bullet is matched, dropped and
		// counted as a hit in o's aiming record.
		HitByBulletEvent hit = new HitByBulletEvent(0, new Bullet(0, 400, 300, 2, "o", robot.getName(), true, 7));
		hit.setTime(24);
		robot.onHitByBullet(hit);
		assertEquals(0, robot.tracking.getTrackedBullets().size());
		assertEquals(1, robot.tracking.getByName("o").getOpponentAiming().hits.size());
	}

	@Test
	void shotDownBulletIsNoLongerTracked() {
		// The energy drop gives 1.9000000000000057, the bullet's power is 1.9.
		BulletTracking shot = shotAtUs(robot, 1.9);
		// Ten ticks after firing the bullet is about 140 along its way.
		Position met = new Position(shot.getSource());
		// 140 along the shot's middle angle from its source.
		met.modify(1, 140, shot.getMiddleAngle());
		robot.time = 15;
		// Our bullet meets o's power 1.9 bullet there; the tracked one must match despite the
		// rounding in the energy drop.
		BulletHitBulletEvent event = new BulletHitBulletEvent(new Bullet(0, met.x, met.y, 1, robot.getName(), null, false, 1),
				new Bullet(shot.getMiddleAngle(), met.x, met.y, 1.9, "o", null, false, 9));
		event.setTime(15);
		robot.onBulletHitBullet(event);
		assertEquals(0, robot.tracking.getTrackedBullets().size());
	}

	@Test
	void closestBulletIsTheOneArrivingFirst() {
		BulletTracking far = shotAtUs(robot, 2);
		// near, 100 away, fires on tick 6: its bullet arrives on tick 12, o's on tick 24.
		for (int t = 6; t <= 7; t++) {
			robot.time = t;
			robot.selfTracking().turn();
			robot.onScannedRobot(robot.scan("near", t, 400, 400, 0, 0, t < 7 ? 100 : 98));
		}
		// The newest tracked bullet, near's.
		BulletTracking near = robot.tracking.getTrackedBullets().getLast();
		assertTrue(near.getETA(new Position(robot)) < far.getETA(new Position(robot)));
		// near's bullet arrives first, so it is the closest even though both are being tracked.
		assertSame(near, robot.tracking.getClosestBullet());
	}

	@Test
	void ownBulletIsDroppedAsMissWhenTargetsPositionAtArrivalIsNoLongerKept() {
		robot.onScannedRobot(robot.scan("kept", 1, 200, 500, 0, 0, 100));
		Opponent kept = robot.tracking.getByName("kept");
		// Power 2 at tick 1: 14 a tick over about 283 units gives arrival on tick 20.
		BulletTracking bullet = new BulletTracking(2, new Position(robot), kept, robot.tracking, 1);
		bullet.setFiringAngle(new Position(robot).getDirectionTo(kept.getLastPosition()));
		robot.tracking.bulletFired(bullet, kept);
		// It arrives on tick 20; on tick 60 the 40 scans kept start at 21.
		for (int t = 2; t <= 60; t++)
			robot.onScannedRobot(robot.scan("kept", t, 200, 500, 0, 0, 100));
		robot.time = 60;
		robot.tracking.turn();
		assertEquals(0, robot.tracking.getOwnBullets().size());
		// The bullet leaves our list and is recorded once as a miss against kept.
		assertEquals(List.of(bullet), kept.getSelfAiming().misses);
	}

	@Test
	void opponentUnseenFor15TicksIsAliveAgainWhenScanned() {
		robot.onScannedRobot(robot.scan("o", 0, 200, 500, 0, 0, 100));
		Opponent o = robot.tracking.getByName("o");
		// Unseen for 15 ticks, o counts as dead.
		assertEquals(-1, o.getScanPriority(15));
		robot.onScannedRobot(robot.scan("o", 15, 200, 500, 0, 0, 100));
		// A scan on that same tick brings it back, priority 0, alive.
		assertEquals(0, o.getScanPriority(15));
		assertFalse(o.isDead());
		robot.onRobotDeath(new RobotDeathEvent("o"));
		robot.onScannedRobot(robot.scan("o", 16, 200, 500, 0, 0, 100));
		// After a death event a later scan doesn't revive it.
		assertTrue(o.isDead());
	}

	@Test
	void radarLocksOnTargetUntilItDies() {
		robot.onScannedRobot(robot.scan("o", 0, 200, 500, 0, 0, 100));
		robot.tracking.setOpponentOfInterest(robot.tracking.getByName("o"));
		robot.tracking.turn();
		// The expected turn is -π/2, to the left, twice the π/4 gap between radar heading 0 and
		// o's bearing 7π/4.
		assertEquals(-Math.PI / 2, robot.radarTurn);
		robot.onRobotDeath(new RobotDeathEvent("o"));
		robot.tracking.turn();
		// With o dead the radar turns right by π/2 instead.
		assertEquals(Math.PI / 2, robot.radarTurn);
	}
}
