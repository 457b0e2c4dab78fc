package com.ca.client.cache2;

import com.ca.client.model.store.ClientFile;
import com.ca.client.model.store.ClientStructure;
import com.ca.client.settings.ByteUnits;
import com.ca.client.structure.xml.StructureException;
import com.ca.client.proxy.pac.CalendarProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps cached client structures with the most recently used first, and indexes every known file
 * both by path and by content. Entry 0 is the current structure, and remove, clear and trimTo
 * never drop it. A file is active when its path does not start with "cache" (case-insensitive).
 * Only inactive files count toward the cache size.
 */
public class CacheManagerImpl implements CacheControl {

    private static final transient Logger LOG = LoggerFactory.getLogger(CacheManagerImpl.class);
    private static final ResourceBundle RESOURCES = ResourceBundle.getBundle("com.ca.client.ui.GUIResources");
    private final RuntimeRepository installation;

    // cached file index by path
    private final Map byPath = new HashMap();

    // cached file index by file
    private final Map byFile = new HashMap();

    // list of cached client structures
    private final List entries = new ArrayList();

    // map structure to set of its files
    private final Map filesByStructure = new HashMap();

    private final CalendarProvider calendarProvider;

    // total size limit for all cached files
    private long sizeLimit = -1; // negative values means no limit

    /**
     * Order matters here. Structures are loaded first, so indexing can add the current structure's
     * files and cleaning can keep every file that a cached structure lists.
     */
    public CacheManagerImpl(RuntimeRepository installation, CalendarProvider time) {
        super();
        Objects.requireNonNull(installation, "Installation connector is null");
        Objects.requireNonNull(time, "Time provider is null");
        this.installation = installation;
        this.calendarProvider = time;

        // load structures in memory
        loadStructures();

        // get list of currently installed files
        // index files
        indexScannedFiles();

        // check files
        cleanUnused();
    }

    @Override
    public synchronized void cleanUnused() {
        removeUnused(Collections.emptySet());
    }

    /**
     * Drops the index entries of inactive files, except files listed in exclude or in any cached
     * structure. Active files are always kept.
     */
    private void removeUnused(Set exclude) {
        // find unused files
        final Set remove = new HashSet();
        {
            for (Map.Entry entry : (Set<Map.Entry>) byFile.entrySet()) {
                final FileRef fileRef = (FileRef) entry.getValue();
                if (!isActive(fileRef)) {
                    remove.add(entry.getKey());
                }
            }
            remove.removeAll(exclude);
        }
        // do not remove files, which are currently used in cached structures
        {
            for (Set cachedFiles : (Collection<Set>) filesByStructure.values()) {
                remove.removeAll(cachedFiles);
            }
        }
        // remove file locations
        for (CacheFile cf : (Set<CacheFile>) remove) {
            final FileRef value = (FileRef) byFile.remove(cf);
            final String path = value.getPath();
            byPath.remove(path);
            installation.deleteFile(path);
        }
    }

    /**
     * Throws RuntimeException if the installation reports the same path or the same file twice.
     * Files of the current structure that the installation did not report are then indexed at
     * their structure path.
     */
    private void indexScannedFiles() {
        for (FileRef fileRef : (Collection<FileRef>) installation.getInstalled()) {
            final String key = fileRef.getPath();
            if (byPath.put(key, fileRef) != null) {
                throw new RuntimeException("Duplication of scanned cache path: " + key);
            }
            if (byFile.put(fileRef.getFile(), fileRef) != null) {
                throw new RuntimeException("Duplication of scanned cache path: " + fileRef.getFile());
            }
        }
        // scan cached structure too
        final ClientStructure structure = getCurrentStructure();
        if (structure != null) {
            final Set files = (Set) filesByStructure.get(structure);
            if (files != null) {
                for (CacheFile cacheFile : (Set<CacheFile>) files) {
                    // A file already indexed from the installation keeps its scanned location.
                    if (byFile.containsKey(cacheFile)) { // check actual installation
                        LOG.warn("Looks like incorrect actual structure is used because actual file found in cache: " + cacheFile);
                        continue;
                    }
                    final FileRef fileRef = new FileRef(cacheFile, cacheFile.getPath());
                    byFile.put(cacheFile, fileRef);
                    byPath.put(cacheFile.getPath(), fileRef);
                }
            }
        }
    }

