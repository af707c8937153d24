package com.billing.points.store;

/**
 * An instance capable of signing and verifying signatures.
 */
public interface Signer {
    byte[] sign(byte[] data);
    /**
     * True only when signature matches the signature computed for data.
     */
    boolean verify(byte[] data, byte[] signature);
}
