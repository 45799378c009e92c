package pa3k;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TronAimingTest {
	@Test
	void escapeBinsPeakWhereHitsWere() {
		TronAiming aiming = new TronAiming(new TestRobot(), "tron", false);
		BulletTracking wave = BulletTrackingTest.shot(1.0, 1.2, 1.4, 1.2);
		// Bins run from the negative angle to the positive one, 0.1 apart: 1.3 is bin 3.
		aiming.hit(BulletTrackingTest.shot(1.0, 1.2, 1.4, 1.3));
		double[] bins = aiming.getEscapeBins(wave);
		// (1.4 - 1.0) / 0.1 + 1 = 5 bins.
		assertEquals(5, bins.length);
		int peak = 0;
		for (int i = 0; i < bins.length; i++)
			if (bins[i] > bins[peak])
				peak = i;
		assertEquals(3, peak);
		// The bin at the negative edge gets nothing from a hit at 1.3.
		assertEquals(0, bins[0]);
	}

	@Test
	void bestAngleTurnsAwayFromCenterWhereShotsMissed() {
		TestRobot robot = new TestRobot();
		robot.time = 1;
		// getBestAimingAngle reads o from tracking, so o must be scanned first.
		robot.onScannedRobot(robot.scan("o", 1, 500, 500, 0, 0, 100));
		TronAiming aiming = new TronAiming(robot, "center misses", true);
		// Misses at the center and just below it make both halves of the center bin negative.
		aiming.miss(BulletTrackingTest.shot(1.0, 1.2, 1.4, 1.2));
		aiming.miss(BulletTrackingTest.shot(1.0, 1.2, 1.4, 1.19));
		BulletTracking aim = aiming.getBestAimingAngle(new Position(robot), robot.tracking.getByName("o"), robot.tracking, 2, 1);
		// The chosen angle leaves the middle by more than 0.01.
		assertTrue(Math.abs(AngleUtils.difference(aim.getFiringAngle(), aim.getMiddleAngle())) > 0.01);
	}
}
