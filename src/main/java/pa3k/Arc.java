package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;

import robocode.util.Utils;

/**
 * A filled pie slice around p[0], from the direction of p[1] to the direction of p[2], with the
 * radius reaching p[1].
 */
class Arc extends Paintable {
	Position[] p;

	public Arc (Position[] p, Color c, int lasts) {
		super(c, lasts);
		this.p = p;
	}

	@Override
	public void paint(Graphics2D g) {
		// The radius comes from p[1] only. p[2] just sets where the slice ends, so how far away it
		// is makes no difference.
		int radius = (int) p[0].distance(p[1]);
		double start = p[0].getDirectionTo(p[1]);
		// Normalised, so the slice always takes the shorter way from p[1]'s direction to p[2]'s.
		double span = Utils.normalRelativeAngle(p[0].getDirectionTo(p[2]) - start);
		g.setColor(c);
		// Robocode's y points up, so arc degrees run clockwise from east, like headings less 90.
		g.fillArc((int) p[0].x - radius, (int) p[0].y - radius, 2 * radius, 2 * radius,
				(int) Math.round(Math.toDegrees(start) - 90), (int) Math.round(Math.toDegrees(span)));
	}
}
