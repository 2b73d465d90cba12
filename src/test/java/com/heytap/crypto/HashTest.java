/*
 * Checks each hex digest helper against the well-known digests of "abc". It also checks that
 * md5Hex gives the same result when its class is reloaded through NoNativeLoader with the native
 * library hidden.
 */
package com.heytap.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class HashTest {

	private static final byte[] ABC = "abc".getBytes(StandardCharsets.UTF_8);

	@Test
	void digestsOfAbcMatchPublishedValues() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Hash.md5Hex(ABC));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hash.sha1Hex(ABC));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Hash.sha256Hex(ABC));
		assertEquals("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed"
				+ "8086072ba1e7cc2358baeca134c825a7", Hash.sha384Hex(ABC));
		assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
				+ "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", Hash.sha512Hex(ABC));
	}

	@Test
	void withoutTheNativeLibraryDigestsRunThroughTheJdk() throws Exception {
		try (NoNativeLoader loader = new NoNativeLoader()) {
			// call finds the static method by name and argument count and returns an Object.
			// assertEquals still compares it with the expected String through equals.
			assertEquals("900150983cd24fb0d6963f7d28e17f72", loader.call("com.heytap.crypto.Hash", "md5Hex", ABC));
		}
	}
}