    /**
     * Unreadable metadata is treated as an empty cache, so the constructor's cleanup then drops
     * every inactive file. When a structure appears twice, the first entry is kept and later ones
     * are skipped.
     */
    private final void loadStructures() {
        List items;
        try {
            items = new ArrayList(installation.loadEntries());
        } catch (StructureException e) {
            LOG.error("Error reading cache meta data. Using empty. Cache will be cleaned.", e);
            items = new ArrayList();
        }
        filesByStructure.clear();
        entries.clear();
        for (CacheEntry entry : (List<CacheEntry>) items) {
            final ClientStructure structure = entry.getStructure();
            if(filesByStructure.containsKey(structure)) {
                LOG.error("Duplicate Cached Client structure. Will be ignored." + entry);
                continue;
            }
            final Set files = collectFiles(structure, true);
            filesByStructure.put(structure, files);
            entries.add(entry);
        }
    }

    /**
     * Files are keyed by path and checksum, so a repeated pair is kept only once. The warn flag
     * only controls logging.
     */
    private Set collectFiles(ClientStructure structure, boolean warn) {
        final Set files = new HashSet();
        for (ClientFile clientFile : structure.getAllFiles()) {
            if(!files.add(CacheFile.of(clientFile)) && warn) {
                LOG.warn("Duplicate file in Cached Client structure. Will be ignored." + clientFile);
            }
        }
        return files;
    }

    /**
     * Makes the structure current. Every one of its files must already be indexed by content.
     * Files at the wrong place are moved, and old-structure files whose paths are not reused go to
     * the cache. Returns TRUE when a restart is required (a moved file needs one, or file
     * operations were deferred). Returns FALSE when files moved but a restart is optional, and
     * null when nothing moved.
     */
    @Override
    public synchronized Boolean switchStructure(ClientStructure structure, String server) {
        LOG.trace("Switching client structure");
        // make cache compatible with new structure:
        // move all old files out of client structure to cache folder
        // and move all new files from cache folder;
        // if some new file has not been cached then fail
        installation.clearDeferredOperations();
        // determine differences
        final ClientStructure oldStructure = getCurrentStructure();
        boolean restart = false;
        boolean structureInstalled = false;
        final Set paths = new HashSet();
        for (ClientFile clientFile : structure.getAllFiles()) {
            LOG.trace("Processing file " + clientFile.getPath());
            paths.add(clientFile.getPath());
            boolean invalidPath = false;
            boolean inCache = false;
            // check for same path
            final FileRef fileRef = (FileRef) byPath.get(clientFile.getPath());
            if (fileRef != null) {
                // same path but another file
                final CacheFile current = fileRef.getFile();
                // A different file at this path is moved to the cache unless the structure file is
                // marked ignoreIfExists.
                if (!matches(current, clientFile)) {
                    invalidPath = true;
                }
            }
            // is file cached
            final CacheFile cacheFile = CacheFile.of(clientFile);
            final FileRef cached = (FileRef) byFile.get(cacheFile);
            if (cached == null) {
                // A file missing from the index aborts the switch. Moves already done for earlier
                // files stay done, and the structure is not prepended.
                throw new RuntimeException(RESOURCES.getString("FILE_NOT_FOUND") + " " + cacheFile.getPath());
            } else if (!isActive(cached)) {
                inCache = true;
            }
            // move previous file at this path to cache
            if (invalidPath && !clientFile.isIgnoreIfExists()) {
                // remove invalid
                moveToCacheStorage(fileRef);
            }
            if (inCache) {
                structureInstalled = true;
                moveFromCacheStorage(cached, clientFile);
                if (clientFile.isRestart()) {
                    restart = true;
                }
            }
        }
        // add current structure to cache
        prependStructure(structure, server);
        // move rest files to cache folder
        LOG.trace("Caching unused files");
        // Runs only when the structure actually changed. Paths reused by the new structure were
        // already handled by the loop above.
        if (!structure.equals(oldStructure) && oldStructure != null) {
            for (CacheFile fileData : (Set<CacheFile>) filesByStructure.get(oldStructure)) {
                final FileRef fileRef = (FileRef) byFile.get(fileData);
                if (fileRef != null && isActive(fileRef) && !paths.contains(fileData.getPath())) {
                    moveToCacheStorage(fileRef);
                }
            }
        }
        // Cleaning waits until all moves and the state save are done.
        final boolean hasDeferred = installation.hasDeferredOperations();
        if (hasDeferred) {
            installation.saveDeferredOperations();
        }

        //  client is expected to be restarted
        if (restart || hasDeferred) {
            return true;
        } else if (structureInstalled) {
            // client may be restarted
            return false;
        }
        // client is not expected to be restarted
        return null;
    }

