package pa3k;

/**
 * A change from one state to another (or to itself), with how often it was seen.
 */
public class Change {
	protected State from;
	protected State to;
	/**
	 * The target reversed its direction with this change.
	 */
	protected boolean reversing;
	/**
	 * Starts at 0 and grows by one each sighting. State.drawChange picks changes in proportion to
	 * it.
	 */
	protected long likelihood = 0;

	public Change(State from, State to, boolean reversing) {
		this.from = from;
		this.to = to;
		this.reversing = reversing;
	}

	public void increaseLikelihood() {
		likelihood++;
	}

	public long getLikelihood() {
		return likelihood;
	}

	public State getTargetState() {
		return to;
	}

	public boolean isReversing() {
		return reversing;
	}

	/**
	 * Whether this change leads from current.
	 */
	public boolean checkConsistency(State current) {
		// Compared by identity, as State compares states everywhere.
		return from == current;
	}

	@Override
	public String toString() {
		return from + " -> " + to + (reversing ? ", reversing" : "") + ": " + likelihood;
	}
}
