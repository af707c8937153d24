package com.share.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.app.ui.ClipApplication;
import com.app.ui.res.AppResources.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemChooserActivityTest {

    @Test
    public void listsDisadPeriodsGreyedUntilAffordableAndReturnsTheChosenOne() {
        ClipApplication app = (ClipApplication) RuntimeEnvironment.getApplication();
        InventoryBackupTest.setupV2(app);
        InventoryBackupTest.addPoints(app, 80);
        Intent intent = new Intent(app, ItemChooserActivity.class).putExtra("items", 1);
        ItemChooserActivity activity = Robolectric.buildActivity(ItemChooserActivity.class, intent).setup().get();

        assertEquals("Current points: 80", ((TextView) activity.findViewById(ViewIds.currentPoint)).getText().toString());
        ListView list = (ListView) activity.findViewById(ViewIds.listView);
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(list.getAdapter().isEnabled(1)); // 3m: 80 points
        assertFalse(list.getAdapter().isEnabled(2)); // 6m: 150 points
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Item chosen = ItemChooserActivity.extractSelectedItem(app.getItemManagerWrapper(),
                Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals("/mclip.disad/3m", chosen.getId());
    }
}
