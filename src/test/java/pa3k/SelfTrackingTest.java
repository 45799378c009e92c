/*
 * Tests SelfTracking's history of our own positions, recorded once per turn and looked up by how
 * many ticks back. A lookup before the first record gives the first position, and one beyond the
 * kept span throws.
 */
package pa3k;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SelfTrackingTest {
	@Test
	void historyStartsAtFirstRecordAndEndsAfterHistoryTicks() throws Exception {
		TestRobot robot = new TestRobot();
		SelfTracking self = new SelfTracking(robot, 4);
		for (int t = 5; t <= 10; t++) {
			robot.time = t;
			robot.x = 100 + t;
			self.turn();
		}
		// Counted back from tick 10: 0 gives 110 and 3 gives 107; 8 reaches before the first
		// record on tick 5, which answers with its 105.
		assertEquals(110, self.getLastPosition(0).x);
		assertEquals(107, self.getLastPosition(3).x);
		assertEquals(105, self.getLastPosition(8).x);

		for (int t = 11; t <= 60; t++) {
			robot.time = t;
			robot.x = 100 + t;
			self.turn();
		}
		// On tick 60, 39 back is tick 21 at x 121; 40 back throws, so 40 ticks are kept.
		assertEquals(121, self.getLastPosition(39).x);
		assertThrows(Exception.class, () -> self.getLastPosition(40));
	}
}
