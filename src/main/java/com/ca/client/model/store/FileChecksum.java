/*
 * An immutable pair of byte size and digest, used to compare client files.
 */
package com.ca.client.model.store;

import java.math.BigInteger;
import java.util.Objects;

/**
 * Size in bytes and MD5 digest of a file's content.
 */
public final class FileChecksum {

    public final long size;
    public final BigInteger checkSum;

    public FileChecksum(long size, BigInteger checkSum) {
        this.size = size;
        this.checkSum = checkSum;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FileChecksum)) {
            return false;
        }
        FileChecksum other = (FileChecksum) obj;
        // Both parts must match. A null digest equals only another null digest.
        return size == other.size && Objects.equals(checkSum, other.checkSum);
    }

    @Override
    public int hashCode() {
        return Objects.hash(size, checkSum);
    }
}
