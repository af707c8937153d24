package com.b.a.e.a.signature;

import android.text.TextUtils;

import com.b.a.video.extract.Decryptor;
import com.b.a.video.extract.DecryptorFactory;
import com.b.a.video.extract.PlayerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Retries the signature decryption with a new decryptor until one succeeds or
 * they all fail.
 */
public class FallbackDecryptor implements Decryptor {

    /**
     * Factories not tried yet. Each is removed once used, so no factory builds more than one
     * decryptor per instance.
     */
    private List<DecryptorFactory> factories;
    private List<Decryptor> decryptors;
    private PlayerConfig config;
    private String scriptName;

    public FallbackDecryptor(PlayerConfig config, String scriptName, DecryptorFactory[] factories) {
        this.config = config;
        this.scriptName = scriptName;
        decryptors = new ArrayList<>();
        // Copied into an ArrayList because the list from Arrays.asList cannot shrink, and
        // remove(0) below needs that.
        this.factories = new ArrayList<>(Arrays.asList(factories));
    }

    @Override
    public String decrypt(String data) {
        // Decryptors made earlier are tried again on every call, including ones that failed
        // before.
        for (Decryptor decryptor : decryptors) {
            String decrypted = decryptor.decrypt(data);
            if (!TextUtils.isEmpty(decrypted)) {
                return decrypted;
            }
        }
        // Decryptors are created lazily, and only when every earlier one returned null or an empty
        // string.
        while (factories.size() > 0) {
            DecryptorFactory factory = factories.remove(0);
            Decryptor decryptor = factory.create(config, scriptName);
            decryptors.add(decryptor);
            String decrypted = decryptor.decrypt(data);
            if (!TextUtils.isEmpty(decrypted)) {
                return decrypted;
            }
        }
        // Also reached with an empty factory array. decrypt must not be called after release,
        // since the fields are then null.
        return null;
    }

    @Override
    public void release() {
        for (Decryptor decryptor : decryptors) {
            decryptor.release();
        }
        config = null;
        scriptName = null;
        decryptors = null;
        factories = null;
    }
}
