/*
 * Builds a form for choosing among five proxy modes (none, auto-detect, system, manual host and
 * port with a bypass list, or a PAC script URL) plus a VPN login flag, and converts it to and from
 * ProxySettings through the SettingsHandler given to the constructor. loadSettings fills the form
 * at the end of buildPanel. RadioActionListener and ShownListener call updateEnabledState, which
 * enables only the fields of the selected mode. validateInput turns the form into a
 * ProxyConfiguration through buildProxy, which shows an error dialog and returns null on bad
 * input, and saves only when that succeeds.
 */
package com.ca.client.cache;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import com.ca.client.proxy.Protocol;
import com.ca.client.proxy.ProxyConfiguration;
import com.ca.client.proxy.ProxyInfo;

/**
 * Panel configuring proxy settings.
 */
public class ProxyPanel extends ConfigPanel {

    private static final long SERIAL_VERSION = -674573330478350887L;

    /**
     * buildProxy splits the bypass text on this. loadSettings writes a list's toString without
     * brackets, which separates entries with a comma and a space.
     */
    private static final String BYPASS_SEPARATOR = ",";

    private JRadioButton noProxyButton;
    private JRadioButton autoDetectButton;
    private JRadioButton systemButton;
    private JRadioButton manualButton;
    private JRadioButton pacButton;

    private JTextField hostField;
    private JTextField portField;
    private JTextField pacUrlField;
    private JTextArea bypassArea;
    private JCheckBox vpnLoginCheckBox;
    private ActionListener radioListener;

    /**
     * The GridBagLayout panel made by buildPanel, which the constructor adds to this panel.
     */
    public JPanel panel;

    /**
     * h must be non-null. Its load() must return a ProxySettings whose proxy is non-null, because
     * buildPanel casts it and loadSettings dereferences its proxy.
     */
    public ProxyPanel(SettingsHandler h) {
        super(h);
        Objects.requireNonNull(h);
        // buildPanel creates every field before it calls loadSettings, so the fields exist when
        // stored values are written into them.
        add(buildPanel());
    }

