/*
 * Hosts the launcher's single modeless window, whose body is swapped between screens that all
 * share one LauncherCallbacks host. Continue, Back and Cancel run the current screen's action, the
 * current screen's back step, or controller cancellation. Settings and about icons sit with a
 * loading indicator on the glass pane. showDialog installs the saved proxy and loads the connect
 * screen, then finish marks the instance STARTED before the window is shown. showPage, setLoading
 * and showError switch the displayed screen and report progress or errors.
 */
package com.ca.client.cache;

import com.ca.client.screens.AbstractScreen;
import com.ca.client.screens.BlockedScreen;
import com.ca.client.screens.ConnectScreen;
import com.ca.client.screens.IncompatibleVersionScreen;
import com.ca.client.screens.LowSpaceScreen;
import com.ca.client.screens.RestartFromCacheScreen;
import com.ca.client.screens.RestartScreen;
import com.ca.client.screens.UpdateProgressScreen;
import com.ca.client.screens.UpdateScreen;
import com.ca.client.screens.ValidationScreen;
import com.ca.client.settings.LauncherPreferences;
import com.ca.client.proxy.ExtendedProxySelector;
import com.ca.client.cache2.InstanceEvents;
import com.ca.client.cache2.RestartAction;
import com.ca.client.cache2.LauncherState;
import com.ca.client.cache2.LauncherInstance;
import com.ca.client.cache2.UpdateInfo;
import com.ca.client.cache2.UpdateListener;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Updater dialog.
 *
 */
public class LauncherDialog extends BaseDialog {

    static final transient Logger LOG            = LoggerFactory.getLogger(LauncherDialog.class);

    private static final long     serialVersionUID = 10114249287987563L;

    private final JLabel          loadingIcon;
    private final JButton         settingsButton;
    private final JButton         aboutButton;

    /**
     * Receives the cancel and startClient calls, and supplies the manager used by the settings
     * dialog.
     */
    InstanceEvents            controller;
    URL                           serverUrl;
    /**
     * The screen whose action and back step Continue and Back run; showPage also reads it to
     * decide whether the tool icons show.
     */
    volatile AbstractScreen         currentPage;
    final ConnectScreen       connectPage;
    final ValidationScreen        validationPage;
    final UpdateScreen       updatePage;
    final UpdateProgressScreen       updateProgressPage;
    final RestartScreen restartPage;
    final RestartFromCacheScreen       restartFromCachePage;
    final LowSpaceScreen       lowSpacePage;
    final BlockedScreen       blockedPage;
    final IncompatibleVersionScreen       incompatibleVersionPage;
    /**
     * The callback host shared by every screen; startClient reads the server URL from its
     * connection.
     */
    final LauncherCallbacks        pageHost;

    final RestartAction            restartAction;
    final LauncherPreferences preferences;

    UpdateInfo                updateInfo;

    /**
     * Listener backed by this dialog, handed out through getUpdateListener.
     */
    private final UpdateListener  updateListener;

    /**
     * finish sets its state to STARTED just before the window is shown.
     */
    final LauncherInstance     instance;

