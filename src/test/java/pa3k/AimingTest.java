package pa3k;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AimingTest {
	TestRobot robot = new TestRobot();

	@Test
	void hittingRatioCountsHitsPerMissAndSkipsUnaimedMisses() {
		Aiming aiming = new Aiming(robot, "ratio", true);
		assertEquals(1.0, aiming.getHittingRatio());
		for (int i = 0; i < 4; i++)
			aiming.hit(BulletTrackingTest.shot(1.0, 1.2, 1.4, 1.2));
		aiming.miss(BulletTrackingTest.shot(1.0, 1.2, 1.4, 1.1));
		aiming.miss(BulletTrackingTest.shot(1.0, 1.2, 1.4, 1.3));
		aiming.miss(new BulletTracking(1, 10));
		assertEquals(2.0, aiming.getHittingRatio());
	}

	@Test
	void arffListsHitsAndPossibleHitsUnderOneName() {
		Aiming aiming = new Aiming(robot, "arff bot", true);
		aiming.hit(BulletTrackingTest.shot(1.0, 1.2, 1.4, 1.3));
		aiming.possibleHit(BulletTrackingTest.shot(1.0, 1.2, 1.4, 1.1));
		aiming.miss(BulletTrackingTest.shot(1.0, 1.2, 1.4, 1.2));
		String[] parts = aiming.getARFF().split("@DATA\n");
		assertEquals(19, parts[0].split("@ATTRIBUTE").length - 1);
		String[] lines = parts[1].split("\n");
		assertEquals(2, lines.length);
		for (String line : lines) {
			assertTrue(line.startsWith("arff_bot,"));
			assertEquals(19, line.split(",").length);
		}
		assertEquals(0.75, Double.parseDouble(lines[0].substring(lines[0].lastIndexOf(',') + 1)), 1e-9);
	}

	@Test
	void hittingAngleAverageWrapsAroundNorth() {
		Stats angles = new StatsRadians();
		angles.addValue(6.2, 0);
		angles.addValue(0.1, 1);
		double spread = (0.1 + 2 * Math.PI - 6.2) / 2;
		assertEquals(0.1 - spread, angles.getD0Average(), 1e-9);
		assertEquals(spread, angles.getD0STD(), 1e-9);
	}
}
