/*
 * Reports whether the JVM's os.name property is exactly "Linux".
 */
package com.heytap.crypto;

public class Platform {

	public static boolean isLinux() {
		return "Linux".equals(System.getProperty("os.name"));
	}
}
