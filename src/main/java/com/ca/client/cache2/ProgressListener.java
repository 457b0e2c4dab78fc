/*
 * Callback that also receives untyped progress values, besides completion and error.
 */
package com.ca.client.cache2;

public interface ProgressListener extends ObjectCallback {

    void onProgress(Object progress);

}
