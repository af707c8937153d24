/*
 * Gate that runs a completion callback either at once or after a one-time provider fetch.
 * checkAndRun skips the fetch when the stored flag is already set or no provider is installed;
 * otherwise the provider reports back through a ConfigSetter, and a successful boolean result
 * saves the flag with the current version code so later calls go straight to onDone.
 */
package com.app.core.integrations;

import android.content.Context;

import com.a.a.ads.LoggerFactory;
import com.drasator.core.config.Attachable;
import com.drasator.core.config.ConfigBuilder;
import com.drasator.core.config.ConfigSetter;
import com.drasator.core.app.PrefsFlag;
import com.b.a.util.PackageInfoUtils;

public class NetworkGate {

    private static NetworkGate instance = new NetworkGate();

    public static NetworkGate getInstance() {
        return instance;
    }

    private Provider provider;

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public void checkAndRun(Context context, ConfigBuilder configBuilder, final Runnable onDone) {
        final PrefsFlag flag = LoggerFactory.createLogger(context);
        if (flag.isFlagSet()) {
            onDone.run();
        } else if (provider == null) {
            onDone.run();
        } else {
            // Read before the fetch so the flag saved on success is tagged with the version code
            // of the running package.
            final int versionCode = PackageInfoUtils.getVersionCode(context);
            provider.run(context, configBuilder, new ConfigSetter() {
                @Override
                public void applyBoolean(Attachable fetcher, boolean success) {
                    if (success) {
                        flag.saveFlag(true, versionCode);
                    }
                    onDone.run();
                }

                @Override
                public void applyInt(Attachable fetcher, int code) {
                    onDone.run();
                }
            });
        }
    }

    /**
     * Without a provider a no-op builder is returned, so callers can chain settings without
     * checking for one.
     */
    public ConfigBuilder getConfig() {
        if (provider == null) {
            return new NoOpReportSettings();
        }
        return provider.createConfig();
    }

    public interface Provider {
        ConfigBuilder createConfig();
        void run(Context context, ConfigBuilder configBuilder, ConfigSetter onDone);
    }

}
