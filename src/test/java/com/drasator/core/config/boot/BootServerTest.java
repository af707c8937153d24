package com.drasator.core.config.boot;

import static org.junit.Assert.assertEquals;

import com.drasator.core.config.Attachable;
import com.drasator.core.config.ConfigSetter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class BootServerTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Test
    public void unlockCheckStaysLocked() throws Exception {
        final String[] outcome = new String[1];
        BootFetcher fetcher = new BootFetcher(RuntimeEnvironment.getApplication());
        fetcher.setConfigSetter(new ConfigSetter() {
            public void applyInt(Attachable config, int value) { outcome[0] = "error " + value; }
            public void applyBoolean(Attachable config, boolean value) { outcome[0] = "flag " + value; }
        });
        fetcher.setBuilder(new BootRequest().withHost(server.host()).withHttps(false));
        LocalServerRule.await(() -> outcome[0] != null);
        assertEquals("flag false", outcome[0]);
    }
}
