/*
 * Tests Log's static paint queue. An item above the log level is never queued. A queued arc is
 * drawn on each onPaint until its life ends, and then it leaves the list.
 */
package pa3k;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class LogTest {
	@Test
	void paintsItemsUntilTheirLifeEndsAndQueuesNothingAboveLogLevel() {
		// The list is static and outlives other tests, so it is cleared first for the null check
		// to see only this call.
		Log.list = null;
		Log.paintPoint(4, new Position(10, 10));
		// Level 4 lies above the log level, so the list is never created.
		assertNull(Log.list);

		// A quarter from north to east, on Robocode's graphics whose y points up.
		Log.paintArc(3, new Position(50, 50), 0, Math.PI / 2, 40, Color.RED, 1);
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.translate(0, 100);
		// Flips y so the image's origin sits at the bottom left, as on Robocode's battlefield.
		g.scale(1, -1);
		Log.onPaint(g);
		assertEquals(1, Log.list.size());
		// Image row 35 is field y 65, so (65, 65) on the field lies in the north-east quarter
		// around (50, 50); the north-west and south-east pixels stay empty.
		assertEquals(Color.RED.getRGB(), image.getRGB(65, 35));
		assertEquals(0, image.getRGB(35, 35));
		assertEquals(0, image.getRGB(65, 65));

		// Clearing the pixel shows whether the second onPaint draws the arc again, which it does
		// before dropping it from the list.
		image.setRGB(65, 35, 0);
		Log.onPaint(g);
		assertEquals(Color.RED.getRGB(), image.getRGB(65, 35));
		assertEquals(0, Log.list.size());
	}
}