    private JComponent buildPanel() {
        panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.setOpaque(false);

        noProxyButton = BaseDialog.createRadioButton("NO_PROXY");
        autoDetectButton = BaseDialog.createRadioButton("AUTO_DETECT_PROXY");
        systemButton = BaseDialog.createRadioButton("USE_SYSTEM");
        manualButton = BaseDialog.createRadioButton("MANUAL_PROXY");
        manualButton.getAccessibleContext().setAccessibleDescription(messages.getString("MANUAL_PROXY_DESCRIPTION"));
        pacButton = BaseDialog.createRadioButton("AUTOMATIC_PROXY");
        pacButton.getAccessibleContext().setAccessibleDescription(messages.getString("AUTOMATIC_PROXY_DESCRIPTION"));
        ButtonGroup bg = new ButtonGroup();
        bg.add(noProxyButton);
        bg.add(autoDetectButton);
        bg.add(systemButton);
        bg.add(manualButton);
        bg.add(pacButton);

        // Each mode-specific input starts disabled; updateEnabledState enables the ones that
        // belong to the selected mode.
        hostField = BaseDialog.createTextField();
        BaseDialog.setFixedSize(hostField, BaseDialog.columnSize);
        hostField.setEnabled(false);
        hostField.getAccessibleContext().setAccessibleName(messages.getString("HOST"));
        hostField.getAccessibleContext().setAccessibleDescription(messages.getString("MANUAL_PROXY_HOST_DESCRIPTION"));

        portField = BaseDialog.createTextField();
        // The port field is fixed at 60 by 22 pixels; the PAC URL field below keeps its preferred
        // width at the same height.
        BaseDialog.setFixedSize(portField, new Dimension(60, 22));
        portField.setEnabled(false);
        portField.getAccessibleContext().setAccessibleName(messages.getString("PORT"));
        portField.getAccessibleContext().setAccessibleDescription(messages.getString("MANUAL_PROXY_PORT_DESCRIPTION"));
        pacUrlField = BaseDialog.createTextField();
        BaseDialog.setFixedSize(pacUrlField, new Dimension(pacUrlField.getPreferredSize().width, 22));
        pacUrlField.setEnabled(false);
        pacUrlField.getAccessibleContext().setAccessibleName(messages.getString("AUTOMATIC_PROXY"));
        pacUrlField.getAccessibleContext().setAccessibleDescription(messages.getString("AUTOMATIC_PROXY_URL_DESCRIPTION"));
        bypassArea = BaseDialog.createSizedTextArea(3, 10);
        bypassArea.setEnabled(false);
        bypassArea.getAccessibleContext().setAccessibleName(messages.getString("BYPASS_LABEL"));
        bypassArea.getAccessibleContext().setAccessibleDescription(messages.getString("MANUAL_PROXY_BYPASS_DESCRIPTION"));

        // The VPN option stays disabled until a mode other than no proxy is chosen.
        vpnLoginCheckBox = BaseDialog.createCheckBox(messages.getString("XSUITE_VPN_LOGIN"), BaseDialog.regularFont, BaseDialog.textColor);
        vpnLoginCheckBox.setEnabled(false);
        vpnLoginCheckBox.getAccessibleContext().setAccessibleDescription(messages.getString("XSUITE_VPN_LOGIN_DESCRIPTION"));

        // One listener serves all five buttons, since each choice needs the same refresh of
        // enabled fields.
        radioListener = new RadioActionListener(this);

        noProxyButton.addActionListener(radioListener);
        autoDetectButton.addActionListener(radioListener);
        systemButton.addActionListener(radioListener);
        manualButton.addActionListener(radioListener);
        pacButton.addActionListener(radioListener);
        // loadSettings selects a button with setSelected, which fires no ActionEvent, so the
        // enabled state is refreshed when the panel is shown.
        addComponentListener(new ShownListener(this));

        // One constraints object is reused for every add; GridBagLayout copies the constraints
        // when a component is added, so later changes don't move components added earlier.
        GridBagConstraints gridBagConst = new GridBagConstraints();
        gridBagConst.anchor = GridBagConstraints.WEST;

        gridBagConst.gridx = 0;
        gridBagConst.gridy = 0;
        // An empty cell in column 0 with weight 0.6 takes most of the spare width and pushes the
        // controls in column 1, weight 0.4, to the right.
        gridBagConst.weightx = 0.6;
        JPanel emptyPanel = new JPanel();
        emptyPanel.setOpaque(false);
        panel.add(emptyPanel, gridBagConst);
        gridBagConst.weightx = 0.4;

        gridBagConst.gridx = 1;
        gridBagConst.gridy = 0;
        gridBagConst.insets = new Insets(0, 0, 0, 0);
        panel.add(noProxyButton, gridBagConst);

        gridBagConst.gridx = 1;
        gridBagConst.gridy = 1;
        gridBagConst.insets = new Insets(0, 0, 0, 0);
        panel.add(autoDetectButton, gridBagConst);

        gridBagConst.gridx = 1;
        gridBagConst.gridy = 2;
        panel.add(systemButton, gridBagConst);

        gridBagConst.gridx = 1;
        gridBagConst.gridy = 3;
        panel.add(manualButton, gridBagConst);

        JPanel manualPanelResizer = new JPanel();
        manualPanelResizer.setOpaque(false);
        manualPanelResizer.setLayout(new GridBagLayout());

        // fill stays HORIZONTAL for every later add through gridBagConst; the manual sub-panel
        // sits under its button, indented 20 pixels on the left and 30 on the right.
        gridBagConst.fill = GridBagConstraints.HORIZONTAL;
        gridBagConst.insets = new Insets(0, 20, 0, 30);
        gridBagConst.gridx = 1;
        gridBagConst.gridy = 4;
        panel.add(manualPanelResizer, gridBagConst);

        GridBagConstraints subconst = new GridBagConstraints();
        subconst.gridx = 0;
        subconst.gridy = 0;
        // Weights 0.9 and 0.1 give the host column most of the extra width and the port column
        // little.
        subconst.weightx = 0.9;
        subconst.insets = new Insets(0, 0, 0, 5);
        subconst.fill = GridBagConstraints.HORIZONTAL;
        subconst.anchor = GridBagConstraints.WEST;
        manualPanelResizer.add(BaseDialog.createLabel(messages.getString("HOST"), SwingConstants.LEFT, BaseDialog.regularFont, BaseDialog.textColor), subconst);

        subconst.gridx = 1;
        subconst.gridy = 0;
        subconst.insets = new Insets(0, 0, 0, 0);
        subconst.weightx = 0.1;
        manualPanelResizer.add(BaseDialog.createLabel(messages.getString("PORT"), SwingConstants.LEFT, BaseDialog.regularFont, BaseDialog.textColor), subconst);
        subconst.gridx = 0;
        subconst.gridy = 1;
        subconst.insets = new Insets(0, 0, 0, 5);
        subconst.fill = GridBagConstraints.HORIZONTAL;
        manualPanelResizer.add(hostField, subconst);
        subconst.gridx = 1;
        subconst.gridy = 1;
        subconst.insets = new Insets(0, 0, 0, 0);
        manualPanelResizer.add(portField, subconst);

        subconst.gridx = 0;
        subconst.gridy = 2;
        subconst.weightx = 0.9;
        subconst.insets = new Insets(5, 0, 0, 5);
        subconst.fill = GridBagConstraints.HORIZONTAL;
        subconst.anchor = GridBagConstraints.WEST;
        manualPanelResizer.add(BaseDialog.createLabel(messages.getString("BYPASS_LABEL"), SwingConstants.LEFT, BaseDialog.regularFont, BaseDialog.textColor), subconst);

        subconst.gridx = 0;
        subconst.gridy = 3;
        // The bypass area spans both columns and three rows, and wraps its lines inside a scroll
        // pane.
        subconst.gridwidth = 2;
        subconst.gridheight = 3;
        subconst.insets = new Insets(0, 0, 10, 0);
        subconst.fill = GridBagConstraints.BOTH;
        subconst.anchor = GridBagConstraints.WEST;
        bypassArea.setLineWrap(true);
        bypassArea.setAutoscrolls(true);
        manualPanelResizer.add(new JScrollPane(bypassArea), subconst);

        gridBagConst.gridx = 1;
        gridBagConst.gridy = 5;
        gridBagConst.insets = new Insets(0, 0, 0, 0);
        panel.add(pacButton, gridBagConst);

        JPanel pacPanelResizer = new JPanel();
        pacPanelResizer.setOpaque(false);
        pacPanelResizer.setLayout(new GridBagLayout());

        gridBagConst.gridx = 1;
        gridBagConst.gridy = 6;
        gridBagConst.insets = new Insets(0, 20, 0, 30);
        gridBagConst.fill = GridBagConstraints.HORIZONTAL;
        panel.add(pacPanelResizer, gridBagConst);

        // gridBagConst is reused for the PAC sub-panel's single cell at 0,0, then set back to row
        // 7 of the outer panel for the check box.
        gridBagConst.insets = new Insets(0, 0, 0, 0);
        gridBagConst.gridx = 0;
        gridBagConst.gridy = 0;
        pacPanelResizer.add(pacUrlField, gridBagConst);

        gridBagConst.gridx = 1;
        gridBagConst.gridy = 7;
        gridBagConst.insets = new Insets(15, 0, 0, 0);
        gridBagConst.fill = GridBagConstraints.HORIZONTAL;
        panel.add(vpnLoginCheckBox, gridBagConst);

        loadSettings((ProxySettings) preferences.load());

        return panel;
    }

