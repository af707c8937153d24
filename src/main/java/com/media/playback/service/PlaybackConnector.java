/*
 * Binds to a MediaPlayerService2 subclass and, once connected, exposes the PlaylistPlayer that
 * PlayerCache keeps for the service's PlayerControl. player is null until onServiceConnected and
 * again after disconnection, so display calls do nothing in between. The caller hears of both
 * events through PlayerConnectionListener.
 */
package com.media.playback.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.SurfaceHolder;
import android.widget.MediaController;

import com.media.playback.MediaPlayerService2;
import com.media.playback.PlayerControl;
import com.media.playback.PlaylistController;
import com.media.playback.PlaylistPlayer;

public class PlaybackConnector {
	public static interface PlayerConnectionListener {
		public void onConnected();

		public void onDisconnected();
	}

	private Context context;
	private Class<? extends MediaPlayerService2> serviceClass;
	private Connection connection = new Connection();
	private PlayerConnectionListener callback;
	private PlaylistPlayer player;

	@SuppressWarnings("unused")
	private PlaybackConnector() {
	}

	public PlaybackConnector(Context context,
			Class<? extends MediaPlayerService2> serviceClass,
			PlayerConnectionListener callback) {
		this.context = context;
		this.serviceClass = serviceClass;
		this.callback = callback;
	}

	public PlaylistController getPlayer() {
		return player;
	}

	private PlayerControl getMediaPlayer() {
		return player == null ? null : player.getMediaPlayer();
	}

	public void setDisplay(SurfaceHolder surface) {
		if (player != null) {
			getMediaPlayer().setDisplay(surface);
		}
	}

	public void setDisplayWithResume(SurfaceHolder surface, boolean resume) {
		if (player != null) {
			getMediaPlayer().setDisplayWithResume(surface, resume);
		}
	}

	/**
	 * BIND_AUTO_CREATE starts the service if it is not running; the intent is built from the
	 * application context.
	 */
	private void bindToService(Class<? extends Service> serviceClass) {
		context.bindService(
				new Intent(context.getApplicationContext(), serviceClass), connection,
				Context.BIND_AUTO_CREATE);
	}

	private void unbindFromService() {
		context.unbindService(connection);
	}

	public void bind() {
		bindToService(serviceClass);
	}

	/**
	 * Clears the display before unbinding. Call it only after bind, since Android rejects
	 * unbinding a connection that was never bound.
	 */
	public void release() {
		setDisplay(null);
		unbindFromService();
	}

	/**
	 * Before a connection exists, this hands the controller a null player.
	 */
	public void attachController(MediaController controller) {
		controller.setMediaPlayer(getMediaPlayer());
	}

	private class Connection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast expects the service to return its LocalBinder. The cache gives every
			// connection to the same PlayerControl the same PlaylistPlayer.
			MediaPlayerService2.LocalBinder binder = (MediaPlayerService2.LocalBinder) service;
			PlayerControl control = binder.getPlayerControl();
			player = (PlaylistPlayer) PlayerCache.getInstance().getPlayer(
					control);
			callback.onConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The listener is called while player is still set; player is cleared only afterwards.
			callback.onDisconnected();
			player = null;
		}

	}
}
