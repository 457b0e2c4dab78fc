/*
 * Incremental digest: bytes are fed through update, and the result is read as a BigInteger.
 */
package com.ca.client.cache2;

import java.math.BigInteger;

public interface DigestState {

    void update(byte value);

    void update(byte[] buffer, int offset, int length);

    BigInteger digest();

}
