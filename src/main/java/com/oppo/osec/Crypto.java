/*
 * Loads a bundled native crypto library during class initialization and exposes its JNI entry
 * points for AES, RSA and ECC sessions, hashing, signing and verification. The static block copies
 * each candidate library from the jar to a temporary file, loads it and calls Init; the first
 * success sets the loaded flag. AES and Hash read that flag through isLoaded before choosing the
 * native path. The enums name the engines, modes, paddings and key kinds passed to the native
 * methods.
 */
package com.oppo.osec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Crypto {
	
	private static final Logger logger = LoggerFactory.getLogger(Crypto.class);
	
	/**
	 * Passed to Init as maxSessionCount once a library loads.
	 */
	private static final int MAX_SESSION_COUNT = 5000;
	
	/**
	 * Written only by the static initializer and read through isLoaded. It stays false when every
	 * candidate fails.
	 */
	private static boolean loaded;
	
	// Try each bundled native library build in turn until one loads
	static {
		InputStream inputStream = null;
		String[] jniSO = {"/META-INF/native/libosec-crypto-jni-v0_2_1-glibc2_12.so", 
				"/META-INF/native/libosec-crypto-jni-v0_2_1-glibc2_14.so",
				"/META-INF/native/libosec-crypto-jni-v0_2_1-glibc2_17.so"};
		
		for (int i = 0; i < jniSO.length; ++i) {
			try {
				logger.info("Try:" + i + ":System.load " + jniSO[i]);
				// A missing resource gives a null stream, so Files.copy throws and the loop moves
				// on to the next candidate.
				inputStream = Crypto.class.getResourceAsStream(jniSO[i]);
				File file = File.createTempFile("libosec-crypto-jni", ".so");
	    	    // System.load needs a file path, hence the copy out of the jar; the temporary file
	    	    // is removed when the JVM exits.
	    	    file.deleteOnExit();
		    	Files.copy(inputStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING); 
	    	
		    	System.load(file.getCanonicalPath());
		    	// Init runs inside the try, so an exception from it also counts as a failed load
		    	// and the next candidate is tried.
		    	Init(MAX_SESSION_COUNT);
		    	loaded = true;
		    	break;
			} catch (Throwable t) {
				logger.warn("Load " + jniSO[i] + " failed!");
				// The error is logged only after the last candidate fails, and loaded remains
				// false.
				if (i == jniSO.length - 1) {
					logger.error("Load 3 versions libsoec-crypto failed! Java JDK version crypto implmentation will be used.");
				}
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ignore) {}
				}
			}
		}
	}
	
	public static boolean isLoaded() {
		return loaded;
	}
	
	public enum CryptoEngine {
		OPENSSL 	(1),
		EXAR_DX		(2),
		/**
		 * DEFAULT reuses OPENSSL's code 1 but is a distinct constant.
		 */
		DEFAULT		(OPENSSL.getValue());
		
		private int value;
		
		private CryptoEngine(int v) {
			value = v;
		}
		
		public int getValue() {
			return value;
		}
	}
	
	public enum RSACryptKey {
		PUB			(1),
		PRIV		(2),
		DEFAULT		(PUB.getValue());
		
		private int value;
		
		private RSACryptKey(int v) {
			value = v;
		}
		
		public int getValue() {
			return value;
		}
	}
	
	public enum ECCCryptMode {
		ECDH		(1),
		ECDSA_SIGN	(2),
		ECDSA_VERIFY(3),
		ECDSA_SIGNVERIFY(4),
		DEFAULT		(ECDH.getValue());
		
		private int value;
		
		private ECCCryptMode(int v) {
			value = v;
		}
		
		public int getValue() {
			return value;
		}
	}
	
	public enum PaddingType {
		PKCS1	(1),
		X931	(2),
		NONE	(3),
		PKCS5	(4),
		OAEP	(5),
		PSS		(6),
		DEFAULT	(PKCS1.getValue());
		
		private int value;

		private PaddingType(int v) {
			value = v;
		}
		
		public int getValue() {
			return value;
		}
	}
	
	public enum CipherMode {
		CBC		(0),
		ECB		(2),
		DEFAULT	(CBC.getValue());
		
		private int value;

		private CipherMode(int v) {
			value = v;
		}
		
		public int getValue() {
			return value;
		}
	}
	
	public enum HashFlag {
		MD5		(1),
		SHA1	(2),
		SHA256	(3),
		SHA384	(4),
		SHA512	(5);
		
		private int value;

		private HashFlag(int v) {
			value = v;
		}
		
		public int getValue() {
			return value;
		}
	}

	public static native int Init(int maxSessionCount);
	public static native void Uninit();
	
	public static native int CreateECCSession(String privateKey, String publicKey, ECCCryptMode mode, CryptoEngine engine);
	
	public static native int CreateRSASession(String publicKey, String privateKey, RSACryptKey keyType, CryptoEngine engine);

	/**
	 * AES treats a negative return as failure. The AES wrappers release each id they obtain
	 * through DestorySession.
	 */
	public static native int CreateAESSession(byte[] key, byte[] iv, CipherMode mode, CryptoEngine engine);
	
	public static native void DestorySession(int sessionId);
	
	public static native byte[] Hash(byte[] data, HashFlag flag, CryptoEngine engine);
	
	public static native byte[] SyncEncrypt(int sessionId, byte[] data, PaddingType padding);
    
	public static native byte[] SyncDecrypt(int sessionId, byte[] data, PaddingType padding);
	
	public static native byte[] SyncSign(int sessionId, byte[] data, PaddingType padding);
	
	public static native int SyncVerify(int sessionId, byte[] data, byte[] signature, PaddingType padding);
	
}
