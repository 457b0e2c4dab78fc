/*
 * Package-private extension of CacheManager that adds switching, registering, trimming and
 * clearing of cached structures and files.
 */
package com.ca.client.cache2;

import com.ca.client.model.store.ClientStructure;

interface CacheControl extends CacheManager {

    /**
     * The Boolean return type lets null serve as a third result besides true and false.
     */
    Boolean switchStructure(ClientStructure structure, String server);

    void addNextStructure(ClientStructure structure, String server);

    ClientStructure getCurrentStructure();

    FileRef registerFile(CacheFile file, String path);

    // auto-clean any unused files
    void cleanUnused();

    boolean isActiveFile(FileRef fileRef);

    void trimTo(CacheSizeSet sizeSet);

    void clearAll();

    void removeFile(FileRef fileRef);

}
