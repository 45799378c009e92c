/*
 * Tests movement. CircleMoving orbits an opponent, then on a detected shot picks a hideout on the
 * same circle around the shooter, reachable before the bullet. Moving turns away from the last
 * shooter's bearing by diveAllowance on the side of its goal.
 */
package pa3k;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MovingTest {
	TestRobot robot = new TestRobot();
	/**
	 * JUnit builds a new test instance per method, so each test gets a fresh robot and mover.
	 */
	CircleMoving moving = new CircleMoving(robot, robot.tracking);

	@Test
	void circlesTheOpponentThenHidesFromItsShot() {
		robot.tracking.setMoving(moving);
		robot.onScannedRobot(robot.scan("o", 0, 200, 500, 0, 0, 100));
		Position me = new Position(robot);
		moving.turn();
		// The opponent lies at 315 degrees; we head on at 45, across its bearing.
		assertEquals(Math.PI / 4, me.getDirectionTo(moving.generalPosition), 1e-9);
		// The move asked for is 100 long, in either direction.
		assertEquals(100, Math.abs(robot.ahead), 1e-9);

		BulletTracking shot = TrackingTest.shotAtUs(robot, 2);
		moving.turn();
		assertSame(shot, moving.wave);
		assertNotNull(moving.hideout);
		// The hideout is as far from the shooter as we are now, so it lies on the same wave
		// circle.
		assertEquals(shot.getSource().distance(me), shot.getSource().distance(moving.hideout), 1e-9);
		// The hideout is reachable before the bullet would get there.
		assertTrue(robot.getTime() + moving.timeToPosition(moving.hideout) < shot.getETA(moving.hideout));
		// The move asked for is exactly the distance to the hideout.
		assertEquals(me.distance(moving.hideout), Math.abs(robot.ahead), 1e-9);
	}

	@Test
	void turnsAwayFromTheLastShootersBearingOnEitherSide() {
		// o, the last to hit us, stands due north; the point we head for lies 0.2 to its side.
		robot.onScannedRobot(robot.scan("o", 0, 400, 500, 0, 0, 100));
		Moving plain = new Moving(robot, robot.tracking);
		for (int side : new int[] {1, -1}) {
			plain.generalPosition = new Position(robot);
			// 200 units from us, 0.2 radians to the given side of north, where o stands.
			plain.generalPosition.modify(1, 200, side * 0.2);
			plain.turn();
			// Either way the new heading ends diveAllowance off north, on the same side as the
			// goal.
			assertEquals(side * plain.diveAllowance, AngleUtils.difference(plain.newHeading, 0), 1e-9);
		}
	}
}
