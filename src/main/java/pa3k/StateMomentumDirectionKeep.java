package pa3k;

/**
 * The target keeps its direction at speed momentum (its rounded speed), either gaining or keeping
 * a non-zero speed (accelerating) or losing speed or standing.
 */
public class StateMomentumDirectionKeep extends State {
	protected int momentum;
	protected boolean accelerating;

	public StateMomentumDirectionKeep(int momentum, boolean accelerating) {
		this.momentum = momentum;
		this.accelerating = accelerating;
	}

	@Override
	protected boolean isCurrent(Opponent target, long turn) throws Exception {
		// Speeds are capped at 8 and rounded, so -5.6 gives 6. This throws when there is no record
		// at turn or at the tick before it.
		long speed = Math.round(Math.min(8, Math.abs(target.getLastVelocity(turn))));
		long previous = Math.round(Math.min(8, Math.abs(target.getLastVelocity(turn - 1))));
		// Standing still counts as slowing, while holding a non-zero speed counts as accelerating.
		return speed == momentum && accelerating == (speed > previous || (speed == previous && speed != 0));
	}

	@Override
	public double getVelocity() {
		return momentum;
	}

	@Override
	public String toString() {
		return "Speed " + momentum + (accelerating ? " accelerating" : " slowing");
	}
}
