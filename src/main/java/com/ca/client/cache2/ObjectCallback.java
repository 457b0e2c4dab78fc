/*
 * Completion callback: onComplete receives an untyped result, and onError receives the failure.
 */
package com.ca.client.cache2;

public interface ObjectCallback {

    void onComplete(Object object);

    void onError(Throwable e);

}
