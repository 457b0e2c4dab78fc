/*
 * Keeps a client installation on disk under one root folder with "cache", "instances" and "temp"
 * subfolders. Downloaded content is streamed into the cache under its path plus a hex checksum and
 * checked against the expected digest and size. Files then move between the cache and the root
 * through moveToCache and moveFromCache. A move or delete that fails is queued as a deferred
 * operation, which saveDeferredOperations writes to a properties file whose presence isLocked
 * reports. One static instance, made by an initialize method, serves the static getters. File
 * locks in a temp folder mark a running installation, and cleanupInstances takes the same lock to
 * find secondary instance folders that no process holds and remove them.
 */
package com.ca.client.cache2;

import com.ca.client.model.store.ClientFile;
import com.ca.client.model.store.FileChecksum;
import com.ca.client.model.store.Version2;
import com.ca.client.proxy.pac.CalendarProvider;
import com.ca.client.structure.xml.CachedStructureXml;
import com.ca.client.structure.xml.StructureException;
import com.ca.client.structure.xml.XmlDocuments;
import com.ca.client.update.sync.DeferredFileOperation;
import com.ca.client.update.sync.ErrorCodeException;
import com.ca.client.update.sync.Operation;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Paths returned by install, moveToCache and moveFromCache are relative to rootDir, so a cache
 * entry comes back as "cache" + separator + "<path>.<hex checksum>".
 */
public class FileSystemInstallationConnector implements RuntimeRepository {

    private final static transient Logger log = LoggerFactory.getLogger(FileSystemInstallationConnector.class);
    /**
     * Set once by initialize; a second initialize throws. getClientVersion and getClientRoot read
     * this field directly, so an initialize method has to run before them.
     */
    private static transient FileSystemInstallationConnector instance;

    /**
     * Folder names under rootDir; the constructor passes these to ensureDirectory.
     */
    public static final String CACHE_DIR_NAME = "cache";
    public static final String TEMP_DIR_NAME = "temp";

    /**
     * XML file in the root that loadEntries reads and saveEntries overwrites.
     */
    public static final String META_FILE_NAME = ".cache.meta";
    /**
     * Properties file in the root. saveDeferredOperations writes it and clearDeferredOperations
     * deletes it, and its mere existence is what isLocked reports.
     */
    public static final String DEFERRED_FILE_NAME = "deferred_operations";

    /**
     * The lock file lives in a temp folder, and beside it the ".port" file holds the port written
     * by the process that took the lock.
     */
    private static final String LOCK_FILE_NAME = ".lock";
    private static final String PORT_FILE_NAME = ".port";

    private static final String INSTANCES_DIR_NAME = "instances";

    /**
     * rootDir is the base for every relative path callers pass in; the three folders below are
     * fixed children of it.
     */
    private final File rootDir;
    private final File cacheDir;

    private final File instancesDir;

    private final File tempDir;

    /**
     * Supplies the calendar from which createInstanceDirectory builds folder names.
     */
    private final CalendarProvider clock;
    /**
     * Creates the DigestState that install feeds with each chunk it writes, to check the
     * downloaded content.
     */
    private final DigestFactory digestFactory;

    /**
     * Holds file moves and deletes that could not be done now, in the order they must run. It is
     * written to disk by saveDeferredOperations and dropped by clearDeferredOperations.
     */
    private final List deferredOperations = Collections.synchronizedList(new ArrayList<DeferredFileOperation>());

    /**
     * Holds the lock from lockInstallation until unlockInstallation; null while no installation
     * lock is held.
     */
    private FileLock installationLock;

    /**
     * Static and synchronized, so two callers cannot both see instance as null and each build one.
     * With createFiles false the folders are not created, but the fields still point at them.
     */
    public static synchronized FileSystemInstallationConnector initialize(File rootDirectory, DigestFactory digestFactory, CalendarProvider clock, boolean createFiles) {
        if (instance != null) throw new IllegalStateException("FileSystemInstallationConnector already initialized. Use getInstance instead");
        instance = new FileSystemInstallationConnector(rootDirectory, digestFactory, clock, createFiles);
        return instance;
    }

