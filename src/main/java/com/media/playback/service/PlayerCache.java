/*
 * Hands out one PlaylistPlayer per PlayerControl and creates it on the first request. The lookup
 * and insert run under the instance lock, so concurrent callers for the same control get the same
 * player.
 */
package com.media.playback.service;

import com.media.playback.PlayerControl;
import com.media.playback.PlaylistController;
import com.media.playback.PlaylistPlayer;

import java.util.WeakHashMap;

/**
 * Maintains the cache of player controls to playlist players.
 */
public class PlayerCache {
	private static PlayerCache INSTANCE = new PlayerCache();

	public static PlayerCache getInstance() {
		return INSTANCE;
	}

	private WeakHashMap<PlayerControl, PlaylistController> players = new WeakHashMap<PlayerControl, PlaylistController>();

	public PlaylistController getPlayer(PlayerControl key) {
		synchronized (this) {
			PlaylistController player = players.get(key);
			if (player == null) {
				player = new PlaylistPlayer(key);
				players.put(key, player);
			}
			return player;
		}

	}
}
