/*
 * Checks Position and AngleUtils against Robocode's conventions. Headings run clockwise from
 * north, and a robot's centre must stay 18 from each wall of the 800 by 600 field. Probe points
 * are steered around walls and escape positions land on both sides of a shot line. Angle
 * differences are signed and wrap the short way round north.
 */
package pa3k;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Position and AngleUtils on the 800 x 600 field the tests run on.
 */
class GeometryTest {
	@Test
	void directionsAndMovesFollowRobocodeHeadings() {
		Position p = new Position(100, 100);
		// North is 0 and east π/2; west comes out as 3π/2 rather than -π/2, so directions lie
		// between 0 and 2π.
		assertEquals(0, p.getDirectionTo(new Position(100, 200)), 1e-9);
		assertEquals(Math.PI / 2, p.getDirectionTo(new Position(200, 100)), 1e-9);
		assertEquals(3 * Math.PI / 2, p.getDirectionTo(new Position(0, 100)), 1e-9);
		// The first two arguments multiply: 2 × 5 = 10 units due east, taking x from 100 to 110
		// with y unchanged.
		p.modify(2, 5, Math.PI / 2);
		assertEquals(110, p.x, 1e-9);
		assertEquals(100, p.y, 1e-9);
	}

	@Test
	void wallCorrectionKeepsRobotCentreInside() {
		Position outside = new Position(5, 590);
		outside.correctForWalls();
		// 18 is half a robot's 36-unit width: x 5 rises to 18 and y 590 falls to 600 - 18 = 582.
		assertEquals(18, outside.x);
		assertEquals(582, outside.y);
		assertTrue(outside.isWallCorrected());
		Position inside = new Position(100, 100);
		inside.correctForWalls();
		assertFalse(inside.isWallCorrected());
	}

	@Test
	void probeTurnsAwayFromWallInGivenDirection() {
		Position from = new Position(400, 60);
		Position clockwise = new Position(from);
		// 80 units due south of (400, 60) would end at y -20, below the bottom wall, so the probe
		// has to be adjusted.
		clockwise.modify(1, 80, Math.PI);
		assertTrue(clockwise.adjustForWalls(from, 1, null, 0, Math.PI));
		// With direction 1 the probe swings west and stays 80 from its start; with -1 it swings
		// east.
		assertTrue(clockwise.y >= 18 && clockwise.x < 400);
		assertEquals(80, from.distance(clockwise), 1e-9);
		Position counterclockwise = new Position(from);
		counterclockwise.modify(1, 80, Math.PI);
		assertTrue(counterclockwise.adjustForWalls(from, -1, null, 0, Math.PI));
		assertTrue(counterclockwise.y >= 18 && counterclockwise.x > 400);
		Position clear = new Position(400, 300);
		// (400, 300) is clear of every wall, so nothing is adjusted and false comes back.
		assertFalse(clear.adjustForWalls(from, 1, null, 0, 0));
	}

	@Test
	void escapePositionsLieOnBothSidesAndStopAtWalls() {
		Position source = new Position(400, 20);
		Position target = new Position(400, 300);
		double line = source.getDirectionTo(target);
		Position positive = target.computeEscapePosition(0, 0, source, 11, 1, 8, 0);
		Position negative = target.computeEscapePosition(0, 0, source, 11, -1, 8, 0);
		// The source is 280 south of the target; each escape direction must lie more than 0.3
		// radians off the shot line, on the side its sign gives.
		assertTrue(AngleUtils.difference(source.getDirectionTo(positive), line) > 0.3);
		assertTrue(AngleUtils.difference(source.getDirectionTo(negative), line) < -0.3);
		// A target already running to one side reaches farther on it.
		Position running = target.computeEscapePosition(8, Math.PI / 2, source, 11, 1, 8, 0);
		// Given speed 8 and heading π/2, the target is already moving east, so its positive escape
		// ends farther east than the standing target's.
		assertTrue(running.x > positive.x);

		Position atWall = new Position(770, 300).computeEscapePosition(0, 0, new Position(770, 20), 11, 1, 8, 0);
		// From x 770 the escape runs into the east wall and stops at 800 - 18 = 782, flagged as
		// corrected.
		assertEquals(782, atWall.x, 1e-9);
		assertTrue(atWall.isWallCorrected());
	}

	@Test
	void angleDifferenceWrapsAndAlignmentFollowsShortArc() {
		// 0.1 - 6.2 = -6.1 wraps by 2π to about 0.18, positive because going from 6.2 to 0.1
		// crosses north clockwise.
		assertEquals(0.1 - 6.2 + 2 * Math.PI, AngleUtils.difference(0.1, 6.2), 1e-9);
		assertEquals(6.2 - 0.1 - 2 * Math.PI, AngleUtils.difference(6.2, 0.1), 1e-9);
		// 6.2 and 0.05 lie about 0.13 apart across north, within the allowance 0.2.
		assertTrue(AngleUtils.checkAlignment(6.2, 0.05, 0.2));
		assertTrue(AngleUtils.checkAlignment(0.3, 0.2, 0.1));
		assertFalse(AngleUtils.checkAlignment(0.1, 0.4, 0.3));
	}
}
