package pa3k;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.RobotDeathEvent;

/**
 * Tracking as Manta joins it and hands it Robocode's events.
 */
class TrackingTest {
	TestRobot robot = new TestRobot();

	/**
	 * Ticks 0 to 5 see robot o standing at (200, 500); on tick 6 its energy drops by 2.
	 */
	static BulletTracking shotAtUs(TestRobot robot) {
		for (int t = 0; t <= 6; t++) {
			robot.time = t;
			robot.selfTracking().turn();
			robot.onScannedRobot(robot.scan("o", t, 200, 500, 0, 0, t < 6 ? 100 : 98));
		}
		assertEquals(1, robot.tracking.getTrackedBullets().size());
		return robot.tracking.getTrackedBullets().getFirst();
	}

	@Test
	void shotFromEnergyDropGetsEscapeAnglesAroundUsAndItsHitIsMatched() {
		BulletTracking shot = shotAtUs(robot);
		double line = shot.getSource().getDirectionTo(new Position(robot));
		assertTrue(AngleUtils.difference(shot.getPositiveAngle(), line) > 0);
		assertTrue(AngleUtils.difference(shot.getNegativeAngle(), line) < 0);

		// Fired at 5 from 283 away at 14 a tick, it arrives at 24.
		robot.time = 24;
		HitByBulletEvent hit = new HitByBulletEvent(0, new Bullet(0, 400, 300, 2, "o", robot.getName(), true, 7));
		hit.setTime(24);
		robot.onHitByBullet(hit);
		assertEquals(0, robot.tracking.getTrackedBullets().size());
		assertEquals(1, robot.tracking.getByName("o").getOpponentAiming().hits.size());
	}

	@Test
	void shotDownBulletIsNoLongerTracked() {
		BulletTracking shot = shotAtUs(robot);
		// Ten ticks after firing the bullet is 140 along its way.
		Position met = new Position(shot.getSource());
		met.modify(1, 140, shot.getMiddleAngle());
		robot.time = 15;
		BulletHitBulletEvent event = new BulletHitBulletEvent(new Bullet(0, met.x, met.y, 1, robot.getName(), null, false, 1),
				new Bullet(shot.getMiddleAngle(), met.x, met.y, 2, "o", null, false, 9));
		event.setTime(15);
		robot.onBulletHitBullet(event);
		assertEquals(0, robot.tracking.getTrackedBullets().size());
	}

	@Test
	void opponentUnseenFor15TicksIsAliveAgainWhenScanned() {
		robot.onScannedRobot(robot.scan("o", 0, 200, 500, 0, 0, 100));
		Opponent o = robot.tracking.getByName("o");
		assertEquals(-1, o.getScanPriority(15));
		robot.onScannedRobot(robot.scan("o", 15, 200, 500, 0, 0, 100));
		assertEquals(0, o.getScanPriority(15));
		assertFalse(o.isDead());
		robot.onRobotDeath(new RobotDeathEvent("o"));
		robot.onScannedRobot(robot.scan("o", 16, 200, 500, 0, 0, 100));
		assertTrue(o.isDead());
	}

	@Test
	void radarLocksOnTargetUntilItDies() {
		robot.onScannedRobot(robot.scan("o", 0, 200, 500, 0, 0, 100));
		robot.tracking.setOpponentOfInterest(robot.tracking.getByName("o"));
		robot.tracking.turn();
		assertEquals(-Math.PI / 2, robot.radarTurn);
		robot.onRobotDeath(new RobotDeathEvent("o"));
		robot.tracking.turn();
		assertEquals(Math.PI / 2, robot.radarTurn);
	}
}
