package com.ca.client.security;

/**
 * Trust decision options.
 */
public enum TrustDecision {

    /**
     * Continue anyway
     */
    CONTINUE,

    /**
     * Abort
     */
    ABORT
}
