/*
 * Converts byte arrays to lowercase hex text and back with the JDK's HexFormat.
 */
package com.heytap.crypto;

import java.util.HexFormat;

public class Hex {

	public static String binToHex(byte[] data) {
		return HexFormat.of().formatHex(data);
	}

	public static byte[] hexToBin(String hex) {
		return HexFormat.of().parseHex(hex);
	}
}
