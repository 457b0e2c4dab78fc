/*
 * Callback interface for one launcher instance's checks, diff, download progress, launch and
 * failures. It holds no state and enforces no call order.
 */
package com.ca.client.cache2;

import com.ca.client.model.store.Version2;

import java.io.File;
import java.util.List;

/**
 * Receives lifecycle, progress and error events for one launcher instance.
 */
public interface UpdateView {

    void onCheckStarted();

    void onDiffReady(UpdateInfo info);

    void onPreparing();

    void onCompleted();

    void onVersionChecked(Version2 clientVersion, Version2 serverVersion);

    void onNothingToDo();

    void onLaunched(File newCacheRoot);

    void onDownloadStarted();

    void onFileProgress(String label, long current, long total);

    void onSpaceCheck(long requiredSpace, long freeSpace);

    void onStatus(String message);

    void onError(String message);

    /**
     * installerUrls is a raw List, so its element type is not checked at compile time.
     */
    void onIncompatible(String message, List installerUrls);

}
