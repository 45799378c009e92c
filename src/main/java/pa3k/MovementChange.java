package pa3k;

// Describes the change existing currently
class MovementChange {
	public boolean revert;
	public double dirChange;
	
	public MovementChange(boolean revert, double dirChange) {
		this.revert = revert;
		this.dirChange = dirChange;
	}
}
