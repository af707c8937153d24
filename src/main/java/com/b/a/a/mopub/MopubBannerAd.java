/*
 * Places one MoPub banner in a chosen container of each activity, driven by ActivityHub callbacks.
 * Starting an activity removes and destroys any banner tracked for its container, and resuming
 * adds and loads a new one unless one is already tracked. An activity that is started again
 * therefore gets a fresh banner, while one that is only resumed keeps its banner. An optional
 * filter can block adding but not removing.
 */
package com.b.a.a.mopub;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.drasator.core.lifecycle.ActivityHub;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Utility class for automatically advertising through MoPub containers.
 * There must be a ViewGroup in the view hierarchy with the given identifier.
 * At most one banner is added to each container.
 */
public class MopubBannerAd implements ActivityHub.FilterListener, ActivityHub.ActivityListener, ActivityHub.ViewGroupListener {

    public MopubBannerAd(String adUnitId, int containerId) {
        this.adUnitId = adUnitId;
        this.containerId = containerId;
    }

    public static boolean isMoPubPresent() {
        return MoPubAvailability.isAvailable();
    }

    private String adUnitId;
    private int containerId;
    /**
     * Weak keys and weak values, so this map keeps neither a container nor its banner alive; an
     * entry whose banner was collected reads as no banner.
     */
    private WeakHashMap<ViewGroup, WeakReference<MoPubView>> bannerViews = new WeakHashMap<ViewGroup, WeakReference<MoPubView>>();
    private ActivityHub.Filter adGate;

    private MopubBannerAd() {
    }

    @Override
    public void setFilter(ActivityHub.Filter filter) {
        this.adGate = filter;
    }

    private boolean isAllowed() {
        // With no filter set, banners are always allowed.
        return adGate != null ? adGate.accept(this) : true;
    }

    private MoPubView findBanner(ViewGroup parent) {
        return takeBanner(parent, false);
    }

    private MoPubView takeBanner(ViewGroup parent, boolean remove) {
        WeakReference<MoPubView> ref;
        if (remove)
            ref = bannerViews.remove(parent);
        else
            ref = bannerViews.get(parent);
        // Null when the container has no entry or its banner has been garbage collected.
        return ref == null ? null : ref.get();
    }

    public int getContainerId() {
        return containerId;
    }

    private ViewGroup findContainer(Activity activity) {
        ViewGroup result;
        View v = activity.findViewById(getContainerId());
        // Null when the id is absent from the layout or names a view that is not a ViewGroup;
        // attach and detach then do nothing.
        if (v instanceof ViewGroup)
            result = (ViewGroup) v;
        else
            result = null;
        return result;
    }

    @Override
    public void onAttachViewGroup(Activity activity, ViewGroup parent) {
        if (isMoPubPresent() && parent != null && isAllowed()) {
            MoPubView banner = findBanner(parent);
            // Skipping when a banner is tracked keeps one banner per container across repeated
            // resumes.
            if (banner == null) {
                banner = new MoPubView(activity);
                banner.setAdUnitId(adUnitId);
                parent.addView(banner);

                // Recorded so a later detach can find, remove and destroy this banner.
                bannerViews.put(parent, new WeakReference<MoPubView>(banner));
                banner.loadAd();
            }
        }
    }

    @Override
    public void onDetachViewGroup(Activity activity, ViewGroup parent) {
        // Unlike attach, removal ignores the filter, so a banner is still removed after the filter
        // starts rejecting.
        if (isMoPubPresent() && parent != null) {
            MoPubView banner = takeBanner(parent, true);
            if (banner != null) {
                parent.removeView(banner);
                banner.destroy();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle state) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Clears the old banner so the following resume creates a fresh one.
        onDetachViewGroup(activity, findContainer(activity));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onAttachViewGroup(activity, findContainer(activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }
}
