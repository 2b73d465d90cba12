/*
 * Provides AES encryption and decryption in CBC and ECB modes with PKCS5 padding, and generates
 * raw AES keys. Each public encrypt or decrypt entry point checks Platform.isLinux() and
 * Crypto.isLoaded(). When both hold, it routes to the native Crypto library with the OPENSSL
 * engine; otherwise it uses the JDK Cipher. Each native path opens a session, runs one padded
 * operation and destroys the session, and falls back to the JDK path when no session can be
 * created. JDK failures are rethrown as the unchecked CryptoException.
 */
package com.heytap.crypto;

import com.oppo.osec.Crypto;
import com.oppo.osec.Crypto.CipherMode;
import com.oppo.osec.Crypto.CryptoEngine;
import com.oppo.osec.Crypto.PaddingType;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {

	/**
	 * Returns the encoded bytes of a fresh key from the JDK AES KeyGenerator. Size is in bits, so
	 * 128 yields 16 bytes and 256 yields 32. An unsupported size makes init throw, which surfaces
	 * as CryptoException.
	 */
	public static byte[] genKey(int size) {
		try {
	        KeyGenerator kgen = KeyGenerator.getInstance("AES");
	        kgen.init(size);
	        SecretKey skey = kgen.generateKey();
	        return skey.getEncoded();
		} catch (Exception e) {
			throw new CryptoException(e);
		} 
    }
	
	public static class CBC {
		
		private static final String CBC = "AES/CBC/PKCS5Padding";
		
		/**
		 * Ciphertext length is the input rounded up to the next 16-byte block, so 20 bytes become
		 * 32. An exact 16 also becomes 32, because PKCS5 always adds at least one padding byte.
		 */
		public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
			if (Platform.isLinux() && Crypto.isLoaded()) {
				return encryptNative(data, key, iv, Crypto.CryptoEngine.OPENSSL);
			}
			return encryptJava(data, key, iv);
		}
		
		/**
		 * Builds a new Cipher on every call, so concurrent callers share no cipher state. The key
		 * must be 16, 24 or 32 bytes and the iv 16 bytes, or init throws and the error is wrapped.
		 */
		public static byte[] encryptJava(byte[] data, byte[] key, byte[] iv) {
			try {
	            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
	            Cipher cipher = Cipher.getInstance(CBC);
	            AlgorithmParameterSpec params = new IvParameterSpec(iv);
	            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, params);
	            return cipher.doFinal(data);
	        } catch (Exception e) {
	            throw new CryptoException(e);
	        } 
		}

		public static byte[] encryptNative(byte[] data, byte[] key, byte[] iv, CryptoEngine engine) {
			int sid = Crypto.CreateAESSession(key, iv, Crypto.CipherMode.CBC, engine);
			// A negative session id means the native side could not create a session, so the same
			// inputs go to the JDK implementation instead.
			if (sid < 0) {
				return encryptJava(data, key, iv);
			}
			try {
				return Crypto.SyncEncrypt(sid, data, PaddingType.PKCS5);
			} finally {
				Crypto.DestorySession(sid);
			}
		}
		
		public static byte[] decrypt(byte[] encryptedData, byte[] key, byte[] iv) {
			if (Platform.isLinux() && Crypto.isLoaded()) {
				return decryptNative(encryptedData, key, iv, Crypto.CryptoEngine.OPENSSL);
			}
			return decryptJava(encryptedData, key, iv);
		}
		
		/**
		 * Decryption checks and strips the PKCS5 padding, so a wrong key, a wrong iv or truncated
		 * input typically fails at doFinal and is rethrown as CryptoException.
		 */
		public static byte[] decryptJava(byte[] encryptedData, byte[] key, byte[] iv) {
			try {
				SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
				Cipher cipher = Cipher.getInstance(CBC);
				AlgorithmParameterSpec params = new IvParameterSpec(iv);
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, params);
				return cipher.doFinal(encryptedData);
			} catch (Exception e) {
				throw new CryptoException(e);
			} 
		}
		
		public static byte[] decryptNative(byte[] data, byte[] key, byte[] iv, CryptoEngine engine) {
			int sid = Crypto.CreateAESSession(key, iv, CipherMode.CBC, engine);
			if (sid < 0) {
				return decryptJava(data, key, iv);
			}
			try {
				return Crypto.SyncDecrypt(sid, data, PaddingType.PKCS5);
			} finally {
				Crypto.DestorySession(sid);
			}
		}
	}
	
	/**
	 * Follows the same routing and fallback as CBC, but the JDK path takes no IV parameter.
	 */
	public static class ECB {
		
		private static final String ECB = "AES/ECB/PKCS5Padding";
		
		public static byte[] encrypt(byte[] data, byte[] key) {
			if (Platform.isLinux() && Crypto.isLoaded()) {
				return encryptNative(data, key, Crypto.CryptoEngine.OPENSSL);
			}
			return encryptJava(data, key);
		}
		
		public static byte[] encryptJava(byte[] data, byte[] key) {
			try {
	            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
	            Cipher cipher = Cipher.getInstance(ECB);
	            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
	            return cipher.doFinal(data);
	        } catch (Exception e) {
	            throw new CryptoException(e);
	        } 
		}

		public static byte[] encryptNative(byte[] data, byte[] key, CryptoEngine engine) {
			// ECB takes no IV; the key is passed in its place
			int sid = Crypto.CreateAESSession(key, key, Crypto.CipherMode.ECB, engine);
			if (sid < 0) {
				return encryptJava(data, key);
			}
			try {
				return Crypto.SyncEncrypt(sid, data, PaddingType.PKCS5);
			} finally {
				Crypto.DestorySession(sid);
			}
		}
		
		public static byte[] decrypt(byte[] encryptedData, byte[] key) {
			if (Platform.isLinux() && Crypto.isLoaded()) {
				return decryptNative(encryptedData, key, Crypto.CryptoEngine.OPENSSL);
			}
			return decryptJava(encryptedData, key);
		}
		
		public static byte[] decryptJava(byte[] encryptedData, byte[] key) {
			try {
				SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
				Cipher cipher = Cipher.getInstance(ECB);
				cipher.init(Cipher.DECRYPT_MODE, skeySpec);
				return cipher.doFinal(encryptedData);
			} catch (Exception e) {
				throw new CryptoException(e);
			} 
		}
		
		public static byte[] decryptNative(byte[] data, byte[] key, CryptoEngine engine) {
			// Mirrors encryptNative: the key also fills the iv argument, and a failed session
			// falls back to decryptJava.
			int sid = Crypto.CreateAESSession(key, key, CipherMode.ECB, engine);
			if (sid < 0) {
				return decryptJava(data, key);
			}
			try {
				return Crypto.SyncDecrypt(sid, data, PaddingType.PKCS5);
			} finally {
				Crypto.DestorySession(sid);
			}
		}
		
	}
	
}
