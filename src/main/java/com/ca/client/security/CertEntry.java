/*
 * Pairs an X509 certificate with its storage alias; JarCertVerifier matches jar signer
 * certificates against the certificate field.
 */
package com.ca.client.security;

import java.security.cert.X509Certificate;

/**
 * Used internally in trusted certificates operations
 */
public class CertEntry {
    public final X509Certificate certificate;
    public final String alias;

    public CertEntry(X509Certificate certificate, String alias) {
        this.certificate = certificate;
        this.alias = alias;
    }
}
