/*
 * Holds a random play order over playlist indices, with a cursor into it. The start index, if any,
 * is pinned first and the rest are shuffled. The cursor stays at -1 until markPlayed places it,
 * and next and previous read its neighbours, returning -1 past either end.
 */
package com.media.playback;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ShuffleOrder {
	private static class ShuffleEntry {
		int index;
		Object itemId;

		ShuffleEntry(int index, Object itemId) {
			this.index = index;
			this.itemId = itemId;
		}
	}

	private List<ShuffleEntry> entries;
	private int position;

	@SuppressWarnings("unused")
	private ShuffleOrder() {
	}

	public ShuffleOrder(MediaPlaylist playlist, int position) {
		build(playlist, position);
		// Places the cursor on the pinned first entry, since the cursor -1 plus one is 0.
		if (position >= 0)
			markPlayed(position);
	}

	private void build(MediaPlaylist playlist, int position) {
		final int count = playlist.getCount();
		List<ShuffleEntry> shuffle = new ArrayList<ShuffleEntry>(count);
		for (int i = 0; i < count; i++) {
			if (i != position)
				shuffle.add(new ShuffleEntry(i, playlist.getItemId(i)));
		}
		Collections.shuffle(shuffle);

		if (position >= 0)
			shuffle.add(0, new ShuffleEntry(position, playlist
					.getItemId(position)));

		this.entries = shuffle;
		this.position = -1;
	}

	private int entryAt(int offset) {
		int idx = position + offset;
		if (idx >= 0 && idx < entries.size()) {
			return entries.get(idx).index;
		} else {
			return -1;
		}
	}

	public int next() {
		return entryAt(1);
	}

	public int previous() {
		return entryAt(-1);
	}

	/**
	 * Moves the cursor only to a neighbouring entry with a matching index; anything else is logged
	 * and the cursor stays. Example: with order [2,0,3] and the cursor on 2, markPlayed(0) moves
	 * to 0, but markPlayed(3) only logs.
	 */
	public void markPlayed(int index) {
		if (locateEntry(index, position + 1)) {
			// do nothing, advanced one entry
		} else if (locateEntry(index, position - 1)) {
			// do nothing, stepped back one entry
		} else {
			Log.w("ShufflePlayList",
					"markPlayed: invoked with unexpected position " + index);
		}
	}

	private boolean locateEntry(int index, int p) {
		boolean found = false;
		if (p >= 0 && p < entries.size()) {
			if (entries.get(p).index == index) {
				this.position = p;
				found = true;
			}
		}
		return found;
	}

}
