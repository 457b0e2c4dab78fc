/*
 * Adapts update events for one launcher instance. Most events pass straight to the dialog's
 * listener, while terminal ones also free the instance in InstanceManager. onVersionChecked
 * requires a successful pending claim and throws otherwise. onLaunched builds a command line from
 * the instance's arguments and starts a separate process against the new cache root. It then
 * releases the instance and closes its dialog.
 */
package com.ca.client.cache2;

import com.ca.Arguments;
import com.ca.client.cache.UrlValidator;
import com.ca.client.model.store.Version2;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Forwards each update event to the update listener of this instance's dialog. Errors, status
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
        instance.dialog.getUpdateListener().onCheckStarted();
    }

    @Override
    public void onDiffReady(UpdateInfo info) {
        instance.dialog.getUpdateListener().onDiffReady(info);
    }

    @Override
    public void onPreparing() {
        instance.dialog.getUpdateListener().onPreparing();
    }

    @Override
    public void onCompleted() {
        instance.dialog.getUpdateListener().onCompleted();
    }

    @Override
    public void onVersionChecked(Version2 clientVersion, Version2 serverVersion) {
        // The release happens only after a successful claim and before the dialog is told, so the
        // dialog's handler runs with the instance already released. A false claim result is
        // treated as a state error, and the dialog is not notified.
        if (manager.claimPendingInstance(instance)) {
            manager.releaseInstance(instance);
            instance.dialog.getUpdateListener().onVersionChecked(clientVersion, serverVersion);
        } else {
            throw new IllegalStateException("Incorrect instance state");
        }
    }

    @Override
    public void onNothingToDo() {
        instance.dialog.getUpdateListener().onNothingToDo();
    }

    @Override
    public void onFileProgress(String label, long current, long total) {
        instance.dialog.getUpdateListener().onFileProgress(label, current, total);
    }

    @Override
    public void onSpaceCheck(long requiredSpace, long freeSpace) {
        instance.dialog.getUpdateListener().onSpaceCheck(requiredSpace, freeSpace);
    }

    @Override
    public void onStatus(String message) {
        instance.dialog.getUpdateListener().onStatus(message);
        // Released after the dialog has shown the status, unlike onIncompatible, which releases
        // first.
        manager.releaseInstance(instance);
    }

    @Override
    public void onError(String message) {
        instance.dialog.getUpdateListener().onError(message);
        manager.releaseInstance(instance);
    }

    @Override
    public void onBlocked(LauncherInstance activeInstance, LauncherState state) {
        instance.dialog.getUpdateListener().onBlocked(activeInstance, state);
    }

    @Override
    public void onDownloadStarted() {
        instance.dialog.getUpdateListener().onDownloadStarted();
    }

    @Override
    public void onLaunched(File newCacheRoot) {

        // The edits below go to the object returned by copy(), not to instance.arguments directly.
        final Arguments args = instance.arguments.copy();

        // point the main argument to the same file name in the new cache root
        final File oldFile = new File(args.getMainArgument());
        // Keeps only the file name: a main argument of /old/root/client.jar with newCacheRoot
        // /new/root becomes the absolute path /new/root/client.jar.
        args.setMainArgument(new File(newCacheRoot, oldFile.getName()).getAbsolutePath());
        // The alias is the host and port of the instance service's server URL, as produced by
        // UrlValidator.hostWithPort.
        args.setAlias(UrlValidator.hostWithPort(instance.service.getServerUrl()));

        try {
            // The whole argument array becomes the command line, so its first element must be the
            // program to run.
            final ProcessBuilder pb = new ProcessBuilder(args.toArray());
            // Redirection is set before start because ProcessBuilder settings affect only
            // processes started afterwards.
            InstanceManager.redirectOutput(pb, newCacheRoot);
            pb.start();
        } catch (IOException e) {
            // A failed start is only logged; the instance is still released and the dialog is
            // still told that the launch happened.
            InstanceManager.LOG.error("Error starting secondary instance", e);
        }

        // The release comes before the dialog is notified and closed.
        manager.releaseInstance(instance);

        instance.dialog.getUpdateListener().onLaunched(newCacheRoot);
        // The dialog closes last, after its listener has handled onLaunched.
        manager.closeInstanceDialog(instance);
    }

    @Override
    public void onIncompatible(String message, List installerUrls) {
        // The instance is released before the dialog shows the incompatibility.
        manager.releaseInstance(instance);
        instance.dialog.getUpdateListener().onIncompatible(message, installerUrls);
    }

}
