/*
 * Creates a new DigestState for computing a single digest value.
 */
package com.ca.client.cache2;

public interface DigestFactory {

    DigestState createDigest();

}
