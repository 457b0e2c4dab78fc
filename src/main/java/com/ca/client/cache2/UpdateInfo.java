/*
 * Collects the files that an update between a client and a server version must fetch. They are
 * kept in insertion order and indexed by path, and callers get read-only views. Each add skips
 * unchanged files. It also adds to the total size and records whether any added file requests a
 * restart.
 */
package com.ca.client.cache2;

import com.ca.client.model.store.ClientFile;
import com.ca.client.model.store.FileChecksum;
import com.ca.client.model.store.Version2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class UpdateInfo {

    private final List entries;
    private final Map entriesByPath;
    /**
     * Created once in the constructor; they wrap the live collections, so later adds show through
     * them.
     */
    private List entriesView;
    private Map entriesByPathView;
    private final Version2 clientVersion;
    private final Version2 serverVersion;
    private long totalSize;
    private boolean restartRequired;

    public UpdateInfo(Version2 clientVersion, Version2 serverVersion) {
        super();
        Objects.requireNonNull(clientVersion, "client version is null");
        Objects.requireNonNull(serverVersion, "server version is null");
        this.clientVersion = clientVersion;
        this.serverVersion = serverVersion;
        this.entries = new ArrayList();
        this.entriesByPath = new HashMap();
        this.entriesView = Collections.unmodifiableList(entries);
        this.entriesByPathView = Collections.unmodifiableMap(entriesByPath);
        this.totalSize = 0;
    }

    public List getEntries() {
        return entriesView;
    }

    public Map getEntriesByPath() {
        return entriesByPathView;
    }

    public Version2 getClientVersion() {
        return clientVersion;
    }

    public Version2 getServerVersion() {
        return serverVersion;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public boolean isRestartRequired() {
        return restartRequired;
    }

    /**
     * Returns false when the file is unchanged and true when it was recorded.
     */
    public boolean add(ClientFile file, FileChecksum checksum) {
        if (file == null) {
            throw new NullPointerException("Client file is null");
        }
        // add only changed files
        if (checksum != null && checksum.equals(file.getChecksum())) {
            return false;
        }
        // A null checksum always counts as changed, so the file is recorded.
        final PendingFile pendingFile = new PendingFile(file, checksum);
        entries.add(pendingFile);
        final PendingFile old = (PendingFile) entriesByPath.put(file.getPath(), pendingFile);
        // A second file with the same path ends the add with IllegalStateException.
        if (old != null) {
            throw new IllegalStateException("Duplicate path: " + file.getPath());
        }
        // The size comes from the client file's own checksum, not from the passed one: adding
        // files of 300 and 200 bytes gives a total of 500.
        totalSize += file.getChecksum().size;
        // Sticky OR: once any added file has a restart attribute equal to "true" in any case (for
        // example TRUE), the flag stays set.
        restartRequired |= "true".equalsIgnoreCase(file.getAttributes().get("restart"));
        return true;
    }

}
