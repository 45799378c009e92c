package pa3k;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One sampled future of the target, starting from where it was at turn. Each tick the next state
 * is drawn by the learned counts; the target keeps its heading, moves at the state's speed, flips
 * its direction on a reversing change and stops at a wall. The path is drawn once and extended
 * when needed, so the simulation always answers the same.
 */
public class Simulation {
	protected static Random random = new Random();

	protected long startTurn;
	protected double heading;
	/**
	 * Direction of travel at the end of the path: 1 ahead, -1 back.
	 */
	protected int direction;
	// Element k of each list belongs to tick startTurn + k.
	protected List<Position> path = new ArrayList<Position>();
	protected List<State> pathStates = new ArrayList<State>();
	protected List<Boolean> pathReversals = new ArrayList<Boolean>();

	public Simulation(State[] states, State currentState, long turn, double bulletSpeed, Position bulletStart, Opponent target) {
		startTurn = turn;
		Position start;
		try {
			start = new Position(target.getLastPosition(turn));
			heading = target.getLastHeading(turn);
		} catch (Exception e) {
			start = new Position(target.getLastPosition());
			heading = target.getLastHeading();
		}
		direction = target.getLastDirection();
		path.add(start);
		pathStates.add(currentState);
		pathReversals.add(false);
		expectedPosition(states, turn, bulletSpeed, bulletStart, target);
	}

	/**
	 * Draws the path up to element k.
	 */
	protected void extend(int k) {
		while (path.size() <= k) {
			int last = path.size() - 1;
			State state = pathStates.get(last);
			Change change = state.drawChange(random);
			boolean reversing = change != null && change.isReversing();
			if (change != null)
				state = change.getTargetState();
			if (reversing)
				direction = -direction;
			Position next = new Position(path.get(last));
			next.modify(1, state.getVelocity() * direction, heading);
			if (!next.isClearOfWalls())
				next = path.get(last);
			path.add(next);
			pathStates.add(state);
			pathReversals.add(reversing);
		}
	}

	/**
	 * Whether the simulated state and reversal at turn are the ones observed.
	 */
	public boolean isStillValid(long turn, State currentState, boolean changeP) {
		int k = (int) (turn - startTurn);
		extend(k);
		return pathStates.get(k) == currentState && pathReversals.get(k) == changeP;
	}

	/**
	 * Where a bullet fired at turn from bulletStart, flying bulletSpeed a tick, meets the
	 * simulated target.
	 */
	public Position expectedPosition(State[] states, long turn, double bulletSpeed, Position bulletStart, Opponent target) {
		int k = (int) (turn - startTurn);
		for (int ticks = 1; ; ticks++) {
			extend(k + ticks);
			Position position = path.get(k + ticks);
			// No bullet flies longer than the field's diagonal takes at the slowest speed.
			if (bulletStart.distance(position) <= bulletSpeed * ticks || ticks >= 100)
				return position;
		}
	}
}
