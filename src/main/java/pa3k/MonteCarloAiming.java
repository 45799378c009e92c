/*
 * Aims from the shared MonteCarlo simulations. Their predicted positions are grouped into
 * clusters, and each position that fits no existing cluster starts a new one. The shot goes toward
 * the heaviest cluster. getRandomHitProbability reports the heaviest cluster's share of the
 * simulations and caps it while few samples exist. getEscapeBins gives a single zero bin.
 */
package pa3k;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import robocode.AdvancedRobot;
import robocode.Rules;

public class MonteCarloAiming extends Aiming {
	protected MonteCarlo monteCarlo;
	
	public MonteCarloAiming(AdvancedRobot robot, String name, boolean firing, MonteCarlo monteCarlo) {
		super(robot, name, firing);
		this.monteCarlo = monteCarlo;
	}
	
	// Returns the estimated probability of a hit, capped while there are few samples
	public static double getRandomHitProbability(MonteCarlo mc, double power, Position source) {
		Position[] pos = mc.simulatePosition(Rules.getBulletSpeed(power), source);
		List<Cluster> clusters = getClusters(pos);
		Cluster best = null;
		// No simulations means no clusters, and returning here also avoids dividing by a
		// zero-length array.
		if(clusters.size() == 0)
			return 0;
		
		for(Cluster c : clusters) {
			if(best == null || best.getWeight() < c.getWeight())
				best = c;
		}
		
		// Caps by sample count: under 30 gives 0, 30-79 gives 0.05, 80-149 gives 0.10, and 150 or
		// more leaves it uncapped; with 100 samples and 9 of 15 in the best cluster, 0.6 becomes
		// 0.10.
		double hitProb = 1;
		long samples = mc.getSamples();
		if(samples < 150)
			hitProb = 0.10;
		if(samples < 80)
			hitProb = 0.05;
		if(samples < 30)
			hitProb = 0;
		
		double probability = (double)best.getWeight() / pos.length; 
		return probability > hitProb ? hitProb : probability;
	}
	
	public static List<Cluster> getClusters(Position[] pos) {
		List<Cluster> clusters = new ArrayList<Cluster>(5);
		
		for(Position p : pos) {
			boolean fits = false;
			// The first cluster that fits claims the position, so the order of positions decides
			// the grouping.
			for(Cluster c : clusters) {
				if(c.fits(p)) {
					fits = true;
					break;
				}
			}
			if(!fits) {
				clusters.add(new Cluster(p));
			}			
		}			

		return clusters;
	}

	@Override
	public BulletTracking getBestAimingAngle(Position source, Opponent target, Tracking tracking, double power, long turn) {
		// MonteCarlo's aiming - get simulated position - and aim there
		BulletTracking aim = new BulletTracking(power, source, target, tracking, turn);
		Position[] pos = monteCarlo.simulatePosition(Rules.getBulletSpeed(power), source);

		for(Position p : pos) {
			// Each simulated position is drawn as a faint green dot at level 3.
			Log.paintFilledCircle(3, p, 9, new Color(0, 255, 0, 30), 0);
		}
		
		List<Cluster> clusters = getClusters(pos);
		// Without simulations there is no cluster: aim straight at the target's last position.
		if(clusters.isEmpty())
			return super.getBestAimingAngle(source, target, tracking, power, turn);
		Cluster best = clusters.get(0);
		// The comparison is strict, so the earliest of equally heavy clusters wins, as it does in
		// getRandomHitProbability.
		for(Cluster c : clusters) {
			if(c.getWeight() > best.getWeight())
				best = c;
		}

		aim.setFiringAngle(source.getDirectionTo(best.getPosition()));
		Log.paintFilledCircle(3, best.getPosition(), 9, new Color(0, 0, 255, 80), 0);		
		return aim;
	}
	@Override
	public double[] getEscapeBins(BulletTracking bullet) {
		// This function should not be used - we do not do wave tracking
		return new double[1];
	}

}