    protected void updateEnabledState() {
        // Host, port and bypass are editable only in manual mode, and the PAC URL only in PAC
        // mode; focus moves to the first field of the active group.
        hostField.setEnabled(manualButton.isSelected());
        portField.setEnabled(manualButton.isSelected());
        bypassArea.setEnabled(manualButton.isSelected());
        pacUrlField.setEnabled(pacButton.isSelected());

        if (manualButton.isSelected()) {
            hostField.requestFocus();
        } else if (pacButton.isSelected()) {
            pacUrlField.requestFocus();
        }

        vpnLoginCheckBox.setEnabled(!noProxyButton.isSelected());
    }

    @Override
    public boolean validateInput() {
        // A null configuration means buildProxy has already shown an error, so nothing is saved
        // and false is returned.
        ProxyConfiguration proxyConfig = buildProxy();
        if (proxyConfig != null) {
            // Every field's text is saved whatever the mode, so a manual host survives a switch to
            // PAC mode and returns on the next load.
            ProxySettings settings = new ProxySettings(hostField.getText(), portField.getText(), bypassArea.getText(), pacUrlField.getText(), vpnLoginCheckBox.isSelected());
            settings.setProxy(proxyConfig);
            return preferences.save(settings);
        }
        return false;
    }

    private boolean isBadPath(String path) {
        // Examples: /proxy.pac passes, while an empty path, /, /dir/. and /dir/.. fail.
        return path == null || path.isEmpty() || path.endsWith("/") || path.endsWith("/.") || path.endsWith("/..");
    }

