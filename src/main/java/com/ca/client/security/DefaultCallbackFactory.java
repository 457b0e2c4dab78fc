/*
 * Each getCallback call supplies a new CertUtils instance as the UrlCallback.
 */
package com.ca.client.security;

public class DefaultCallbackFactory implements UrlCallbackFactory {

    @Override
    public UrlCallback getCallback() {
        return new CertUtils();
    }
}
