/*
 * Tests the MonteCarlo movement model of an opponent. It learns states and changes from scans and
 * follows whatever robot the gun targets. Its simulations start from a given state and tick. Its
 * predicted positions are grouped into weighted clusters for aiming.
 */
package pa3k;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import robocode.RobotDeathEvent;
import robocode.Rules;

class MonteCarloTest {
	@Test
	void learnsStraightRunAndPredictsItOnItsPath() {
		TestRobot robot = new TestRobot();
		robot.y = 100;
		MonteCarlo mc = robot.mc;
		// Counted from here, since the model may already hold samples when the robot is built.
		long samples = mc.getSamples();
		for (int t = 0; t <= 30; t++) {
			robot.time = t;
			// o runs due east at 8 along y 400, starting from x 100.
			robot.onScannedRobot(robot.scan("o", t, 100 + 8 * t, 400, Math.PI / 2, 8, 100));
			mc.setTarget(robot.tracking.getByName("o"));
			mc.turn();
		}
		// Learned on ticks 6 to 30: one change to speed 8, then staying there.
		assertEquals(samples + 25, mc.getSamples());
		// The test expects the state the model settles in after running at full speed to be entry
		// 15 of the shared states table.
		State full = MonteCarlo.states[15];
		assertEquals(full, mc.currentState);
		assertTrue(full.getLikelihood() >= 24);

		// All 15 predicted positions lie on o's line y 400, and no farther east than 782, 18 short
		// of the east wall.
		Position[] predicted = mc.simulatePosition(Rules.getBulletSpeed(2), new Position(robot));
		assertEquals(15, predicted.length);
		for (Position p : predicted) {
			assertEquals(400, p.y, 1e-6);
			assertTrue(p.x > 340 && p.x <= 782, p.toString());
		}
		// Only a non-negative probability is required here.
		assertTrue(MonteCarloAiming.getRandomHitProbability(mc, 2, new Position(robot)) >= 0);
	}

	@Test
	void modelFollowsTheGunsTarget() {
		TestRobot robot = new TestRobot();
		// b is scanned first, so it counts as the last to hit us; the gun takes a, first by name.
		for (int t = 0; t <= 7; t++) {
			robot.time = t;
			robot.onScannedRobot(robot.scan("b", t, 500, 500, 0, 0, 100));
			if (t < 7)
				robot.onScannedRobot(robot.scan("a", t, 400, 500, 0, 0, 100));
			else
				robot.onRobotDeath(new RobotDeathEvent("a"));
			robot.mc.turn();
			robot.gun.turn();
			// Checked on every tick, including tick 7, where a dies and both gun and model must
			// change target on the same turn.
			assertSame(robot.gun.getTarget(), robot.mc.target);
		}
		// After a's death b is the only robot left, and the model has taken it over.
		assertSame(robot.tracking.getByName("b"), robot.mc.target);
		// The gun can aim at once: the model simulates b from the tick it took over.
		assertTrue(robot.mc.simulatePosition(Rules.getBulletSpeed(2), new Position(robot)).length > 0);
	}

	@Test
	void simulationPredictsFromWhereTheTargetIsAtTurn() {
		TestRobot robot = new TestRobot();
		// o runs east until tick 4, then stands at (200, 400).
		for (int t = 0; t <= 9; t++)
			robot.onScannedRobot(robot.scan("o", t, Math.min(200, 168 + 8 * t), 400, Math.PI / 2, t < 5 ? 8 : 0, 100));
		// Drawn from tick 5: a tick at speed 4, then standing for good.
		State moving = new StateMomentumDirectionKeep(8, true), slowing = new StateMomentumDirectionKeep(4, false),
				standing = new StateMomentumDirectionKeep(0, false);
		// A hand-built chain: moving changes to slowing and slowing to standing, each change given
		// likelihood, and standing made likely to stay put.
		moving.changes.add(new Change(moving, slowing, false));
		slowing.changes.add(new Change(slowing, standing, false));
		for (Change change : List.of(moving.changes.get(0), slowing.changes.get(0)))
			change.increaseLikelihood();
		standing.increaseNoChangeLikelihood(0, false, 0, 0, 0);
		// The simulation starts from state moving on tick 5.
		Simulation sim = new Simulation(null, moving, 5, 14, new Position(robot), robot.tracking.getByName("o"));
		// On tick 9 o stands, as the chain predicts by then, so the simulation still holds.
		assertTrue(sim.isStillValid(9, standing, false));
		Position predicted = sim.expectedPosition(null, 9, 14, new Position(robot), robot.tracking.getByName("o"));
		// The expected position is where the scans left o: (200, 400).
		assertEquals(200, predicted.x, 1e-6);
		assertEquals(400, predicted.y, 1e-6);
	}

	@Test
	void clustersWeighPositionsWithinHalfARobot() {
		// (0, 0), (10, 0) and (10, 17) end up in one cluster and (100, 100) alone.
		List<Cluster> clusters = MonteCarloAiming.getClusters(new Position[] {
				new Position(0, 0), new Position(10, 0), new Position(100, 100), new Position(10, 17) });
		assertEquals(2, clusters.size());
		assertEquals(3, clusters.get(0).getWeight());
		// The first cluster's x is the mean of its three points: (0 + 10 + 10) / 3 = 20 / 3.
		assertEquals(20 / 3.0, clusters.get(0).getPosition().x, 1e-9);
		assertEquals(1, clusters.get(1).getWeight());
	}
}
