/*
 * Drives a PlayerControl through a MediaPlaylist, keeping the current position and choosing the
 * next or previous one from the repeat mode and an optional ShuffleOrder. Every move goes through
 * playPosition, which updates position, moves the shuffle cursor, hands the source to the player
 * and notifies position listeners. When playback completes, callbacks run and the player advances.
 * When a source is prepared, listeners are told, and cover art is shown or hidden if that source
 * is still current.
 */
package com.media.playback;

import android.annotation.TargetApi;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

public class PlaylistPlayer implements PlaylistController {
	/**
	 * Stands in for a missing playlist with zero items and null media info, so moves fail instead
	 * of throwing.
	 */
	private static MediaPlaylist EMPTY_PLAYLIST = new MediaPlaylist() {

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItemId(int i) {
			return null;
		}

		@Override
		public PlayerControl.MediaSource getMediaInfo(int position) {
			return null;
		}
	};
	private PlayerControl mediaPlayer;
	private MediaPlaylist playlist;
	private ShuffleOrder shuffleOrder;
	private CoverArtCallback coverArtListener;
	private PlayerControl.PreparedListener mediaListener = new PlayerControl.PreparedListener() {

		@Override
		public void onPrepared(PlayerControl preparing) {
			// Ignores prepare events from any player other than the one this instance wraps.
			if (mediaPlayer == preparing)
				handlePrepared(mediaPlayer.getMediaSource());
		}
	};
	private PlayerControl.CompletionListener completionListener = new PlayerControl.CompletionListener() {

		@Override
		public void onCompletion(PlayerControl player) {
			for (Action callback : completionCallbacks)
				callback.perform();
			// Steps forward one position under the current repeat mode; the boolean result is
			// ignored here.
			skipToNext();
		}

	};
	private RepeatMode repeatMode = RepeatMode.Off;
	private Set<PositionListener> playbackListeners = new HashSet<PositionListener>();
	private Set<PlaylistPreparedListener> preparedListeners = new HashSet<PlaylistPreparedListener>();
	private Set<Action> completionCallbacks = new HashSet<Action>();
	private int position = -1;

	private PlaylistPlayer() {

	}

	public PlaylistPlayer(PlayerControl player) {
		mediaPlayer = player;
		mediaPlayer.setPreparedListener(mediaListener);
		mediaPlayer.setCompletionListener(completionListener);
	}

	public PlayerControl getMediaPlayer() {
		return mediaPlayer;
	}

	@Override
	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	@Override
	public void setRepeatMode(RepeatMode mode) {
		this.repeatMode = mode;
	}

	@Override
	public void setShuffle(boolean on) {
		// isShuffleEnabled reports whether a shuffle order exists, so this rebuilds or drops the order
		// only when the requested state differs.
		if (isShuffleEnabled() != on) {
			if (!on) {
				this.shuffleOrder = null;
			} else {
				// The new order starts at the current position, so it stays first and the other
				// items follow in random order.
				rebuildShuffle(position);
			}
		}
	}

	@Override
	public boolean isShuffleEnabled() {
		return shuffleOrder != null;
	}

	@Override
	public void addPositionListener(PositionListener listener) {
		playbackListeners.add(listener);
	}

	@Override
	public void removePositionListener(PositionListener listener) {
		playbackListeners.remove(listener);
	}

	@Override
	public void addPreparedListener(PlaylistPreparedListener listener) {
		preparedListeners.add(listener);
	}

	@Override
	public void removePreparedListener(PlaylistPreparedListener listener) {
		preparedListeners.remove(listener);
	}

	private MediaPlaylist getActivePlaylist() {
		return playlist == null ? EMPTY_PLAYLIST : playlist;
	}

	@Override
	public void setPlaylist(MediaPlaylist playlist, int position) {
		this.playlist = playlist;
		skipToPosition(position);
	}

	@Override
	public MediaPlaylist getPlaylist() {
		return playlist;
	}

	public int getPlaylistSize() {
		return getActivePlaylist().getCount();
	}

	@Override
	public int getPosition() {
		return position;
	}

	public PlayerControl.MediaSource getCurrentMediaInfo() {
		MediaPlaylist pl = getActivePlaylist();
		return pl.getMediaInfo(position);
	}

	@Override
	public boolean skipToNext() {
		return moveBy(1);
	}

	@Override
	public boolean skipToPrevious() {
		return moveBy(-1);
	}

	@Override
	public boolean skipToPosition(int n) {
		boolean ok = playPosition(n);
		if (ok && isShuffleEnabled()) // patch up shuffling for new forward
								// navigation
			reshuffle(n);
		return ok;
	}

	/**
	 * position is set whenever the playlist has media info for n, even if n then fails the range
	 * check. In that case the player and listeners are untouched and false is returned.
	 */
	private boolean playPosition(int n) {
		boolean ok = false;
		MediaPlaylist pl = getActivePlaylist();
		PlayerControl.MediaSource info = pl.getMediaInfo(n);
		if (info != null) {
			position = n;
			if (position >= 0 && position < getPlaylistSize()) {
				// Puts the shuffle cursor on the index being played, so next and previous are
				// measured from it.
				if (isShuffleEnabled())
					shuffleOrder.markPlayed(position);
				mediaPlayer.setMediaSource(info);
				for (PositionListener listener : playbackListeners)
					listener.onPlaylistPositionChanged(playlist, position, info);
				ok = true;
			}
		}
		return ok;
	}

