package app;

import com.app.core.integrations.PullNotificationInit;
import com.app.core.integrations.PushRegistrar;
import com.app.core.integrations.ReportingSetup;
import com.app.core.integrations.UpdateCheckerInit;
import com.app.ui.AdsInitializer;
import com.app.ui.ClassRegistrar;
import com.app.ui.ClipApplication;

/**
 * The application of this app: ClipApplication with its per-app hooks, each joined to the
 * integration that sets it up.
 */
public class VideoBrowserApplication extends ClipApplication {
    @Override
    protected String getLogTag() {
        return "VideoBrowser";
    }

    @Override
    protected Class<? extends ClassRegistrar> getClassMapClass() {
        // AppActivityRegistrar names "app" as the package of this app's own screen and service
        // classes.
        return AppActivityRegistrar.class;
    }

    @Override
    protected void initUpdateChecker() {
        UpdateCheckerInit.initialize(this);
    }

    @Override
    protected void initFeaturesUnlock() {
        // The features-unlock hook runs the reporting setup.
        ReportingSetup.initialize(this);
    }

    @Override
    protected void initPullNotification() {
        PullNotificationInit.initialize(this);
    }

    @Override
    protected void initPush() {
        PushRegistrar.register(this);
    }

    @Override
    public void performExtraSetupForVideoSources() {
        // Ads are set up with the video sources, by a new AdsInitializer on each call.
        new AdsInitializer().initialize(this);
    }
}
