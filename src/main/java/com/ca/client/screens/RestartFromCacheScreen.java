/*
 * Screen offering a restart from cached data, showing a current and an actual Version2.
 * setVersions must be called before load, since postLoad and getHeader both dereference the two
 * versions. The header depends on how they compare, and action asks the holder to restart.
 */
package com.ca.client.screens;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import com.ca.client.model.store.Version2;

public class RestartFromCacheScreen extends AbstractScreen {
    private final CacheVersionPanel     versionPanel = new CacheVersionPanel(this);


    private Version2 currentVersion;
    private Version2 actualVersion;

    public RestartFromCacheScreen(final ScreenHolder stateHolder) {
        // getHeader is overridden below, so the header passed here is not what callers of
        // getHeader receive.
        super(stateHolder, resources.getString("RESTART_BUTTON_TEXT"), "restart", null,
                resources.getString("LABEL_UPDATER_FROM_CACHE") + " " + resources.getString("WINDOW_HEADER_RESTART"));
    }

    @Override
    public JComponent createContent() {
        final JPanel content = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));

        content.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        content.setOpaque(false);

        content.add(versionPanel);

        // Empties the version labels when the content is first built; postLoad fills them
        // afterwards.
        versionPanel.clear();

        return content;
    }

    @Override
    public void action() {
        stateHolder.restart();
    }

    @Override
    public void onError() {
    }

    @Override
    protected void postLoad() {
        super.postLoad();

        // Shows each version in its toString form on every load.
        versionPanel.setVersions(currentVersion.toString(), actualVersion.toString());
    }

    @Override
    public String getHeader() {
        // If actual.isNewerThan(current) is true the header is the updater text alone; otherwise,
        // including equal versions, it is the sync text followed by the restart text.
        return actualVersion.isNewerThan(currentVersion)
            ? resources.getString("LABEL_UPDATER_FROM_CACHE")
            : resources.getString("LABEL_SYNC_FROM_CACHE") + " " + resources.getString("WINDOW_HEADER_RESTART");
    }
    
    public void setVersions(Version2 currentVersion, Version2 actualVersion){
        this.currentVersion = currentVersion;
        this.actualVersion = actualVersion;
    }
}