	private boolean moveBy(int n) {
		return moveWithMode(n, getRepeatMode());
	}

	/**
	 * With repeat All and shuffle, moving forward has no end: when the order runs out, a new one
	 * is built from the current position and the step is retried. Moving back from the start still
	 * fails.
	 */
	private boolean moveWithMode(int n, RepeatMode mode) {
		int step = findPosition(n, mode);
		if (step < 0) {
			if (mode == RepeatMode.All && isShuffleEnabled() && n > 0) { // end of the
																	// shuffled
																	// order while
																	// repeating all:
																	// reshuffle
				reshuffle(position);
				step = findPosition(n, mode);
			}
			if (step < 0)
				return false;
		}
		return playPosition(step);
	}

	/**
	 * Returns -1 when there is no playlist or no valid target. Without shuffle, Off stops at the
	 * ends and All wraps. Example with 5 items: from 4 with n=1, All gives (5+5)%5 = 0; from 0
	 * with n=-1 it gives (-1+5)%5 = 4. One returns the current position.
	 */
	private int findPosition(int n, RepeatMode mode) {
		assert n == 1 || n == -1;
		int next = -1;
		if (playlist != null) {
			if (isShuffleEnabled()) {
				next = shuffleStep(shuffleOrder, n, mode);
			} else {
				switch (mode) {
				case One:
					next = getPosition();
					break;
				case Off:
				case All:
					int size = getPlaylistSize();
					int current = getPosition();
					if (size != 0) {
						int candidate = current + n;
						if (candidate >= 0 && candidate < size)
							next = candidate;
						else if (mode != RepeatMode.Off)
							next = (candidate + size) % size;
					}
					break;
				}
			}
		}
		return next;
	}

	/**
	 * One replays the current position; Off and All both take the neighbour in the order, which is
	 * -1 at either end.
	 */
	private int shuffleStep(ShuffleOrder shuffleOrder, int n, RepeatMode mode) {
		assert n == 1 || n == -1;
		int next = -1;
		switch (mode) {
		case One:
			next = getPosition();
			break;
		case Off:
		case All:
			if (n == 1) {
				next = shuffleOrder.next();
			} else if (n == -1) {
				next = shuffleOrder.previous();
			}
			break;
		}
		return next;
	}

	@Override
	public boolean hasNext() {
		int next = findPosition(1, getRepeatMode());
		// Shuffle with repeat All always reports a next item, because moveWithMode reshuffles when
		// the order ends.
		return next >= 0 || (isShuffleEnabled() && getRepeatMode() == RepeatMode.All);
	}

	@Override
	public boolean hasPrevious() {
		int previous = findPosition(-1, getRepeatMode());
		// Unlike hasNext there is no reshuffle case, since moveWithMode reshuffles only when
		// moving forward.
		return previous >= 0;
	}

	/**
	 * Rebuilds only when shuffle is already on, so it never turns shuffle on.
	 */
	private void reshuffle(int position) {
		if (isShuffleEnabled())
			rebuildShuffle(position);
	}

	private void rebuildShuffle(int position) {
		shuffleOrder = new ShuffleOrder(getPlaylist(), position);
	}

	/**
	 * Prepared listeners hear about every source. The URI check skips cover art for a source that
	 * finished preparing after navigation had moved on.
	 */
	private void handlePrepared(PlayerControl.MediaSource info) {
		for (PlaylistPreparedListener listener : preparedListeners)
			listener.onPrepared(info);
		if (hasCoverArtListener()) {
			PlayerControl.MediaSource currentInfo = getCurrentMediaInfo();
			if (currentInfo != null && info.getUri().equals(currentInfo.getUri())) { // if
																			// this
																			// info
																			// still
																			// matches
																			// current
																			// nav
																			// position
				if (shouldShowCoverArt(info)) {
					showCoverArt(info);
				} else {
					hideCoverArt(info);
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private boolean shouldShowCoverArt(PlayerControl.MediaSource info) {
		boolean showCoverArt;
		Uri uri = info.getUri();
		if ("file".equals(uri.getScheme()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(uri.getPath());
			String hasVideo = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
			showCoverArt = hasVideo == null;// show art when the file has no
												// video track
		} else {
			showCoverArt = !mediaPlayer.hasVideo();
		}
		return showCoverArt;
	}

	private boolean hasCoverArtListener() {
		return coverArtListener != null;
	}

	@Override
	public void addCoverArtListener(CoverArtCallback coverArtCallback) {
		this.coverArtListener = coverArtCallback;
	}

	private void showCoverArt(PlayerControl.MediaSource info) {
		if (coverArtListener != null)
			coverArtListener.showCoverArt(info);
	}

	private void hideCoverArt(PlayerControl.MediaSource info) {
		if (coverArtListener != null)
			coverArtListener.hideCoverArt();
	}
}
