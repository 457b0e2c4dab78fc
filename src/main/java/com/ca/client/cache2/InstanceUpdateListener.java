package com.ca.client.cache2;

import com.ca.Arguments;
import com.ca.client.cache.UrlValidator;
import com.ca.client.model.store.Version2;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Forwards each update event to the cache manager of this instance's dialog. Errors, version
 * changes, file changes and secondary starts also release the instance in the manager.
 */
class InstanceUpdateListener implements UpdateListener {

    final InstanceManager manager;

    private final LauncherInstance instance;

    public InstanceUpdateListener(InstanceManager manager, LauncherInstance instance) {
        super();
        this.manager = manager;
        this.instance = instance;
    }

    @Override
    public void onReady() {
        instance.dialog.getCacheManager().onReady();
    }

    @Override
    public void onUpdateInfo(UpdateInfo info) {
        instance.dialog.getCacheManager().onUpdateInfo(info);
    }

    @Override
    public void onStarted() {
        instance.dialog.getCacheManager().onStarted();
    }

    @Override
    public void onStopped() {
        instance.dialog.getCacheManager().onStopped();
    }

    @Override
    public void onVersionsChanged(Version2 clientVersion, Version2 serverVersion) {
        // Only an instance the manager still holds as pending may report a version change. Any
        // other state is a programming error and throws.
        if (manager.claimPendingInstance(instance)) {
            manager.releaseInstance(instance);
            instance.dialog.getCacheManager().onVersionsChanged(clientVersion, serverVersion);
        } else {
            throw new IllegalStateException("Incorrect instance state");
        }
    }

    @Override
    public void onCancelled() {
        instance.dialog.getCacheManager().onCancelled();
    }

    @Override
    public void onProgress(String label, long current, long total) {
        instance.dialog.getCacheManager().onProgress(label, current, total);
    }

    @Override
    public void onBytes(long current, long total) {
        instance.dialog.getCacheManager().onBytes(current, total);
    }

    @Override
    public void onMessage(String message) {
        instance.dialog.getCacheManager().onMessage(message);
    }

    @Override
    public void onError(String message) {
        instance.dialog.getCacheManager().onError(message);
        // The dialog hears about the error before the manager releases the instance.
        manager.releaseInstance(instance);
    }

    @Override
    public void onFilesReady(LauncherInstance launcher, LauncherState state) {
        instance.dialog.getCacheManager().onFilesReady(launcher, state);
    }

    @Override
    public void onClosed() {
        instance.dialog.getCacheManager().onClosed();
    }

    @Override
    public void onSecondaryStart(File newCacheRoot) {

        final Arguments args = instance.application.copy();

        // point the main argument to the same file name in the new cache root
        final File oldFile = new File(args.getMainArgument());
        args.setMainArgument(new File(newCacheRoot, oldFile.getName()).getAbsolutePath());
        args.setAlias(UrlValidator.toSecureUrl(instance.result.getUrl()));

        // A failed start is only logged. The instance is still released and its dialog closed
        // below.
        try {
            final ProcessBuilder pb = new ProcessBuilder(args.toArray());
            InstanceManager.redirectOutput(pb, newCacheRoot);
            pb.start();
        } catch (IOException e) {
            InstanceManager.LOG.error("Error starting secondary instance");
        }

        // The instance is released first, then the dialog is notified and closed.
        manager.releaseInstance(instance);

        instance.dialog.getCacheManager().onSecondaryStart(newCacheRoot);
        manager.closeInstanceDialog(instance);
    }

    @Override
    public void onFilesChanged(String path, List serverPaths) {
        // The instance is released before the dialog learns of the changed files.
        manager.releaseInstance(instance);
        instance.dialog.getCacheManager().onFilesChanged(path, serverPaths);
    }

}
