/*
 * Handles the import button. It asks the user to confirm trusting the certificate selected in a
 * CertificateViewPanel, showing its subject CN in the VERIFY_IMPORT message. On confirmation it
 * stores the certificate through CertUtils.importCertificate under a generated alias.
 */
package com.ca.client.security;

import com.ca.client.cache.MessageDialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.cert.X509Certificate;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/** Action adding certificate to the trusted certificate storage */
class ImportCertAction implements ActionListener {
    final CertificateDialog owner;
    final CertificateViewPanel certSource;
    final JButton importButton;

    ImportCertAction(CertificateDialog owner, CertificateViewPanel certSource, JButton importButton) {
        this.owner = owner;
        this.certSource = certSource;
        this.importButton = importButton;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        X509Certificate cert = certSource.getSelectedCertificate();

        String cn = CertUtils.getAttributeValue(cert.getSubjectDN().getName(), "CN");
        String message = String.format(CertificateDialog.resources.getString("VERIFY_IMPORT"), cn);
        String title = CertificateDialog.resources.getString("CONFIRMATION");

        // Any result other than YES_OPTION returns without importing.
        if (MessageDialogs.showMessage(owner, message, title, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }

        // The alias is import_cert_ followed by the current millisecond clock value.
        String certAlias = "import_cert_" + System.currentTimeMillis();
        if (CertUtils.importCertificate(certAlias, cert)) {
            // A failed import leaves the button enabled so the user can try again.
            importButton.setEnabled(false);
        }
    }
}
