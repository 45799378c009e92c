package pa3k;

import robocode.AdvancedRobot;

class TronAimingConfiguration extends AimingConfiguration {
	public TronAimingConfiguration() {
		super();
	}

	public void apply(final AdvancedRobot robot, Configurable player) {
		Tracking tracking = player.getTracking();
		
		// The gun uses the same tracking instance as the player.
		player.setGun(new BestAngleGun(robot, tracking));
	}


	@Override
	public Aiming getSelfAiming(AdvancedRobot robot, Configurable player, String name) {
		// true: the aiming records our own shots at the opponent.
		return new TronAiming(robot, name, true);
	}
}
