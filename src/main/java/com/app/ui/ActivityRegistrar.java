/*
 * Fills a ComponentClassMap for one app package. String aliases for the main screens and the
 * download service go through an AliasRegistry obtained for the package name that the subclass
 * supplies. The playlist, video-play, video-ad and media-player components are stored keyed by
 * their own class. Subclasses only provide getPackageName, and registerClasses does the rest in
 * one pass.
 */
package com.app.ui;

import app.MediaPlayerService;
import app.WatchVideoAdActivity;
import app.playlist.activity.PlaylistActivity;
import app.playlist.activity.PlaylistVideoActivity;
import app.playlist.activity.VideoPlayActivity;

import com.drasator.core.app.ComponentClassMap;
import com.app.core.registry.AliasRegistry;
import com.share.bonus.ItemChooserActivity;

public abstract class ActivityRegistrar implements ClassRegistrar {
    @Override
    public void registerClasses(ComponentClassMap componentMap) {
        // The registry comes from ClassLocator for this package name, and every alias below is
        // recorded through it rather than directly on componentMap.
        final AliasRegistry aMap = ClassLocator.aliasesFor(componentMap, getPackageName());
        aMap.registerActivity("SplashActivity", SplashActivity.class);
        aMap.registerActivity("SillyTopActivity", MainActivity2.class);
        aMap.registerActivity("MainActivity", MainActivity.class);
        aMap.registerActivity("LinksActivity", LinksActivity.class);
        aMap.registerActivity("BookmarksActivity", BookmarkActivity.class);
        aMap.registerActivity("DownloadActivity", DownloadActivity.class);
        aMap.registerActivity("SimpleWebViewActivity", WebViewActivity.class);
        aMap.registerActivity("PurchaseActivity", PurchaseActivity.class);
        aMap.registerActivity("SettingActivity", SettingActivity.class);
        aMap.registerActivity("ItemChooserActivity", ItemChooserActivity.class);

        aMap.registerService("DownloadService", DownloadNotifier.class);

        // These entries bypass the alias registry and map each class to itself, so they are looked
        // up by class rather than by a string name.
        componentMap.putActivity(PlaylistActivity.class, PlaylistActivity.class);
        componentMap.putActivity(PlaylistVideoActivity.class, PlaylistVideoActivity.class);
        componentMap.putActivity(VideoPlayActivity.class, VideoPlayActivity.class);
        componentMap.putService(MediaPlayerService.class, MediaPlayerService.class);
        componentMap.putActivity(WatchVideoAdActivity.class, WatchVideoAdActivity.class);
    }

    protected abstract String getPackageName();
}
