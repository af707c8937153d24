/*
 * Installs the NetworkGate provider: its config object is a BootRequest, and run wires a
 * BootFetcher to the gate's ConfigSetter and to the given builder.
 */
package com.app.core.integrations;

import android.content.Context;

import com.drasator.core.config.Attachable;
import com.drasator.core.config.ConfigBuilder;
import com.drasator.core.config.ConfigSetter;
import com.drasator.core.config.boot.BootFetcher;
import com.drasator.core.config.boot.BootRequest;

public class ReportingSetup {

    public static void initialize(Context context) {
        NetworkGate.getInstance().setProvider(new NetworkGate.Provider() {
            @Override
            public ConfigBuilder createConfig() {
                return new BootRequest();
            }

            @Override
            public void run(Context context, ConfigBuilder configBuilder, ConfigSetter onDone) {
                Attachable fetcher = new BootFetcher(context);
                // The setter is attached before the builder; the gate's onDone waits until the
                // fetcher reports through that setter with applyBoolean or applyInt.
                fetcher.setConfigSetter(onDone);
                fetcher.setBuilder(configBuilder);
            }
        });
    }

}
