/*
 * Serializable pair of a client file and a checksum, built by UpdateInfo for each file it records
 * as changed.
 */
package com.ca.client.cache2;

import com.ca.client.model.store.ClientFile;
import com.ca.client.model.store.FileChecksum;

import java.io.Serializable;

public class PendingFile implements Serializable {

    private static final long serialVersionUID = -2377922236622931996L;
    private final ClientFile file;
    private final FileChecksum checksum;

    /**
     * Package-private and unchecked: the checksum may be null, because UpdateInfo.add passes a
     * null checksum straight through.
     */
    PendingFile(ClientFile file, FileChecksum checksum) {
        this.file = file;
        this.checksum = checksum;
    }

    public ClientFile getFile() {
        return file;
    }

    public FileChecksum getChecksum() {
        return checksum;
    }
}
