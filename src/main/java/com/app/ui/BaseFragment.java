/*
 * Base fragment that attaches its banner ad container to ActivityHub and sends a screen-tracking
 * event on each start. It also offers helpers that work on the host's support action bar. The
 * container is looked up once in onActivityCreated. It is attached then and again in every
 * onStart, and detached in onDestroyView. Helpers that need an AppCompatActivity quietly do
 * nothing, or return null, when the host is a different kind of activity.
 */
package com.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.ViewGroup;

import com.app.ui.res.AppResources.ViewIds;
import com.drasator.core.lifecycle.ActivityHub;

public class BaseFragment extends Fragment {
	
	private ViewGroup bannerAdContainerView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If the layout has no view with this id, the field stays null, and null is what gets
		// passed to the hub's attach and detach calls.
		ViewGroup bannerLayout = (ViewGroup) getView().findViewById(ViewIds.adViewContainer);
		if (bannerLayout != null && bannerLayout instanceof ViewGroup) {
			bannerAdContainerView = bannerLayout;
		}
		ActivityHub.getInstance().onAttachViewGroup(getActivity(), getBannerAdContainerView());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ActivityHub.getInstance().onDetachViewGroup(getActivity(), getBannerAdContainerView());
	}
	

	@Override
	public void onStart() {
		super.onStart();
		// Re-attaching on each start keeps the hub pointed at this fragment's container when the
		// fragment becomes visible again.
		ActivityHub.getInstance().onAttachViewGroup(getActivity(), getBannerAdContainerView());
		sendTrackingLog(getTrackerScreenName());
	}

	private ViewGroup getBannerAdContainerView() {
		return bannerAdContainerView;
	}
	
	/**
	 * Returns null by default. Subclasses override it to supply the name passed to trackScreen.
	 */
	protected String getTrackerScreenName() {
		return null;
	}
	
	protected void sendTrackingLog(String pageName) {
		AnalyticsTracker tracker = AnalyticsTracker.create((Context) getActivity());
		tracker.trackScreen(pageName);
	}
	
	protected boolean isAdvertisementEnabled() {
		return ((ClipApplication)getActivity().getApplication()).isAdvertisementEnabled();
	}
	
	protected void setActionBarHidden(boolean hidden) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			if (hidden) {
				actionBar.hide();
			} else {
				actionBar.show();
			}
		}
	}

	/**
	 * Going through BaseActivity.back lets the current container fragment's BackHandler run, and
	 * it finishes the activity when the back stack is empty. Other hosts just pop the stack.
	 */
	protected void finish() {
		FragmentActivity activity = getActivity();
		if (activity instanceof BaseActivity) {
			((BaseActivity)activity).back();
		} else {
			getFragmentManager().popBackStack();
		}
	}

	protected AppCompatActivity getActionBarActivity() {
		FragmentActivity activity = getActivity();
		return activity instanceof AppCompatActivity ? (AppCompatActivity) activity : null;
	}

	protected ActionBar getActionBar() {
		AppCompatActivity activity = getActionBarActivity();
		return activity == null ? null : activity.getSupportActionBar();
	}

	protected void setActionBarTitle(int title) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	protected void setActionBarTitle(CharSequence title) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	protected ActionMode startActionMode(ActionMode.Callback callback) {
		return getActionBarActivity().startSupportActionMode(callback);
	}
}
