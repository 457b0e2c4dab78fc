/*
 * Screen shown while updating is blocked, with no action button, no back action and a fixed
 * header. Its content centres the BlockedPanel and shows its bar; onError hides the bar, and
 * action does nothing.
 */
package com.ca.client.screens;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class BlockedScreen extends AbstractScreen {
    /**
     * Built at field initialisation, before the constructor body runs, so the panel already exists
     * when createContent or onError is called.
     */
    private final BlockedPanel panel = new BlockedPanel(this);

    public BlockedScreen(ScreenHolder stateHolder) {
        super(stateHolder, null, null, null, resources.getString("WINDOW_HEADER_BLOCK"));
    }

    @Override
    public JComponent createContent() {
        final JPanel content = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));

        content.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        content.setOpaque(false);

        content.add(panel);

        panel.showProgress();

        return content;
    }

    @Override
    public void action() { }

    @Override
    public void onError() {
        panel.hideProgress();
    }
}
