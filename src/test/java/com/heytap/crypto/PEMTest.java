/*
 * Checks that derToPem turns hex DER, with hex letters in either case, into Base64 text.
 */
package com.heytap.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PEMTest {

	@Test
	void derToPemEncodesHexDerAsBase64() {
		assertEquals("MIGgMA0GCSqGSIb3DQEBAQ==", PEM.derToPem("3081A0300d06092a864886F70D010101"));
	}
}
