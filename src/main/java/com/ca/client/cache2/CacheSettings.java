/*
 * Immutable pair of an enabled flag and a size limit in megabytes, read when the cache is
 * configured.
 */
package com.ca.client.cache2;

public class CacheSettings {

    private final boolean enabled;
    private final int sizeMb;

    public CacheSettings(boolean enabled, int sizeMb) {
        super();
        this.enabled = enabled;
        this.sizeMb = sizeMb;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getSizeMb() {
        return sizeMb;
    }

}