    ProxyConfiguration buildProxy() {
        // Modes are tested in the order none, system, auto-detect, PAC; the manual checks below
        // run only when none of these matched. Each rejection shows an error dialog and returns
        // null.
        if (noProxyButton.isSelected()) {
            return ProxyConfiguration.direct();
        } else if (systemButton.isSelected()) {
            return ProxyConfiguration.system();
        } else if (autoDetectButton.isSelected()) {
            return ProxyConfiguration.autoDetect();
        } else if (pacButton.isSelected()) {
            try {
                // new URL throws MalformedURLException for a protocol that has no handler, so
                // those get the general message; the switch's default covers protocols that parse
                // but are not listed.
                URL url = new URL(pacUrlField.getText());
                String host = url.getHost();
                String path = url.getPath();
                switch (url.getProtocol()) {
                    case "ftp":
                        if (host == null || host.isEmpty() || isBadPath(path)) {
                            throw new MalformedURLException();
                        }
                        break;
                    case "http":
                    case "https":
                        if (host == null || host.isEmpty()) {
                            throw new MalformedURLException();
                        }
                        break;
                    // A file URL is checked only for a usable path.
                    case "file":
                        if (isBadPath(path)) {
                            throw new MalformedURLException();
                        }
                        break;
                    default:
                        MessageDialogs.showPlainMessage(this, messages.getString("INCORRECT_PROXY_AUTO_PROTOCOL"),
                                messages.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                        return null;
                }
                return ProxyConfiguration.pacScript(url);
            } catch (MalformedURLException ex) {
                MessageDialogs.showPlainMessage(this, messages.getString("INCORRECT_PROXY_AUTO"),
                        messages.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                return null;
            }
        } else if (!manualButton.isSelected()) { //unrecognized type
            MessageDialogs.showPlainMessage(this, messages.getString("UNKOWN_PROXY_TYPE"),
                    messages.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            return null;
        }
        String hostText = hostField.getText();
        // A host made only of spaces counts as empty; the host is trimmed before the later checks.
        if (hostText == null || hostText.trim().isEmpty()) {
            MessageDialogs.showPlainMessage(this, messages.getString("EMPTY_PROXY_HOST"),
                    messages.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            return null;
        }
        int port;
        try {
            // parseInt rejects spaces and non-digits, which the catch reports as
            // INCORRECT_PROXY_PORT; a number outside 1 to 65535, such as 0 or 70000, gets
            // INVALID_PORT.
            port = Integer.parseInt(portField.getText());
            if (port < 1 || port > 65535) {
                MessageDialogs.showPlainMessage(this, messages.getString("INVALID_PORT"),
                        messages.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                return null;
            }
        } catch (Exception ex) {
            MessageDialogs.showPlainMessage(this, messages.getString("INCORRECT_PROXY_PORT"),
                    messages.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            return null;
        }
        String host = hostText.trim();
        try {
            // java.net.URI returns a null host when the authority is not a valid host name, as
            // with my_proxy and its underscore, and throws for text such as a b with a space; both
            // get INCORRECT_PROXY_HOST.
            if (new URI("http://" + host + ":" + port).getHost() == null) {
                MessageDialogs.showPlainMessage(this, messages.getString("INCORRECT_PROXY_HOST"),
                        messages.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                return null;
            }
        } catch (URISyntaxException ex) {
            MessageDialogs.showPlainMessage(this, messages.getString("INCORRECT_PROXY_HOST"),
                    messages.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            return null;
        }
        String bypassText = bypassArea.getText();
        if (bypassText == null) {
            bypassText = "";
        }
        // Entries are not trimmed, so bypass text reloaded as a, b yields a and b with a leading
        // space.
        return ProxyConfiguration.manual(host, port, bypassText.split(BYPASS_SEPARATOR));
    }

    private void loadSettings(ProxySettings settings) {
        // Fields are first filled from the stored texts; the manual and PAC cases below overwrite
        // them from the configuration, so its values win where both exist.
        hostField.setText(settings.getHost());
        portField.setText(settings.getPort());
        pacUrlField.setText(settings.getPacUrl());
        bypassArea.setText(settings.getBypass());
        vpnLoginCheckBox.setSelected(settings.getVpnLogin());
        ProxyConfiguration config = settings.getProxy();
        switch (config.getMode()) {
            case DIRECT:
                noProxyButton.setSelected(true);
                break;
            case SYSTEM:
                systemButton.setSelected(true);
                break;
            case AUTO_DETECT:
                autoDetectButton.setSelected(true);
                break;
            case MANUAL:
                manualButton.setSelected(true);
                // Only the HTTPS proxy entry of the manual configuration is shown.
                ProxyInfo prox = config.getManualConfiguration().getProxyInfo(Protocol.HTTPS);
                hostField.setText(prox.getHost());
                portField.setText(String.valueOf(prox.getPort()));
                String bypass = config.getManualConfiguration().getBypassList().toString();
                // A list that prints as [a, b] becomes a, b once the first and last characters are
                // dropped.
                bypassArea.setText(bypass.substring(1, bypass.length() - 1));
                break;
            case PAC_SCRIPT:
                pacButton.setSelected(true);
                pacUrlField.setText(config.getPacScriptUrl().toString());
                break;
        }
    }

}