    /**
     * Create dialog.
     */
    public LauncherDialog(final LauncherInstance instance, RestartAction restartAction, final InstanceEvents controller) {
        // No owner and modeless, so the launcher is a top-level window that blocks no other
        // window.
        super(null, Dialog.ModalityType.MODELESS);

        this.instance = instance;
        this.restartAction = restartAction;
        this.controller = controller;
        this.updateListener = new LauncherStateListener(this);
        this.preferences = new LauncherPreferences();

        // icons
        loadingIcon = new JLabel(loadIcon("/ui/images/load_small.gif"));

        settingsButton = createIconButton("/ui/images/settings.png", "/ui/images/settings_pressed.png", "/ui/images/settings_selected.png", messages.getString("SETTINGS_TOOL_TIP"));
        // Settings opens a configuration dialog wired to the controller's manager.
        settingsButton.addActionListener(new SettingsButtonListener(this, controller));

        aboutButton = createIconButton("/ui/images/about_normal.png", "/ui/images/about_selected.png", "/ui/images/about_hover.png", messages.getString("ABOUT_TOOL_TIP"));
        aboutButton.addActionListener(new AboutButtonListener(this));

        // The close box does nothing by itself; LauncherWindowListener turns it into cancel, so
        // closing the window cancels the controller the same way the Cancel button does.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        setIconImage(loadIcon("/ui/images/icon.png").getImage());
        setTitle(messages.getString("WINDOW_TITLE"));

        setResizable(false);

        // Must run after both icon buttons are assigned, because it adds them to the glass pane.
        initGlassPane();

        addWindowListener(new LauncherWindowListener(this));

        // The host is created before any screen because each screen constructor takes it.
        this.pageHost = new LauncherCallbacks(this);

        this.connectPage = new ConnectScreen(pageHost);
        this.validationPage = new ValidationScreen(pageHost);

        // One instance is shared by the update, low-space and incompatible-version screens;
        // calling it cancels the controller and yields the connect screen.
        final LoadPageCallable loadPageCallable = new LoadPageCallable(this, controller);

        this.updatePage = new UpdateScreen(pageHost, loadPageCallable);
        this.updateProgressPage = new UpdateProgressScreen(pageHost);
        this.restartPage = new RestartScreen(pageHost);
        this.restartFromCachePage = new RestartFromCacheScreen(pageHost);
        this.lowSpacePage = new LowSpaceScreen(pageHost, loadPageCallable);
        this.blockedPage = new BlockedScreen(pageHost);
        this.incompatibleVersionPage = new IncompatibleVersionScreen(pageHost,
                loadPageCallable);

        // The button labels double as keys into buttons, so customize, setLoading and showPage
        // look them up with the same message strings; the header title starts empty and showPage
        // later sets titleLabel to each page's header.
        buildLayout("", new String[] { messages.getString("CONTINUE_BUTTON_TEXT"), messages.getString("BACK_BUTTON_TEXT"), messages.getString("CANCEL_BUTTON_TEXT") });
    }

    /**
     * Puts the logo and product name above the base header, so the page title from BaseDialog
     * stays below the branding.
     */
    @Override
    protected JComponent createHeader(String sTitle) {
        final JLabel imageLabel = new JLabel(loadIcon("/ui/images/ca_logo.png"));
        imageLabel.setText(messages.getString("PRODUCT_NAME"));
        imageLabel.setIconTextGap(10);
        imageLabel.setFont(baseFont.deriveFont(Font.PLAIN, 20f));
        imageLabel.setForeground(darkColor);
        imageLabel.setAlignmentX(JComponent.CENTER_ALIGNMENT);
        imageLabel.setBorder(BorderFactory.createEmptyBorder(6, 20, 2, 20));

        JComponent header = Box.createVerticalBox();
        header.add(imageLabel);
        header.add(super.createHeader(sTitle));

        return header;
    }

    /**
     * There is no initial body; showPage supplies each screen's content through setBody.
     */
    @Override
    protected JComponent createBody() {
        return null;
    }

