/*
 * Base activity for the app's screens. It forwards lifecycle events to ActivityHub only for
 * subclasses that implement the BannerAdHost marker interface. It also starts and stops an
 * analytics session in onStart/onStop and forwards resume/pause to the helper. Fragment navigation
 * replaces the content of one container view, and the back button lets the top fragment handle the
 * press first. Dialog ads come from a RectangleAdLoader. The loader is created lazily, refilled
 * after each take or release, and reset in onDestroy. One shared DialogAdDelegate carries the
 * current ad, content and listener to the AdDialogFragment.
 */
package com.app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.a.a.a.AdColonyHelper;
import com.app.ui.ads.BannerAdFactory;
import com.app.ui.ads.ChoiceListener;
import com.app.ui.ads.ListDialogConfig;
import com.app.ui.res.AppResources.ViewIds;
import com.drasator.core.lifecycle.ActivityHub;
import com.drasator.framework.core.app.BannerAd;
import com.b.a.a.dialog.AdDialogFragment;
import com.b.a.a.dialog.AdDialogFragment.AdContent;
import com.b.a.a.dialog.AdDialogFragment.DelegateHost;
import com.b.a.a.dialog.AdDialogFragment.DialogDelegate;
import com.b.a.a.dialog.RectangleAdLoader;
import com.b.a.a.dialog.RectangleAdLoader.AdProvider;

public class BaseActivity extends AppCompatActivity implements DelegateHost {
	
