package com.drasator.core.config.boot;

import static org.junit.Assert.assertEquals;

import com.drasator.core.config.Attachable;
import com.drasator.core.config.ConfigSetter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class BootFetcherTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Test
    public void theUnlockCheckStaysLockedAndAFailedFetchIsCodeThree() throws Exception {
        final List<Object> results = new ArrayList<>();
        BootFetcher fetcher = new BootFetcher(RuntimeEnvironment.getApplication());
        fetcher.setConfigSetter(new ConfigSetter() {
            public void applyInt(Attachable config, int value) { results.add(value); }
            public void applyBoolean(Attachable config, boolean value) { results.add(value); }
        });
        fetcher.setBuilder(new BootRequest().withHost(server.host()).withHttps(false));
        // Setting a builder starts a fetch; its answer arrives through applyBoolean as false, the
        // locked state.
        LocalServerRule.await(() -> results.size() == 1);
        // a host setting whose path the server does not know: 404, no answer
        fetcher.setBuilder(new BootRequest().withHost(server.host() + "/none").withHttps(false));
        LocalServerRule.await(() -> results.size() == 2);
        // Order matters: the boolean from the first fetch, then code 3 from the failed one.
        assertEquals(List.of(false, 3), results);
    }
}
