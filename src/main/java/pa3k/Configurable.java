package pa3k;

/**
 * A robot whose gun an AimingConfiguration can replace.
 */
public interface Configurable {
	Tracking getTracking();

	/**
	 * How an AimingConfiguration's apply swaps in its gun.
	 */
	void setGun(Gun gun);

	MonteCarlo getMonteCarlo();
}
