/*
 * Draws a straight segment between the first two positions of p in colour c, with coordinates
 * truncated to whole pixels.
 */
package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A line from p[0] to p[1].
 */
class Line extends Paintable {
	Position[] p;

	public Line (Position[] p, Color c, int lasts) {
		super(c, lasts);
		this.p = p;
	}

	@Override
	public void paint(Graphics2D g) {
		g.setColor(c);
		g.drawLine((int) p[0].x, (int) p[0].y, (int) p[1].x, (int) p[1].y);
	}
}
