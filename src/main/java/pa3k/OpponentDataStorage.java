/*
 * Keeps one OpponentBulletReaction per opponent name in a static, lazily created map, so tallies
 * survive between rounds; getBulletsReaction returns the existing entry or stores and returns a
 * fresh zeroed one.
 */
package pa3k;

import java.util.HashMap;
import java.util.Map;

class OpponentDataStorage {
	//for each opponent - kept across rounds
	private static Map<String, OpponentBulletReaction> bulletsReaction;
	
	public static OpponentBulletReaction getBulletsReaction(String name)
	{
		if (bulletsReaction == null)
		{
			bulletsReaction = new HashMap<String, OpponentBulletReaction>();
		}
		
		return getData(name, bulletsReaction);
	}
	
	private static OpponentBulletReaction getData(String name, Map<String, OpponentBulletReaction> map)
	{
		if (map.containsKey(name))
		{
			return map.get(name);
		}
		else
		{
			OpponentBulletReaction obr = new OpponentBulletReaction();
			map.put(name, obr);
			return obr;
		}
	}
	
}
