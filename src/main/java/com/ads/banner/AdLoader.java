package com.ads.banner;

/**
 * Represents an ad loader.
 * <p>
 * This is a kind of asynchronous loader. Implementations run the actual
 * loading and/or decoding tasks in the background and return a
 * {@link com.ads.banner.AdLoader.AdRequest}. Loaded ad item will be
 * passed to the {@link com.ads.banner.AdLoader.LoadListener} on the UI
 * thread when the actual loading process is finished.
 * 
 * 
 */
public interface AdLoader {

	/**
	 * Triggers an ad loading operation.
	 * 
	 * @param listener
	 *            the listener which will be notified when loading is finished.
	 * 
	 * @return a reference of the load request.
	 */
	public AdRequest load(LoadListener listener);

	/**
	 * Cancels a previous load request.
	 * <p>
	 * This is a call from client to the {@code AdLoader}, different from
	 * {@link com.ads.banner.AdLoader.LoadListener#onAdLoaded(AdRequest, Advertisement)
	 * onAdLoaded} or
	 * {@link com.ads.banner.AdLoader.LoadListener#onAdFailed(AdRequest, AdError)
	 * onAdFailed}.
	 * 
	 * @param request
	 *            the previous load request to be cancelled.
	 * 
	 * @return {@code true} if cancel operation is issued successfully, otherwise
	 *         {@code false}.
	 * 
	 */
	boolean cancel(AdRequest request);

	/**
	 * An identifier for an asynchronous ad load request.
	 * 
	 */
	interface AdRequest {
	}

	/**
	 * Reaction for an asynchronous ad load request, i.e. by invoking
	 * {@link com.ads.banner.AdLoader#load(LoadListener) load}.
	 * 
	 */
	interface LoadListener {

		/**
		 * Invoked when an ad is loaded.
		 * 
		 * @param request
		 *            the load request.
		 * @param item
		 *            the ad item loaded.
		 */
		public void onAdLoaded(AdRequest request, Advertisement item);

		/**
		 * Invoked when an error occurs.
		 * 
		 * @param request
		 *            the load request.
		 * @param error
		 *            the error.
		 */
		public void onAdFailed(AdRequest request, AdError error);

	}

	/**
	 * Represents the error of an ad load request.
	 * 
	 */
	interface AdError {

		/**
		 * Gets the error message.
		 * 
		 */
		String getMessage();

	}

}
