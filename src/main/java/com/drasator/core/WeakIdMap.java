/*
 * Map whose entries are keyed by weakly held ids, with subclasses supplying fresh ids; a shared
 * Long-keyed instance backs ObjectRegistry.
 */
package com.drasator.core;

import java.util.WeakHashMap;

public abstract class WeakIdMap<T> {
	/**
	 * WeakHashMap holds keys weakly, so an entry can disappear once nothing else strongly
	 * references its key object.
	 */
	private WeakHashMap<T, Object> map;
	/**
	 * real type is LongKeyMap
	 */
	private static WeakIdMap<Long> shared = new LongKeyMap();

	protected void reset() {
		this.map = new WeakHashMap<T, Object>();
	}

	public Object get(T id) {
		return map.get(id);
	}

	public T put(T id, Object o) {
		map.put(id, o);
		return id;
	}

	public abstract T nextId();

	public static WeakIdMap<Long> getShared() {
		return shared;
	}

	public static final class LongKeyMap extends WeakIdMap<Long> {

		/**
		 * Ids start after 128, so the first nextId call returns 129.
		 */
		private long counter = 128;

		public LongKeyMap() {
			reset();
		}

		@Override
		public Long nextId() {
			return ++counter;
		}

		@Override
		public Long put(Long id, Object o) {
			// Rejected here as well as in ObjectRegistry.put, which keeps it free as the
			// missing-id value.
			if (id == Long.MIN_VALUE) {
				throw new IllegalArgumentException(Long.MIN_VALUE + " cannot be used as a key");
			}
			return super.put(id, o);
		}
	}

}
