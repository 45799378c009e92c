/*
 * Turns the inherited record of hit, possibly-hit and missed bullets into angle histograms (bins)
 * on each side of a bullet's middle angle, both to pick our firing angle and to give escape
 * weights against an opponent's bullet. getPositiveBins and getNegativeBins feed every recorded
 * bullet through fillBin, which places it by aiming ratio and scales its weight by how closely its
 * target velocity, mid-angle ratio and acceleration match the current case. The last negative bin
 * and the first positive bin both cover the middle angle, so callers merge them after scaling
 * negatives by the bin-count ratio bulletLag. getBestAimingAngle picks the heaviest bin and paints
 * the histogram, and getEscapeBins returns both halves as one array.
 */
package pa3k;

import java.awt.Color;

import robocode.AdvancedRobot;

public class TronAiming extends Aiming {
	public TronAiming(AdvancedRobot robot, String ownerName, boolean selfAiming) {
		super(robot, ownerName, selfAiming);
	}


	public void dumpStats() {
		super.dumpStats();
	}


	/**
	 * Draws each bin as an arc out to targetDistance, its opacity set from its weight between the
	 * lowest and highest weight found, with lines at bin boundaries; the merged center bin is
	 * drawn on its own at log level 4.
	 */
	private void paintBins(double[] positives, double[] negatives, Position source, double negativeAngle, double middleAngle, double angleAdvance, double targetDistance, Color color) {
		// Ratio of bin counts, e.g. 3 negative and 4 positive bins give 0.75; negative weights are
		// multiplied by it so both halves share one scale.
		double bulletLag = (double) negatives.length / positives.length;
		int positiveMaxIndex = 0, positiveMinIndex = 0, negativeMaxIndex = 0, negativeMinIndex = 0;
		for (int i = 0; i < positives.length; i++) {
			if (positives[i] > positives[positiveMaxIndex]) positiveMaxIndex = i;
			if (positives[i] < positives[positiveMinIndex]) positiveMinIndex = i;
		}
		for (int i = 0; i < negatives.length; i++) {
			if (negatives[i] > negatives[negativeMaxIndex]) negativeMaxIndex = i;
			if (negatives[i] < negatives[negativeMinIndex]) negativeMinIndex = i;
		}
		
		double min = negatives[negativeMinIndex] * bulletLag < positives[positiveMinIndex] ? negatives[negativeMinIndex] * bulletLag : positives[positiveMinIndex];
		double peak = negatives[negativeMaxIndex] * bulletLag > positives[positiveMaxIndex] ? negatives[negativeMaxIndex] * bulletLag : positives[positiveMaxIndex];
		// The center is the sum of both halves' shared bins, so it can exceed every single bin,
		// which is why max also considers it.
		double middle = negatives[negatives.length - 1] * bulletLag + positives[0];
		double max = peak > middle ? peak : middle;
		// The summed center can lie below every single bin when misses make both halves negative.
		if (middle < min) min = middle;
		
		// Negative bin i lies (length-1-i) steps before the middle; the last one is the center,
		// drawn separately, so the loop stops short of it.
		for (int i = 0; i < negatives.length - 1; i++) {
			Log.paintArc(3, source, middleAngle - angleAdvance * (negatives.length - 1 - i) - angleAdvance / 2, angleAdvance, targetDistance, new Color(color.getRed(), color.getGreen(), color.getBlue(), 20 + (int)(1e2 * ((negatives[i] * bulletLag - min)/ (max - min)))), 0);
			Log.paintLine(3, source, middleAngle - angleAdvance * (negatives.length - 1 - i) - angleAdvance / 2, new Color(color.getRed(), color.getGreen(), color.getBlue(), 100), 0);
		}
		Log.paintArc(4, source, middleAngle - angleAdvance / 2, angleAdvance, targetDistance, new Color(color.getRed(), color.getGreen(), color.getBlue(), 20 + (int)(90 * ((middle - min) / (max - min)))), 0);
		for (int i = 1; i < positives.length; i++) {
			Log.paintArc(3, source, middleAngle + angleAdvance * i - angleAdvance / 2, angleAdvance, targetDistance, new Color(color.getRed(), color.getGreen(), color.getBlue(), 20 + (int)(1e2 * ((positives[i] - min) / (max - min)))), 0);
			Log.paintLine(3, source, middleAngle + angleAdvance * i - angleAdvance / 2, new Color(color.getRed(), color.getGreen(), color.getBlue(), 100), 0);
		}
		
		Log.paintLine(3, source, negativeAngle, color, 0);
		Log.paintLine(3, source, middleAngle, color, 0);
	}


