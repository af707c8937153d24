package app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.a.a.a.RewardManager;
import com.app.ui.BaseActivity;
import com.app.ui.ClassLocator;

/**
 * Plays a rewarded video ad for points: RewardManager shows the ad (or its no-fill notice) over
 * this screen and credits the reward; Back returns to the caller, which then refreshes the points.
 */
public class WatchVideoAdActivity extends BaseActivity {
    public static Intent newIntent(Context context) {
        return new Intent(context, ClassLocator.locate(WatchVideoAdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RewardManager is created when the main screen starts; without it there is no reward
        // callback, so nothing is shown.
        RewardManager rewardManager = RewardManager.getInstance();
        if (rewardManager == null) {
            // With no RewardManager the screen closes at once and returns to the caller.
            finish();
        } else if (savedInstanceState == null) {
            // Only on first creation, so a recreated screen does not request the ad again.
            rewardManager.showRewardAd(this);
        }
    }
}
