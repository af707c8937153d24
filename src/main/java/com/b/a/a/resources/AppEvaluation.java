/*
 * Wraps an EvaluationCore that drives an app-rating prompt, handing it an interstitial ad provider
 * and a backend host that forwards the core's callbacks to the caller's AppHost. The constructor
 * picks the backend: a host that also implements PromptHost gets the extended backend, so the core
 * can ask it for custom rating and feedback prompts. Prompt text comes from string resources
 * unless replaced with setSettings. An opt-out flag lives in a private preferences file. start,
 * stop, isReady and isActive pass straight through to the core.
 */
package com.b.a.a.resources;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.drasator.core.app.PreferenceStore;
import com.b.a.a.flow.EvaluationCore;
import com.b.a.a.flow.EvaluationCore.EvaluationCoreHost;
import com.b.a.a.flow.EvaluationCore.ExtendedCoreHost;
import com.b.a.a.flow.EvaluationCore.FeedbackPrompt;
import com.b.a.a.flow.EvaluationCore.RatingPrompt;
import com.b.a.a.flow.EvaluationSettings;
import com.drasator.framework.core.flurry.ads.AdSpaceNames;
import com.drasator.framework.core.interstitial.AdInstance;
import com.drasator.framework.core.interstitial.AdMobInterstitial;
import com.drasator.framework.core.interstitial.AdProvider;
import com.drasator.framework.core.interstitial.FlurryInterstitialProvider;
import com.b.a.a.mopub.MoPubInterstitialProvider;

public class AppEvaluation {

	private AppHost host;
	private PromptHost extendedHost;
	private EvaluationCore evaluationCore;
	private EvaluationSettings settings;
	
	/**
	 * Flurry provider cached by the default ad provider the first time it falls back to Flurry;
	 * later instances reuse it instead of building another.
	 */
	private FlurryInterstitialProvider interstitial; // only if created
	
	/**
	 * Fills the four prompt strings from the app's resources; getSettings calls it lazily with the
	 * host activity as context.
	 */
	public static EvaluationSettings buildSettings(Context context) {
		EvaluationSettings settings = new EvaluationSettings();
		settings.message = context.getString(AppResources.Ids.appeval_message);
		settings.eval = context.getString(AppResources.Ids.appeval_eval);
		settings.never = context.getString(AppResources.Ids.appeval_never);
		settings.later = context.getString(AppResources.Ids.appeval_later);
		return settings;
	}


	/**
	 * Uses the built-in provider, which picks an ad network for each instance from stored
	 * preferences.
	 */
	public AppEvaluation(AppHost host) {
		setup(createInterstitialProvider(), host);
	}

	public AppEvaluation(AdProvider interstitial, AppHost host) {
		setup(interstitial, host);
	}
	
	/**
	 * Each createInstance call rechecks preferences in order: AdMob unit id, then MoPub unit id,
	 * then Flurry, so a changed preference affects only the next instance. The host activity is
	 * read inside createInstance, not when the provider is built, so building it before setup
	 * assigns host does not touch the host. When no network is configured, the instance is null.
	 */
	private AdProvider createInterstitialProvider() {
		return new AdProvider() {
			@Override
			public AdInstance createInstance() {
				String admobId = PreferenceStore.getString(getActivity(), "admob_interstitial_unit_id_midl", null);
				AdInstance adInstance;
				if (!TextUtils.isEmpty(admobId)) {
					adInstance = new AdMobInterstitial(admobId);
				}
				else {
					String mopubId = PreferenceStore.getString(getActivity(), "mopub_interstitial_unit_id_midl", null);
					if (!TextUtils.isEmpty(mopubId)) {
						adInstance = new MoPubInterstitialProvider(mopubId).createInstance();
					}
					else {
						// Refers to the outer field, so the Flurry provider is created once and
						// then reused.
						if (interstitial != null) {
							adInstance = interstitial.createInstance();
						}
						else {
							String flurryAdSpace = AdSpaceNames.getInterstitialSpaceName(getActivity());
							if (!TextUtils.isEmpty(flurryAdSpace)) {
								interstitial = new FlurryInterstitialProvider(flurryAdSpace);
								adInstance = interstitial.createInstance();
							}
							else {
								adInstance = null;
							}
						}
					}
				}
				return adInstance;
			}
		};
	}
	
