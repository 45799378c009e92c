package pa3k;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TronAimingTest {
	@Test
	void escapeBinsPeakWhereHitsWere() {
		TronAiming aiming = new TronAiming(new TestRobot(), "tron", false);
		BulletTracking wave = BulletTrackingTest.shot(1.0, 1.2, 1.4, 1.2);
		// Bins run from the negative angle to the positive one, 0.1 apart: 1.3 is bin 3.
		aiming.hit(BulletTrackingTest.shot(1.0, 1.2, 1.4, 1.3));
		double[] bins = aiming.getEscapeBins(wave);
		assertEquals(5, bins.length);
		int peak = 0;
		for (int i = 0; i < bins.length; i++)
			if (bins[i] > bins[peak])
				peak = i;
		assertEquals(3, peak);
		assertEquals(0, bins[0]);
	}
}
