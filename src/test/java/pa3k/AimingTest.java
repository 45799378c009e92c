/*
 * Checks the aiming layer on a TestRobot: an Aiming's hit ratio and ARFF export, a gun firing at a
 * disabled target, Monte Carlo aim without simulations, which opponent guns target, and circular
 * angle statistics.
 */
package pa3k;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import robocode.Bullet;

class AimingTest {
	/**
	 * JUnit makes a new instance for each test method, so each test starts with its own TestRobot.
	 */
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
		// Four hits over two aimed misses give 2.0; counting the bare BulletTracking too would
		// give 4/3.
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
		// Only the hit and the possible hit make rows; the miss is left out.
		assertEquals(2, lines.length);
		for (String line : lines) {
			// The space in the Aiming's name becomes an underscore in the first field.
			assertTrue(line.startsWith("arff_bot,"));
			assertEquals(19, line.split(",").length);
		}
		assertEquals(0.75, Double.parseDouble(lines[0].substring(lines[0].lastIndexOf(',') + 1)), 1e-9);
	}

	@Test
	void gunFiresAtDisabledTarget() {
		List<Double> fired = new ArrayList<Double>();
		// A cool gun and spare energy let the gun fire at once, and each fired power is recorded.
		TestRobot robot = new TestRobot() {
			@Override
			public double getGunHeat() {
				return 0;
			}

			@Override
			public double getEnergy() {
				return 50;
			}

			@Override
			public void setTurnGunRightRadians(double radians) {}

			@Override
			public Bullet setFireBullet(double power) {
				fired.add(power);
				return new Bullet(0, x, y, power, getName(), null, true, fired.size());
			}
		};
		// disabled stands straight ahead of our gun with no energy left: aimed on one tick, fired the
		// next.
		for (int t = 1; t <= 2; t++) {
			robot.time = t;
			robot.onScannedRobot(robot.scan("disabled", t, 400, 500, 0, 0, 0));
			robot.gun.turn();
		}
		// Exactly one shot, at Robocode's minimum power of 0.1, across both ticks.
		assertEquals(List.of(0.1), fired);
	}

	@Test
	void monteCarloAimsStraightAtTargetWithoutSimulations() {
		robot.time = 1;
		robot.onScannedRobot(robot.scan("o", 1, 500, 400, 0, 0, 100));
		Opponent o = robot.tracking.getByName("o");
		BulletTracking aim = new MonteCarloAiming(robot, "o", true, robot.mc).getBestAimingAngle(new Position(robot), o, robot.tracking, 2, 1);
		// With no simulations to draw on, the angle must be the plain bearing to o.
		assertEquals(Math.PI / 4, aim.getFiringAngle(), 1e-9);
	}

	@Test
	void gunsTargetTheBestScoredOfTheOpponentsSeen() {
		// second is scanned first, so it counts as the last to hit us: it scores 0.4 more than
		// first, which comes first by name.
		for (int t = 1; t <= 2; t++) {
			robot.time = t;
			robot.onScannedRobot(robot.scan("second", t, 450, 500, 0, 0, 100));
			robot.onScannedRobot(robot.scan("first", t, 350, 500, 0, 0, 100));
		}
		for (Gun gun : List.of(new NoAccelGun(robot, robot.tracking), new BestAngleGun(robot, robot.tracking))) {
			gun.turn();
			assertSame(robot.tracking.getByName("second"), gun.getTarget());
		}
	}

	@Test
	void hittingAngleAverageWrapsAroundNorth() {
		Stats angles = new StatsRadians();
		angles.addValue(6.2, 0);
		angles.addValue(0.1, 1);
		double spread = (0.1 + 2 * Math.PI - 6.2) / 2;
		// The circular mean lies between the two values across north, about 0.0084 rather than the
		// linear 3.15, and each value sits about 0.0916 from it.
		assertEquals(0.1 - spread, angles.getD0Average(), 1e-9);
		assertEquals(spread, angles.getD0STD(), 1e-9);
	}
}