	/**
	 * extendedHost stays null unless the host also implements PromptHost, and that decides which
	 * backend EvaluationCore receives.
	 */
	private void setup(AdProvider interstitial, AppHost host) {
		this.host = host;
		if (host instanceof PromptHost) {
			this.extendedHost = (PromptHost) host;
		}
		EvaluationCoreHost backend;
		if (extendedHost == null) {
			backend = new DefaultAppHost();
		}
		else {
			backend = new ExtendedAppHost();
		}
		evaluationCore = new EvaluationCore(interstitial, backend);
	}

	public Activity getActivity() {
		return host.getHostActivity();
	}

	private void promptUser() {
		host.onPrompt();
	}

	private void dismissPrompt() {
		host.onDismiss();
	}

	public AdProvider getInterstitialProvider() {
		return evaluationCore.getInterstitialProvider();
	}

	/**
	 * Built on first use and cached; after setSettings(null) the next call rebuilds it from
	 * resources.
	 */
	public EvaluationSettings getSettings() {
		if (settings == null) {
			settings = buildSettings(getActivity());
		}
		return settings;
	}

	// allow custom text
	public void setSettings(EvaluationSettings settings) {
		this.settings = settings;
	}


	public SharedPreferences getPrefs() {
		return getActivity().getSharedPreferences("appevaluation", Context.MODE_PRIVATE);
	}

	/**
	 * Opt-out flag in the private appevaluation preferences file; false until something sets it.
	 */
	public boolean isDisabled() {
		return getPrefs().getBoolean("disabled", false);
	}

	/**
	 * commit writes synchronously and returns whether the write succeeded.
	 */
	public boolean setDisabled(boolean disabled) {
		return getPrefs().edit().putBoolean("disabled", disabled).commit();
	}
	

	public void start() {
		evaluationCore.start();
	}

	public boolean isReady() {
		return evaluationCore.isReady();
	}

	public void stop() {
		evaluationCore.stop();
	}

	public boolean isActive() {
		return evaluationCore.isActive();
	}

	public interface AppHost {

		void onPrompt();

		void onDismiss();

		Activity getHostActivity();

	}

	public interface PromptHost extends AppHost {
		RatingPrompt getRatingPrompt();
		FeedbackPrompt getFeedbackPrompt();
	}

	/**
	 * Adapter that routes every EvaluationCore callback back into this object and on to the
	 * AppHost.
	 */
	private class DefaultAppHost implements EvaluationCoreHost {
		@Override
		public Activity getActivity() {
			return AppEvaluation.this.getActivity();
		}

		@Override
		public void onPrompt() {
			AppEvaluation.this.promptUser();
		}

		@Override
		public void onDismiss() {
			AppEvaluation.this.dismissPrompt();
		}

		@Override
		public boolean isDisabled() {
			return AppEvaluation.this.isDisabled();
		}

		@Override
		public void setDisabled() {
			// The core can only turn evaluation off through this path; turning it back on needs a
			// direct call to AppEvaluation.setDisabled(false).
			AppEvaluation.this.setDisabled(true);
		}

		@Override
		public EvaluationSettings getSettings() {
			return AppEvaluation.this.getSettings();
		}
	}

	/**
	 * Used only when the host is a PromptHost, so extendedHost is non-null in both methods.
	 */
	private class ExtendedAppHost extends DefaultAppHost implements ExtendedCoreHost {
		@Override
		public RatingPrompt getRatingPrompt() {
			return extendedHost.getRatingPrompt();
		}
		@Override
		public FeedbackPrompt getFeedbackPrompt() {
			return extendedHost.getFeedbackPrompt();
		}
	}

}
