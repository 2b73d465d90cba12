/*
 * Checks AES key generation, CBC and ECB round trips that must equal the JDK-only encryptJava
 * output, and rejection of a bad key length. It also checks that CBC still works when the classes
 * are reloaded through NoNativeLoader with the native library hidden.
 */
package com.heytap.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class AESTest {

	/**
	 * The text is 34 bytes, which is not a multiple of the 16-byte block, so encryption must pad.
	 * Matching encryptJava then shows that both paths pad the same way.
	 */
	private static final byte[] DATA = "thirty-four bytes of plain text..!".getBytes(StandardCharsets.UTF_8);

	@Test
	void genKeyGivesFreshKeysOfTheAskedSize() {
		// The key size is given in bits, so 128 / 8 gives 16 bytes.
		assertEquals(16, AES.genKey(128).length);
		assertEquals(24, AES.genKey(192).length);
		assertEquals(32, AES.genKey(256).length);
		// Two calls of the same size give different keys, so genKey does not return a fixed value.
		assertFalse(Arrays.equals(AES.genKey(128), AES.genKey(128)));
	}

	@Test
	void cbcRoundTripMatchesTheJdk() {
		byte[] key = AES.genKey(256);
		byte[] iv = AES.genKey(128);
		byte[] encrypted = AES.CBC.encrypt(DATA, key, iv);
		assertArrayEquals(AES.CBC.encryptJava(DATA, key, iv), encrypted);
		assertArrayEquals(DATA, AES.CBC.decrypt(encrypted, key, iv));
	}

	@Test
	void ecbRoundTripMatchesTheJdk() {
		byte[] key = AES.genKey(192);
		byte[] encrypted = AES.ECB.encrypt(DATA, key);
		assertArrayEquals(AES.ECB.encryptJava(DATA, key), encrypted);
		assertArrayEquals(DATA, AES.ECB.decrypt(encrypted, key));
	}

	@Test
	void keyOfWrongLengthIsRejected() {
		// A 15-byte key is none of 16, 24 or 32 bytes.
		assertThrows(CryptoException.class, () -> AES.CBC.encrypt(DATA, new byte[15], new byte[16]));
	}

	@Test
	void withoutTheNativeLibraryCbcRunsThroughTheJdk() throws Exception {
		byte[] key = AES.genKey(128);
		byte[] iv = AES.genKey(128);
		try (NoNativeLoader loader = new NoNativeLoader()) {
			// The class is resolved by its binary name inside the fresh loader, so the native
			// library cannot be found there.
			byte[] encrypted = (byte[]) loader.call("com.heytap.crypto.AES$CBC", "encrypt", DATA, key, iv);
			assertArrayEquals(AES.CBC.encryptJava(DATA, key, iv), encrypted);
			assertArrayEquals(DATA, (byte[]) loader.call("com.heytap.crypto.AES$CBC", "decrypt", encrypted, key, iv));
		}
	}
}
