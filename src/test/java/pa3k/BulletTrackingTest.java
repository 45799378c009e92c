/*
 * Unit tests for BulletTracking: how a firing angle maps to a ratio across the escape range and is
 * clamped into it, how a bullet from a Robocode event finds its tracked entry in a deque, and how
 * many ticks a bullet needs to reach a point.
 */
package pa3k;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

import robocode.Bullet;

class BulletTrackingTest {
	/**
	 * A shot from (400, 50) at a target about 249 away, where 25 units span 0.1 radians.
	 */
	static BulletTracking shot(double negative, double middle, double positive, double firing) {
		BulletTracking shot = new BulletTracking(2, 100);
		shot.source = new Position(400, 50);
		shot.target = new Position(400, 50 + 25 / Math.tan(0.1));
		shot.negativeAngle = negative;
		shot.middleAngle = middle;
		shot.positiveAngle = positive;
		// Set after the three angles, since the test expects it clamped into the range they
		// define.
		shot.setFiringAngle(firing);
		return shot;
	}

	@Test
	void aimingRatioSpansEscapeRange() {
		BulletTracking shot = shot(1.0, 1.2, 1.4, 1.1);
		// The range runs from 1.0 to 1.4, a span of 0.4, so 1.1 maps to 0.1 / 0.4 = 0.25 and 1.3
		// to 0.75; 0.9 and 1.5 lie outside and give 0 and 1.
		assertEquals(0, shot.getAimingRatio(0.9), 1e-9);
		assertEquals(0.25, shot.getAimingRatio(1.1), 1e-9);
		assertEquals(0.5, shot.getAimingRatio(1.2), 1e-9);
		assertEquals(0.75, shot.getAimingRatio(1.3), 1e-9);
		assertEquals(1, shot.getAimingRatio(1.5), 1e-9);
		// Firing angles outside the range are clamped just inside it.
		assertEquals(1.37, shot(1.0, 1.2, 1.4, 2.0).getFiringAngle(), 1e-9);
	}

	@Test
	void removeTakesTheEqualBulletOrNothing() {
		Deque<BulletTracking> own = new LinkedList<BulletTracking>();
		BulletTracking first = new BulletTracking(1, 10);
		first.setValues(new Bullet(0, 0, 0, 1, "me", null, true, 1), 10);
		BulletTracking second = new BulletTracking(1, 12);
		second.setValues(new Bullet(0, 0, 0, 1, "me", null, true, 2), 12);
		own.add(first);
		own.add(second);
		// Bullet id 3 matches neither tracked bullet, so nothing is returned and both stay queued.
		assertNull(BulletTracking.remove(own, new Bullet(0, 0, 0, 1, "me", null, true, 3)));
		assertEquals(2, own.size());
		// Robocode's events carry copies of the bullet.
		assertSame(first, BulletTracking.remove(own, new Bullet(1, 50, 50, 1, "me", "o", false, 1)));
		assertEquals(List.of(second), List.copyOf(own));
	}

	@Test
	void etaCountsTicksOfFlight() {
		BulletTracking shot = new BulletTracking(1.8, 100);
		shot.source = new Position(0, 0);
		// At power 1.8 a bullet flies 20 - 3 × 1.8 = 14.6 a tick, so 292 units take 20 ticks;
		// fired on tick 100, the expected ETA is 119.
		assertEquals(119, shot.getETA(new Position(0, 292)));
	}
}
