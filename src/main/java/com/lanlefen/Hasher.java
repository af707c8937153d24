package com.lanlefen;

/**
 * Hashes things
 */
public interface Hasher {
	byte[] hash(byte[] data);

	boolean verify(byte[] data, byte[] token);

	/**
	 * Trivial hasher that hashes everything into an empty array.
	 */
	class EmptyHasher implements Hasher {
		@Override
		public byte[] hash(byte[] data) {
			return new byte[0];
		}

		@Override
		public boolean verify(byte[] data, byte[] token) {
			// Only an empty token verifies; a null token throws.
			return token.length == 0;
		}
	}
}
