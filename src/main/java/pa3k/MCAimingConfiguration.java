/*
 * Installs a MonteCarloGun as the configured gun and gives firing MonteCarloAiming self aiming,
 * both sharing the configuration's MonteCarlo model.
 */
package pa3k;

import robocode.AdvancedRobot;

class MCAimingConfiguration extends AimingConfiguration {
	@Override
	public void apply(AdvancedRobot robot, Configurable config) {
		config.setGun(new MonteCarloGun(robot, config.getTracking(), config.getMonteCarlo()));
	}
	@Override
	public Aiming getSelfAiming(AdvancedRobot robot, Configurable config, String name) {
		return new MonteCarloAiming(robot, name, true, config.getMonteCarlo());
	}
}
