/*
 * Pairs a cached client structure with its source server and its last-usage time. Sorting entries
 * puts the most recently used one first.
 */
package com.ca.client.cache2;

import com.ca.client.model.store.ClientStructure;

import java.util.Date;
import java.util.Objects;

public final class CacheEntry implements Comparable {

    private final ClientStructure structure;
    private Date lastUsage = null;
    private String server;

    public CacheEntry(ClientStructure structure, Date lastUsage, String server) {
        super();
        Objects.requireNonNull(structure, "Client Structure is null");
        Objects.requireNonNull(lastUsage, "Last Usage is null");
        Objects.requireNonNull(server, "Server is null");
        this.structure = structure;
        this.lastUsage = lastUsage;
        this.server = server;
    }

    /**
     * Negates Date.compareTo so that newer dates sort first: an entry used at 10:00 compared with
     * one used at 09:00 gives -1.
     */
    public int compareUsage(CacheEntry o) {
        return lastUsage.compareTo(o.lastUsage) * (-1);
    }

    public Date getLastUsage() {
        return lastUsage;
    }

    public void setLastUsage(Date lastUsage) {
        Objects.requireNonNull(lastUsage, "Last Usage is null");
        this.lastUsage = lastUsage;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        Objects.requireNonNull(server, "Server is null");
        this.server = server;
    }

    public ClientStructure getStructure() {
        return structure;
    }

    /**
     * Raw Comparable: the argument is cast, so comparing with anything other than a CacheEntry
     * throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareUsage((CacheEntry) o);
    }

}
