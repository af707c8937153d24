/*
 * Keeps the attached media player service in the foreground with a playback notification for the
 * current media. A single shared instance holds the context given to init, the attached service,
 * the latest media info and a hidden flag. attach, detach, showMedia, show and hide all update
 * that state, and each except attach and detach then rebuilds or removes the foreground
 * notification. init must run before any media is shown, because building the notification uses
 * the stored context.
 */
package com.app.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import app.MediaPlayerService;
import app.playlist.activity.VideoPlayActivity;
import app.playlist.player.PlayerMediaInfo;
import app.playlist.player.PlaylistAccessorImpl;

import com.app.ui.res.AppResources;
import com.media.playback.MediaPlayerService2;
import com.media.playback.PlayerControl;

public class PlaybackNotification
  implements PlayerControl.PlaybackNotifier
{
  private static final String CHANNEL_ID = "playback";
  /**
   * Created eagerly when the class loads. init only sets its context.
   */
  private static PlaybackNotification INSTANCE = new PlaybackNotification();
  private Context context;
  /**
   * When true, updateForeground takes the service out of the foreground instead of posting a
   * notification.
   */
  private boolean notificationHidden;
  private Service service;
  private PlayerMediaInfo mediaInfo;

  public static void init(Context context)
  {
    getInstance().setContext(context);
  }

  public static PlaybackNotification getInstance()
  {
    return INSTANCE;
  }

  private Context getContext()
  {
    return this.context;
  }

  private void setContext(Context context)
  {
    this.context = context;
  }

  public void hide()
  {
    this.notificationHidden = true;
    updateForeground();
  }

  public void show()
  {
    this.notificationHidden = false;
    updateForeground();
  }

  @Override
  public void attach(MediaPlayerService2 playerService)
  {
    this.service = playerService;
  }

  @Override
  public void detach(MediaPlayerService2 playerService)
  {
    // Only the currently attached service is cleared, so a detach from another service leaves the
    // current one attached.
    if (this.service == playerService)
      this.service = null;
  }

  @Override
  public void showMedia(PlayerControl.MediaSource mediaSource)
  {
    // The media source must be a PlayerMediaInfo, or this cast throws ClassCastException.
    this.mediaInfo = (PlayerMediaInfo)mediaSource;
    updateForeground();
  }

  // Keeps the attached service in the foreground with a notification unless hidden
  private void updateForeground()
  {
    // Does nothing without an attached service. When the notification is not hidden and no media
    // has been shown yet, it also does nothing. stopForeground(true) also removes the
    // notification.
    if (this.service != null)
    {
      if (this.notificationHidden)
      {
        this.service.stopForeground(true);
      }
      else if (this.mediaInfo != null)
      {
        Notification notification = buildNotification(this.mediaInfo);
        // Reusing id 1 replaces the existing notification on each update rather than adding a
        // second one.
        this.service.startForeground(1, notification);
      }
    }
  }

  private Notification buildNotification(PlayerMediaInfo info)
  {
    PlaylistAccessorImpl playlist = info.getPlaylist();
    int icon = AppResources.ChooserIds.icon;
    Context context = getContext();
    Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), icon);
    String title = null;
    if (info != null)
    {
      title = info.getTitle();
      // An empty title falls back to the URI's last path segment, for example "movie.mp4", and
      // then to "Unknown Video".
      if (TextUtils.isEmpty(title))
        title = info.getUri().getLastPathSegment();
    }
    if (TextUtils.isEmpty(title))
      title = "Unknown Video";
    String listTitle = playlist.getListTitle();
    String contentText = TextUtils.isEmpty(listTitle) ? "" : listTitle;
    PendingIntent contentIntent = PendingIntent.getActivity(context, 1, VideoPlayActivity.createViewIntent(context),
        PendingIntent.FLAG_IMMUTABLE);
    // FLAG_UPDATE_CURRENT makes an existing pending intent with the same request code take this
    // intent's extras.
    PendingIntent pauseIntent = PendingIntent.getService(context, 1,
        MediaPlayerService2.createPauseIntent(context, MediaPlayerService.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    // From API 26 a foreground notification needs a channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
          new NotificationChannel(CHANNEL_ID, context.getString(AppResources.StringIds.stop_background_playing),
              NotificationManager.IMPORTANCE_LOW));
    // Posted on CHANNEL_ID, with a pause action that sends the pause intent to the player service
    // and a content intent that opens the play screen.
    return new NotificationCompat.Builder(context, CHANNEL_ID).setPriority(NotificationCompat.PRIORITY_MAX).setWhen(0L).setSmallIcon(icon)
        .setLargeIcon(largeIcon).setTicker(title).setContentTitle(title).setContentText(contentText).setContentIntent(contentIntent)
        .addAction(android.R.drawable.ic_media_pause, context.getString(AppResources.StringIds.stop_background_playing),
            pauseIntent).build();
  }
}
