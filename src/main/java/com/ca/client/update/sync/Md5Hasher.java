/*
 * Feeds bytes into one MessageDigest and turns the finished hash into a non-negative BigInteger;
 * calling digest() also resets the MessageDigest.
 */
package com.ca.client.update.sync;

import com.ca.client.cache2.DigestState;

import java.math.BigInteger;
import java.security.MessageDigest;

class Md5Hasher implements DigestState
{
    final MessageDigest digest;
    final Md5DigestFactory factory;

    Md5Hasher(final Md5DigestFactory factory, final MessageDigest digest)
    {
        this.factory = factory;
        this.digest = digest;
    }

    @Override
    public BigInteger digest()
    {
        byte[] digestBytes = digest.digest();
        BigInteger result = new BigInteger(digestBytes);
        if (result.signum() < 0)
        {
            // BigInteger reads the bytes as signed, so a hash whose first byte is 0x80 or more
            // comes out negative. Adding 256 to the power of the byte count (2^128 for MD5's 16
            // bytes) gives the unsigned value.
            result = result.add(new BigInteger("100", 16).pow(digestBytes.length));
        }
        return result;
    }

    @Override
    public void update(byte b)
    {
        digest.update(b);
    }

    @Override
    public void update(byte[] input, int offset, int length)
    {
        digest.update(input, offset, length);
    }

}
