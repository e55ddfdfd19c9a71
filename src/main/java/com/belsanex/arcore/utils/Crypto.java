package com.belsanex.arcore.utils;

/**
 * Encrypted raw files are not supported in this build: decrypt refuses, and
 * Utils.getInputFromRawFile returns null for them as it does for any failure.
 */
public class Crypto {

	public static String decrypt(String encrypted) {
		throw new UnsupportedOperationException("Encrypted raw files are not supported");
	}
}
