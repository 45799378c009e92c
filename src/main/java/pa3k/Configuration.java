package pa3k;

/**
 * A configuration that Tracking tells about every shot, ours or an opponent's.
 */
public interface Configuration {
	/**
	 * Takes no details of the shot, only the fact that one was fired.
	 */
	void shot();
}