	public interface BannerAdHost { }
	public interface BackHandler {
		boolean handleBack();
	}
	/**
	 * Opting in is done by implementing BannerAdHost. Activities without it get no ActivityHub
	 * calls from this class.
	 */
	private boolean shouldUseActivityBaseBanneAd() {
		return this instanceof BannerAdHost;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(shouldUseActivityBaseBanneAd()) {
			ActivityHub.getInstance().onActivityCreated(this, savedInstanceState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(shouldUseActivityBaseBanneAd()) {
			ActivityHub.getInstance().onSaveInstanceState(this, outState);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(shouldUseActivityBaseBanneAd()) {
			ActivityHub.getInstance().onActivityDestroyed(this);
		}
		// Resetting and clearing the loader here makes any later take or release a no-op, because
		// both check for a null loader.
		destroyDialogAdLoader();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(shouldUseActivityBaseBanneAd()) {
			ActivityHub.getInstance().onActivityStarted(this);
		}
		AnalyticsTracker.create((Context) this).startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(shouldUseActivityBaseBanneAd()) {
			ActivityHub.getInstance().onActivityStopped(this);
		}
		AnalyticsTracker.create((Context) this).stopSession(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (shouldUseActivityBaseBanneAd()) {
			ActivityHub.getInstance().onActivityResumed(this);
		}
		AdColonyHelper.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(shouldUseActivityBaseBanneAd()) {
			ActivityHub.getInstance().onActivityPaused(this);
		}
		AdColonyHelper.onPause(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(shouldUseActivityBaseBanneAd()) {
			ActivityHub.getInstance().onConfigurationChanged(this, newConfig);
		}
	}

	protected void presentFragment(Fragment fragment) {
		presentFragment(fragment, true);
	}

	protected void presentFragment(Fragment fragment, boolean addToBackStack) {
		presentFragment(getFragmentContainerId(), fragment, addToBackStack);
	}

	protected int getFragmentContainerId() {
		return ViewIds.fragmentContainer;
	}

	/**
	 * Uses replace, so any fragment already in the container is removed. When addToBackStack is
	 * true, back() can return to it.
	 */
	private void presentFragment(int vid, Fragment fragment, boolean addToBackStack) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(vid, fragment);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * With a non-empty back stack, the fragment in the container may consume the press through
	 * BackHandler.handleBack. If it is not a BackHandler or returns false, one entry is popped.
	 * With an empty stack, the activity finishes.
	 */
	protected void back() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			Fragment fragment = fm.findFragmentById(getFragmentContainerId());

			if (!(fragment instanceof BackHandler) || !((BackHandler)fragment).handleBack()) {
				fm.popBackStack();
			}
		} else {
			finish();
		}
	}

	public void trackPageView(String path, boolean raw) {
	}
	
	/** Dialog広告 */
	private RectangleAdLoader dialogAdLoader;
	/**
	 * The loader calls this to obtain each new ad, which is a preplay banner built for this
	 * activity.
	 */
	private AdProvider dialogAdFactory = new AdProvider() {
		@Override
		public BannerAd obtainAd() {
			return BannerAdFactory.createPreplayBanner(BaseActivity.this);
		}
	};
	private DialogAdDelegate dialogAdFragmentDelegate = new DialogAdDelegate(this);
	/**
	 * The single delegate that AdDialogFragment obtains through getDelegate. showDialogAd
	 * overwrites its fields on each call, so it reflects only the most recent request.
	 */
	private static class DialogAdDelegate implements DialogDelegate {
		DialogAdDelegate(BaseActivity activity) {
			this.activity = activity;
		}
		
		BaseActivity activity;
		BannerAd adResult;
		ChoiceListener listener;
		AdContent defaultSpec;
		AdContent requestedSpec;

		/**
		 * Built once on first use and reused for every dialog shown without an explicit spec.
		 */
		private AdContent createDefaultSpec() {
			if (defaultSpec == null) {
				defaultSpec = new ListDialogConfig(activity);
			}
			return defaultSpec;
		}

		@Override
		public AdContent getContent(AdDialogFragment f) {
			return requestedSpec != null ? requestedSpec : createDefaultSpec();
		}
		@Override
		public View createView(AdDialogFragment f) {
			return adResult.getView();
		}
		@Override
		public void onButtonPressed(AdDialogFragment f, int which) { listener.onChoice(which); }
		@Override
		public void onDismissed(AdDialogFragment f) {
			// Releases the ad and immediately prepares the next one. Nothing is done once the
			// loader has been cleared in onDestroy.
			activity.releaseDialogAd(adResult);
			adResult = null;
		}
	}
	private RectangleAdLoader getDialogAdLoader() {
		return dialogAdLoader;
	}
	private void createDialogAdLoaderIfNeeded() {
		if (dialogAdLoader == null) {
			dialogAdLoader = new RectangleAdLoader(dialogAdFactory);
		}
	}
	private void destroyDialogAdLoader() {
		if (dialogAdLoader != null) {
			dialogAdLoader.reset();
			dialogAdLoader = null;
		}
	}
	/**
	 * The loader is created only when advertising is enabled. Otherwise takeDialogAd keeps
	 * returning null, and showDialogAd falls straight through to choice 0.
	 */
	protected void prepareDialogAd() {
		if (((ClipApplication)getApplication()).isAdvertisementEnabled()) {
			createDialogAdLoaderIfNeeded();
			getDialogAdLoader().prepare();
		}
	}
	/**
	 * When the loader has nothing ready, a new load is started so a later call may succeed. This
	 * call still returns null.
	 */
	private BannerAd takeDialogAd() {
		if (getDialogAdLoader() == null) {
			return null;
		} else {
			BannerAd ad = getDialogAdLoader().take();
			if (ad == null) {
				getDialogAdLoader().prepare();
			}
			return ad;
		}
	}
	private void releaseDialogAd(BannerAd dialogAdResult) {
		if (getDialogAdLoader() == null) {
			return;
		}
		getDialogAdLoader().release(dialogAdResult);
		getDialogAdLoader().prepare();
	}
	/**
	 * The callback runs only for choice 0. That choice is also reported immediately when no ad is
	 * available, so the callback still runs without an ad.
	 */
	protected boolean showDialogAd(final Runnable callback) {
		return showDialogAd(null, new ChoiceListener() {
			@Override
			public void onChoice(int which) {
				if (which == 0) {
					callback.run();
				}
			}
		});
	}
	/**
	 * Returns false after synchronously reporting choice 0 when no ad could be taken. Otherwise it
	 * loads the delegate with this request's ad, spec and listener, shows the dialog, and returns
	 * true. A null specification means the default ListDialogConfig is used.
	 */
	public boolean showDialogAd(AdContent specification, ChoiceListener listener) {
		BannerAd adResult = takeDialogAd();
		if (adResult == null) {
			// とれなかったら叛対応で実行
			listener.onChoice(0);
			return false;
		}
		
		this.dialogAdFragmentDelegate.activity = this;
		this.dialogAdFragmentDelegate.adResult = adResult;
		this.dialogAdFragmentDelegate.requestedSpec = specification;
		this.dialogAdFragmentDelegate.listener = listener;

		showDialogAd(AdDialogFragment.newInstance());
		return true;
	}
	
	private void showDialogAd(AdDialogFragment dialog) {
		dialog.show(getSupportFragmentManager(), "dialogAd");
	}
	
	@Override
	public DialogDelegate getDelegate(AdDialogFragment f) {
		return dialogAdFragmentDelegate;
	}
	
	protected Toolbar setActionBar(int id) {
		Toolbar toolbar = (Toolbar) findViewById(id);
		setSupportActionBar(toolbar);
		return toolbar;
	}
}
