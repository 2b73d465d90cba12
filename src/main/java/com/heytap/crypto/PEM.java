/*
 * Converts the string with Hex.hexToBin, then Base64-encodes the resulting bytes.
 */
package com.heytap.crypto;

import java.util.Base64;

public class PEM {
	
	public static String derToPem(String derKey) {
		return new String(Base64.getEncoder().encode(Hex.hexToBin(derKey)));
	}
}
