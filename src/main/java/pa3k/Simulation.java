package pa3k;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One sampled future of the target's states from startTurn: each tick the next state is drawn by
 * the learned counts, with whether the target reverses. The states are drawn once and extended
 * when needed, so the simulation always answers the same. A prediction starts from the target as
 * observed at its turn and moves it by the states drawn after that turn: it keeps its heading,
 * moves at the state's speed, flips its direction on a reversing change and stops at a wall.
 */
public class Simulation {
	protected static Random random = new Random();

	protected long startTurn;
	// Element k of each list belongs to tick startTurn + k.
	protected List<State> pathStates = new ArrayList<State>();
	protected List<Boolean> pathReversals = new ArrayList<Boolean>();

	public Simulation(State[] states, State currentState, long turn, double bulletSpeed, Position bulletStart, Opponent target) {
		startTurn = turn;
		// Element 0 is the observed state, with no reversal.
		pathStates.add(currentState);
		pathReversals.add(false);
	}

	/**
	 * Draws the states up to element k.
	 */
	protected void extend(int k) {
		// Each new element is drawn from the one before it. A draw of null repeats that state.
		while (pathStates.size() <= k) {
			State state = pathStates.get(pathStates.size() - 1);
			Change change = state.drawChange(random);
			pathStates.add(change != null ? change.getTargetState() : state);
			pathReversals.add(change != null && change.isReversing());
		}
	}

	/**
	 * Whether the simulated state and reversal at turn are the ones observed.
	 */
	public boolean isStillValid(long turn, State currentState, boolean changeP) {
		// turn must not be before startTurn: a negative k draws nothing, and get then throws.
		int k = (int) (turn - startTurn);
		extend(k);
		// States are compared by identity. Because the path is kept, every later call sees the
		// same draws.
		return pathStates.get(k) == currentState && pathReversals.get(k) == changeP;
	}

	/**
	 * Where a bullet fired at turn from bulletStart, flying bulletSpeed a tick, meets the target
	 * moved from where it was at turn by the simulated states.
	 */
	public Position expectedPosition(State[] states, long turn, double bulletSpeed, Position bulletStart, Opponent target) {
		Position position;
		double heading;
		// Falls back to the latest observation when the target has no record of turn.
		try {
			position = new Position(target.getLastPosition(turn));
			heading = target.getLastHeading(turn);
		} catch (Exception e) {
			position = new Position(target.getLastPosition());
			heading = target.getLastHeading();
		}
		// Starts from the target's last direction, whatever turn is.
		int direction = target.getLastDirection();
		int k = (int) (turn - startTurn);
		for (int ticks = 1; ; ticks++) {
			extend(k + ticks);
			// Element k is turn itself, so movement starts with the state drawn for the tick
			// after.
			if (pathReversals.get(k + ticks))
				direction = -direction;
			Position next = new Position(position);
			// Moves along the heading held at turn. Only speed and direction change.
			next.modify(1, pathStates.get(k + ticks).getVelocity() * direction, heading);
			// A step that would put the centre outside the walls is dropped, but later steps are
			// still tried.
			if (next.isClearOfWalls())
				position = next;
			// No bullet flies longer than the field's diagonal takes at the slowest speed.
			if (bulletStart.distance(position) <= bulletSpeed * ticks || ticks >= 100)
				return position;
		}
	}
}