    public static synchronized FileSystemInstallationConnector initializeWithDefaults(File rootDirectory, DigestFactory digestFactory, CalendarProvider clock) {
        return initialize(rootDirectory, digestFactory, clock, true);
    }

    /**
     * The root is the folder holding the jar or class folder this class was loaded from, and the
     * folders are created.
     */
    public static synchronized FileSystemInstallationConnector initializeFromClassLocation(DigestFactory digestFactory, CalendarProvider clock) {
        return initializeWithDefaults(autodetectRoot(FileSystemInstallationConnector.class), digestFactory, clock);
    }

    /**
     * Re-reads the version file on each call through getInstalledVersion.
     */
    public static Version2 getClientVersion() {
        return instance.getInstalledVersion();
    }

    public static File getClientRoot() {
        return instance.rootDir;
    }

    /**
     * Walks up from a secondary instance root to the root that owns the "instances" folder,
     * as long as that root holds a lock file in its temp folder.
     */
    public static File getBaseRoot() {
        File currentRoot = getClientRoot();
        File parentRoot;
        // Example: root /a/instances/123 has parent "instances" and base /a; if /a/temp/.lock
        // exists, /a becomes current and the loop checks again. It stops as soon as a parent is
        // not named "instances" or the base has no lock file.
        while (true) {
            parentRoot = currentRoot.getParentFile();
            if (parentRoot == null) break;
            if (!"instances".equals(parentRoot.getName())) break;
            File baseRoot = parentRoot.getParentFile();
            if (baseRoot == null) break;
            File lockFile = new File(baseRoot.getAbsolutePath() + File.separator + "temp", FileSystemInstallationConnector.LOCK_FILE_NAME);
            if (!lockFile.exists()) break;
            currentRoot = baseRoot;
        }

        return currentRoot;
    }

    private FileSystemInstallationConnector(File rootDirectory, DigestFactory digestFactory, CalendarProvider clock, boolean createFiles) {
        rootDir = rootDirectory;
        this.digestFactory = digestFactory;
        this.clock = clock;

        // mkdir makes only the last path level, so rootDir must already exist for these folders to
        // be created; the boolean result is not checked.
        cacheDir = ensureDirectory(rootDir, CACHE_DIR_NAME, createFiles);
        instancesDir = ensureDirectory(rootDir, INSTANCES_DIR_NAME, createFiles);
        tempDir = ensureDirectory(rootDir, TEMP_DIR_NAME, createFiles);

        log.info("Client ROOT set to " + rootDirectory.getAbsolutePath());
    }

    /**
     * Both paths are made absolute and normalized before the prefix test. For base /r/cache, child
     * "lib/a.jar" gives /r/cache/lib/a.jar and passes, while "../x" normalizes to /r/x and throws.
     * Path.startsWith compares whole name elements, so /r/cache2 is not counted as inside
     * /r/cache.
     */
    private static File resolveInside(File baseDir, String childPath) {
        File resolved = new File(baseDir, childPath);
        Path base = baseDir.toPath().toAbsolutePath().normalize();
        Path target = resolved.toPath().toAbsolutePath().normalize();
        if (!target.startsWith(base)) {
            throw new IllegalArgumentException("Path '" + childPath + "' is outside of " + baseDir.getAbsolutePath());
        }
        return resolved;
    }

    private static File ensureDirectory(File rootDir, String childPath, boolean createFiles) {
        File file = new File(rootDir, childPath);
        if (createFiles && !file.exists()) file.mkdir();
        return file;
    }