	//########### Tracking ############
	public BulletTracking getBestAimingAngle(Position source, Opponent target, Tracking tracking, double energy, long time) {
		// The parent supplies the middle, negative and positive angles and the angle step; only
		// the firing angle is chosen here.
		BulletTracking bestAimingRatioBullet = super.getBestAimingAngle(source, target, tracking, energy, time);
		
		Log.log(4, "neg " + bestAimingRatioBullet.getNegativeAngle() + ", mid " + bestAimingRatioBullet.getMiddleAngle() + ", pos " + bestAimingRatioBullet.getPositiveAngle() + ", step " + bestAimingRatioBullet.getAngleAdvance() + 
					(bestAimingRatioBullet.isTowardWall() ? ", towards wall" : ""));

		// Aiming weights: hits 0.9, possible hits 1.0 and misses -0.2, so misses lower a bin;
		// retard 0.1 leaks little weight to neighbours.
		double[] positives = getPositiveBins(bestAimingRatioBullet, 0.9, 1.0, -0.2, 0.1, 1.5);
		double[] negatives = getNegativeBins(bestAimingRatioBullet, 0.9, 1.0, -0.2, 0.1, 1.5);
		double bulletLag = (double) negatives.length / positives.length;
		positives[0] += bulletLag * negatives[negatives.length - 1]; // add difference to center angle, which must be there
		
		
		// negArgMax starts at the center bin, which the loop does not visit, so if no other
		// negative bin is heavier the negative candidate is the middle angle itself.
		int posArgMax = 0, negArgMax = negatives.length - 1;
		for (int i = 0; i < positives.length; i++) {
			Log.log(3, "pBin[" + i + "] = " + positives[i]);
			if (positives[i] > positives[posArgMax]) posArgMax = i;
		}
		for (int i = 0; i < negatives.length - 1; i++) { 
			Log.log(3, "nBin[" + i + "] = " + (negatives[i] * bulletLag));
			if (negatives[i] > negatives[negArgMax]) negArgMax = i;
		}

		double firingAngle = 0.0;
		// Ties go to the positive side. Example: with 5 negative bins and negArgMax 1 the angle is
		// middle minus 3 steps; posArgMax 2 gives middle plus 2 steps.
		if (negatives[negArgMax] * bulletLag > positives[posArgMax]) {
			firingAngle = bestAimingRatioBullet.middleAngle - bestAimingRatioBullet.getAngleAdvance() * (negatives.length - 1 - negArgMax);
		} else {
			firingAngle = bestAimingRatioBullet.middleAngle + bestAimingRatioBullet.getAngleAdvance() * posArgMax;
		}
		bestAimingRatioBullet.setFiringAngle(firingAngle);
		// paintBins merges the center itself, so it gets positives[0] without the merged share.
		positives[0] -= bulletLag * negatives[negatives.length - 1];
		
		paintBins(	positives,
					negatives,
					source,
					bestAimingRatioBullet.getNegativeAngle(),
					bestAimingRatioBullet.getMiddleAngle(),
					bestAimingRatioBullet.getAngleAdvance(),
					bestAimingRatioBullet.getSource().distance(bestAimingRatioBullet.getTarget()),
					Color.WHITE);
		Log.paintLine(3, source, firingAngle, Color.RED, 0);
		return bestAimingRatioBullet;
	}

	@Override
	public double[] getEscapeBins(BulletTracking tracking) {
		// Escape weights: hits 1, possible hits 0.4, misses 0, so misses add nothing; retard 0.9
		// passes almost all of a bullet's weight to its neighbours.
		double retard = 0.9;
		double[] positives = getPositiveBins(tracking, 1, 0.4, 0, retard, 3);
		double[] negatives = getNegativeBins(tracking, 1, 0.4, 0, retard, 3);
		
		// One entry per angle step across the whole span, with the shared center counted once.
		// Example: 3 negative and 4 positive bins give 6 weights: 0 and 1 from negatives, 2 the
		// center, 3 to 5 from positives 1 to 3.
		double[] weights = new double[positives.length + negatives.length - 1];

		paintBins(positives, negatives, tracking.getSource(), tracking.getNegativeAngle(), tracking.getMiddleAngle(), tracking.getAngleAdvance(), tracking.getSource().distance(tracking.getTarget()), Color.RED);
		
		double bulletLag = (double) negatives.length / positives.length;
		for (int i = 0; i < negatives.length - 1; i++) {
			weights[i] = negatives[i] * bulletLag;
		}
		for (int i = negatives.length - 1; i < negatives.length + positives.length - 1; i++) {
			weights[i] = positives[i - (negatives.length-1)];
		}
		// The center holds positives[0] plus the scaled last negative bin.
		weights[negatives.length - 1] += negatives[negatives.length - 1] * bulletLag;
		
		// A further 0.9 of the center weight goes to each neighbour that exists, widening the peak
		// around the middle angle.
		if (negatives.length > 1) weights[negatives.length - 2] += weights[negatives.length - 1] * retard;
		if (positives.length > 1) weights[negatives.length] += weights[negatives.length - 1] * retard;
		
		return weights;
	}


