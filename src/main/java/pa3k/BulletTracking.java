/*
 * Records one bullet, either ours at an Opponent or an opponent's at our robot, as a snapshot of
 * source and target positions plus the target's motion at firing time. From these it builds a
 * firing window of angles seen from the source. The negative and positive angles point to where
 * the target could escape to each way, and the middle angle points to a projected position.
 * getRandomHitProbability, getAimingRatio and getARFF express shots relative to that window. The
 * five-argument constructor covers shots at an Opponent; the two-argument constructor followed by
 * setValues(Position, SelfTracking, Tracking, Opponent) covers shots at us; setValues(Bullet,
 * long) attaches the live Robocode bullet.
 */
package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Deque;
import java.util.Iterator;

import robocode.Bullet;
import robocode.Rules;
import robocode.util.Utils;

public class BulletTracking {
    protected double energy;
    protected Position source;
    protected long time;
    protected Position target;
    protected double targetVelocity;
    protected double targetHeading;
    protected double targetRelativeHeading;

    /**
     * Straight-line distance from the target's current position to its position 5, 15 and 30
     * samples earlier.
     */
    protected double targetDistanceTraveled5;
    protected double targetDistanceTraveled15;
    protected double targetDistanceTraveled30;
    /**
     * Change in absolute speed over one sample.
     */
    protected double acceleration;

    protected boolean currentlyEvading;
    protected double targetNormalizedWallDistance;
    protected double sourceNormalizedWallDistance;

    protected double targetNormalizedCornerDistance;
    protected double sourceNormalizedCornerDistance;
    /**
     * Where middleAngle sits in the window, 0 at negativeAngle and 1 at positiveAngle.
     */
    protected double midAngleRatio;

    protected Opponent owner;
    protected Position positiveEscapePosition, negativeEscapePosition;
    /**
     * Absolute directions in radians from source toward the escape and projected positions.
     */
    protected double positiveAngle, middleAngle, negativeAngle;
    protected Bullet bullet;
    protected Opponent targetOpponent;
    protected double firingAngle;
    protected boolean evaded;
    /**
     * Cache for getAimingRatio(), -1 while not yet computed.
     */
    protected double aimingRatio = -1;
    /**
     * Cache for getDistance(), -1 while not yet computed.
     */
    protected double distance = -1;
    /**
     * Set when the projected middle position was corrected against a wall.
     */
    protected boolean towardWall;
    protected AimingInfo aimingInfo = null;

    @Override
    public BulletTracking clone() {
        BulletTracking clone = new BulletTracking(energy, time);
        clone.source = source;
        clone.target = target;
        clone.targetVelocity = targetVelocity;
        clone.targetHeading = targetHeading;
        clone.targetRelativeHeading = targetRelativeHeading;
        clone.owner = owner;
        clone.positiveEscapePosition = positiveEscapePosition;
        clone.negativeEscapePosition = negativeEscapePosition;
        clone.positiveAngle = positiveAngle;
        clone.middleAngle = middleAngle;
        clone.negativeAngle = negativeAngle;
        clone.bullet = bullet;
        clone.targetOpponent = targetOpponent;
        clone.firingAngle = firingAngle;
        clone.evaded = evaded;
        clone.towardWall = towardWall;
        clone.targetDistanceTraveled5 = targetDistanceTraveled5;
        clone.targetDistanceTraveled15 = targetDistanceTraveled15;
        clone.targetDistanceTraveled30 = targetDistanceTraveled30;
        clone.acceleration = acceleration;

        clone.targetNormalizedWallDistance = targetNormalizedWallDistance;
        clone.sourceNormalizedWallDistance = sourceNormalizedWallDistance;
        clone.targetNormalizedCornerDistance = targetNormalizedCornerDistance;
        clone.sourceNormalizedCornerDistance = sourceNormalizedCornerDistance;
        clone.currentlyEvading = currentlyEvading;
        clone.midAngleRatio = midAngleRatio;
        clone.aimingInfo = aimingInfo;
        return clone;
    }

