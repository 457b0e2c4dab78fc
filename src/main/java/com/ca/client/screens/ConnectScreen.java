/*
 * First screen: a connect button, no back action and no header. action passes the selected address
 * and mode to the holder's connect. postLoad auto-connects only on the first load that finds a
 * last address: it selects that address and runs action; otherwise it just clears the holder's
 * busy state.
 */
package com.ca.client.screens;

import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ConnectScreen extends AbstractScreen {
    private final ConnectFormPanel form;
    /**
     * True until the first postLoad; clearing it there limits auto-connect to one attempt.
     */
    private boolean autoConnect = true;

    private static final String CONNECT_COMMAND = "connect";
    public ConnectScreen(final ScreenHolder stateHolder) {
        super(stateHolder, resources.getString("CONNECT_BUTTON_TEXT"), CONNECT_COMMAND, null,
                null);
        this.form = new ConnectFormPanel(this);
    }
    
    @Override
    public JComponent createContent() {
        final JPanel content = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));

        content.setOpaque(false);
        content.add(form);

        return content;
    }

    @Override
    public void action() {
        stateHolder.connect((String) form.addressBox.getSelectedItem(), (String) form.modeBox.getSelectedItem());
    }

    @Override
    public void onError() {
    }

    @Override
    public void requestFocus() {
        // Focus goes to the address field rather than the window, as the base class would do.
        form.addressBox.requestFocus();
    }

    @Override
    protected void postLoad() {
        final String lastAddress = stateHolder.getLastAddress();

        // Example: first load with last address "a" selects "a" and connects; any later load, or a
        // first load with no last address, calls setBusy(false) instead.
        if(lastAddress != null && autoConnect) {
            form.addressBox.setSelectedItem(lastAddress);
            action();
        } else
            stateHolder.setBusy(false);

        autoConnect = false;
    }
}
