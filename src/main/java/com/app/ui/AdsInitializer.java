/*
 * Wires a YouTubeSource into the app's registries and configures how YouTubeExtractor decrypts
 * signatures. The same source is always added to SourceRegistry and PlayerRegistry, but it is
 * added to MediaRegistry only when readMedia is true. Decryption is chosen in this order: an
 * optional extension initializer, otherwise a WebView-based decryptor factory, and then a remote
 * HTTP decryptor if a URL is configured, which overrides either of the first two.
 */
package com.app.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.a.a.ads.LoggerFactory;
import com.a.a.player.Playback;
import com.a.a.player.PlayerRegistry;
import com.a.a.player.PlayerRegistry.PlayerFactory;
import com.a.a.player.PlayerRegistry.UrlListener;
import com.b.a.video.MediaRegistry;
import com.b.a.video.YouTubeSource;
import com.b.a.video.extract.Decryptor;
import com.b.a.video.extract.DecryptorFactory;
import com.b.a.video.extract.PlayerConfig;
import com.b.a.video.extract.YouTubeExtractor;
import com.b.a.e.a.signature.HttpDecryptor;
import com.b.a.e.a.signature.WebViewDecryptor;

public class AdsInitializer {
	public void initialize(Context context) {
		// readMedia is true only when YouTube is not force-blocked and the logger flag is set.
		// FeatureFlags.getInstance() must already be set, because it is dereferenced directly.
		boolean readMedia = !FeatureFlags.getInstance().isAlwaysBlockYoutube() && LoggerFactory.createLogger(context).isFlagSet();
		YouTubeSource youtubeSource = new YouTubeSource();
		if (readMedia) {
			MediaRegistry.getInstance().register(youtubeSource);
		}
		SourceRegistry.getInstance().register(youtubeSource);
		PlayerRegistry.getInstance().register(new AdCallbackBridge(youtubeSource));
		// The scanner factory receives the same readMedia value, so scanning follows the same gate
		// as MediaRegistry registration.
		MediaSourceRegistry.getInstance().register(new YouTubeMediaScanner.YouTubeSourceFactory(readMedia));

		// The WebView factory is installed only when no extension ran, so an extension's own setup
		// is left in place.
		if (!runExtensionSetup(context)) {
			// 拡張がなければ WebView で復号します。
			YouTubeExtractor.setConfig(new PlayerConfig.Builder()
					.setDecryptorFactory(new DecryptorFactory() {
						@Override
						public Decryptor create(PlayerConfig config, String valueTag) {
							return new WebViewDecryptor(config, valueTag, context);
						}
					})
					.build());
		}

		// リモートの復号関数 URL が設定されていればそちらで復号します。
		String sigfuncUrl = FeatureFlags.getInstance().getYoutubeSigfuncUrl();
		if (!TextUtils.isEmpty(sigfuncUrl)) {
			HttpDecryptor httpDecryptor = new HttpDecryptor(sigfuncUrl);
			// Starts from the current extractor config so earlier settings are carried over, and
			// only the decryptor is replaced with the HTTP one.
			YouTubeExtractor.setConfig(new PlayerConfig.Builder(YouTubeExtractor.getConfig())
					.setDecryptor(httpDecryptor).build());
		}
	}

	/**
	 * 拡張処理として Initializer が有れば実行します。
	 * @return 戻り値が true なら実行し、false なら通常処理を実行します。
	 */
	protected boolean runExtensionSetup(final Context context) {
		// Returns false only when the class cannot be found. If the class exists but cannot be
		// instantiated or is not an Initializer, that failure surfaces as a RuntimeException from
		// the cast/newInstance block.
		Class<?> clazz = null;
		try {
			clazz = Class.forName("app.ExtYTSetup");
		} catch (ClassNotFoundException e) {
		} catch (ClassCastException e) {
		}

		if (clazz == null) {
			return false;
		} else {
			Initializer initializer;
			try {
				initializer = (Initializer) clazz.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			initializer.setup(context);
			return true;
		}
	}

	/**
	 * Presents the YouTubeSource as a PlayerFactory. Key and URI matching go to the source, but
	 * each createPlayer call resolves the URL through a new VideoUrlResolver.
	 */
	static class AdCallbackBridge implements PlayerFactory {
		private YouTubeSource delegate;

		AdCallbackBridge(YouTubeSource delegate) {
			this.delegate = delegate;
		}

		@Override
		public String getKey() {
			return delegate.getName();
		}

		@Override
		public boolean canHandle(Uri uri) {
			return delegate.canHandle(uri);
		}

		@Override
		public Playback createPlayer(final Uri uri,
				final UrlListener listener) {
			return new VideoUrlResolver().resolveVideo(uri, listener);
		}
	}
}
