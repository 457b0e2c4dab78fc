/*
 * Creates a new MD5 DigestState on each call; a JVM without MD5 turns the checked
 * NoSuchAlgorithmException into an unchecked RuntimeException.
 */
package com.ca.client.update.sync;

import com.ca.client.cache2.DigestFactory;
import com.ca.client.cache2.DigestState;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5DigestFactory implements DigestFactory
{

    @Override
    public DigestState createDigest()
    {
        try
        {
            return new Md5Hasher(this, MessageDigest.getInstance("MD5"));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException(e);
        }
    }

}
