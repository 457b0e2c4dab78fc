/*
 * Translates update lifecycle events from the controller into page changes on the owning
 * LauncherDialog, turning its loading indicator on while work runs and off when a page waits for
 * the user. onDiffReady stores the UpdateInfo that onVersionChecked later uses to choose between
 * the version comparison page and the restart page. Download progress is scaled to PROGRESS_MAX
 * before it reaches the progress page.
 */
package com.ca.client.cache;

import java.io.File;
import java.util.List;

import com.ca.client.cache2.LauncherState;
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
     * 1000 steps give the bar a resolution of a tenth of a percent.
     */
    private static final int PROGRESS_MAX = 1000;

    @Override
    public void onDiffReady(UpdateInfo info) {
        owner.setLoading(false);
        owner.updateInfo = info;
        // The maximum must match PROGRESS_MAX, because onFileProgress scales values to it.
        owner.updateProgressPage.setProgressMaximum(PROGRESS_MAX);
        owner.updatePage.load();
    }

    @Override
    public void onError(String message) {
        owner.showError(message);
        // The controller is cancelled only after the message is shown.
        owner.controller.cancel();
    }

    @Override
    public void onCheckStarted() {
        owner.setLoading(true);
    }

    @Override
    public void onPreparing() {
        owner.setLoading(true);
        owner.pageHost.openSettings();
        owner.validationPage.load();
    }

    @Override
    public void onNothingToDo() {
        owner.setLoading(false);
        // With nothing to update, the client starts directly and no update page is shown.
        owner.startClient();
    }

    @Override
    public void onFileProgress(String type, long download, long total) {
        // Example: 3 of 7 gives (int)(1000 * 3.0 / 7) = 428. The double cast keeps the division
        // from truncating to 0; a total of 0 gives Infinity, cast to Integer.MAX_VALUE, or NaN for
        // 0 of 0, cast to 0.
        owner.updateProgressPage.setProgress((int) (PROGRESS_MAX * (double) download / total));
    }

    @Override
    public void onCompleted() {
        owner.setLoading(true);
        owner.controller.switchFromCache();
    }

    @Override
    public void onSpaceCheck(long requiredSpace, long freeSpace) {
        owner.lowSpacePage.setSizes(requiredSpace, freeSpace);
        owner.lowSpacePage.load();
    }

    @Override
    public void onVersionChecked(Version2 local, Version2 remote) {
        owner.setLoading(false);
        // A null updateInfo counts as an update being available, so the version comparison page is
        // shown.
        if (owner.updateInfo == null || owner.updateInfo.isEmpty()) {
            owner.restartFromCachePage.setVersions(local, remote);
            owner.restartFromCachePage.load();
        } else {
            owner.restartPage.load();
        }
    }

    @Override
    public void onBlocked(LauncherInstance activeInstance, LauncherState state) {
        owner.blockedPage.load();
    }

    @Override
    public void onStatus(String message) {
        // The message text is ignored; each status event loads the connect page.
        owner.connectPage.load();
    }

    @Override
    public void onDownloadStarted() {
        owner.updateProgressPage.load();
    }

    @Override
    public void onLaunched(File file) {
        owner.closeDialog();
    }

    @Override
    public void onIncompatible(String message, List installerUrls) {
        owner.setLoading(false);
        owner.incompatibleVersionPage.showIncompatibility(message, installerUrls);
        owner.incompatibleVersionPage.load();
    }
}
