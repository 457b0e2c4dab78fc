/*
 * Update failure that extends CacheBlockedException, with the four standard constructors passing
 * message and cause to the superclass.
 */
package com.ca.client.cache2;

public class UpdateException extends CacheBlockedException {

	private static final long serialVersionUID = 7589799464123316394L;

	public UpdateException() {
	}

	public UpdateException(String message, Throwable cause) {
		super(message, cause);
	}

	public UpdateException(String message) {
		super(message);
	}

	public UpdateException(Throwable cause) {
		super(cause);
	}
}
