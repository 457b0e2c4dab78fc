package com.ca.client.cache2;

import com.ca.client.model.store.Version2;

import java.io.File;
import java.util.List;

/**
 * Receives lifecycle, progress and error events for one launcher instance.
 */
public interface InstanceListener {

    void onReady();

    void onUpdateInfo(UpdateInfo info);

    void onStarted();

    void onStopped();

    void onVersionsChanged(Version2 clientVersion, Version2 serverVersion);

    void onCancelled();

    void onSecondaryStart(File newCacheRoot);

    void onClosed();

    void onProgress(String label, long current, long total);

    void onBytes(long current, long total);

    void onMessage(String message);

    void onError(String message);

    void onFilesChanged(String path, List serverPaths);

}
