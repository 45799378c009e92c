/*
 * Base for debug drawings holding a colour and a lifetime counted in calls to shouldLast.
 */
package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;

abstract class Paintable {
	protected Color c;
	protected int lasts;
	
	public Paintable (Color c, int lasts)
	{
		this.c = c;
		this.lasts = lasts;
	}
	
	abstract public void paint (Graphics2D g);
	
	public boolean shouldLast()
	{
		// Post-decrement: lasts of 2 gives true, true, then false.
		if (lasts-- <= 0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
