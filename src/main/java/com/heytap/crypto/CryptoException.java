/*
 * Unchecked wrapper, so crypto failures need no throws clauses.
 */
package com.heytap.crypto;

public class CryptoException extends RuntimeException {

	public CryptoException(Exception e) {
		super(e);
	}

}
