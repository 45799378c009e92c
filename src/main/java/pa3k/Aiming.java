/*
 * Keeps per-opponent lists of BulletTracking records for hits, misses and possible hits, obtained
 * from DataStorage either for bullets we fire at the opponent or for bullets it fires at us.
 * Callers report outcomes through hit, miss and possibleHit, which append to those lists. The
 * lists are then exported as ARFF rows, reduced to a hit ratio, or logged. getBestAimingAngle
 * builds a BulletTracking through the overridable createBulletTracking and points it at the
 * target's last known position; getEscapeBins returns a one-element array of zeros.
 */
package pa3k;

import java.util.AbstractList;

import robocode.AdvancedRobot;

public class Aiming {
    protected AbstractList<BulletTracking> hits;
    protected AbstractList<BulletTracking> possibleHits;
    protected AbstractList<BulletTracking> misses;
    protected String opponentName;

    /**
     * selfAiming true selects the outgoing lists and false the incoming ones; the references are
     * kept as returned, so every later add goes into the lists DataStorage handed out.
     */
    public Aiming(AdvancedRobot robot, String opponentName, boolean selfAiming) {
        if (selfAiming) {
            hits = DataStorage.getOutgoingHits(opponentName);
            misses = DataStorage.getOutgoingMisses(opponentName);
            possibleHits = DataStorage.getOutgoingPossibleHits(opponentName);
        } else {
            hits = DataStorage.getIncomingHits(opponentName);
            misses = DataStorage.getIncomingMisses(opponentName);
            possibleHits = DataStorage.getIncomingPossibleHits(opponentName);
        }

        this.opponentName = opponentName;

        Log.log(2, "Opponent " + opponentName + ", "
                + (selfAiming ? "outgoing" : "incomming") + " aiming");
        Log.log(2, "  hits " + hits.size());
        Log.log(2, "  misses " + misses.size());
        Log.log(2, "  possible hits " + possibleHits.size());
    }

    /**
     * Header first, then one row per hit and per possible hit, with misses left out; spaces in the
     * name become underscores so that it forms one ARFF value, e.g. "Foo Bar" becomes "Foo_Bar".
     */
    public String getARFF() {
        String str = BulletTracking.getARFFHeader();
        String nameForWeka = opponentName.replace(' ', '_');
        for (BulletTracking b : hits)
            str += nameForWeka + "," + b.getARFF();

        for (BulletTracking b : possibleHits)
            str += nameForWeka + "," + b.getARFF();
        return str;
    }

    public void hit(BulletTracking b) {
        hits.add(b);
    }

    public void miss(BulletTracking b) {
        // A firing angle of exactly 0.0, which is also the default of an unset double field, keeps
        // the bullet out of the misses list.
        if (b.getFiringAngle() == 0.0d)
            return;
        misses.add(b);
    }

    public void possibleHit(BulletTracking b) {
        possibleHits.add(b);
    }

    protected BulletTracking createBulletTracking(Position ownPos,
            Opponent target, Tracking tracking, double energy, long time) {
        return new BulletTracking(energy, ownPos, target, tracking, time);
    }

    /**
     * If reading the target's position throws, the trace is printed and the bullet comes back with
     * its firing angle unset; otherwise setFiringAngle may clamp the direct bearing into the
     * bullet's escape window.
     */
    public BulletTracking getBestAimingAngle(Position ownPos, Opponent target,
            Tracking tracking, double energy, long time) {
        BulletTracking bullet = createBulletTracking(ownPos, target, tracking,
                energy, time);

        try {
            Position targetPos = target.getLastPosition(time);
            double direction = ownPos.getDirectionTo(targetPos);

            bullet.setFiringAngle(direction);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bullet;

    }

    public double[] getEscapeBins(BulletTracking bullet) {
        return new double[1];
    }

    /**
     * The ratio divides hits by misses, not by all shots, so 3 hits and 6 misses give 0.5 while 6
     * hits and 3 misses give 2.0; with no misses it is 1.0.
     */
    public double getHittingRatio() {
        if (misses.size() == 0)
            return 1.0;
        else
            return ((double) hits.size() / misses.size());

    }

    public void dumpStats() {
        Log.log(1, "Hits/misses " + hits.size() + "/" + misses.size() + ", "
                + (int) (getHittingRatio() * 100) + "%");

        // Each hit's firing angle is added with a sequence number 0, 1, 2 and so on as its time
        // argument, and the logged average is multiplied by 100 and truncated.
        Stats hittingRadians = new StatsRadians();
        long time = 0;
        for (BulletTracking b : hits) {
            hittingRadians.addValue(b.getFiringAngle(), time++);
        }

        Log.log(1, "Hitting angle: average "
                + (int) (hittingRadians.getD0Average() * 100) + "%, STD "
                + hittingRadians.getD0STD());
    }

    /**
     * Returns the stored list itself, so callers' changes affect later exports.
     */
    public AbstractList<BulletTracking> getPossibleHits() {
        return possibleHits;
    }

}
