package pa3k;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.RobotState;

/**
 * Manta as Robocode runs it: one battle against a robot that sits still, one against a robot
 * that moves and fires.
 */
class MantaBattleTest {
	static Battle duck;
	static Battle crazy;

	@BeforeAll
	static void runBattles() throws Exception {
		// Two rounds, so the second round's stats line can show hits carried over from the first.
		duck = new Battle(2, "sample.SittingDuck");
		crazy = new Battle(3, "sample.Crazy");
	}

	@Test
	void loadsAndFightsWithoutException() {
		assertTrue(duck.result("pa3k.Manta").getBulletDamage() > 0);
		assertTrue(duck.result("pa3k.Manta").getScore() > duck.result("sample.SittingDuck").getScore());
		// The whole console is the failure message, so a failure shows the exception.
		assertFalse(duck.console.toString().contains("Exception"), duck.console.toString());
		assertFalse(crazy.console.toString().contains("Exception"), crazy.console.toString());
	}

	@Test
	void tracksEnemyShotsAndMatchesHits() {
		String console = crazy.console.toString();
		assertTrue(console.contains("Energy drop detected at sample.Crazy"));
		assertTrue(console.contains("Hit by bullet from sample.Crazy"));
	}

	@Test
	void aimsWithMonteCarloAndHitsMovingRobot() {
		Matcher firing = Pattern.compile("Firing at sample.Crazy monte carlo hit probability (\\S+)").matcher(crazy.console);
		double best = 0;
		while (firing.find())
			best = Math.max(best, Double.parseDouble(firing.group(1)));
		assertTrue(best > 0);
		assertTrue(crazy.result("pa3k.Manta").getBulletDamage() > 0);
	}

	@Test
	void keepsMovingAndLeavesWalls() {
		int still = 0, wallHits = 0;
		for (int i = 0; i < crazy.turns.size(); i++) {
			IRobotSnapshot turn = crazy.turns.get(i);
			// A new round resets both counters.
			if (i > 0 && !crazy.rounds.get(i).equals(crazy.rounds.get(i - 1)))
				still = wallHits = 0;
			// A robot without energy is disabled and can't move.
			if (turn.getEnergy() == 0)
				continue;
			// Counts consecutive ticks at speed 0.
			still = turn.getVelocity() == 0 ? still + 1 : 0;
			// Sliding along a wall while orbiting touches it now and then, and turning away from it
			// presses it for a few ticks; driving into it keeps hitting it.
			double wallDistance = Math.min(Math.min(turn.getX(), 800 - turn.getX()), Math.min(turn.getY(), 600 - turn.getY()));
			// The count resets whenever the robot is 20 or more from every wall, so only hits in
			// one unbroken stretch near a wall add up.
			wallHits = wallDistance < 20 ? wallHits + (turn.getState() == RobotState.HIT_WALL ? 1 : 0) : 0;
			assertTrue(still < 60, "stood still at " + turn.getX() + ", " + turn.getY());
			assertTrue(wallHits < 20, "pressed against a wall at " + turn.getX() + ", " + turn.getY());
		}
	}

	@Test
	void deathDumpsStatsAndStatsLastAcrossRounds() {
		String console = duck.console.toString();
		assertTrue(console.contains("Opponent sample.SittingDuck died"));
		assertTrue(console.contains("Hits/misses"));

		// Each round starts with the hits of the rounds before.
		Matcher hits = Pattern.compile("outgoing aiming\\s+\\S+ +hits (\\d+)").matcher(console);
		List<Integer> counts = new ArrayList<Integer>();
		while (hits.find())
			counts.add(Integer.parseInt(hits.group(1)));
		// The first printed count is 0. The second is above 0 only if the first round's hits are
		// kept.
		assertEquals(List.of(0), counts.subList(0, 1));
		assertTrue(counts.get(1) > 0, counts.toString());
	}
}