    /**
     * Continue becomes the default (Enter) button, Escape triggers Cancel anywhere in the focused
     * window, and Back starts hidden with a Ctrl+B shortcut until showPage reveals it for pages
     * that allow going back.
     */
    @Override
    protected void customize() {
        JButton okButton = buttons.get(messages.getString("CONTINUE_BUTTON_TEXT"));
        okButton.addActionListener(new ContinueButtonListener(this));
        getRootPane().setDefaultButton(okButton);

        JButton cancelButton = buttons.get(messages.getString("CANCEL_BUTTON_TEXT"));
        CancelButtonListener cancelListener = new CancelButtonListener(this);
        cancelButton.addActionListener(cancelListener);
        cancelButton.registerKeyboardAction(cancelListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);

        JButton backButton = buttons.get(messages.getString("BACK_BUTTON_TEXT"));
        backButton.setVisible(false);
        BackButtonListener backListener = new BackButtonListener(this);
        backButton.addActionListener(backListener);
        backButton.registerKeyboardAction(backListener, KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Hides the window without disposing it.
     */
    @Override
    protected void closeDialog() {
        LOG.info("Hide Launcher dialog");

        setVisible(false);
    }

    @Override
    public void showDialog() {
        // The first page may connect by itself, so the saved proxy is installed before it loads.
        ExtendedProxySelector.install(preferences.getProxySettings().getProxy());

        // The connect screen loads before the window becomes visible.
        connectPage.load();

        finish();
    }

    /**
     * Shared by the Cancel button, Escape and the window close box; the controller is cancelled
     * before the window is hidden.
     */
    final void cancel() {
        controller.cancel();

        closeDialog();
    }

    /**
     * STARTED is recorded before the base showDialog makes the window visible.
     */
    final void finish() {
        instance.setState(LauncherState.STARTED);

        super.showDialog();
    }

    /** Creates the glass pane and its component. */
    private void initGlassPane() {
        // The cast depends on the glass pane being a JPanel, which is what JRootPane creates by
        // default.
        JPanel glassPane = (JPanel) getGlassPane();
        glassPane.setLayout(new GridBagLayout());

        JPanel bpanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 4));
        bpanel.setOpaque(false); // let the background show through
        bpanel.add(settingsButton);
        bpanel.add(aboutButton);

        // Both children occupy grid cell 0,0 and differ only in anchor and weights: the icon panel
        // sits bottom-left, and the loading icon sits bottom-right with an 8-pixel margin.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 0, 0, 0);
        c.anchor = GridBagConstraints.SOUTHWEST;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.01;
        c.weighty = 1;
        glassPane.add(bpanel, c);

        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(0, 0, 8, 8);
        constraints.anchor = GridBagConstraints.SOUTHEAST;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0.5;
        constraints.weighty = 0.5;
        glassPane.add(loadingIcon, constraints);

        // Swing glass panes start hidden, so without this the icons and loading indicator would
        // never appear.
        glassPane.setVisible(true);
    }

    /**
     * While loading, the indicator shows and the body and button row are disabled, with the Cancel
     * button passed as the exception to setComponentsEnabled so the user can still abort; false
     * reverses both.
     */
    void setLoading(boolean flag) {
        loadingIcon.setVisible(flag);

        setComponentsEnabled(!flag, buttons.get(messages.getString("CANCEL_BUTTON_TEXT")));
    }

    /**
     * Swaps in the page's content and header and then adjusts the buttons; e.g. a page with button
     * text but a null command hides Continue, and Back follows isBackEnabled.
     */
    void showPage(final AbstractScreen page) {
        setBody(page.getContent());

        titleLabel.setText(page.getHeader());

        /* optionally enabled and set ok button */
        final JButton okButton = buttons.get(messages.getString("CONTINUE_BUTTON_TEXT"));

        final boolean enableOk = (page.getActionButtonText() != null && page.getActionButtonCommand() != null);

        okButton.setVisible(enableOk);

        if (enableOk) {
            okButton.setText(page.getActionButtonText());
            okButton.setActionCommand(page.getActionButtonCommand());

            getRootPane().setDefaultButton(okButton);
        }

        buttons.get(messages.getString("BACK_BUTTON_TEXT")).setVisible(page.isBackEnabled());

        // The tool icons follow the currentPage field, not the page argument, so they show only
        // while that field holds the connect screen.
        boolean showTools = this.currentPage == connectPage;
        settingsButton.setVisible(showTools);
        aboutButton.setVisible(showTools);

        centerOnScreen(false);
    }

    /**
     * Leaves the loading state first so the buttons are usable again, shows the error box, and
     * after that call returns lets the current page react and take focus back.
     */
    final void showError(final String message) {
        LOG.info("Displaying error message: " +  message);

        setLoading(false);

        MessageDialogs.showPlainMessage(this, message, messages.getString("ERROR"), JOptionPane.ERROR_MESSAGE);

        currentPage.onError();
        currentPage.requestFocus();
    }

    /**
     * Starts the client with the page host as callback, the server URL from the host's connection
     * and the saved connection mode.
     */
    final void startClient() {
        controller.startClient(pageHost, null, pageHost.connection.getServerUrl(), preferences.getConnectionMode());
    }

    /**
     * Logs the full exception, while the user sees only the message.
     */
    void logError(String message, Throwable error) {
        LOG.error(message, error);
        showError(message);
    }

    public UpdateListener getUpdateListener() {
        return updateListener;
    }
}