    private boolean matches(CacheFile file, ClientFile clientFile) {
        return file.getChecksum().equals(clientFile.getChecksum()) && file.getPath().equals(clientFile.getPath());
    }

    private void prependStructure(ClientStructure structure, String server) {
        insertStructure(0, structure, server);
    }

    /**
     * An existing entry for the same structure is removed and re-added at position with a fresh
     * usage time. Position is clamped to the list size, so 1 on an empty list becomes 0. The file
     * set is rebuilt and the state saved on every call.
     */
    private void insertStructure(int position, ClientStructure structure, String server) {
        // remove duplicate structure entry
        for (Iterator it = entries.iterator(); it.hasNext();) {
            final CacheEntry entry = (CacheEntry) it.next();
            if (structure.equals(entry.getStructure())) {
                it.remove();
                break;
            }
        }
        filesByStructure.put(structure, collectFiles(structure, false));
        entries.add(Math.min(position, entries.size()), new CacheEntry(structure, calendarProvider.getCalendar().getTime(), server));
        saveState();
    }

    /**
     * Returns a snapshot, so callers neither see later changes nor can modify the list.
     */
    @Override
    public synchronized List getEntries() {
        return Collections.unmodifiableList(new ArrayList(entries));
    }

    @Override
    public synchronized ClientStructure getCurrentStructure() {
        return entries.isEmpty() ? null : ((CacheEntry) entries.get(0)).getStructure();
    }

    /**
     * Counts only files already indexed. Files of the structure that are unknown are skipped
     * without notice.
     */
    @Override
    public synchronized CacheSizeSet getSizeSet(ClientStructure structure) {
        final List files = new ArrayList();
        for (ClientFile clientFile : structure.getAllFiles()) {
            final FileRef fileRef = (FileRef) byFile.get(CacheFile.of(clientFile));
            if (fileRef != null) {
                files.add(fileRef);
            }
        }
        return new CacheSizeSet(files);
    }

    private synchronized void moveFromCacheStorage(FileRef fileRef, ClientFile clientFile) {
        LOG.trace("Moving from cache storage " + fileRef.getPath());
        changeLocation(fileRef, false);
        installation.applyPermissions(clientFile);
    }

    private synchronized void moveToCacheStorage(FileRef fileRef) {
        LOG.trace("Moving to cache storage " + fileRef.getPath());
        changeLocation(fileRef, true);
    }

    /**
     * Points a file at its new location. If the installation has no cache path for it, the file is
     * dropped from both indexes instead.
     */
    private synchronized void changeLocation(FileRef fileRef, boolean toCache) {
        // remove old location by path
        byPath.remove(fileRef.getPath());
        final String path;
        if (toCache) {
            path = installation.moveToCache(fileRef);
            // Cached file is not found
            if(path == null) {
                LOG.warn("Cached file not found. Removing from cache management " + fileRef.getPath());
                byPath.remove(fileRef.getPath());
                byFile.remove(fileRef.getFile());
                return;
            }
        } else {
            path = installation.moveFromCache(fileRef);
        }

        final FileRef newRef = new FileRef(fileRef.getFile(), path);
        final FileRef removed = (FileRef) byPath.put(path, newRef);
        byFile.put(newRef.getFile(), newRef);
        if (removed != null) {
            throw new IllegalStateException("Illegal locationMap state. Should newer be");
        }
    }

    private synchronized boolean isActive(FileRef fileRef) {
        return !fileRef.isCacheFile();
    }

    /**
     * Replaces any earlier mapping for the same path or the same file.
     */
    @Override
    public synchronized FileRef registerFile(CacheFile file, String path) {
        final FileRef fileRef = new FileRef(file, path);
        byPath.put(path, fileRef);
        byFile.put(file, fileRef);
        return fileRef;
    }

    @Override
    public synchronized void remove(Collection toRemove) {
        this.removeEntries(toRemove, Collections.emptySet());
    }

