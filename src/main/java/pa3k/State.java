package pa3k;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import robocode.AdvancedRobot;

/**
 * One movement state of the target, with the changes to other states learned from watching it.
 */
public abstract class State {
	/**
	 * Changes seen from this state, the change to itself among them.
	 */
	protected List<Change> changes = new LinkedList<Change>();
	/**
	 * Ticks the target stayed here when no change could be told.
	 */
	protected long noChangeLikelihood = 0;

	/**
	 * Whether the target is in this state at the given turn.
	 */
	protected abstract boolean isCurrent(Opponent target, long turn) throws Exception;

	/**
	 * Speed of a target in this state.
	 */
	public abstract double getVelocity();

	/**
	 * Finds the state of states the target is in at turn and returns this state's change to it,
	 * a change to itself when it stayed. A change not seen before is created and kept. changeP
	 * tells that the target reversed.
	 */
	public Change amIStillHere(AdvancedRobot robot, SelfTracking selfTracking, Opponent target, long turn, State[] states, boolean changeP,
			long lastSpeedChange, boolean boardEdge, long boardEdgeTime, long prevBoardEdgeTime, double turnChangeX) {
		State current = findCurrent(target, turn, states);
		for (Change change : changes) {
			// Matched on target state and reversal together, so one target state can have two
			// changes, reversing and not.
			if (change.getTargetState() == current && change.isReversing() == changeP)
				return change;
		}
		Change change = new Change(this, current, changeP);
		// New changes start at likelihood 0, and nothing here counts them.
		changes.add(change);
		return change;
	}

	/**
	 * The state of states the target is in at turn; this one when the target's history can't tell.
	 */
	public State findCurrent(Opponent target, long turn, State[] states) {
		State current = this;
		// An exception ends the search, keeping any match found before it. When several states
		// match, the last one in states wins.
		try {
			for (State state : states) {
				if (state.isCurrent(target, turn))
					current = state;
			}
		} catch (Exception e) {
			// Without the target's history it counts as staying.
		}
		return current;
	}

	public void increaseNoChangeLikelihood(long lastSpeedChange, boolean boardEdge, long boardEdgeTime, long prevBoardEdgeTime,
			double turnChangeX) {
		noChangeLikelihood++;
	}

	/**
	 * How often the target was seen staying in this state.
	 */
	public long getLikelihood() {
		long likelihood = noChangeLikelihood;
		for (Change change : changes) {
			// A reversing change back to itself counts as movement, not as staying.
			if (change.getTargetState() == this && !change.isReversing())
				likelihood += change.getLikelihood();
		}
		return likelihood;
	}

	public void deleteChange(Change change) {
		// Removes by equals, which Change leaves as identity.
		changes.remove(change);
	}

	/**
	 * Draws what the target does next by the learned counts: a change, or null for staying (also
	 * when nothing was learned yet).
	 */
	public Change drawChange(Random random) {
		long total = noChangeLikelihood;
		for (Change change : changes) {
			total += change.getLikelihood();
		}
		// For example, staying 3 and one change of 1 gives a total of 4. Draws 0 to 2 mean
		// staying, and 3 picks the change.
		long drawn = (long) (random.nextDouble() * total);
		if (drawn < noChangeLikelihood)
			return null;
		drawn -= noChangeLikelihood;
		for (Change change : changes) {
			drawn -= change.getLikelihood();
			if (drawn < 0)
				return change;
		}
		// Reached only when the total is 0, when nothing was learned. Otherwise drawn is below the
		// total and the loop returns first.
		return null;
	}

	public void dumpChanges() {
		for (Change change : changes) {
			Log.log(4, "  " + change);
		}
	}
}
