package com.ca.client.security;

/**
 * Warning flags of {@link CertificateDialog}; they can be combined with '|'.
 */
public final class CertificateDialogMode {

    /** The certificate chain is not trusted. */
    public static final int SHOW_CERT_WARNING = 1;

    /** The certificate name does not match the host. */
    public static final int SHOW_UNMATCHED_WARNING = 2;

    private CertificateDialogMode() {
    }
}
