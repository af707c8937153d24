/*
 * Signs data as the MD5 digest of a provider key followed by the data, and verifies by recomputing
 * that digest and comparing.
 */
package com.billing.points.store;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * An insecure MD5-based signing implementation.
 */
public class Md5Signer implements Signer {
    public interface KeyProvider {
        byte[] getKey();
    }
    private KeyProvider keyProvider;
    private String algorithm = "MD5";
    private Md5Signer() {}

    /**
     * Create a new instance.
     * @param keyProvider a key provider
     */
    public Md5Signer(KeyProvider keyProvider) {
        this.keyProvider = keyProvider;
    }

    private MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e); // = MD5 not supported?
        }
    }

    @Override
    public byte[] sign(byte[] data) {
        MessageDigest digest = newDigest();
        byte[] key = keyProvider.getKey();
        // The key array is zero-filled right after it is fed to the digest.
        digest.update(key);
        Arrays.fill(key, (byte)0);
        digest.update(data);
        return digest.digest();
    }

    @Override
    public boolean verify(byte[] data, byte[] signature) {
        // A null signature counts as a mismatch, which PointManagerImpl reports as a load failure
        // with code 101.
        if (signature == null) {
            return false;
        }
        byte[] reference = sign(data);
        // MessageDigest.isEqual treats arrays of different length as unequal.
        return MessageDigest.isEqual(signature, reference);
    }
}
