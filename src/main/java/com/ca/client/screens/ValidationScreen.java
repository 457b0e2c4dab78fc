package com.ca.client.screens;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Screen shown while checking for updates, with no action button, no back action and a fixed
 * header. Its content centres the ValidationPanel and shows its bar; onError hides the bar, and
 * action does nothing.
 */
public class ValidationScreen extends AbstractScreen { 
    /**
     * Built at field initialisation, so it exists before createContent or onError run.
     */
    private final ValidationPanel panel = new ValidationPanel(this);

    public ValidationScreen(ScreenHolder stateHolder) {
        super(stateHolder, null, null, null, resources.getString("WINDOW_HEADER_VALIDATION"));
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
