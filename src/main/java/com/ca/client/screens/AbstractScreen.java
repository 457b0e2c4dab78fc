/*
 * Base for the screens that a ScreenHolder shows one at a time, each with a header, an optional
 * action button (text plus command string) and an optional back action. Subclasses build their
 * Swing content in createContent, which getContent calls lazily and caches. load() hands the
 * screen to the holder, moves focus and then runs the postLoad hook, so subclasses can push fresh
 * data into their panels after the screen is on display.
 */
package com.ca.client.screens;

import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractScreen {
    private static final transient Logger LOG = LoggerFactory.getLogger(AbstractScreen.class);

    /**
     * One bundle shared by every screen and panel in this package for all visible text.
     */
    protected static final ResourceBundle resources = ResourceBundle.getBundle("com.ca.client.ui.GUIResources");

    protected final ScreenHolder stateHolder;

    /**
     * Returns the screen to go back to; null disables back, as isBackEnabled reports.
     */
    private final Callable backAction;

    private final String header;
    private final String actionButtonText;
    private final String actionButtonCommand;

    private JComponent component;

    public AbstractScreen(final ScreenHolder stateHolder, final String actionButtonText, final String actionButtonCommand, final Callable backAction, final String header) {
        this.stateHolder = stateHolder;

        this.actionButtonText = actionButtonText;
        this.actionButtonCommand = actionButtonCommand;

        this.backAction = backAction;

        this.header = header;
    }

    /**
     * Calls backAction, casts its result to AbstractScreen and loads it; any failure, including a
     * null or non-screen result, is logged and the current screen stays shown.
     */
    public void back() {
        if(backAction != null) {
            try {
                ((AbstractScreen)backAction.call()).load();
            } catch(Exception ex) {
                LOG.error("", ex);
            }
        }
    }

    /**
     * Order matters: the holder must show the screen before focus is requested on it, and postLoad
     * runs last so it fills panels that are already displayed.
     */
    public final void load() {
        stateHolder.showScreen(this);
        requestFocus();
        postLoad();
    }

    protected void postLoad() { }

    /**
     * Synchronized lazy build: createContent runs only while the cached component is null, so a
     * non-null result is built once per screen and reused on every later call.
     */
    public final synchronized JComponent getContent() {
        if(component == null)
            component = createContent();

        return component;
    }

    public abstract JComponent createContent();

    public abstract void action();
    public abstract void onError();

    public void requestFocus() {
        stateHolder.getWindow().requestFocus();
    }
    
    public boolean isBackEnabled() {
        return backAction != null;
    }

    public String getHeader() {
        return header;
    }

    public String getActionButtonText() {
        return actionButtonText;
    }
    
    public String getActionButtonCommand() {
        return actionButtonCommand;
    }
}