    /**
     * Removes the listed entries except entry 0, saves the state, then drops index entries for
     * files no longer used, keeping excludeFiles.
     */
    public synchronized void removeEntries(Collection toRemove, Set excludeFiles) {
        final Set removeSet = new HashSet();
        for (CacheEntry entry : (Collection<CacheEntry>) toRemove) {
            removeSet.add(entry.getStructure());
        }
        // the current structure (first entry) is never removed
        final List shouldRemove = new ArrayList();
        for (int i = 1; i < entries.size(); i++) {
            final CacheEntry entry = (CacheEntry) entries.get(i);
            if (removeSet.contains(entry.getStructure())) {
                shouldRemove.add(entry);
                filesByStructure.remove(entry.getStructure());
            }
        }
        entries.removeAll(shouldRemove);
        saveState();
        // remove locations
        removeUnused(excludeFiles);
    }

    private synchronized void saveState() {
        try {
            installation.saveEntries(entries);
        } catch (StructureException e) {
            LOG.error("Can not store cache state.", e);
        }
    }

    /**
     * With one entry or none there is nothing to remove, because the current structure always
     * stays.
     */
    @Override
    public synchronized void clear() {
        if (entries.size() <= 1) {
            LOG.info("Nothing to clear in cache");
            return;
        }
        this.remove(new ArrayList(entries.subList(1, entries.size())));
    }

    @Override
    public synchronized long getTotalSize() {
        // total size of all currently cached but not active files
        long totalSize = 0;
        // Sums the checksum sizes of inactive files. For example, inactive files of 3 and 5 bytes
        // give 8. Active files are not counted.
        for (CacheFile file : (Set<CacheFile>) byFile.keySet()) {
            final FileRef fileRef = (FileRef) byFile.get(file);
            if (!isActive(fileRef)) {
                totalSize += file.getChecksum().size;
            }
        }
        return totalSize;
    }

    /**
     * Removes the oldest entries, last in the list first, until the inactive size fits the limit
     * or only the current entry is left. Files in sizeSet survive each removal. A negative limit
     * disables trimming.
     */
    @Override
    public synchronized void trimTo(CacheSizeSet sizeSet) {
        if (sizeLimit < 0) {
            return;
        }
        while (entries.size() > 1 && getTotalSize() > sizeLimit) {
            // get last used entry
            final CacheEntry lastEntry = (CacheEntry) entries.get(entries.size() - 1);

            final List list = new ArrayList(1);
            list.add(lastEntry);
            removeEntries(list, sizeSet.getFiles());
        }
    }

    /**
     * Trims to the limit with no files protected.
     */
    @Override
    public synchronized void clearAll() {
        trimTo(new CacheSizeSet(Collections.emptyList()));
    }

    @Override
    public synchronized void removeFile(FileRef fileRef) {
        byFile.remove(fileRef.getFile());
        byPath.remove(fileRef.getPath());

        installation.deleteFile(fileRef.getPath());
    }

    /**
     * The new limit is applied at once by trimming.
     */
    public synchronized void setSizeLimit(long sizeLimit) {
        this.sizeLimit = sizeLimit;
        clearAll();
    }

    @Override
    public synchronized void configure(CacheSettings cachePrefs) {
        if (cachePrefs.isEnabled()) {
            // Converts megabytes to bytes in long arithmetic, so 100 MB gives 104857600 bytes
            // without int overflow. A zero or negative size means unlimited. Disabling sets the
            // limit to 0, which trims entries until no inactive size remains or only the current
            // entry is left.
            setSizeLimit(cachePrefs.getSizeMb() > 0 ? 1L * cachePrefs.getSizeMb() * ByteUnits.MEGABYTE : -1);
        } else {
            setSizeLimit(0);
        }
    }

    @Override
    public synchronized boolean isActiveFile(FileRef fileRef) {
        return isActive(fileRef);
    }

    /**
     * Calls applyPermissions on every file of the current structure to force it to refresh. Does
     * nothing when no structure is cached.
     */
    public synchronized void updateFilePermissions() {
        LOG.info("Actualizing initial file permissions");
        final ClientStructure structure = getCurrentStructure();
        if (structure == null) {
            return;
        }
        final Iterator it = structure.getAllFiles().iterator();
        while (it.hasNext()) {
            final ClientFile clientFile = (ClientFile) it.next();
            // force update
            installation.applyPermissions(clientFile);
        }
    }

    /**
     * Inserts right after the current entry, or as the first entry when the list is empty. The
     * current structure stays the first entry.
     */
    @Override
    public synchronized void addNextStructure(ClientStructure structure, String server) {
        insertStructure(structure.equals(getCurrentStructure()) ? 0 : 1, structure, server);
    }

}
