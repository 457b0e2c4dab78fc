/*
 * Screen asking to download an update: an update button, an optional back action, and details from
 * the holder's UpdateInfo. postLoad fills in the client version, server version and total size,
 * and getHeader picks its text from how the versions compare each time it is called. The holder
 * must return non-null update info while this screen is shown, since both methods dereference it.
 * action calls proceed.
 */
package com.ca.client.screens;

import java.awt.FlowLayout;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import com.ca.client.cache2.UpdateInfo;

public class UpdateScreen extends AbstractScreen {
    private final UpdatePanel panel = new UpdatePanel(this);

    private static final String UPDATE_COMMAND = "update";
    public UpdateScreen(final ScreenHolder stateHolder, final Callable backAction) {
        super(stateHolder, resources.getString("UPDATE_BUTTON_TEXT"), UPDATE_COMMAND, backAction, resources.getString("WINDOW_HEADER_REQUEST_UPDATE"));
    }

    @Override
    public JComponent createContent() {
        final JPanel content = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));

        content.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        content.setOpaque(false);

        content.add(panel);
        
        
        // Runs once when the content is first built; postLoad supplies the real values.
        panel.clear();

        return content;
    }

    @Override
    protected void postLoad() {
        super.postLoad();

        final UpdateInfo updateInfo = stateHolder.getUpdateInfo();

        // Re-reads the update info on every load, so the panel reflects the holder's current data.
        panel.setDetails(updateInfo.getClientVersion().toString(), updateInfo.getServerVersion().toString(), updateInfo.getTotalSize());
    }
    
    @Override
    public void action() {
        stateHolder.proceed();
    }

    @Override
    public void onError() {
    }
    
    @Override
    public String getHeader() {
        final UpdateInfo updateInfo = stateHolder.getUpdateInfo();
        
        // If the server version is newer than the client version the header asks for an update;
        // otherwise, including equal versions, it asks for a sync.
        return updateInfo.getServerVersion().isNewerThan(updateInfo.getClientVersion())
            ? resources.getString("WINDOW_HEADER_REQUEST_UPDATE")
            : resources.getString("WINDOW_HEADER_REQUEST_SYNC");
    }
}
