/*
 * Produces an MD5 digest of a salt followed by the data, and verifies a token by recomputing that
 * digest and comparing. The salt array is zeroed after each use, so the provider must return a
 * fresh array on every call, or later hashes will use zeros.
 */
package com.lanlefen;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Salted hash utility.
 */
public class Md5Hasher implements Hasher {
    /**
     * Provides a salt to a Hasher.
     */
    public interface SaltProvider {
        byte[] getSalt();
    }

    private String algorithm = "MD5";
    private SaltProvider saltProvider;

    @SuppressWarnings("unused")
    private Md5Hasher() {
    }

    public Md5Hasher(SaltProvider saltProvider) {
        this.saltProvider = saltProvider;
    }

    /**
     * MD5 must be present on every Java platform, so a missing algorithm is raised as an
     * AssertionError.
     */
    private MessageDigest newDigest() {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
        return digest;
    }

    @Override
    public byte[] hash(byte[] token) {
        MessageDigest digest = newDigest();
        byte[] key = saltProvider.getSalt();
        digest.update(key);
        Arrays.fill(key, (byte) 0);
        digest.update(token);
        return digest.digest();
    }

    @Override
    public boolean verify(byte[] target, byte[] test) {
        return Arrays.equals(test, hash(target));
    }
}
