package common.push.v3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import common.push.PushNotification;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class PushGatewayServerTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Test
    public void registrationHandsTheGcmTokenToTheGateway() {
        Context context = RuntimeEnvironment.getApplication();
        PushNotification.setApiPrefix(context, "http://" + server.host());
        PushGatewayAPI.RegisterParam param = new PushGatewayAPI.RegisterParam();
        param.packageId = context.getPackageName();
        param.registrationId = "gcm-1";
        param.locale = Locale.JAPAN;
        param.tz = TimeZone.getTimeZone("Asia/Tokyo");
        PushGatewayAPI.Result result = PushGatewayAPI.register(context, param);
        assertTrue(result.isStatusOk());
        assertEquals(server.server().getPushToken("app.browser", "gcm-1"), result.token);
    }
}
