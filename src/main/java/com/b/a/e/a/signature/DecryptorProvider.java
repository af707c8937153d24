package com.b.a.e.a.signature;

import android.content.Context;

import com.b.a.video.extract.Decryptor;
import com.b.a.video.extract.DecryptorFactory;
import com.b.a.video.extract.LocalDecryptor;
import com.b.a.video.extract.PlayerConfig;

/**
 * Provides the ability to create a signature decryptor.
 */
public class DecryptorProvider {

    /**
     * One shared instance; the factories it returns hold no state beyond the captured context.
     */
    private static DecryptorProvider instance = new DecryptorProvider();

    public static DecryptorProvider getInstance() {
        return instance;
    }

    /**
     * The context is not used here; it is accepted so all three factories share the same call
     * shape.
     */
    public DecryptorFactory localFactory(final Context context) {
        return new DecryptorFactory() {
            @Override
            public Decryptor create(PlayerConfig playerConfig, String scriptName) {
                return new LocalDecryptor(playerConfig, scriptName);
            }
        };
    }

    public DecryptorFactory webViewFactory(final Context context) {
        return new DecryptorFactory() {
            @Override
            public Decryptor create(PlayerConfig playerConfig, String scriptName) {
                return new WebViewDecryptor(playerConfig, scriptName, context);
            }
        };
    }

    /**
     * Local decryption is tried first and the WebView second. Each factory returned gets its own
     * pair of factories.
     */
    public DecryptorFactory fallbackFactory(Context context) {
        final DecryptorFactory[] factories = new DecryptorFactory[]{
                localFactory(context),
                webViewFactory(context)
        };
        return new DecryptorFactory() {
            @Override
            public Decryptor create(PlayerConfig playerConfig, String scriptName) {
                return new FallbackDecryptor(playerConfig, scriptName, factories);
            }
        };
    }
}