    /**
     * The code source location is a jar file or a class folder. Its URL path is percent-decoded as
     * UTF-8 so that, for example, %20 becomes a space.
     */
    private static File autodetectRoot(Class clazz) {
        URL url = clazz.getProtectionDomain().getCodeSource().getLocation();
        File rootDirectory;
        try {
            rootDirectory = new File(URLDecoder.decode(url.getPath(), "utf8"));
        } catch (UnsupportedEncodingException e) {
            log.warn("Fallback used", e);
            rootDirectory = new File(url.getPath());
        }
        // A jar location is a file, so its parent folder becomes the root; a class folder is used
        // as it is.
        if (!rootDirectory.isDirectory()) {
            rootDirectory = rootDirectory.getParentFile();
        }
        log.trace("Client ROOT autodetected as " + rootDirectory.getAbsolutePath());
        return rootDirectory;
    }

    @Override
    public Version2 getInstalledVersion() {
        try {
            Scanner scanner = new Scanner(new File(rootDir, "version"));
            try {
                if (scanner.hasNextLine()) {
                    String version = scanner.nextLine().trim();
                    return Version2.parse(version);
                }
                log.error("Detection client version failed. Empty version file.");
                return Version2.UNDEFINED;
            } finally {
                scanner.close();
            }
        } catch (FileNotFoundException e) {
            log.error("Detection client version failed. Reason: " + e);
            return Version2.UNDEFINED;
        }
    }


    @Override
    public InputStream openResource(String resourcePath) {
        // Returns null when the file is missing. Otherwise the caller receives an open buffered
        // stream and must close it. A path that exists but cannot be opened, such as a folder,
        // ends in the RuntimeException.
        File file = new File(rootDir, resourcePath);
        if (!file.exists()) return null;

        try {
            return new BufferedInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            throw new RuntimeException("Can not open file " + file.getAbsolutePath(), e);
        }
    }

