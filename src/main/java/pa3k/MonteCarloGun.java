package pa3k;

import robocode.AdvancedRobot;

public class MonteCarloGun extends Gun {
	/**
	 * Hides Gun.waiting; Gun.turn() resets the other field.
	 */
	protected int waiting;
	protected double lastHitProbability;
	protected long targetReevaluate; // Ticks to wait until we look for new target
	protected MonteCarlo mc;
	
	public MonteCarloGun(AdvancedRobot robot, Tracking tracking, MonteCarlo mc) {
		super(robot, tracking);
		this.mc = mc;
	}

	@Override
	public void init() {
		waiting = 0;
		lastHitProbability = 0;
	}

	@Override
	public void turn() {
		Position me = new Position(robot);
		me.modify(1, robot.getVelocity(), robot.getHeadingRadians());
		// Retarget every 30 ticks, when there is no target, or when it has not been seen for more
		// than 3 ticks; the first live entry from tracking wins.
		if(targetReevaluate <= 0 || target == null || target.lastSeen(robot.getTime()) > 3) {
			targetReevaluate = 30;
			for(Object candidate : tracking.getTargets()) {
				if(!((Opponent)candidate).isDead()) {
					target = (Opponent)candidate;
					break;
				}
			}
			if(target != null) {
				tracking.setOpponentOfInterest(target);
				Log.log(2,  "Targeting " + target + " random hit probability " + lastHitProbability);
			}
		}
		// The Monte Carlo model follows the target, also when a collision or a death switched it.
		mc.setTarget(target);

		// Start calculation for next fire
		if(target != null && newBullet == null) {
			int priority = target.getScanPriority(robot.getTime());
			// Fire only when the scan priority is 0 or 1; -1 is skipped.
			if(priority != -1 && priority < 2) {
				double hitProb = MonteCarloAiming.getRandomHitProbability(mc, 1.8, me);
				assert(hitProb != Double.NaN);
				// After a shot, wait 15 ticks unless the hit chance is above 0.11.
				if(robot.getGunHeat() == 0 && (waiting == 0 || hitProb > 0.11)) {
					double power = 1.8;
					// Power steps: below 0.1 gives 0.6, default 1.8, above 0.15 gives 2.4, above
					// 0.2 gives 3.
					if(hitProb > 0.15)
						power = 2.4;
					if(hitProb > 0.2)
						power = 3;
					if(hitProb < 0.1)
						power = 0.6;
					
					// Keep 0.1 energy; e.g. 1.5 energy limits power to 1.4.
					if(power > robot.getEnergy() - 0.1)
						power = robot.getEnergy() - 0.1;
						
					if(power >= 0.1) {
						// No more power than a quarter of the target's energy, but at least 0.1;
						// e.g. 2.0 energy gives 0.5.
						double estOppEnergy = target.getLastEnergy() / 4;
						if(estOppEnergy < power) {
							power = estOppEnergy;
							if(power < 0.1)
								power = 0.1;
						}
						newBullet = target.getSelfAiming().getBestAimingAngle(me, target, tracking, power, robot.getTime());
						Log.log(2, "Firing at " + target + " monte carlo hit probability " + hitProb);
						waiting = 15;
					}
				} else if(waiting > 0)
					waiting--;
				
				lastHitProbability = hitProb;
			}
		}

		targetReevaluate--;
		super.turn();
	}

}
