package com.ca.client.cache2;

import com.ca.Arguments;
import com.ca.client.cache.UrlValidator;
import com.ca.client.model.store.Version2;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Forwards each update event to the cache manager of this instance's dialog. Errors, status
 * resets (cancel, back), version changes, file changes and secondary starts also release the
 * instance in the manager.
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
    public void onCheckStarted() {
        instance.dialog.getHelper().onCheckStarted();
    }

    @Override
    public void onDiffReady(UpdateInfo info) {
        instance.dialog.getHelper().onDiffReady(info);
    }

    @Override
    public void onPreparing() {
        instance.dialog.getHelper().onPreparing();
    }

    @Override
    public void onCompleted() {
        instance.dialog.getHelper().onCompleted();
    }

    @Override
    public void onVersionChecked(Version2 clientVersion, Version2 serverVersion) {
        // Only an instance the manager still holds as pending may report a version change. Any
        // other state is a programming error and throws.
        if (manager.claimPendingInstance(instance)) {
            manager.releaseInstance(instance);
            instance.dialog.getHelper().onVersionChecked(clientVersion, serverVersion);
        } else {
            throw new IllegalStateException("Incorrect instance state");
        }
    }

    @Override
    public void onNothingToDo() {
        instance.dialog.getHelper().onNothingToDo();
    }

    @Override
    public void onFileProgress(String label, long current, long total) {
        instance.dialog.getHelper().onFileProgress(label, current, total);
    }

    @Override
    public void onSpaceCheck(long current, long total) {
        instance.dialog.getHelper().onSpaceCheck(current, total);
    }

    @Override
    public void onStatus(String message) {
        instance.dialog.getHelper().onStatus(message);
        manager.releaseInstance(instance);
    }

    @Override
    public void onError(String message) {
        instance.dialog.getHelper().onError(message);
        // The dialog hears about the error before the manager releases the instance.
        manager.releaseInstance(instance);
    }

    @Override
    public void onFilesReady(LauncherInstance launcher, LauncherState state) {
        instance.dialog.getHelper().onFilesReady(launcher, state);
    }

    @Override
    public void onDownloadStarted() {
        instance.dialog.getHelper().onDownloadStarted();
    }

    @Override
    public void onLaunched(File newCacheRoot) {

        final Arguments args = instance.application.copy();

        // point the main argument to the same file name in the new cache root
        final File oldFile = new File(args.getMainArgument());
        args.setMainArgument(new File(newCacheRoot, oldFile.getName()).getAbsolutePath());
        args.setAlias(UrlValidator.hostWithPort(instance.result.getServerUrl()));

        // A failed start is only logged. The instance is still released and its dialog closed
        // below.
        try {
            final ProcessBuilder pb = new ProcessBuilder(args.toArray());
            InstanceManager.redirectOutput(pb, newCacheRoot);
            pb.start();
        } catch (IOException e) {
            InstanceManager.LOG.error("Error starting secondary instance", e);
        }

        // The instance is released first, then the dialog is notified and closed.
        manager.releaseInstance(instance);

        instance.dialog.getHelper().onLaunched(newCacheRoot);
        manager.closeInstanceDialog(instance);
    }

    @Override
    public void onCacheFiles(String path, List serverPaths) {
        // The instance is released before the dialog learns of the changed files.
        manager.releaseInstance(instance);
        instance.dialog.getHelper().onCacheFiles(path, serverPaths);
    }

}