    /**
     * Attribute order must match the row built by getARFF, with the opponent name that Aiming
     * prepends as the first column.
     */
    public static String getARFFHeader() {
        return "@RELATION aiming\n"
                + "@ATTRIBUTE opponent {}\n"
                + "@ATTRIBUTE source_distance_from_wall NUMERIC\n"
                + "@ATTRIBUTE target_distance_from_wall NUMERIC\n"
                + "@ATTRIBUTE distance NUMERIC\n"
                + "@ATTRIBUTE r_hit_prob NUMERIC\n"
                + "@ATTRIBUTE mid_angle_ratio NUMERIC\n"
                + "@ATTRIBUTE energy NUMERIC\n"
                + "@ATTRIBUTE acceleration NUMERIC\n"
                + "@ATTRIBUTE relative_heading NUMERIC\n"
                + "@ATTRIBUTE velocity NUMERIC\n"
                + "@ATTRIBUTE mid_hitting_wall {true,false}\n"
                + "@ATTRIBUTE source_distance_from_corner NUMERIC\n"
                + "@ATTRIBUTE target_distance_from_corner NUMERIC\n"
                + "@ATTRIBUTE currently_evading {true,false}\n"
                + "@ATTRIBUTE last5 NUMERIC\n"
                + "@ATTRIBUTE last15 NUMERIC\n"
                + "@ATTRIBUTE last30 NUMERIC\n"
                + "@ATTRIBUTE angle NUMERIC\n"
                + "@ATTRIBUTE ratio NUMERIC\n\n" + "@DATA\n";
    }

    public String getARFF() {
        // Where the firing angle sits in the window: negative 1.0, positive 1.2 and firing 1.05
        // give 0.25.
        double ratio = AngleUtils.difference(firingAngle, negativeAngle)
                / AngleUtils.difference(positiveAngle, negativeAngle);

        // distance is computed here from source and target rather than read from the cached field.
        return source.getNormalizedWallDistance()
                + ","
                + target.getNormalizedWallDistance()
                + ","
                + source.distance(target)
                + ","
                + getRandomHitProbability()
                + ","
                + midAngleRatio
                + ","
                + energy
                + ","
                + acceleration
                + ","
                + targetRelativeHeading
                + ","
                + targetVelocity
                + ","
                + towardWall
                + ","
                + sourceNormalizedCornerDistance
                + ","
                + targetNormalizedCornerDistance
                + ","
                + currentlyEvading + "," + targetDistanceTraveled5 + ","
                + targetDistanceTraveled15 + "," + targetDistanceTraveled30
                + "," + ratio + "," + getAimingRatio() + "\n";

    }

