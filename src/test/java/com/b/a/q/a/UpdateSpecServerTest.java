package com.b.a.q.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.b.a.q.PendingCheck;
import com.b.a.q.UpdateInfo;
import com.b.a.q.UpdateListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class UpdateSpecServerTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Test
    public void specOfThePackageOffersItsNewerVersion() throws Exception {
        final Object[] result = new Object[1];
        new UpdateChecker(RuntimeEnvironment.getApplication(), new UpdateListener() {
            public void onUpdate(PendingCheck check, UpdateInfo info) { result[0] = info; }
            public void onError(PendingCheck check, int error) { result[0] = error; }
        }).respond(new CheckParams().withHost(server.host()));
        LocalServerRule.await(() -> result[0] != null);
        UpdateInfo info = (UpdateInfo) result[0];
        assertTrue(info.isUpdateAvailable());
        assertEquals("2.0.0", info.getVersionName());
    }
}
