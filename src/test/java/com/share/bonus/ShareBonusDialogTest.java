package com.share.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.app.ui.ClipApplication;
import com.app.ui.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareBonusDialogTest {

    @Test
    public void firstShareGrantsTheBonusOnceAndMarksItReceived() {
        ClipApplication app = (ClipApplication) RuntimeEnvironment.getApplication();
        InventoryBackupTest.setupV2(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ShareBonusDialog.ShareHandler.ShareActions[] twitter = new ShareBonusDialog.ShareHandler.ShareActions[1];
        Dialog dialog = new ShareBonusDialog(activity).createDialog(new ShareBonusDialog.ShareHandler() {
            public void attach(Dialog d, ShareActions service) { twitter[0] = service; }
        });
        dialog.show();
        View buttons = dialog.findViewById(R.id.twitter);
        TextView label = (TextView) buttons.findViewById(R.id.textView);
        assertEquals("+5 pts", label.getText().toString());

        buttons.findViewById(R.id.imageButton).performClick();
        final int[] shared = new int[1];
        Runnable onShared = new Runnable() {
            public void run() { shared[0]++; }
        };
        twitter[0].share(true, onShared);
        twitter[0].share(true, onShared);

        assertEquals(1, shared[0]);
        assertEquals(5, app.getPointManagerWrapper().getBalance());
        assertFalse(buttons.findViewById(R.id.imageButton).isEnabled());
        assertEquals("Received", label.getText().toString());
    }
}
