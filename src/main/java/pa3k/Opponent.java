/*
 * Tracks one enemy robot across scans and answers questions about where it was or will be.
 * updateInfo is called on each scan. It pushes heading, velocity, time and computed position into
 * ring buffers of HISTORY entries. It also infers fired bullets from energy drops that known
 * damage doesn't explain, and scores whether the enemy changes acceleration shortly after our
 * shots. The time-indexed getters walk those buffers backwards, returning exact samples, midpoints
 * between samples, or extrapolations past the newest one, and projectPosition builds on them to
 * predict where the enemy will be when a bullet arrives. Hit and miss callbacks pass results on to
 * the two Aiming statistics objects.
 */
package pa3k;

import java.awt.Color;

import robocode.AdvancedRobot;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class Opponent {

	protected String name;

	/**
	 * Parallel ring buffers of HISTORY samples sharing one index; lastIndex holds the slot of the
	 * newest scan, and older scans sit at lower indices modulo HISTORY.
	 */
	protected double[] lastHeading;
	protected double[] lastVelocity;
	protected Position[] lastPosition;
	protected long[] lastTime;
	protected int lastIndex;
	public final static int HISTORY = 40;
	
	/**
	 * Slot of the newest entry in the energy-drop ring buffers below; it advances only when a drop
	 * is recorded.
	 */
	protected int lastEnergyIndex;
	/**
	 * Energy seen at the previous scan, starting at 100; it is the baseline for drop detection.
	 */
	protected double lastEnergy;
	protected double[] lastEnergyDrop;
	protected long[] lastEnergyDropTime;
	
	
	
	protected Aiming selfAiming;	
	protected Aiming opponentAiming;
	
	/**
	 * Energy loss from causes we know of (our bullet damage and amounts passed in by callers),
	 * subtracted before a drop is read as firing and reset to 0 on each scan.
	 */
	protected double solicitedEnergyLost;
	public void giveSolicitedEnergyLost(double energy)
	{
		solicitedEnergyLost += energy;
	}
	
	protected boolean dead;
	/**
	 * Set by death(): a robot that really died stays dead, while one only marked dead for going
	 * unseen counts as alive again once it is scanned.
	 */
	protected boolean died;
	
	/**
	 * Sign of the last non-zero velocity, 1 or -1; a scan at velocity 0 leaves it unchanged.
	 */
	protected int lastDirection;
	
	/**
	 * Power and tick of the last shot inferred from an energy drop.
	 */
	protected double lastBulletEnergy;
	protected long lastBulletTime;
	
	protected OpponentBulletReaction bulletReaction;
	
	/**
	 * Our two most recent bullets aimed at this opponent, set by firedAt; the previous one gates
	 * when the latest is scored for reaction.
	 */
	protected BulletTracking lastBulletFiredAt;
	protected BulletTracking previousBulletFiredAt;	
	
	/**
	 * The bullet last scored for reaction, so each of our bullets is counted at most once.
	 */
	protected BulletTracking lastBulletFiredAtConsidered;
	
	public Opponent (String name, AdvancedRobot robot, Aiming selfAiming, Aiming opponentAiming)
	{
		this.name = name;
		this.lastIndex = 0;
		this.lastEnergyIndex = 0;
		this.lastHeading = new double[HISTORY];
		this.lastVelocity = new double[HISTORY];
		this.lastPosition = new Position[HISTORY];
		this.lastTime = new long[HISTORY];
		this.lastEnergy = 100;
		this.lastEnergyDrop = new double[HISTORY];
		this.lastEnergyDropTime = new long[HISTORY];
		this.lastBulletEnergy = 0;
		this.lastBulletTime = 0;
		// Positions are allocated up front because updateInfo overwrites their x and y in place
		// instead of storing new objects.
		for (int i = 0; i < lastPosition.length; i++)
		{
			lastPosition[i] = new Position();
		}
		lastTime[0] = 0; 
		this.solicitedEnergyLost = 0.0;
		
		this.selfAiming = selfAiming;
		this.opponentAiming = opponentAiming;
		
		this.lastDirection = 1;
		
		this.dead = false;
		this.died = false;
		
		// Reaction counts come from a map keyed by name, so a new Opponent with the same name
		// continues the same tallies.
		this.bulletReaction = OpponentDataStorage.getBulletsReaction(name);	
		
		this.lastBulletFiredAt = null;
		this.previousBulletFiredAt = null;
		
		this.lastBulletFiredAtConsidered = null;
	}
	
	/**
	 * Returns the number of ticks since the last scan; bigger means scan it sooner. Returns -1
	 * once dead. More than 14 ticks unseen marks the opponent dead until it is scanned again.
	 */
	public int getScanPriority (long time)
	{		
		if (dead)
			return -1;
		
		int last = (int) (time - getLastTime());
		
		if (last > 14)
		{
			dead = true;
			return -1;
		}
		
		return last;
	}
	
	/**
	 * Shifts the latest bullet to previous; updateInfo reads both when scoring reactions.
	 */
	public void firedAt (BulletTracking bullet)
	{
		previousBulletFiredAt = lastBulletFiredAt; 
		lastBulletFiredAt = bullet;		
	}
	
	//my bullet hit this opponent; counted as a full hit only if it was aimed at this opponent
	public void bulletHit (BulletTracking bullet)
	{		
		// Identity check: a bullet aimed at someone else counts only as a possible hit for our
		// aiming, but its damage is still added to the known loss so the drop is not read as
		// firing.
		if (bullet.getTargetOpponent() == this)
		{
			selfAiming.hit(bullet);	
		}
		else
		{
			selfAiming.possibleHit(bullet);
		}
		this.solicitedEnergyLost += bullet.getDamage();
	}
	
	//might have hit, but didn't damage (i.e. might have hit other opponent) - only count as possible
	public void bulletPossibleHit (BulletTracking bullet)
	{
		assert(bullet.getTargetOpponent() == this);
		
		selfAiming.possibleHit(bullet);
	}
	
	//bullet hasn't hit this (or any other opponent)
	public void bulletMiss (BulletTracking bullet)
	{
		selfAiming.miss(bullet);
	}
	
	/**
	 * Ticks since the newest scan.
	 */
	public long lastSeen (long time)
	{
		return (time - lastTime[lastIndex]);
	}
	
	public BulletTracking updateInfo(ScannedRobotEvent event, double absBearing, Position selfPosition)
	{
		// Ticks since the previous scan; further down it must be exactly 1 for an energy drop to
		// count.
		long delta = event.getTime()-lastTime[lastIndex];
		if (delta > 1)
		{
			Log.log(3, event.getTime() + ": " + (delta - 1) + " scan(s) skipped");
		}
		
		lastIndex++;
		lastIndex %= HISTORY;
		
		lastHeading[lastIndex] = event.getHeadingRadians();
		lastVelocity[lastIndex] = event.getVelocity();
		
		if (lastVelocity[lastIndex] > 0)
		{
			lastDirection = 1;
		}
		if (lastVelocity[lastIndex] < 0)
		{
			lastDirection = -1;
		}
		
		lastTime[lastIndex] = event.getTime();
		// A scan revives an opponent marked dead for going unseen, but not one that died.
		dead = died;
		
		// Robocode bearings run clockwise from north, so sine gives the x offset and cosine the y
		// offset from our own position.
		lastPosition[lastIndex].x = selfPosition.x  + Math.sin(absBearing) * event.getDistance();
		lastPosition[lastIndex].y = selfPosition.y + Math.cos(absBearing) * event.getDistance();
		
		lastPosition[lastIndex].correctForWalls();
		
		// Our latest bullet is scored once, and only after the previous bullet's ETA at the new
		// position has passed by more than a tick, so a reaction to the older bullet is not
		// credited to this one.
		if (lastBulletFiredAt != null && lastBulletFiredAt != lastBulletFiredAtConsidered && (previousBulletFiredAt == null || previousBulletFiredAt.getETA(lastPosition[lastIndex]) + 1 < event.getTime()))
		{			
			long deltaT = lastTime[lastIndex] - lastBulletFiredAt.getTime();
			
			// Reactions are looked for 2 to 4 ticks after the shot.
			if (deltaT >= 2 && deltaT <= 4)
			{
				try
				{
					// A reaction is a change in acceleration: velocities 8, 8, 8 give 0 and 0 and
					// count as ignored, while 8, 8, 6 give -2 against 0 and count as reacted. If
					// an earlier tick can't be looked up, the catch is taken and the bullet is
					// still marked considered.
					if ((lastVelocity[lastIndex] - getLastVelocity(lastTime[lastIndex]-1))
							!= (getLastVelocity(lastTime[lastIndex]-1) - getLastVelocity(lastTime[lastIndex]-2)))
					{
						Log.log(3, name + " is reacting to fired bullet, delta t: " + deltaT);
						bulletReaction.bulletsReactedTo++;
					}
					else
					{
						bulletReaction.bulletsIgnored++;
						Log.log(3, "Bullet ignored");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			
				lastBulletFiredAtConsidered = lastBulletFiredAt;
			}
		}
		
		
		// Only a drop between consecutive scans can be pinned to one tick. Example: energy 50
		// before, 46 now and 3 known damage give a drop of 1.0.
		if (event.getEnergy() + solicitedEnergyLost < lastEnergy && delta == 1)
		{
			lastEnergyIndex++;
			lastEnergyIndex %= HISTORY;			
			lastEnergyDrop[lastEnergyIndex] = lastEnergy - event.getEnergy() - solicitedEnergyLost;
			lastEnergyDropTime[lastEnergyIndex] = event.getTime();
			
			//only drops within the bullet power range can be a fired bullet
			if (lastEnergyDrop[lastEnergyIndex] >= Rules.MIN_BULLET_POWER - 0.01 && lastEnergyDrop[lastEnergyIndex] <= Rules.MAX_BULLET_POWER + 0.01)
			{				
				//check if it's a wall collision - wall hit damage for velocity 1 to 8
				boolean wallHit = false;
				for (int velocity = 1; velocity <= 8; velocity++)
				{
					double wallHitDamage = Rules.getWallHitDamage(velocity);
					if (lastEnergyDrop[lastEnergyIndex] >= wallHitDamage - 0.01 
							|| lastEnergyDrop[lastEnergyIndex] <= wallHitDamage + 0.01)
					{
						wallHit = true;
						break;
					}
				}
				
				if (wallHit && (!(lastPosition[lastIndex].getWallDistance() < 20  && (Rules.getGunHeat(lastBulletEnergy) / 0.1 > event.getTime() - lastBulletTime + 2))))
				{				
					lastEnergy = event.getEnergy();
					solicitedEnergyLost = 0;					
										
					// The drop is taken as the bullet power, fired the tick before this scan; the
					// returned tracking object reports the shot, while scans with no inferred shot
					// return null.
					lastBulletEnergy = lastEnergyDrop[lastEnergyIndex];
					lastBulletTime = event.getTime() - 1;					
							
					lastPosition[lastIndex].check();							
					return new BulletTracking(lastBulletEnergy, lastBulletTime);
				}
			}															
		}
	
		// Reached by every scan without an inferred shot; it clears the known loss and moves the
		// energy baseline.
		solicitedEnergyLost = 0;
		lastEnergy = event.getEnergy();
				
		lastPosition[lastIndex].check();							
		
		return null;
	}
	
	/**
	 * Walks back from the newest scan. An exact tick returns the stored object itself, so changing
	 * it changes the history. A tick between two scans gives their midpoint whatever the gap, and
	 * a tick after the newest scan is extrapolated from its velocity and heading. A tick older
	 * than all HISTORY entries throws, and a dead opponent stays at its last position.
	 */
	public Position getLastPosition (long time) throws Exception
	{
		if (dead && time >= lastTime[lastIndex])
		{
			return lastPosition[lastIndex];
		}
		
		lastPosition[lastIndex].check();
		
		int index = lastIndex;
		
		for (int i = 0; i < HISTORY; i++)
		{
			if (lastTime[index] == time)
			{
				return lastPosition[index];
			}
			
			if (lastTime[index] < time)
			{
				if (i > 0)
				{
					//between two scans, interpolate
					return lastPosition[index].getAverage (lastPosition[(index + 1) % HISTORY]);
				}
				else
				{
					Position result = new Position (lastPosition[index]);
										
					result.modify(time - lastTime[index], lastVelocity[index], lastHeading[index]);
					result.check();
					return result;
				}
			}
			else
			{
				index = (index + HISTORY - 1) % HISTORY;
			}					
		}
		
		throw new Exception();
	}
	
	/**
	 * Same walk as getLastPosition; past the newest scan it continues the per-tick turn seen
	 * between the last two scans, e.g. 1.0 rad at tick 10 and 1.1 at tick 11 give 1.3 at tick 13.
	 */
	public double getLastHeading (long time) throws Exception
	{
		if (dead && time >= lastTime[lastIndex])
		{
			return lastHeading[lastIndex];
		}
		
		int index = lastIndex;
		
		for (int i = 0; i < HISTORY; i++)
		{
			if (lastTime[index] == time)
			{
				return lastHeading[index];
			}
			
			if (lastTime[index] < time)
			{
				if (i > 0)
				{
					int prev = index;
					int next = (index+1)%HISTORY;
					// Heading between two scans: halfway along the shorter turn between them.
					return Utils.normalAbsoluteAngle(lastHeading[prev] + Utils.normalRelativeAngle(lastHeading[next] - lastHeading[prev]) / 2.0);
				}
				else
				{
					int prev = (index + HISTORY - 1) % HISTORY;
					int next = index;										
					return Utils.normalAbsoluteAngle(lastHeading[next] + ((Utils.normalRelativeAngle(lastHeading[next]-lastHeading[prev]) * (time - lastTime[next])) / (lastTime[next] - lastTime[prev])));										
				}
			}
			else
			{
				index = (index + HISTORY - 1) % HISTORY;
			}					
		}
		
		throw new Exception();
	}
	
	/**
	 * Same walk as getLastHeading: the mean of the two neighbouring samples between scans, and a
	 * straight-line extension past the newest one, e.g. 6 at tick 10 and 7 at tick 11 give 8 at
	 * tick 12.
	 */
	public double getLastVelocity (long time) throws Exception
	{
		if (dead && time >= lastTime[lastIndex])
		{
			return lastVelocity[lastIndex];
		}
		
		
		int index = lastIndex;
		
		for (int i = 0; i < HISTORY; i++)
		{
			if (lastTime[index] == time)
			{
				return lastVelocity[index];
			}
			
			if (lastTime[index] < time)
			{
				if (i > 0)
				{
					int prev = index;
					int next = (index+1)%HISTORY;
					return (lastVelocity[prev] + lastVelocity[next]) / 2.0;
				}
				else
				{
					int prev = (index + HISTORY - 1) % HISTORY;
					int next = index;										
					return lastVelocity[next] + ((lastVelocity[next]-lastVelocity[prev]) * (time - lastTime[next])) / (lastTime[next] - lastTime[prev]);										
				}
			}
			else
			{
				index = (index + HISTORY - 1) % HISTORY;
			}					
		}
		
		throw new Exception();
	}
	
	//opponent's bullet missed me
	public void bulletMissedMe(BulletTracking bt)
	{
		if (opponentAiming != null)
		{
			opponentAiming.miss(bt);
		}
	}
	
	//opponent's bullet hit me
	public void bulletHitMe(BulletTracking bt)
	{
		if (opponentAiming != null)
		{
			opponentAiming.hit(bt);
		}
	}
	
	/**
	 * Marks the opponent permanently dead (see died) and logs both aiming statistics.
	 */
	public void death()
	{
		dead = true;
		died = true;
		Log.log(1, "Opponent " + this + " died");
		
		Log.log(1, "Opponents aming:");
		if (opponentAiming != null)
		{
			opponentAiming.dumpStats();
		}
		
		Log.log(1, "Our aming at opponent:");
		selfAiming.dumpStats();

	}
	
	public double getMaxVelocity()
	{
		//out of energy - disabled, can't move
		if (lastEnergy != 0)
		{
			return Rules.MAX_VELOCITY;
		}
		else
		{
			return 0.01;
		}
	}
	
	public Aiming getSelfAiming()
	{
		return selfAiming;
	}
	
	public Aiming getOpponentAiming()
	{
		return opponentAiming;
	}
	
	public long getLastTime()
	{
		return lastTime[lastIndex];
	}
	
	public Position getLastPosition()
	{
		return lastPosition[lastIndex];
	}
	
	public double getLastEnergy()
	{
		return lastEnergy;
	}
	
	public double getLastHeading()
	{
		return lastHeading[lastIndex];
	}
	
	public double getLastVelocity()
	{
		return lastVelocity[lastIndex];
	}
	
	public String toString()
	{
		return name;
	}
	
	//opponent's bullet might have hit me
	public void bulletPossibleHitMe(BulletTracking bt)
	{
		if (opponentAiming != null)
		{
			opponentAiming.possibleHit(bt);
		}
	}
	
	/**
	 * Predicts where the opponent will be when a bullet fired from firedFrom at bulletVelocity
	 * arrives. It steps one tick at a time with the velocity, heading and turn rate read at time.
	 * Speed stays constant, the turn rate is clamped each step, and a wall collision ends the
	 * projection. If the history lacks time or time-1, the last scanned position is returned
	 * unmoved.
	 */
	public Position projectPosition (Position firedFrom, double bulletVelocity, long time, int gap)
	{		
		Position opponentProjection = new Position(getLastPosition());	
		double opponentVelocity = 0;
		double opponentHeading = 0;
		double opponentTurnRate = 0;
		
		try
		{
			opponentVelocity = getLastVelocity(time);
			opponentHeading = getLastHeading(time);
			//here time-1 can throw exception if position history is expired
			opponentTurnRate = Utils.normalRelativeAngle(getLastHeading(time) - getLastHeading(time-1L));
		}
		catch (Exception e)
		{
			Thread.dumpStack();
			return opponentProjection;
		}
		
		assert (!Double.isNaN(opponentVelocity));
		assert (!Double.isNaN(opponentHeading));
		assert (!Double.isNaN(opponentTurnRate));
		
		// The bound is recomputed each pass from the moving projection; at a fixed 400 units,
		// bullet speed 14 and gap 0 it allows i below 27.57, i.e. 28 steps.
		for (int i = 0; i < firedFrom.distance(opponentProjection) / bulletVelocity - 1 - gap; i++)
		{
			if (opponentVelocity != 0)
			{
				Position last = new Position (opponentProjection);
				opponentProjection.modify(1, opponentVelocity, opponentHeading);
				// The wall check is given the direction of travel, which is the heading plus π
				// when moving backwards.
				if (opponentProjection.adjustForWalls(last, 1, null, 0, opponentVelocity < 0 ? Utils.normalAbsoluteAngle(opponentHeading + Math.PI) : opponentHeading))				
				{
					opponentProjection.check();
					break;
				}
			}
			
			Log.paintPoint(3, opponentProjection, Color.WHITE);
			
			//turn rate is limited by the current velocity
			double maxTurnRate = Math.abs(Rules.getTurnRateRadians(Math.abs(opponentVelocity)));
			
			// Example: at speed 8 the limit is 4 degrees per tick, so a 6 degree turn rate is cut
			// to 4.
			if (opponentTurnRate > maxTurnRate)
				opponentTurnRate = maxTurnRate;
			if (opponentTurnRate < -maxTurnRate)
				opponentTurnRate = -maxTurnRate;
			
			opponentHeading = Utils.normalAbsoluteAngle(opponentHeading + opponentTurnRate);				
		}
		
		return opponentProjection;
	}
	
	public int getLastDirection()
	{
		return lastDirection;
	}
	
	/**
	 * Change in velocity from the tick before the newest scan to the newest scan; 0 if the earlier
	 * tick can't be looked up.
	 */
	public double getVelocityDelta()
	{	
		long time = getLastTime();
		
		try
		{
			return getLastVelocity(time) - getLastVelocity(time-1L);
		}
		catch (Exception e)
		{
			return 0;
		}
	}
	
	/**
	 * Counts ticks back from time until the velocity differs, e.g. 8 at ticks 100, 99 and 98 and 6
	 * at 97 gives 3. It returns 10000 when no change shows within HISTORY ticks or a lookup
	 * throws.
	 */
	public long getLastSpeedChange(long time)
	{
		long checked = time;
		
		try
		{
			double currentSpeed = getLastVelocity(checked);
			
			for (int i = 0; i < Opponent.HISTORY; i++)
			{
				checked--;	
				if (currentSpeed != getLastVelocity(checked))
				{
					return time - checked;
				}
			}
		}
		catch (Exception e)
		{
			return 10000;
		}
			
		return 10000;
	}
	
	//time elapsed since the last registered energy drop
	public long getLastEnergyDrop(long time)
	{
		// A stored tick of 0 doubles as never recorded, giving Long.MAX_VALUE.
		if (lastEnergyDropTime[lastEnergyIndex] == 0)
		{
			return Long.MAX_VALUE;
		}
		else
		{
			return time - lastEnergyDropTime[lastEnergyIndex];
		}
	}	
	
	//true until 5 bullets were observed, then only if the opponent reacted to more than 20% of them
	public boolean isMovementBasedOnFiring()
	{
		// Example: 10 bullets with 2 reacted to gives exactly 0.2, which is not above the
		// threshold, so the result is false.
		if (bulletReaction.bulletsIgnored + bulletReaction.bulletsReactedTo < 5)
			return true;
				
		return bulletReaction.bulletsReactedTo / (double)(bulletReaction.bulletsIgnored + bulletReaction.bulletsReactedTo) > 0.2;
	}
	
	public boolean isDead()
	{
		return dead;
	}
	
}
