/*
 * Collects debug drawings and console messages, and drops any whose level is above a static
 * threshold. The threshold starts at 3 and myNameIs sets it to 0. Each paint method builds a shape
 * from the given positions and appends it to one shared list, which is created on first use.
 * onPaint draws every entry in that list. An entry whose shouldLast returns false is removed, but
 * it is still drawn that one last time. log prints the message after the caller's simple class
 * name and method name, both read from the current stack trace.
 */
package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

public class Log {
	/**
	 * Stays null until the first paint call that passes the level check; onPaint does nothing
	 * while it is null.
	 */
	public static ArrayList<Paintable> list = null;
	
	// Only messages with a level up to logLevel are logged or painted
	private static int logLevel = 3;
	
	// Should be called early, will set log level to 0 if the robot name contains a space
	public static void myNameIs(String name) {
		// Only ever lowers the threshold, so afterwards only level 0 messages and drawings get
		// through.
		if(name.contains(" "))
			logLevel = 0;
	}
	
	public static void onPaint(Graphics2D g) {
		if(list != null)
			for(int i=0;i<list.size(); i++) {
				Paintable p = list.get(i);
				// Removing shifts later entries down one slot, so i-- keeps the next entry from
				// being skipped; p itself is still painted below this one last time.
				if(!p.shouldLast()) {
					list.remove(p);
					i--;
				}
				
				p.paint(g);
			}
	}
	
	public static void paintArc(int level, Position center, double startAngle, double span, double radius, Color color) {
		paintArc(level, center, startAngle, span, radius, color, 9);
	}
	
	public static void paintArc(int level, Position center, double startAngle, double span, double radius, Color color, int lifeSpan) {
		if(level > logLevel)
			return;
		
		Position start = new Position(center);
		Position end = new Position(center);
		// The arc is handed its center plus two rim points at radius, along startAngle and along
		// startAngle + span.
		start.modify(1, radius, startAngle);
		end.modify(1, radius, startAngle + span);
		
		if(list == null)
			list = new ArrayList<Paintable>();

		list.add(new Arc(new Position[] {center, start, end}, color, lifeSpan));
	}

	public static void paintLine(int level, Position source, double angle, Color color, int lifeSpan) {
		if(level > logLevel)
			return;

		Position start = new Position(source);
		Position end = new Position(source);
		// The line runs 1000 units from the source along angle.
		end.modify(1, 1000, angle);
		
		if(list == null)
			list = new ArrayList<Paintable>();

		list.add(new Line(new Position[] {start, end}, color, lifeSpan));
	}

	public static void paintLine(int level, Position start, Position end, Color color, int lifeSpan) {
		if(level > logLevel)
			return;
		
		Position my_start = new Position(start);
		Position my_end = new Position(end);
		
		if(list == null)
			list = new ArrayList<Paintable>();

		list.add(new Line(new Position[] {my_start, my_end}, color, lifeSpan));
	}

	public static void paintPoint (int level, Position position) {
		paintPoint(level, position, Color.WHITE);
	}

	public static void paintPoint (int level, Position position, Color color) {
		// Points made through the shorter overloads get a lifeSpan of 0.
		paintPoint(level, position, color, 0);
	}
	
	public static void paintPoint (int level, Position position, Color color, int lifeSpan) {
		if (level > logLevel) {
			return;
		}
		
		if(list == null)
			list = new ArrayList<Paintable>();
		
		list.add(new Point(new Position(position), color, lifeSpan));
	}

	public static void paintFilledCircle(int level, Position position, int size, Color color, int lifeSpan) {
		if(level > logLevel)
			return;
		
		if(list == null)
			list = new ArrayList<Paintable>();
		
		list.add(new FilledCircle(position, size, color,lifeSpan));
	}

	public static void paintCircle(int level, Position position, int size, Color color, int lifeSpan) {
		if(level > logLevel)
			return;
		
		if(list == null)
			list = new ArrayList<Paintable>();
		
		list.add(new Circle(position, size, color,lifeSpan));		
	}
	
	public static void log(int level, String str) {
		if(level > logLevel)
			return;
		
		// For a direct call, index 0 is getStackTrace, 1 is log itself and 2 is the method that
		// called log.
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// Keeps the last dot-separated part, so a caller in pa3k.Gun.turn prints as "Gun.turn():
		// message".
		String[] bits = stack[2].getClassName().split("\\.");

		System.out.println(bits[bits.length - 1] + '.'  + stack[2].getMethodName() + "(): " + str);
	}
}
