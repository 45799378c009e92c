package pa3k;

/**
 * Positions lying close together; its position is the mean of its members.
 */
public class Cluster {
	protected Position position;
	protected int weight = 1;

	public Cluster(Position position) {
		this.position = new Position(position);
	}

	/**
	 * Adds p when it lies within half a robot of the cluster.
	 */
	public boolean fits(Position p) {
		// Measured from the current mean, so the cluster can creep as members join.
		if (position.distance(p) > Position.HALF_ROBOT)
			return false;
		// Running mean. For example, weight 3 at x 10, adding x 14, gives (30 + 14) / 4 = 11.
		position.x = (position.x * weight + p.x) / (weight + 1);
		position.y = (position.y * weight + p.y) / (weight + 1);
		weight++;
		return true;
	}

	public int getWeight() {
		return weight;
	}

	public Position getPosition() {
		return position;
	}
}
