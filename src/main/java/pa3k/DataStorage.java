package pa3k;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Hit, miss and possible-hit lists of each opponent, ours at it and its at us. Static, so the
 * lists survive across rounds as long as the class stays loaded.
 */
class DataStorage {
	//for each opponent - kept across rounds
	private static Map<String, AbstractList<BulletTracking>> outgoingHits = new HashMap<String, AbstractList<BulletTracking>>();
	/**
	 * One map per list kind, keyed by opponent name. A name's list is created the first time it is
	 * asked for.
	 */
	private static Map<String, AbstractList<BulletTracking>> outgoingMisses = new HashMap<String, AbstractList<BulletTracking>>();
	private static Map<String, AbstractList<BulletTracking>> outgoingPossibleHits = new HashMap<String, AbstractList<BulletTracking>>();
	private static Map<String, AbstractList<BulletTracking>> incomingHits = new HashMap<String, AbstractList<BulletTracking>>();
	private static Map<String, AbstractList<BulletTracking>> incomingMisses = new HashMap<String, AbstractList<BulletTracking>>();
	private static Map<String, AbstractList<BulletTracking>> incomingPossibleHits = new HashMap<String, AbstractList<BulletTracking>>();

	/**
	 * Each getter returns the stored list itself, so whatever callers add to it stays there for
	 * later rounds.
	 */
	public static AbstractList<BulletTracking> getOutgoingHits(String name)
	{
		return getData(name, outgoingHits);
	}

	public static AbstractList<BulletTracking> getOutgoingMisses(String name)
	{
		return getData(name, outgoingMisses);
	}

	public static AbstractList<BulletTracking> getOutgoingPossibleHits(String name)
	{
		return getData(name, outgoingPossibleHits);
	}

	public static AbstractList<BulletTracking> getIncomingHits(String name)
	{
		return getData(name, incomingHits);
	}

	public static AbstractList<BulletTracking> getIncomingMisses(String name)
	{
		return getData(name, incomingMisses);
	}

	public static AbstractList<BulletTracking> getIncomingPossibleHits(String name)
	{
		return getData(name, incomingPossibleHits);
	}

	/**
	 * An unknown name gets a fresh empty list.
	 */
	private static AbstractList<BulletTracking> getData(String name, Map<String, AbstractList<BulletTracking>> map)
	{
		// The new list is stored before it is returned, so every later call for the same name gets
		// this same list.
		if (!map.containsKey(name))
		{
			map.put(name, new ArrayList<BulletTracking>());
		}
		return map.get(name);
	}
}
