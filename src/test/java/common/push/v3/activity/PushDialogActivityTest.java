package common.push.v3.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import common.push.v3.service.PushApiIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushDialogActivityTest {

    @Test
    public void blockSendsTheMessageIdToTheGateway() {
        Intent intent = new Intent().putExtra("title", "Sale").putExtra("body", "Today only")
                .putExtra("show_block_button", true).putExtra("message_id", "m7");
        PushDialogActivity activity = Robolectric.buildActivity(PushDialogActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sale", shadowOf(dialog).getTitle().toString());
        shadowOf(activity.getApplication()).clearStartedServices(); // the app's own push registration
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent block = shadowOf(activity).getNextStartedService();
        assertEquals(PushApiIntentService.class.getName(), block.getComponent().getClassName());
        assertEquals("common.push.v3.action.BLOCK", block.getAction());
        assertEquals("m7", block.getStringExtra("message_id"));
    }
}