    @Override
    public String install(ClientFile file, InputStream newContent, ProgressListener progress) {
        OutputStream out = null;
        String name = buildCacheFileName(file.getPath(), file.getChecksum());
        try {
            File cacheFile = resolveInside(cacheDir, name);
            if (!cacheFile.exists()) {
                // The parent folders are needed because FileOutputStream does not create missing
                // folders.
                cacheFile.getParentFile().mkdirs();
                cacheFile.createNewFile();
            }
            out = new FileOutputStream(cacheFile);

            byte[] buffer = new byte[2048];
            int size;
            int receivedSize = 0;

            DigestState state = digestFactory.createDigest();
            while ((size = newContent.read(buffer)) >= 0) {
                receivedSize += size;
                out.write(buffer, 0, size);
                state.update(buffer, 0, size);
                progress.onProgress((long) size);
            }
            // The file is closed before the checks so every byte is on disk. Setting out to null
            // keeps the finally block from closing it a second time.
            out.close();
            out = null;

            // The checksum is tested before the size, so content that is wrong in both ways
            // reports the checksum message.
            if (!state.digest().equals(file.getChecksum().checkSum))
                throw new RuntimeException("File '" + file.getPath() + "' was received with wrong checksum '" + file.getChecksum().checkSum + "'");

            if (receivedSize != file.getChecksum().size)
                throw new RuntimeException("File '" + file.getPath() + "' was received with wrong size '" + file.getChecksum().size + "'");

            progress.onComplete(file.getPath());
            return "cache" + File.separator + name;
        } catch (Exception e) {
            log.error("File updating failed. File " + name, e);
            progress.onError(e);
            throw new RuntimeException("Error occurred during replacing file '" + file.getPath() + "'", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    log.warn("Failed to close file " + name);
                }
            }
        }
    }

    @Override
    public void applyPermissions(ClientFile file) {
        applyPermissions(file, rootDir);
    }

    @Override
    public void applyPermissions(ClientFile file, File directory) {
        String mode = file.getAttributes().get("chmod");
        if (mode != null) {

            log.trace("CHMOD " + file.getPath() + " " + mode);

            Set<PosixFilePermission> permissions = new HashSet<PosixFilePermission>();

            // mode is written as decimal digits, e.g. 755
            int numeric = Integer.parseInt(mode);

            // Each decimal digit is read as one octal permission digit. Example "755" gives 755:
            // owner 755/100 = 7 (read, write, execute), group 755%100/10 = 5 (read, execute),
            // others 755%10 = 5 (read, execute).
            int owner = numeric / 100;
            if((owner & 4) != 0) permissions.add(PosixFilePermission.OWNER_READ);
            if((owner & 2) != 0) permissions.add(PosixFilePermission.OWNER_WRITE);
            if((owner & 1) != 0) permissions.add(PosixFilePermission.OWNER_EXECUTE);

            int group = numeric % 100 / 10;
            if((group & 4) != 0) permissions.add(PosixFilePermission.GROUP_READ);
            if((group & 2) != 0) permissions.add(PosixFilePermission.GROUP_WRITE);
            if((group & 1) != 0) permissions.add(PosixFilePermission.GROUP_EXECUTE);

            int others = numeric % 10;
            if((others & 4) != 0) permissions.add(PosixFilePermission.OTHERS_READ);
            if((others & 2) != 0) permissions.add(PosixFilePermission.OTHERS_WRITE);
            if((others & 1) != 0) permissions.add(PosixFilePermission.OTHERS_EXECUTE);

            // The target must stay inside the given folder; a path that leaves it throws before
            // any permission is touched.
            File newFile =  resolveInside(directory, file.getPath());

            log.trace("MOD VALIDATION " + newFile.getAbsolutePath());

            // A missing file is skipped without error, so permissions can be applied before or
            // after the file lands.
            if (newFile.exists()) {

                log.trace("File exists " + newFile.getAbsolutePath() );

                try {

                    Set<PosixFilePermission> existingPermissions = Files.getPosixFilePermissions(newFile.toPath(), LinkOption.NOFOLLOW_LINKS);

                    // The current set is compared first so that files whose permissions already
                    // match are not changed.
                    if(!permissions.equals(existingPermissions)) {

                        log.trace("CHMOD " + file.getPath() + " " + Arrays.toString(new ArrayList(permissions).toArray()));

                        Files.setPosixFilePermissions(newFile.toPath(), permissions);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException("Error changing file permissions '" + file.getPath() + "'", e);
                }
            }
        }
    }

    /**
     * Returns 0 for a missing file, so a missing file and an empty file give the same answer.
     */
    public long getFileSize(String resourcePath) {
        File file = new File(rootDir, resourcePath);
        if (!file.exists()) return 0;
        return file.length();
    }

    /**
     * The checksum is written in lowercase hex after a dot, e.g. "lib/a.jar" with 255 gives
     * "lib/a.jar.ff"; collectCacheFiles splits at the last dot to reverse this.
     */
    private String buildCacheFileName(String path, FileChecksum checksum) {
        return new StringBuilder(path).append(".").append(checksum.checkSum.toString(16)).toString();
    }

    @Override
    public String moveToCache(FileRef file) {
        String name = buildCacheFileName(file.getFile().getPath(), file.getFile().getChecksum());

        File oldFile = new File(rootDir, file.getPath());
        if (!oldFile.exists()) return null;
        File oldFileParent = oldFile.getParentFile();

        File newFile = resolveInside(cacheDir, name);
        // An older cache entry with the same name is replaced. If it cannot be deleted, a delete
        // of it and a rename of the source onto it are queued in that order, and the source path
        // is returned as its current location.
        if (newFile.exists()) {
            if (!newFile.delete()) {
                deferredOperations.add(DeferredFileOperation.delete(name));
                deferredOperations.add(DeferredFileOperation.rename(file.getPath(), name));
                return file.getPath();
            }
            newFile = resolveInside(cacheDir, name);
        }
        newFile.getParentFile().mkdirs();

        // runtime files stay in place and are only copied into the cache
        if (file.getFile().getPath().startsWith("runtime-")) {
            try {
                // The copy keeps file attributes, and removing the source is queued instead of
                // done now.
                Files.copy(oldFile.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                deferredOperations.add(DeferredFileOperation.delete(file.getPath()));
                return "cache" + File.separator + name;
            } catch (IOException e) {
                log.warn("Cannot copy file.", e);
                deferredOperations.add(DeferredFileOperation.delete(name));
                deferredOperations.add(DeferredFileOperation.rename(file.getPath(), name));
                return file.getPath();
            }
        } else {

            // renameTo can fail, for example across file systems. On success, folders the source
            // left empty are removed, up to the cache or root folder.
            if (oldFile.renameTo(newFile)) {
                removeEmptyDirectory(oldFileParent);
                return "cache" + File.separator + name;
            }

            // Fallback when rename fails: copy now and queue the delete of the source. If the copy
            // fails too, the whole move is queued as in the delete-failure case above.
            try {
                Files.copy(oldFile.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                deferredOperations.add(DeferredFileOperation.delete(file.getPath()));
                return "cache" + File.separator + name;
            } catch (IOException e) {
                log.warn("Cannot copy file.", e);
                deferredOperations.add(DeferredFileOperation.delete(name));
                deferredOperations.add(DeferredFileOperation.rename(file.getPath(), name));
                return file.getPath();
            }

        }
    }

    @Override
    public String moveFromCache(FileRef file) {
        File oldFile = new File(rootDir, file.getPath());
        File oldFileParent = oldFile.getParentFile();

        File newFile = resolveInside(rootDir, file.getFile().getPath());
        if (newFile.exists()) {
            if (!newFile.delete()) {
                // A target that cannot be deleted is renamed aside to cache/tmp.<checksum>. String
                // concatenation writes the BigInteger in decimal here, unlike the hex cache names.
                // Only when that rename also fails is the move queued.
                if (!newFile.renameTo(new File(cacheDir, "tmp." + file.getFile().getChecksum().checkSum))) {
                    deferredOperations.add(DeferredFileOperation.delete(file.getFile().getPath()));
                    deferredOperations.add(DeferredFileOperation.rename(file.getPath(), file.getFile().getPath()));
                    return file.getPath();
                }
            }
            newFile = resolveInside(rootDir, file.getFile().getPath());
        }
        newFile.getParentFile().mkdirs();

        if (oldFile.renameTo(newFile)) {
            removeEmptyDirectory(oldFileParent);
            // After a direct rename, every queued operation whose file path equals the target path
            // is dropped, so no earlier entry for that path runs later against the file just
            // placed.
            removeDeferredOperation(file.getFile().getPath());
            return file.getFile().getPath();
        }

        try {
            Files.copy(oldFile.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            deferredOperations.add(DeferredFileOperation.delete(file.getPath()));
            return file.getFile().getPath();
        } catch (IOException e) {
            log.warn("Cannot copy file.", e);
            deferredOperations.add(DeferredFileOperation.delete(file.getFile().getPath()));
            deferredOperations.add(DeferredFileOperation.rename(file.getPath(), file.getFile().getPath()));
            return file.getPath();
        }
    }


    /**
     * Removes every matching entry, not just the first one.
     */
    private void removeDeferredOperation(String filePath) {
        Iterator iterator = deferredOperations.iterator();
        while (iterator.hasNext()) {
            DeferredFileOperation operation = (DeferredFileOperation) iterator.next();
            if (filePath.equals(operation.getFilePath())) iterator.remove();
        }
    }

    /**
     * Climbs upward, deleting each folder that is empty. Example: after the last file leaves
     * cache/lib/x, x is removed, then lib if it is now empty, and the climb stops at cacheDir. It
     * also stops at rootDir, at a non-empty folder, or when a delete fails.
     */
    private void removeEmptyDirectory(File oldFileParent) {
        if (oldFileParent.isDirectory() && oldFileParent.listFiles().length == 0 && !oldFileParent.equals(cacheDir) && !oldFileParent.equals(rootDir)) {
            File parent = oldFileParent.getParentFile();
            boolean wasDeleted = oldFileParent.delete();
            if (wasDeleted) removeEmptyDirectory(parent);
        }
    }

    @Override
    public Collection getInstalled() {
        List<FileRef> installedFiles = new ArrayList<FileRef>();
        collectCacheFiles(cacheDir, "", installedFiles);
        return Collections.unmodifiableList(installedFiles);
    }

    /**
     * Example: cache/lib/a.jar.ff yields logical path "lib" + separator + "a.jar", checksum 0xff,
     * and its size from the file length. Names with no dot, only a leading dot, or a trailing dot
     * are skipped. A suffix that is not hex, such as "txt", makes new BigInteger throw
     * NumberFormatException out of getInstalled.
     */
    private void collectCacheFiles(File directory, String prefix, List<FileRef> list) {
        for (File file : directory.listFiles()) {
            if (file.isDirectory()) {
                collectCacheFiles(file, prefix + file.getName() + File.separator, list);
            } else {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                if (dot <= 0 || dot >= name.length() - 1) continue;
                String originalName = name.substring(0, dot);
                String checksum = name.substring(dot + 1);
                BigInteger digest = new BigInteger(checksum, 16);
                CacheFile cacheFile = new CacheFile(prefix + originalName, new FileChecksum(file.length(), digest), false);

                list.add(new FileRef(cacheFile, "cache" + File.separator + prefix + name));
            }
        }
    }

    @Override
    @SneakyThrows
    public List loadEntries() {
        File file = new File(rootDir, META_FILE_NAME);
        if (!file.exists()) {
            log.warn("Cache meta configuration not found.");
            return new ArrayList();
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return CachedStructureXml.readCachedStructures(XmlDocuments.parseDocument(inputStream));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new StructureException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    log.warn("Closing stream", e);
                }
            }
        }
    }

    @Override
    @SneakyThrows
    public void saveEntries(List entries) {
        File file = new File(rootDir, META_FILE_NAME);

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            XmlDocuments.writeXml(new ListElementSource(this, entries), output);
        } catch (ParserConfigurationException | TransformerException | FileNotFoundException e) {
            throw new StructureException(e);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    log.warn("Closing stream", e);
                }
            }
        }
    }

    @Override
    public boolean deleteFile(String file) {
        // Returns true only when the delete happened now. A failed delete is queued and reports
        // false.
        File resourceFile = new File(rootDir, file);
        // A missing file returns false and queues nothing. After a successful delete, parent
        // folders left empty are removed.
        if (resourceFile.exists()) {
            File parent = resourceFile.getParentFile();
            boolean deleted = resourceFile.delete();
            if (deleted) removeEmptyDirectory(parent);
            else deferredOperations.add(DeferredFileOperation.delete(file));
            return deleted;
        } else {
            return false;
        }
    }

    @Override
    public long getFreeSpace() {
        return rootDir.getFreeSpace();
    }

    @Override
    public File getRootDirectory() {
        return rootDir;
    }

    @Override
    public void clearDeferredOperations() {
        deferredOperations.clear();

        File deferredFile = new File(rootDir, DEFERRED_FILE_NAME);
        if (deferredFile.exists()) {
            deferredFile.delete();
        }
    }

    @Override
    public boolean hasDeferredOperations() {
        return !deferredOperations.isEmpty();
    }

    @Override
    public void saveDeferredOperations() {
        Properties properties = new SortedProperties(this);

        properties.setProperty("size", String.valueOf(deferredOperations.size()));

        for (int i = 0; i < deferredOperations.size(); i++) {
            DeferredFileOperation operation = (DeferredFileOperation) deferredOperations.get(i);
            Operation op = operation.getOperation();
            String key = "operation." + String.valueOf(i);
            properties.setProperty(key, Operation.DELETE.equals(op) ? "delete" : "rename");
            properties.setProperty(key + ".file", operation.getFilePath());
            if (Operation.RENAME.equals(op)) {
                properties.setProperty(key + ".destination", operation.getDestinationPath());
            }
        }

        File file = new File(rootDir, DEFERRED_FILE_NAME);
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            properties.store(output, null);
        } catch (Exception e) {
            throw new RuntimeException("Error storing deferred file operations", e);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    log.warn("Error closing stream", e);
                }
            }
        }

    }

    @Override
    public boolean isLocked() {
        return new File(rootDir, DEFERRED_FILE_NAME).exists();
    }

    /**
     * path is taken relative to this connector's temp folder.
     */
    private FileLock lockInstance(String path, int port) {
        File lockFile = new File(tempDir, path);
        log.debug("Locking client instance: " + lockFile.getAbsolutePath());
        return lockFile(lockFile, port);
    }

    @SneakyThrows
    private FileLock lockFile(File lockFile, int port) {
        RandomAccessFile stream = null;
        try {
            log.debug("Locking " + lockFile.getAbsolutePath());

            if (!lockFile.exists()) {
                lockFile.createNewFile();
            }

            stream = new RandomAccessFile(lockFile, "rw");
            FileChannel channel = stream.getChannel();
            FileLock lock = channel.tryLock();
            if (lock == null) {
                // The stream is closed before the port file is read, so the failed attempt keeps
                // nothing open.
                stream.close();
                // The code reported with the error is the port the lock holder stored in ".port".
                // It is -1 if that file is missing.
                int holderPort = readPortFile();
                throw new ErrorCodeException("File is locked " + lockFile.getAbsolutePath(), holderPort);
            }

            // The port is written as text at the channel's current position, which is 0 for a
            // newly opened file. force(false) flushes the content but not the metadata.
            channel.write(Charset.defaultCharset().encode(CharBuffer.wrap(String.valueOf(port))));
            // A zero port writes no ".port" file, so a later contender reads the existing file
            // or gets -1.
            if (port > 0) {
                writePortFile(port);
            }

            channel.force(false);

            return lock;
        } catch (IOException ex) {
            // Any I/O failure, including a createNewFile that fails because the folder is missing,
            // is reported with code -1.
            if (stream != null) stream.close();
            throw new ErrorCodeException("File is locked by another process " + lockFile.getAbsolutePath(), ex, -1);
        }
    }

    /**
     * A missing file counts as not held. A lock that can be taken is released at once and reported
     * as free, and any I/O error is reported as held.
     */
    private boolean isLockHeld(String path) {
        try {
            File file = new File(tempDir, path);
            log.debug("Validation of file lock " + file.getAbsolutePath());

            if (!file.exists()) {
                return false;
            }

            file.createNewFile();
            RandomAccessFile stream = new RandomAccessFile(file, "rw");
            try {
                FileChannel channel = stream.getChannel();
                FileLock lock = channel.tryLock();
                if (lock == null) {
                    return true;
                }
                lock.release();
                return false;
            } finally {
                stream.close();
            }
        } catch (IOException ex) {
            log.error("Error detecting of file lock " + path, ex);
            return true;
        }
    }

    @Override
    public void lockInstallation(int port) {
        // Keeps the lock in a field until unlockInstallation releases it. Calling this again replaces
        // the field without releasing the earlier lock.
        installationLock = lockInstance(LOCK_FILE_NAME, port);
    }


    @Override
    public boolean isInstallationLocked() {
        return isLockHeld(LOCK_FILE_NAME);
    }

    @Override
    public void copyTo(FileRef file, File targetDirectory) {
        File source = new File(rootDir, file.getPath());
        File target = resolveInside(targetDirectory, file.getFile().getPath());
        if (target.exists()) {
            if (!target.delete()) {
                throw new RuntimeException("File con not be deleted " + target.getAbsolutePath());
            }
            target = resolveInside(targetDirectory, file.getFile().getPath());
        }
        target.getParentFile().mkdirs();
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        } catch (IOException e) {
            throw new RuntimeException("", e);
        }
    }

    /**
     * Creates a new instance directory named after the milliseconds elapsed in the current year,
     * counting up until an unused name is found.
     */
    @Override
    public File createInstanceDirectory() {
        Calendar date = clock.getCalendar();
        // Example: day 2 at 03:04:05.006 gives ((2*24+3)*60+4)*60+5 = 183845 seconds, then
        // 183845006 ms. DAY_OF_YEAR starts at 1, so 1 January at midnight gives 86400000. Names
        // repeat each year, which the loop below deals with.
        long current = date.get(Calendar.DAY_OF_YEAR);
        current = 24 * current + date.get(Calendar.HOUR_OF_DAY);
        current = 60 * current + date.get(Calendar.MINUTE);
        current = 60 * current + date.get(Calendar.SECOND);
        current = 1000 * current + date.get(Calendar.MILLISECOND);
        // The counter is raised after each taken name, so the first unused value at or after the
        // computed one is used. The result of mkdirs is not checked.
        while (true) {
            File file = new File(instancesDir, Long.toString(current));
            current++;
            if (!file.exists()) {
                file.mkdirs();
                return file;
            }
        }
    }

    @Override
    public void cleanupInstances() {
        for (File file : instancesDir.listFiles()) {
            if (file.isFile()) file.delete();
            if (file.isDirectory()) cleanupInstance(file);
        }
    }

    /**
     * The folder is deleted while the lock is held. Some platforms cannot remove an open, locked
     * file, so after release and close the finally block deletes the lock file, the temp folder
     * and the instance folder again.
     */
    private void cleanupInstance(File instance) {
        File tempDir = new File(instance, TEMP_DIR_NAME);
        File lockFile = new File(tempDir, LOCK_FILE_NAME);

        FileLock lock = null;
        try {
            // Taking the lock with port 0 proves no live instance owns the folder. A folder
            // with no "temp" subfolder fails here and is always kept.
            lock = lockFile(lockFile, 0);
            deleteRecursively(instance);
        } catch (Exception e) {
            log.warn("Secondary instance is locked " + lockFile.getAbsolutePath(), e);
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                    lock.channel().close();
                    lockFile.delete();
                    tempDir.delete();
                    instance.delete();
                } catch (IOException e) {
                    log.warn("Cannot release secondary instance lock file " + lockFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Depth first: files are deleted, subfolders are emptied in turn, then the folder itself is
     * deleted. Failed deletes are ignored, and a folder that still has content stays.
     */
    private void deleteRecursively(File dir) {
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                file.delete();
            }
            if (file.isDirectory()) {
                deleteRecursively(file);
            }
        }
        dir.delete();
    }

    /**
     * Overwrites ".port" in this connector's temp folder; a failure to open it is only logged.
     */
    private void writePortFile(int port) {
        File portFile = new File(tempDir, PORT_FILE_NAME);
        try {
            PrintWriter writer = new PrintWriter(portFile);
            try {
                writer.print(String.valueOf(port));
            } finally {
                writer.close();
            }
        } catch (FileNotFoundException ex) {
            log.error("", ex);
        }
    }

    /**
     * Returns the first integer in ".port", or -1 when the file is missing.
     */
    private int readPortFile() {
        File portFile = new File(tempDir, PORT_FILE_NAME);
        try {
            Scanner scanner = new Scanner(portFile);
            try {
                return scanner.nextInt();
            } finally {
                scanner.close();
            }
        } catch (FileNotFoundException ex) {
            log.error("", ex);
            return -1;
        }
    }

    @Override
    public void unlockInstallation() {
        // Releases the lock taken in lockInstallation and closes its channel.
        if (installationLock != null) {
            try {
                log.info("Unlocking installation folder");
                installationLock.release();
                installationLock.channel().close();
                installationLock = null;
            } catch (IOException e) {
                log.error("Error unlocking file", e);
            }
        }
    }
}
