/*
 * Chooses a target each turn and, when the gun is cool, prepares one shot in newBullet for the Gun
 * base class, which runs at the end of turn. A target is kept while a 30-turn countdown runs and
 * it was seen within 3 ticks; otherwise every opponent seen within 3 ticks is scored by random hit
 * probability plus its hit ratio, with 0.4 added for the one that last hit us. Bullet power
 * follows the random hit probability of a 1.8-energy probe bullet. It is then capped by our own
 * energy and by a quarter of the target's energy. target, newBullet and waiting are inherited from
 * Gun.
 */
package pa3k;

import robocode.AdvancedRobot;

public class BestAngleGun extends Gun {
    /**
     * Random hit probability from the last evaluation; a drop below it on the next turn allows
     * firing.
     */
    protected double lastHitProbability;
    /**
     * Turns left before targets are scored again, counted down once per turn.
     */
    protected long targetReevaluate;

    public BestAngleGun(AdvancedRobot robot, Tracking enemyTracking) {
        super(robot, enemyTracking);
    }

    @Override
    public void init() {
        lastHitProbability = 0;
    }

    @Override
    public void turn() {
        // One tick, our velocity and our heading are passed to modify, matching the getTime() + 1
        // used for the shot below.
        Position ownPosition = new Position(robot);
        ownPosition.modify(1, robot.getVelocity(), robot.getHeadingRadians());

        // The empty branch keeps the current target; 3 ticks are allowed here, but new candidates
        // need fewer than 3.
        if ((targetReevaluate > 0 && target != null && target
                .lastSeen(robot.getTime()) <= 3)) {

        } else {

            targetReevaluate = 30;

            Object[] opponents = tracking.getTargets();

            // A score must beat bestGoodness, which starts at 0, so if nothing scores above 0 the
            // previous target stays; e.g. probability 0.2, ratio 0.5 and the 0.4 bonus give 1.1.
            double bestGoodness = 0, goodness = 0;
            for (int i = 0; i < opponents.length; i++) {
                Opponent opponent = (Opponent) opponents[i];

                if (opponent.lastSeen(robot.getTime()) < 3) {

                    BulletTracking bullet = new BulletTracking(1.8, ownPosition,
                            opponent, tracking, robot.getTime());

                    double randomHitProbability = bullet.getRandomHitProbability();
                    double hitHistory = opponent.getSelfAiming().getHittingRatio();
                    if (tracking.getLastHitBy() == opponent)
                        hitHistory += 0.4;

                    goodness = randomHitProbability + hitHistory;

                    Log.log(3, "Opponent " + opponent + ", r. hit prob. "
                            + randomHitProbability + ", hit history "
                            + hitHistory);

                    if (bestGoodness < goodness) {
                        target = opponent;
                        lastHitProbability = randomHitProbability;
                        bestGoodness = goodness;
                    }
                }
            }

            if (target != null) {
                tracking.setOpponentOfInterest(target);
                Log.log(2, "Targeting " + target + " random hit probability "
                        + lastHitProbability);
            }
        }

        // Skips aiming with no target, a dead target, or a shot still pending in newBullet.
        if (target == null || target.isDead() || newBullet != null) {

        } else {
            int scanPriority = target.getScanPriority(robot.getTime());

            // Only scan priorities 0 and 1 lead on to aiming.
            if (scanPriority != -1 && scanPriority < 2) {
                BulletTracking bullet = new BulletTracking(1.8, ownPosition,
                        target, tracking, robot.getTime() + 1);

                double hitProbability = bullet.getRandomHitProbability();
                assert hitProbability != Double.NaN;

                // Fires with a cold gun when the wait has run out, the probability fell since last
                // turn, or it exceeds 0.4; any turn that does not fire counts waiting down.
                if (robot.getGunHeat() == 0
                        && (waiting == 0 || lastHitProbability > hitProbability || hitProbability > 0.4)) {

                    // Power steps: below 0.05 gives 0.6, up to 0.09 gives 1.8, above 0.09 gives
                    // 2.4, above 0.15 gives 3.0; e.g. 0.12 gives 2.4.
                    double bulletEnergy = 1.8;

                    if (hitProbability > 0.09)
                        bulletEnergy = 2.4;

                    if (hitProbability > 0.15)
                        bulletEnergy = 3.0;

                    if (hitProbability < 0.05)
                        bulletEnergy = 0.6;

                    // Caps power at half the energy above a 0.1 reserve: 3.1 energy gives 1.5, and
                    // the result is raised to at least 0.1.
                    if ((robot.getEnergy() - 0.1) / 2 < bulletEnergy) {
                        bulletEnergy = (robot.getEnergy() - 0.1) / 2;
                        if (bulletEnergy < 0.1)
                            bulletEnergy = 0.1;

                        Log.log(3, "Saving energy, power decreased to "
                                + bulletEnergy);
                    }

                    // With 0.2 energy or less this leaves under 0.1, and the check below then
                    // skips the shot.
                    if (bulletEnergy >= robot.getEnergy() - 0.1)
                        bulletEnergy = robot.getEnergy() - 0.1;

                    if (bulletEnergy >= 0.1) {

                        // A quarter of the target's energy is the cap, e.g. 2.0 energy limits
                        // power to 0.5, with a floor of 0.1.
                        double maxEnergyToGetTheKill = target.getLastEnergy() / 4;

                        if (maxEnergyToGetTheKill < bulletEnergy) {
                            bulletEnergy = maxEnergyToGetTheKill;
                            if (bulletEnergy < 0.1)
                                bulletEnergy = 0.1;
                        }

                        // The target's own Aiming picks the angle; waiting 15 then delays the next
                        // low-probability shot.
                        newBullet = target.getSelfAiming().getBestAimingAngle(
                                ownPosition, target, tracking,
                                bulletEnergy, robot.getTime() + 1);

                        waiting = 15;
                    }
                } else if (waiting > 0)
                    waiting -= 1;

                // Stored on every evaluated turn, fired or not, for the drop test above.
                lastHitProbability = hitProbability;
            }
        }
        targetReevaluate -= 1;

        super.turn();
    }

}
