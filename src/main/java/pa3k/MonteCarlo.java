/*
 * Learns how the target moves as transitions between a fixed set of states and runs simulations of
 * its future position. Both the states and the sample count are static, so every instance reads
 * and adds to the same statistics. setTarget picks whose movement is learned. Each turn, while the
 * target counts as active, the current state reports a transition; the code follows it and raises
 * its likelihood, or raises the state's no-change likelihood. Still-valid simulations are then
 * advanced, invalid ones dropped, and new ones added. simulatePosition gives each simulation's
 * predicted position for a given bullet speed.
 */
package pa3k;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import robocode.AdvancedRobot;
import robocode.KeyEvent;
import robocode.Rules;

public class MonteCarlo extends RobotModule {
	protected Tracking tracking;
	protected Opponent target;
	protected SelfTracking selfTracking;
	// Array of states, shared among all MonteCarlo objects:
	protected static State[] states = null;
	// Total number of state examinations:
	protected static long samples = 0;

	// State we were on during last turn:
	protected State currentState;
	// Last velocity of our opponent:
	protected double lastVelocity;
	
	// List of currently ran simulations:
	protected List<Simulation> simulations;
	
	public MonteCarlo(AdvancedRobot robot, Tracking tracking, SelfTracking selfTracking) {
		super(robot);
		this.selfTracking = selfTracking;
		this.tracking = tracking;
		lastVelocity = 0;
		if(states == null) {
			// Two sets of eight states
			states = new State[8 * 2];
			// The first set fills indices 0-7 with arguments 0..7 and false; the second fills 8-15
			// with 1..8 and true.
			for(int i=0;i<8;i++)
				states[i] = new StateMomentumDirectionKeep(i, false);
			for(int i=1;i<=8;i++)
				states[7 + i] = new StateMomentumDirectionKeep(i, true);
		}
		currentState = states[0];
		simulations = new LinkedList<Simulation>();
	}

	@Override
	public void init() {
	}

	@Override
	public void turn() {
		long turn = robot.getTime();
		BulletTracking firstBullet = null;
		
		if(target != null && tracking.getOwnBullets().size() > 0)
			firstBullet = tracking.getOwnBullets().getFirst();

		// Learns after tick 5: always before tick 40, later only once the first own bullet's ETA
		// to the target's last position is at or before now, e.g. turn 100 with ETA 98 learns, ETA
		// 105 does not.
		if(target != null && turn > 5 && (turn < 40 || (firstBullet != null && firstBullet.getETA(target.getLastPosition()) <= turn))) {
			// Opponent active:
			boolean changeP = false;
			try {
				double lastVel = target.getLastVelocity();
				// A sign flip against the last nonzero velocity, so 8, 0, -2 counts as a reversal
				// at -2 because zero is never stored.
				changeP = (this.lastVelocity > 0 && lastVel < 0) || (this.lastVelocity < 0 && lastVel > 0);
				if(lastVel != 0)
					this.lastVelocity = lastVel; 
				long lastSpeedChange = target.getLastSpeedChange(turn-1);
				// These three are always passed as zero.
				long boardEdgeTime = 0, prevBoardEdgeTime = 0;
				double turnChangeX = 0;
				Position newPos = new Position(target.getLastPosition());
				// Projects 140 units along the direction of travel; zero velocity counts as
				// backward, so the check then looks behind the heading.
				newPos.modify(1, 140 * (target.getLastVelocity() > 0 ? 1 : -1), target.getLastHeading());
				boolean boardEdge = !newPos.isInBattlefield();
				Change change = currentState.amIStillHere(robot, selfTracking, target, turn, states, changeP, lastSpeedChange, boardEdge, boardEdgeTime, prevBoardEdgeTime, turnChangeX);
				samples++;
				if(change != null) {
					// Change states
					if(!change.checkConsistency(currentState))
					{
						Log.log(2, "Inconsistent change: " + change);
						// The inconsistent change is deleted from the state but is still followed
						// and credited below.
						currentState.deleteChange(change);
					}
					currentState = change.getTargetState();
					change.increaseLikelihood();
				} else {
					// No transition we defined was fulfilled
					assert(false);
					currentState.increaseNoChangeLikelihood(lastSpeedChange, boardEdge, boardEdgeTime, prevBoardEdgeTime, turnChangeX);
				}
			} catch(Exception e) {
				e.printStackTrace();
				assert(false);
			}

			Position bulletStart = new Position(robot);
			Iterator<Simulation> itr = simulations.iterator();
			while (itr.hasNext()) {
				Simulation sim = itr.next();
				// Simulations are advanced with the speed of a 1.8 power bullet, 20 - 3 * 1.8 =
				// 14.6.
				if(!sim.isStillValid(turn, currentState, changeP)) {
					itr.remove();
				} else {
					// Move simulation
					sim.expectedPosition(states, turn, Rules.getBulletSpeed(1.8), bulletStart, target);
				}
			}
			
			createSimulations(turn, bulletStart);
			
			// Every 20 active ticks the statistics are logged at level 4.
			if(turn % 20 == 0) {
				dumpData();
			}
		}
	}
	
	protected void createSimulations(long turn, Position bulletStart) {
		int created = 0;
		// Tops the pool up toward 15, adding at most 5 per call: 12 existing gives 3 new, and an
		// empty pool reaches 15 after three calls.
		for(int i=simulations.size(); i<15 && created < 5; i++, created++) {
			Simulation sim = new Simulation(states, currentState, turn, Rules.getBulletSpeed(1.8), bulletStart, target);
			simulations.add(sim);
		}
	}

	/**
	 * Learns and simulates target, the gun's target (null for none), from now on. Simulations of the
	 * previous one are dropped and new ones start from the state target is in.
	 */
	public void setTarget(Opponent target) {
		// Repeating the same target keeps its simulations; a new one clears them and restarts from
		// the state findCurrent picks.
		if(target == this.target)
			return;
		this.target = target;
		simulations.clear();
		if(target == null)
			return;
		lastVelocity = target.getLastVelocity();
		long turn = robot.getTime();
		currentState = currentState.findCurrent(target, turn, states);
		createSimulations(turn, new Position(robot));
	}
	
	public Position[] simulatePosition(double bulletSpeed, Position start) {
		// One entry per simulation, so the array is empty when there are none.
		Position[] ret = new Position[simulations.size()];
		long turn = robot.getTime();

		Iterator<Simulation> itr = simulations.iterator();
		for(int i=0;i<ret.length;i++) {
			Simulation sim = itr.next();
			// Predicts for the next turn with the caller's bullet speed, not the fixed 14.6 that
			// turn() uses.
			ret[i] = sim.expectedPosition(states, turn + 1, bulletSpeed, start, target);
		}

		return ret;		
	}
	
	public void dumpData() {
		for(State s : states) {
			Log.log(4, s + ":");
			Log.log(4, "  stay: " + s.getLikelihood());
			s.dumpChanges();
		}	
		
	}
	
	public void onOkey(KeyEvent event) {
		dumpData();
	}
	
	public long getSamples() {
		return samples;
	}
}
