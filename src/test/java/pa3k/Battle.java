/*
 * Runs one Manta battle through Robocode's control API and records it, with this object as the
 * battle listener. The constructor prepares a Robocode home under target/robocode-test, registers
 * the listener, runs the battle and closes the engine, so every field is filled by the time it
 * returns. onTurnEnded collects Manta's output and snapshot turn by turn, and onBattleCompleted
 * stores the results that result then looks up by name prefix.
 */
package pa3k;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * A battle of pa3k.Manta, loaded from target/classes, run in-process by the Robocode engine.
 * It keeps Manta's console output, its state every turn and the results.
 */
class Battle extends BattleAdaptor {
	/** Manta's console output of the whole battle. */
	final StringBuilder console = new StringBuilder();
	/** Manta's snapshot of every turn, and the round it belongs to. */
	final List<IRobotSnapshot> turns = new ArrayList<IRobotSnapshot>();
	/**
	 * Kept in step with turns: entry i is the round of snapshot i, so a reader can tell where one
	 * round ends and the next begins.
	 */
	final List<Integer> rounds = new ArrayList<Integer>();
	/** Every robot's snapshot of the last turn seen. */
	IRobotSnapshot[] last;
	/**
	 * Set by onBattleCompleted before the constructor returns, because runBattle is asked to wait
	 * for the battle to end.
	 */
	BattleResults[] results;

	Battle(int numRounds, String opponents) throws IOException {
		Path dir = Path.of("target", "robocode-test").toAbsolutePath();
		Files.createDirectories(dir);
		// Copied only when the directory is absent, so later runs reuse it; Files.copy would fail
		// on files that already exist.
		if (!Files.isDirectory(dir.resolve("robots")))
			copy(Path.of("/usr/share/games/robocode/robots"), dir.resolve("robots"));
		Files.createDirectories(dir.resolve("config"));
		// Points the development path at the compiled classes, so the engine finds Manta there
		// without a packaged robot; the file is rewritten on every run.
		Files.writeString(dir.resolve("config/robocode.properties"),
				"robocode.options.development.path=" + Path.of("target", "classes").toAbsolutePath() + "\n");
		RobocodeEngine.setLogMessagesEnabled(false);
		RobocodeEngine engine = new RobocodeEngine(dir.toFile());
		engine.addBattleListener(this);
		// The second argument true makes runBattle block until the battle is over, which is what
		// lets the fields be read right after construction.
		engine.runBattle(new BattleSpecification(numRounds, new BattlefieldSpecification(800, 600),
				engine.getLocalRepository("pa3k.Manta*," + opponents)), true);
		engine.close();
	}

	private static void copy(Path from, Path to) throws IOException {
		try (var files = Files.walk(from)) {
			// Files.walk gives the root first and each directory before its contents, so every
			// directory is created before anything inside it is copied.
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, to.resolve(from.relativize(file).toString()));
		}
	}

	@Override
	public void onTurnEnded(TurnEndedEvent event) {
		last = event.getTurnSnapshot().getRobots();
		for (IRobotSnapshot robot : last) {
			// Matched by prefix, so any robot whose name starts with pa3k.Manta is recorded.
			if (robot.getName().startsWith("pa3k.Manta")) {
				// The output snapshot holds what the robot printed during this turn, so appending
				// it every turn builds the whole console.
				console.append(robot.getOutputStreamSnapshot());
				turns.add(robot);
				rounds.add(event.getTurnSnapshot().getRound());
			}
		}
	}

	@Override
	public void onBattleCompleted(BattleCompletedEvent event) {
		results = event.getIndexedResults();
	}

	/**
	 * Returns the first result whose team leader name starts with name; an AssertionError fails
	 * the calling test when none does.
	 */
	BattleResults result(String name) {
		for (BattleResults result : results)
			if (result.getTeamLeaderName().startsWith(name))
				return result;
		throw new AssertionError("no result for " + name);
	}
}