    /**
     * Reads the opponent's state at the given time; an exception while reading its history is
     * printed and the remaining motion features keep their defaults.
     */
    public BulletTracking(double energy, Position srcPos,
            Opponent opponent, Tracking allTracking, long time) {
        source = new Position(srcPos);

        targetOpponent = opponent;
        this.time = time;

        towardWall = false;

        try {
            target = new Position(opponent.getLastPosition(time));

            targetVelocity = opponent.getLastVelocity(time);
            targetHeading = opponent.getLastHeading(time);
            // Angle from 0 to π between the target's heading and its bearing to the source; 0
            // means heading straight at the source.
            targetRelativeHeading = Math.abs(AngleUtils.difference(
                    targetHeading,
                    target.getDirectionTo(srcPos)));

            // Speeds 8 now and 6 one tick earlier give 2.
            acceleration = Math.abs(opponent.getLastVelocity(time))
                    - Math.abs(opponent.getLastVelocity(time - 1));

            // The traveled distances stay 0 for the first 40 ticks.
            if (time > 40) {
                targetDistanceTraveled5 = target.distance(opponent
                        .getLastPosition(time - 5));
                targetDistanceTraveled15 = target.distance(opponent
                        .getLastPosition(time - 15));
                targetDistanceTraveled30 = target.distance(opponent
                        .getLastPosition(time - 30));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        currentlyEvading = false;

        // Set whenever our own bullet list is non-empty.
        if (allTracking.getOwnBullets().size() > 0)
            currentlyEvading = true;

        targetNormalizedWallDistance = target.getNormalizedWallDistance();
        sourceNormalizedWallDistance = srcPos.getNormalizedWallDistance();

        targetNormalizedCornerDistance = target.getNormalizedCornerDistance();
        sourceNormalizedCornerDistance = srcPos.getNormalizedCornerDistance();

        this.energy = energy;
        this.bullet = null;
        this.evaded = false;

        // Must come after energy is assigned, since getVelocity derives the bullet speed from
        // energy.
        computeEscapes(null);

    }

    /**
     * Sets only energy and time; source, target and the window stay empty until setValues is
     * called.
     */
    public BulletTracking(double energy, long time) {
        this.energy = energy;
        this.time = time;
        this.bullet = null;
        this.evaded = false;
        this.towardWall = false;
    }

    /**
     * History index 2 is the reference sample; 3 gives acceleration, and 7, 17 and 32 lie 5, 15
     * and 30 samples further back.
     */
    public void setValues(Position srcPos, SelfTracking tracking,
            Tracking allTracking, Opponent owner)
            throws Exception {
        source = new Position(srcPos);

        try {
            target = new Position(tracking.getLastPosition(2));

            targetVelocity = tracking.getLastVelocity(2);
            targetHeading = tracking.getLastHeading(2);
            targetRelativeHeading = Math.abs(AngleUtils.difference(
                    tracking.getLastHeading(2),
                    target.getDirectionTo(srcPos)));

            acceleration = Math.abs(tracking.getLastVelocity(2))
                    - Math.abs(tracking.getLastVelocity(3));

            targetDistanceTraveled5 = target.distance(tracking
                    .getLastPosition(7));
            targetDistanceTraveled15 = target.distance(tracking
                    .getLastPosition(17));
            targetDistanceTraveled30 = target.distance(tracking
                    .getLastPosition(32));
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.owner = owner;
        this.targetOpponent = null;

        targetNormalizedWallDistance = target.getNormalizedWallDistance();
        sourceNormalizedWallDistance = srcPos.getNormalizedWallDistance();

        targetNormalizedCornerDistance = target.getNormalizedCornerDistance();
        sourceNormalizedCornerDistance = srcPos.getNormalizedCornerDistance();

        currentlyEvading = false;

        // Set when any bullet is being tracked toward us.
        if (allTracking.getClosestBullet() != null)
            currentlyEvading = true;

        // targetOpponent was cleared above, so computeEscapes takes the SelfTracking branch.
        computeEscapes(tracking);
    }

    /**
     * The attached bullet is what remove matches against.
     */
    public void setValues(Bullet bullet, long time) {
        this.time = time;
        this.bullet = bullet;
        owner = null;

    }

    /**
     * Escape positions use the target's velocity and heading, the source, this bullet's speed, a
     * direction of -1 or 1 and a move distance of 8. The middle position comes from the Opponent
     * or SelfTracking projection. The assert needs time to be set first.
     */
    private void computeEscapes(SelfTracking selfTracking) {
        assert time != 0;
        Position middlePos;

        double moveDistance = 8;

        // Bullets aimed at an Opponent project from it at this bullet's time; bullets aimed at us
        // use SelfTracking instead.
        if (targetOpponent != null) {

            middlePos = targetOpponent.projectPosition(source, getVelocity(),
                    time, -1);

            negativeEscapePosition = target.computeEscapePosition(
                    targetVelocity, targetHeading, source, getVelocity(), -1,
                    moveDistance, -1);
            positiveEscapePosition = target.computeEscapePosition(
                    targetVelocity, targetHeading, source, getVelocity(), 1,
                    moveDistance, -1);
        } else {
            middlePos = selfTracking
                    .projectPosition(source, getVelocity(), 1);

            negativeEscapePosition = target.computeEscapePosition(
                    targetVelocity, targetHeading, source, getVelocity(), -1,
                    moveDistance, 1);
            positiveEscapePosition = target.computeEscapePosition(
                    targetVelocity, targetHeading, source, getVelocity(), 1,
                    moveDistance, 1);

        }

        if (middlePos.isWallCorrected())
            towardWall = true;

        positiveAngle = source.getDirectionTo(positiveEscapePosition);
        negativeAngle = source.getDirectionTo(negativeEscapePosition);
        middleAngle = source.getDirectionTo(middlePos);

        assert !Double.isNaN(positiveAngle);
        assert !Double.isNaN(middleAngle);
        assert !Double.isNaN(negativeAngle);

        // keep the middle angle strictly between the two escape angles
        if (AngleUtils.difference(positiveAngle, negativeAngle) > 0) {

            // Window negative 1.0 and positive 1.4 with middle 0.9 moves the middle to 1.03.
            if (AngleUtils.difference(middleAngle, negativeAngle) < 0)
                middleAngle = Utils.normalAbsoluteAngle(negativeAngle + 0.03);
            else if (AngleUtils.difference(positiveAngle, middleAngle) < 0)
                middleAngle = Utils.normalAbsoluteAngle(positiveAngle - 0.03);
        } else {
            if (AngleUtils.difference(middleAngle, negativeAngle) > 0)
                middleAngle = Utils.normalAbsoluteAngle(negativeAngle - 0.03);
            else if (AngleUtils.difference(positiveAngle, middleAngle) > 0)
                middleAngle = Utils.normalAbsoluteAngle(positiveAngle + 0.03);
        }

        // Negative 1.0, positive 1.4 and middle 1.1 give 0.25.
        midAngleRatio = AngleUtils.difference(middleAngle, negativeAngle)
                / AngleUtils.difference(positiveAngle, negativeAngle);
    }

    /**
     * Angle that 25 pixels subtends at the target's distance, signed to match the window's
     * direction: at 250 it is about 0.0997.
     */
    public double getAngleAdvance() {
        int advanceDistance = 25;

        if (AngleUtils.difference(positiveAngle, negativeAngle) > 0)
            return Math.atan2(advanceDistance, source.distance(target));
        else
            return Math.atan2(advanceDistance, source.distance(target)) * -1;
    }

    /**
     * Share of the window covered by that advance: 0.0997 over a window of 0.4 is about 0.25.
     * Windows narrower than 0.005, non-positive shares and shares above 1 all give 1.0.
     */
    public double getRandomHitProbability() {

        double difference = AngleUtils.difference(positiveAngle, negativeAngle);

        if (Math.abs(difference) < 0.005)
            return 1.0;

        double hitPrevention = getAngleAdvance() / difference;
        if (hitPrevention > 1.0)
            hitPrevention = 1.0;

        if (hitPrevention <= 0.0)
            hitPrevention = 1.0;

        return hitPrevention;
    }

    /**
     * Robocode's 20 - 3 × energy, so 3.0 energy gives 11 per tick.
     */
    public double getVelocity() {
        return Rules.getBulletSpeed(energy);
    }

    public double getAimingRatio(Position aimedPosition) {
        return getAimingRatio(source.getDirectionTo(aimedPosition));
    }

    /**
     * Fixed at the first call, so setFiringAngle afterwards leaves the returned value unchanged.
     */
    public double getAimingRatio() {
        if (aimingRatio != -1)
            return aimingRatio;

        aimingRatio = getAimingRatio(firingAngle);
        return aimingRatio;
    }

    /**
     * Maps negative to 0, middle to 0.5 and positive to 1, each half linearly, clamped outside.
     * With negative 1.0, middle 1.2 and positive 1.6, angle 1.1 gives 0.25 and 1.4 gives 0.75.
     */
    public double getAimingRatio(double firingAngle) {
        double firstRatio = AngleUtils.difference(firingAngle, negativeAngle)
                / AngleUtils.difference(middleAngle, negativeAngle);

        double secondRatio = AngleUtils.difference(firingAngle, middleAngle)
                / AngleUtils.difference(positiveAngle, middleAngle);

        if (firstRatio < 0)
            return 0;

        if (secondRatio > 1.0)
            return 1.0;

        if (secondRatio < 0.0)
            return firstRatio / 2;

        return secondRatio / 2 + 0.5;
    }

    /**
     * Matches with Bullet.equals, since Robocode's events carry their own copies of a bullet.
     * When nothing matches, the list is unchanged and null is returned.
     */
    public static BulletTracking remove(Deque<BulletTracking> list, Bullet bullet) {
        BulletTracking ret = null;
        // The deque is changed only just before returning, so the iterator is not used afterwards;
        // entries with no bullet never match.
        for (Iterator<BulletTracking> i = list.iterator(); i.hasNext();) {
            ret = i.next();
            if (bullet.equals(ret.getBullet())) {
                list.remove(ret);
                return ret;
            }
        }

        return null;
    }

    /**
     * Distance 110 at speed 11 gives time + 10 - 1, i.e. time + 9.
     */
    public long getETA(Position who) {
        return time
                + Math.round(source.distance(who) / getVelocity())
                - 1;
    }

    public double getEnergy() {
        return energy;
    }

    public Opponent getOwner() {
        return owner;
    }

    public long getTime() {
        return time;
    }

    public Position getSource() {
        return source;
    }

    public Bullet getBullet() {
        return bullet;
    }

    public Opponent getTargetOpponent() {
        return targetOpponent;
    }

    /**
     * Draws the two window edges from the source.
     */
    public void onPaint(Graphics2D g) {
        g.drawLine((int) source.x, (int) source.y,
                (int) negativeEscapePosition.x, (int) negativeEscapePosition.y);
        g.drawLine((int) source.x, (int) source.y,
                (int) positiveEscapePosition.x, (int) positiveEscapePosition.y);

    }

    /**
     * Damage for this bullet's energy under Robocode's rules.
     */
    public double getDamage() {
        return Rules.getBulletDamage(energy);
    }

    public Position getPositiveEscapePosition() {
        return positiveEscapePosition;
    }

    public double getFiringAngle() {
        return firingAngle;
    }

    public void setFiringAngle(double aimingAngle) {
        this.firingAngle = aimingAngle;

        // clamp the firing angle into the escape range
        if (AngleUtils.difference(positiveAngle, negativeAngle) > 0) {
            // Window 1.0 to 1.4 with aim 1.5 gives 1.37; results are not wrapped into [0, 2π),
            // which difference handles.
            if (AngleUtils.difference(aimingAngle, negativeAngle) < 0)
                this.firingAngle = negativeAngle + 0.03;
            else if (AngleUtils.difference(positiveAngle, aimingAngle) < 0)
                this.firingAngle = positiveAngle - 0.03;
        } else {
            if (AngleUtils.difference(aimingAngle, negativeAngle) > 0)
                this.firingAngle = negativeAngle - 0.03;
            else if (AngleUtils.difference(positiveAngle, aimingAngle) > 0)
                this.firingAngle = positiveAngle + 0.03;
        }

    }

    public Position getNegativeEscapePosition() {
        return negativeEscapePosition;
    }

    public Position getTarget() {
        return target;
    }

    public double getPositiveAngle() {
        return positiveAngle;
    }

    public double getMiddleAngle() {
        return middleAngle;
    }

    public double getNegativeAngle() {
        return negativeAngle;
    }

    @Override
    public String toString() {
        return "Source " + source + "@" + time + "(" + energy + ") -> "
                + negativeAngle + ", " + middleAngle + ", " + positiveAngle;
    }

    public void setEvaded() {
        evaded = true;
    }

    public boolean getEvaded() {
        return evaded;
    }

    /**
     * Computed on the first call and then cached.
     */
    public double getDistance() {
        if (distance == -1)
            distance = source.distance(target);
        return distance;
    }

    /**
     * Requires owner, which only setValues(Position, SelfTracking, Tracking, Opponent) assigns.
     */
    public double[] getEscapeBins() {
        assert owner != null;

        return owner.getOpponentAiming().getEscapeBins(this);
    }

    public boolean isTowardWall() {
        return towardWall;
    }

    /**
     * Radius is speed times elapsed ticks: energy 3 after 10 ticks gives 110.
     */
    public void paint(int level, long time) {
        Log.paintCircle(level, source,
                (int) (Rules.getBulletSpeed(energy) * (time - this.time)),
                new Color(255, 255, 255, 100), 0);
    }

    public double getTargetDistanceFromWall() {
        return this.targetNormalizedWallDistance;
    }

    public double getSourceDistanceFromWall() {
        return this.sourceNormalizedWallDistance;
    }

    /**
     * Returns speed without direction.
     */
    public double getTargetVelocity() {
        return Math.abs(targetVelocity);
    }

    public double getMidAngleRatio() {
        return midAngleRatio;
    }

    public double getAcceleration() {
        return acceleration;
    }

    public AimingInfo getAimingInfo() {
        return aimingInfo;
    }

    public void setAimingInfo(AimingInfo aimingInfo) {
        this.aimingInfo = aimingInfo;
    }

}
