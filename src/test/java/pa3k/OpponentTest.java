/*
 * Tests Opponent's record of scans. Positions, headings and velocities are interpolated between
 * scans and extrapolated after the last one, and the history is bounded. Energy drops become shots
 * only within bullet power, on consecutive ticks and after energy lost to other causes is taken
 * out. An opponent unseen too long counts as dead.
 */
package pa3k;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OpponentTest {
	TestRobot robot = new TestRobot();
	/**
	 * Rebuilt for each test, so no history carries over.
	 */
	Opponent opponent = new Opponent("o", robot, new Aiming(robot, "o", true), new Aiming(robot, "o", false));

	BulletTracking scan(long time, double x, double y, double energy) {
		Position self = new Position(robot);
		// Every scan reports heading π/2 at speed 8; the result is null unless updateInfo counts
		// an energy drop as a shot.
		return opponent.updateInfo(robot.scan("o", time, x, y, Math.PI / 2, 8, energy), self.getDirectionTo(new Position(x, y)), self);
	}

	@Test
	void historyInterpolatesBetweenScansAndExtrapolatesAfter() throws Exception {
		scan(10, 100, 100, 100);
		scan(12, 116, 100, 100);
		assertEquals(100, opponent.getLastPosition(10).x, 1e-9);
		// Tick 11 lies halfway between scans at x 100 and 116, giving 108; tick 14 is extrapolated
		// from 116 at 8 a tick: 116 + 2 × 8 = 132.
		assertEquals(108, opponent.getLastPosition(11).x, 1e-9);
		assertEquals(132, opponent.getLastPosition(14).x, 1e-9);
		assertEquals(100, opponent.getLastPosition(14).y, 1e-9);
		for (int t = 13; t <= 52; t++)
			scan(t, 100, 100, 100);
		// After 40 more scans, ticks 13 to 52, tick 12 is no longer kept and the lookup throws.
		assertThrows(Exception.class, () -> opponent.getLastPosition(12));
	}

	@Test
	void energyDropIsShotOnlyInBulletPowerRangeOnConsecutiveScans() {
		// The first scan has no earlier energy to compare, so no shot.
		assertNull(scan(1, 200, 200, 100));
		BulletTracking shot = scan(2, 200, 200, 98);
		assertEquals(2, shot.getEnergy(), 1e-9);
		// A drop of 2 between ticks 1 and 2 is a shot of power 2, dated to tick 1.
		assertEquals(1, shot.getTime());
		// A drop of 5 exceeds the largest bullet power, 3.
		assertNull(scan(3, 200, 200, 93));
		// Ticks 3 and 5 aren't consecutive, so the drop of 2 is ignored.
		assertNull(scan(5, 200, 200, 91));
		opponent.giveSolicitedEnergyLost(3);
		// The 3 handed in covers this drop of 3 exactly, so no shot.
		assertNull(scan(6, 200, 200, 88));
		// 0.1 more, the smallest bullet power, counts as a shot.
		assertTrue(scan(7, 200, 200, 87.9) != null);
	}

	@Test
	void unseenForMoreThan14TicksIsDead() {
		scan(10, 200, 200, 100);
		// Last seen on tick 10: on tick 24, 14 ticks unseen, priority is 14; one tick later it is
		// -1 and the opponent counts as dead.
		assertEquals(14, opponent.getScanPriority(24));
		assertEquals(-1, opponent.getScanPriority(25));
		assertTrue(opponent.isDead());
	}

	@Test
	void headingAndVelocityFollowTheShorterTurnAndTheNewestScan() throws Exception {
		Position self = new Position(robot);
		// Heading crosses due south; velocity rises by 1 a tick from tick 12.
		double[][] scans = { { 10, Math.PI - 0.1, 4 }, { 12, Math.PI + 0.1, 6 }, { 13, Math.PI + 0.2, 7 } };
		for (double[] s : scans)
			opponent.updateInfo(robot.scan("o", (long) s[0], 200, 200, s[1], s[2], 100), self.getDirectionTo(new Position(200, 200)), self);
		// From π - 0.1 to π + 0.1 the shorter turn crosses π, giving π on tick 11; tick 14
		// continues 0.1 a tick from π + 0.2 on tick 13 to π + 0.3.
		assertEquals(Math.PI, opponent.getLastHeading(11), 1e-9);
		assertEquals(Math.PI + 0.3, opponent.getLastHeading(14), 1e-9);
		// Velocity rose from 6 to 7 in the last tick, so one more tick gives 8.
		assertEquals(8, opponent.getLastVelocity(14), 1e-9);
	}

	@Test
	void projectionTurnsTheWayTheOpponentTurnsAcrossNorth() {
		Position self = new Position(robot);
		// o runs north at 8, turning right by 0.06 a tick.
		opponent.updateInfo(robot.scan("o", 11, 400, 192, 2 * Math.PI - 0.03, 8, 100), self.getDirectionTo(new Position(400, 192)), self);
		opponent.updateInfo(robot.scan("o", 12, 400, 200, 0.03, 8, 100), self.getDirectionTo(new Position(400, 200)), self);
		// The heading passes from 2π - 0.03 to 0.03, a right turn across north, so the projection
		// must bend east of x 400, not west.
		assertTrue(opponent.projectPosition(new Position(100, 300), 11, 12, 0).x > 400);
	}
}
