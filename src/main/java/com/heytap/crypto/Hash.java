/*
 * Computes MD5, SHA-1, SHA-256, SHA-384 or SHA-512 digests and returns them through Hex.binToHex.
 * Each method uses the native Crypto.Hash with the OPENSSL engine when Platform.isLinux() and
 * Crypto.isLoaded() both hold, and a JDK MessageDigest otherwise. The raw digest sizes are 16, 20,
 * 32, 48 and 64 bytes respectively.
 */
package com.heytap.crypto;

import com.oppo.osec.Crypto;
import com.oppo.osec.Crypto.CryptoEngine;
import com.oppo.osec.Crypto.HashFlag;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash {

	public static String md5Hex(byte[] data) {
		if (Platform.isLinux() && Crypto.isLoaded()) 
			return Hex.binToHex(Crypto.Hash(data, HashFlag.MD5, CryptoEngine.OPENSSL));
		return Hex.binToHex(getDigest("MD5").digest(data));
	}
	
	public static String sha1Hex(byte[] data) {
		if (Platform.isLinux() && Crypto.isLoaded())
			return Hex.binToHex(Crypto.Hash(data, HashFlag.SHA1, CryptoEngine.OPENSSL));
		return Hex.binToHex(getDigest("SHA-1").digest(data));
	}
	
	public static String sha256Hex(byte[] data) {
		if (Platform.isLinux() && Crypto.isLoaded())
			return Hex.binToHex(Crypto.Hash(data, HashFlag.SHA256, CryptoEngine.OPENSSL));
		return Hex.binToHex(getDigest("SHA-256").digest(data));
	}
	
	public static String sha384Hex(byte[] data) {
		if (Platform.isLinux() && Crypto.isLoaded())
			return Hex.binToHex(Crypto.Hash(data, HashFlag.SHA384, CryptoEngine.OPENSSL));
		return Hex.binToHex(getDigest("SHA-384").digest(data));
	}
	
	public static String sha512Hex(byte[] data) {
		if (Platform.isLinux() && Crypto.isLoaded())
			return Hex.binToHex(Crypto.Hash(data, HashFlag.SHA512, CryptoEngine.OPENSSL));
		return Hex.binToHex(getDigest("SHA-512").digest(data));
	}
	
	/**
	 * Returns a new MessageDigest on every call, so callers never share digest state. An unknown
	 * algorithm name is wrapped in CryptoException.
	 */
	private static MessageDigest getDigest(final String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(e);
		}
	}
}