	/**
	 * Adds a recorded bullet's weight to the bin of its aiming ratio on the requested side, and
	 * retard times that weight to each existing neighbour; ratios on the other side of 0.5 add
	 * nothing here.
	 */
	private void fillBin(BulletTracking bullet, BulletTracking tracking, double[] bins, boolean positive, double weight, double retard, double shapeFactor) {
		// A firing angle of exactly zero makes the bullet add nothing.
		if (bullet.getFiringAngle() == 0) {
			return;
		}
		double aimingRatio = bullet.getAimingRatio();
		
		if (aimingRatio < 0 || aimingRatio > 1) {
			Log.log(1, "fffffff3:" + bullet);
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Each half of the ratio range is stretched to 0..1: a positive ratio 0.8 gives 0.6, bin 3
		// of 5; a negative ratio 0.49 gives 0.98, bin 4, nearest the middle. A ratio of exactly
		// 0.5 goes to positive bin 0.
		double binLocation;
		if (aimingRatio >= 0.5 && positive) {
			binLocation = (aimingRatio - 0.5) * 2.0;
		} else if (aimingRatio < 0.5 && !positive) {
			binLocation = aimingRatio * 2.0;
		} else {
			return;
		}
		int binIndex = (int)(binLocation * bins.length);
		// A ratio of exactly 1 gives bins.length; it belongs to the last bin.
		if (binIndex >= bins.length) {
			Log.log(1, "ffffffff:" + bullet);
			binIndex = bins.length - 1;
		}

		// the more the situation differs from the recorded one, the less weight it gets
		double[] variables = new double[] {
				(tracking.getTargetVelocity() - bullet.getTargetVelocity()) / 2.0,
				(tracking.getMidAngleRatio() - bullet.getMidAngleRatio()) * 3.0,
				(tracking.getAcceleration() - bullet.getAcceleration()) / 2.0
		};
		// Each difference d shrinks the weight by exp(-|d/shapeFactor|); a velocity gap of 4 gives
		// d = 2 and, with shapeFactor 1.5, a factor near 0.26. Identical situations keep the full
		// weight.
		double modWeight = weight;
		for (double variable : variables) {
			modWeight *= Math.exp(-Math.abs(variable / shapeFactor));
		}
		
		bins[binIndex] += modWeight;
		modWeight *= retard;
		if (binIndex > 0) bins[binIndex-1] += modWeight;
		if (binIndex < bins.length - 1) bins[binIndex+1] += modWeight;
	}


	/**
	 * Bin count is the positive half-span in angle steps, rounded, plus one for the middle bin;
	 * e.g. 0.4 rad with a 0.1 rad step gives 5 bins. Each entry of the inherited hits,
	 * possibleHits and misses lists goes through fillBin with its category weight.
	 */
	protected double[] getPositiveBins(BulletTracking tracking, double hitWeight, double possibleHitWeight, double missWeight, double retard, double shapeFactor) {
		double[] positives = new double[(int)Math.round(AngleUtils.difference(tracking.getPositiveAngle(), tracking.getMiddleAngle()) / tracking.getAngleAdvance()) + 1];
		for (int i = 0; i < positives.length; i++) {
			positives[i] = 0.0;
		}

		// temp starts at 1.0 and squaring keeps it 1.0, so each bullet in a list gets the same
		// base weight.
		double changeFactor = 1.0;
		double temp = changeFactor;
		for (BulletTracking bullet : hits) {
			fillBin(bullet, tracking, positives, true, hitWeight * temp, retard, shapeFactor);
			temp *= temp;
		}

		temp = changeFactor;
		for (BulletTracking bullet : possibleHits) {
			fillBin(bullet, tracking, positives, true, possibleHitWeight * temp, retard, shapeFactor);
			temp *= temp;
		}

		temp = changeFactor;
		for (BulletTracking bullet : misses) {
			fillBin(bullet, tracking, positives, true, missWeight * temp, retard, shapeFactor);
			temp *= temp;
		}
		return positives;
	}


	protected double[] getNegativeBins(BulletTracking tracking, double hitWeight, double possibleHitWeight, double missWeight, double retard, double shapeFactor) {
		// Same count for the negative half-span; here the last bin is the one at the middle angle.
		int length = (int)Math.round(AngleUtils.difference(tracking.getMiddleAngle(), tracking.getNegativeAngle()) / tracking.getAngleAdvance()) + 1;
		if (length <= 0) Log.log(1, "Error with angles: " + tracking);
		double[] negatives = new double[length];
		for (int i = 0; i < negatives.length; i++) {
			negatives[i] = 0.0;
		}
		
		double changeFactor = 1.0;
		double temp = changeFactor;
		for (BulletTracking bullet : hits) {
			fillBin(bullet, tracking, negatives, false, hitWeight * temp, retard, shapeFactor);
			temp *= temp;
		}

		temp = changeFactor;
		for (BulletTracking bullet : possibleHits) {
			fillBin(bullet, tracking, negatives, false, possibleHitWeight * temp, retard, shapeFactor);
			temp *= temp;
		}

		temp = changeFactor;
		for (BulletTracking bullet : misses) {
			fillBin(bullet, tracking, negatives, false, missWeight * temp, retard, shapeFactor);
			temp *= temp;
		}
		return negatives;
	}
}
