/*
 * Callback with one no-argument method, run only for its side effect.
 */
package com.ca.client.cache2;

public interface Action {
    void execute();
}
