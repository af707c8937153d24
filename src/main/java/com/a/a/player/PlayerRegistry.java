/*
 * Process-wide registry of player factories, keyed by each factory's key. It picks a Playback for
 * a URI by asking each factory whether it can handle that URI.
 */
package com.a.a.player;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class PlayerRegistry {
    private static PlayerRegistry instance = new PlayerRegistry();

    private Map<String, PlayerFactory> resolvers = new HashMap<String, PlayerFactory>();

    public static PlayerRegistry getInstance() {
        return instance;
    }

    public void register(PlayerFactory resolver) {
        // Registering a factory whose key is already present replaces the earlier factory.
        resolvers.put(resolver.getKey(), resolver);
    }

    public Playback findPlayer(Uri imageUrl, UrlListener listener) {
        // HashMap iteration order is unspecified, so when several factories accept a URI, which
        // one wins is not fixed. A factory that returns null is skipped and the next is tried; if
        // none succeeds the result is null.
        for (PlayerFactory factory : resolvers.values()) {
            if (factory.canHandle(imageUrl)) {
                Playback player = factory.createPlayer(imageUrl, listener);
                if (player != null) {
                    return player;
                }
            }
        }

        return null;
    }

    public interface PlayerFactory {
        String getKey();

        boolean canHandle(Uri imageUrl);

        Playback createPlayer(Uri uri, UrlListener listener);
    }

    public interface UrlListener {
        void onUrlResolved(String url, String mimeType);
    }
}
