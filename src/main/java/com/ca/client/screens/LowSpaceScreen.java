/*
 * Screen shown when space runs short: a retry button, an optional back action and a fixed header.
 * setSizes only stores the two values; postLoad pushes them to the panel, so they must be set
 * before load to appear. action calls the holder's proceed to try again.
 */
package com.ca.client.screens;

import java.awt.FlowLayout;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class LowSpaceScreen extends AbstractScreen {
    private final LowSpacePanel         panel;

    /**
     * Both stay 0 if load runs before setSizes, and the panel then shows the formatted value of 0.
     */
    private long                        requiredSize = 0;
    private long                        availableSize = 0;

    private static final String RETRY_COMMAND = "retry";
    public LowSpaceScreen(final ScreenHolder stateHolder, final Callable backAction) {
        super(stateHolder, resources.getString("RETRY_BUTTON_TEXT"), RETRY_COMMAND, backAction, resources.getString("WINDOW_HEADER_LOW_SPACE"));

        this.panel = new LowSpacePanel(this);
    }

    public void setSizes(final long requiredSize, final long availableSize) {
        this.requiredSize = requiredSize;
        this.availableSize = availableSize;
    }

    @Override
    public JComponent createContent() {
        final JPanel content = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));

        content.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        content.setOpaque(false);

        content.add(panel);

        // Runs only when the content is first built, because getContent caches the result.
        panel.clear();

        return content;
    }

    @Override
    protected void postLoad() {
        super.postLoad();

        // Runs on every load, so sizes changed between retries show once the screen is loaded
        // again.
        panel.setSizes(requiredSize, availableSize);
    }

    @Override
    public void action() {
        stateHolder.proceed();
    }

    @Override
    public void onError() {
    }
}
