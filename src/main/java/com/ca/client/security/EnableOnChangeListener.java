/*
 * On every change event, re-reads the certificate selected in a CertificateViewPanel and enables
 * the given button only when CertUtils.isInvalid returns false for it.
 */
package com.ca.client.security;

import java.security.cert.X509Certificate;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Listener changing button state depending on validity of the selected certificate. */
class EnableOnChangeListener implements ChangeListener {
    final CertificateDialog owner;
    final JButton button;
    final CertificateViewPanel certSource;

    EnableOnChangeListener(CertificateDialog owner, JButton button, CertificateViewPanel certSource) {
        this.owner = owner;
        this.button = button;
        this.certSource = certSource;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        boolean enableButton;

        // Any exception while fetching or checking the selection disables the button instead of
        // propagating out of the Swing listener.
        try {
            X509Certificate cert = certSource.getSelectedCertificate();
            enableButton = !CertUtils.isInvalid(cert);
        } catch (Exception x) {
            enableButton = false;
        }

        button.setEnabled(enableButton);
    }
}
