/*
 * Unchecked exception with a message and an optional cause, so callers do not need to declare it.
 */
package com.ca.client.security;

public class ConnectivityException extends RuntimeException {
	private static final long serialVersionUID = -3973646489246247355L;

	public ConnectivityException(String message) {
		super(message);
	}

	public ConnectivityException(String message, Throwable cause) {
		super(message, cause);
	}
}
