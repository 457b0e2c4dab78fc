package com.ca.client.cache;

import java.io.File;
import java.util.List;

import com.ca.client.cache2.LauncherEvent;
import com.ca.client.cache2.LauncherInstance;
import com.ca.client.cache2.UpdateInfo;
import com.ca.client.cache2.UpdateListener;
import com.ca.client.model.store.Version2;

class LauncherStateListener implements UpdateListener {

    final LauncherDialog owner;

    LauncherStateListener(LauncherDialog dialog) {
        this.owner = dialog;
    }

    /**
     * The progress bar works in 1000 steps, which gives a resolution of 0.1%.
     */
    private static final int PROGRESS_MAX = 1000;

    @Override
    public void onModelLoaded(UpdateInfo state) {
        LauncherDialog.setLoading(owner, false);
        owner.state = state;
        // The maximum must match PROGRESS_MAX, because onProgress scales values to it.
        owner.introPage.setMaximum(PROGRESS_MAX);
        owner.connectPage.load();
    }

    @Override
    public void onError(String message) {
        owner.showError(message);
        // The error is shown first, then the controller disconnects.
        owner.controller.disconnect();
    }

    @Override
    public void onStart() {
        LauncherDialog.setLoading(owner, true);
    }

    @Override
    public void onReady() {
        LauncherDialog.setLoading(owner, true);
        owner.pageHost.reset();
        owner.errorPage.load();
    }

    @Override
    public void onDone() {
        LauncherDialog.setLoading(owner, false);
        owner.submitReport();
    }

    @Override
    public void onProgress(String type, long download, long total) {
        // Example: 3 of 12 MB gives 1000 * 0.25 = 250. A total of zero divides to infinity or NaN,
        // which the int cast turns into Integer.MAX_VALUE or 0.
        owner.introPage.setValue((int) (PROGRESS_MAX * (double) download / total));
    }

    @Override
    public void onDownloadStart() {
        LauncherDialog.setLoading(owner, true);
        // Reaching the download phase continues the update straight away.
        owner.controller.continueUpdate();
    }

    @Override
    public void onBytes(long bytes, long total) {
        owner.retryPage.setSizes(bytes, total);
        owner.retryPage.load();
    }

    @Override
    public void onStatus(Version2 local, Version2 remote) {
        LauncherDialog.setLoading(owner, false);
        // A null state counts as an update being available, so the version comparison page is
        // shown.
        if (owner.state == null || owner.state.hasUpdate()) {
            owner.cancelPage.setVersions(local, remote);
            owner.cancelPage.load();
        } else {
            owner.upToDatePage.load();
        }
    }

    @Override
    public void onFilesReady(LauncherInstance instance, LauncherEvent event) {
        owner.finalPage.load();
    }

    @Override
    public void onMessage(String message) {
        owner.loadingPage.load();
    }

    @Override
    public void onIdle() {
        owner.introPage.load();
    }

    @Override
    public void onFile(File file) {
        owner.closeDialog();
    }

    @Override
    public void onList(String message, List urls) {
        LauncherDialog.setLoading(owner, false);
        owner.progressPage.setDetails(message, urls);
        owner.progressPage.load();
    }
}
