/*
 * Per-opponent tally of our bullets it reacted to or ignored.
 */
package pa3k;

class OpponentBulletReaction {
	public int bulletsIgnored;
	public int bulletsReactedTo;
	
	public OpponentBulletReaction()
	{
		bulletsIgnored = 0;
		bulletsReactedTo = 0;
	}
}
