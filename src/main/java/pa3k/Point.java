/*
 * Debug drawing of a coloured cross at a position, drawn by Position.drawCross with size 2.
 */
package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;

class Point extends Paintable {
	Position p;

	public Point (Position p, Color c, int lasts) {
		super(c, lasts);
		this.p = p; 
	}
	
	@Override
	public void paint(Graphics2D g) {
		g.setColor(c);
		p.drawCross(g, 2);
	}	
}
