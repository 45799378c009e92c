/*
 * Paints the same circle as Circle, but filled rather than outlined, reusing its position and
 * radius.
 */
package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A filled circle around a position.
 */
class FilledCircle extends Circle {
	public FilledCircle (Position p, int radius, Color c, int lasts) {
		super(p, radius, c, lasts);
	}

	@Override
	public void paint(Graphics2D g) {
		g.setColor(c);
		g.fillOval((int) p.x - radius, (int) p.y - radius, 2 * radius, 2 * radius);
	}
}
