/*
 * Unchecked signal that checkCancelled throws when a cancel was requested mid-operation.
 */
package com.ca.client.cache2;

class UpdateCancelledException extends RuntimeException {

	private static final long serialVersionUID = 1739935105759190206L;

	public UpdateCancelledException() {}
}
