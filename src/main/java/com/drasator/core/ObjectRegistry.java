/*
 * Process-wide registry that stores objects under numeric ids in the shared weak map, so an id,
 * for example one carried in an Intent extra, can later retrieve the object.
 */
package com.drasator.core;

import android.content.Intent;

import java.util.HashSet;

public class ObjectRegistry {
	private static ObjectRegistry instance = new ObjectRegistry();
	private WeakIdMap<Long> idMap = WeakIdMap.getShared();
	/**
	 * Holds the same Long instances that serve as weak-map keys, keeping those entries reachable
	 * until get or take releases them.
	 */
	private HashSet<Long> usedIds = new HashSet<Long>();

	public static ObjectRegistry getInstance() {
		return instance;
	}


	public long newId() {
		return idMap.nextId().longValue();
	}

	public Object get(long id) {
		return take(id, true);
	}

	/**
	 * With possibleReuse true, the id is dropped from usedIds, after which the entry may be
	 * collected; with false, the entry stays pinned.
	 */
	public Object take(long id, boolean possibleReuse) {
		Object object = idMap.get(id);
		if (possibleReuse) {
			usedIds.remove(id);
		}
		return object;
	}

	public Object getFromIntent(Intent intent, String key) {
		// Long.MIN_VALUE is the default for a missing extra and can never be stored, so a missing
		// extra returns null.
		long id = intent.getLongExtra(key, Long.MIN_VALUE);
		return get(id);
	}

	public Long put(long id, Object obj) {
		if (id == Long.MIN_VALUE) {
			throw new IllegalArgumentException(Long.MIN_VALUE + " cannot be used as a key.");
		}
		Long usedId = Long.valueOf(id);
		usedIds.add(usedId);
		idMap.put(usedId, obj);
		return usedId;
	}

	public Long store(Object obj) {
		return put(newId(), obj);
	}

}
