/*
 * Outlines a circle of radius pixels centred on p, in colour c.
 */
package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A circle outline around a position.
 */
class Circle extends Paintable {
	Position p;
	int radius;

	public Circle (Position p, int radius, Color c, int lasts) {
		super(c, lasts);
		this.p = p;
		this.radius = radius;
	}

	@Override
	public void paint(Graphics2D g) {
		g.setColor(c);
		// drawOval wants the box corner, hence centre minus radius.
		g.drawOval((int) p.x - radius, (int) p.y - radius, 2 * radius, 2 * radius);
	}
}
