package pa3k;

import robocode.AdvancedRobot;

/**
 * Simple gun for non-acceleration opponents.
 * <p>
 * Picks target that has greatest probability of never changing its lateral direction,
 * i.e. a linear precise movement / wall suicider. Then calculates 
 * and fires the optimum angle (where the enemy will probably be), regardless
 * of direction he is moving in.
 */
public class NoAccelGun extends Gun {
	/**
	 * Ticks to wait after last bullet fired for direction change to occur.
	 */
	protected int waiting;
	/**
	 * Previous probability of hitting our current target.
	 */
	protected double lastHitProbability;
	/**
	 * Ticks to wait before reevaluating the target (even though there could already be shown
	 * that the current one has become useless, it's a precaution for situations when we let him
	 * dodge and dance for some time and afterward he could show up again).
	 */
	protected long targetReevaluate;
	
	public NoAccelGun(final AdvancedRobot robot, final Tracking tracking) {
		super(robot, tracking);
	}
	
	@Override
	public void init() {
		waiting = 0;
		lastHitProbability = 0;
	}

	@Override
	public void turn() {
		final Position ourPosition = new Position(robot);
		// Aim from where we will be next tick, one velocity step along our heading.
		ourPosition.modify(1, robot.getVelocity(), robot.getHeadingRadians());
		/*
		 * Pick best target. Good targets are those we have seen recently and are in fact moving.
		 * We will prefer targets that have historically fared poorly against linear movements.
		 * Another factor that is considered is our random hit probability. However we do not pick
		 * the target with the best hit prediction, we rather weigh a historical score against
		 * it (since pure random hit prediction is very noisy and thus provides rather false 
		 * positives).
		 */
		if (targetReevaluate <= 0 || target == null || target.lastSeen(robot.getTime()) > 3) {
			targetReevaluate = 30;
			final Object[] opponents = tracking.getTargets();
			double bestScore = 0;
			for (int i = 0; i < opponents.length; i++) {
				final Opponent opponent = (Opponent)opponents[i];
				// Opponents unseen for 3 or more ticks are skipped, since their predicted position
				// would be stale.
				if (opponent.lastSeen(robot.getTime()) >= 3) {
					continue;
				}
				final double pTarget = (new BulletTracking(1.8, ourPosition, opponent, 
						tracking, robot.getTime())).getRandomHitProbability();
				double pHistory = opponent.getSelfAiming().getHittingRatio();
				if (tracking.getLastHitBy() == opponent) {
					/*
					 * Last guy who hit us has +0.4 hit history
					 */
					pHistory += 0.4;
				}
				Log.log(3, "Opponent " + opponent + ", r. hit prob. " + pTarget 
						+ ", hit history " + pHistory);
				// Score adds the noisy random-hit estimate to the historical hitting ratio, so one
				// alone does not decide.
				if (bestScore < (pTarget + pHistory)) {
					bestScore = pTarget + pHistory;
					target = opponent;
					lastHitProbability = pTarget;
				}
			}
			if (target != null) {
				tracking.setOpponentOfInterest(target);
				Log.log(2, "Targeting " + target + " random hit probability " + lastHitProbability);
			}
		}
		
		if (target != null && newBullet == null) {
			final int scanPriority = target.getScanPriority(robot.getTime());
			// Fire only while the target is among the most freshly scanned (priority 0 or 1).
			if (scanPriority != -1 && scanPriority < 2) {
				
				/*
				 * Where will the enemy be?
				 */
				final BulletTracking bullet = new BulletTracking(1.8, ourPosition, target, 
						tracking, robot.getTime());
				final double randomHitProbability = bullet.getRandomHitProbability();
				assert randomHitProbability != Double.NaN;
	
				boolean acceleratedJustNow = target.getLastSpeedChange(robot.getTime()) == 1;
				// After a shot, while waiting counts down, a target that just changed speed is
				// held off unless the hit chance is over 0.4.
				if (robot.getGunHeat() == 0 && (waiting == 0 || !acceleratedJustNow 
						|| randomHitProbability > 0.4)) {
					
					double bulletPower = 1.8;
					if (randomHitProbability > 0.2) {
						bulletPower = 2.4;
					}
					if (randomHitProbability > 0.3) {
						bulletPower = 3;
					}
					/*
					 * One more caution: If we got too low, be sure not
					 * to decrease energy below zero.
					 */
					if (randomHitProbability < 0.05) {
						bulletPower = 0.6;
					}
					// Keep 0.1 energy in reserve so firing never drains us to zero.
					if (bulletPower > robot.getEnergy() - 0.1) {
						bulletPower = robot.getEnergy() - 0.1;
					}
					if (bulletPower >= 0.1) {
						/*
						 * One more thing - choose smaller power if there is a danger of enemy dying
						 * soon (killing is the thing to do)
						 */
						final double maybeWeaker = target.getLastEnergy() / 4;
						if (maybeWeaker < bulletPower) {
							bulletPower = maybeWeaker;
							if (bulletPower < 0.1) {
								bulletPower = 0.1;
							}
						}
						newBullet = target.getSelfAiming().getBestAimingAngle(ourPosition, target, 
								tracking, bulletPower, robot.getTime());
						// Start the 30-tick wait for a direction change after each shot.
						waiting = 30;
					}
				} else if (waiting > 0) {
					waiting --;
				}
				lastHitProbability = randomHitProbability;
			}
		}
		
		targetReevaluate --;
		super.turn();
	}
	
}
